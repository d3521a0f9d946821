/*
 * Holds one chat message under the same uid, color, date, name and comment names that
 * ChatFireModel.toMap writes.
 */
package com.cysavel.doogold.model;

public class ChatListModel {

    public String uid, color, date, name, comment;

    public ChatListModel() {
    }

    public ChatListModel(String uid, String color, String date, String name, String comment) {
        this.uid = uid;
        this.color = color;
        this.date = date;
        this.name = name;
        this.comment = comment;
    }

}
