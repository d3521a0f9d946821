/*
 * Holds one history row made of a date, a price and a spot value, all kept as strings.
 */
package com.cysavel.doogold.model;

public class HistoryListModel {

    public String date, price, spot;

    public HistoryListModel() {
    }

    public HistoryListModel(String date, String price, String spot) {
        this.date = date;
        this.price = price;
        this.spot = spot;
    }

}
