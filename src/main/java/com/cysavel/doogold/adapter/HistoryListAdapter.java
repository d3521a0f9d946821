/*
 * Fills gold price history rows from a fixed array and colours each price by the sign of its
 * change. The array is given to ArrayAdapter, which supplies the count. getView reads the same
 * array directly by position and recycles rows through a holder kept in the view tag.
 */
package com.cysavel.doogold.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysavel.doogold.R;
import com.cysavel.doogold.model.HistoryListModel;

import timber.log.Timber;

public class HistoryListAdapter extends ArrayAdapter<HistoryListModel> {

    private int layoutResourceId;
    private Context context;
    private HistoryListModel[] data = null;

    public HistoryListAdapter(Context context, int layoutResourceId, HistoryListModel[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View listItemView = convertView;
        GoldHistoryHolder holder;

        if (convertView == null) {
            // The context passed to the constructor must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            listItemView = inflater.inflate(layoutResourceId, parent, false);

            holder = new GoldHistoryHolder();
            holder.txtDate = listItemView.findViewById(R.id.textViewHistory1);
            holder.txtPrice = listItemView.findViewById(R.id.textViewHistory2);
            holder.txtSpot = listItemView.findViewById(R.id.textViewHistory3);

            // The tag holds the three looked-up views so that recycled rows skip findViewById.
            listItemView.setTag(holder);
        } else {
            holder = (GoldHistoryHolder) listItemView.getTag();
        }

        HistoryListModel object = data[position];

        //set price color
        try {
            // The colour is reset to grey first because a recycled row would otherwise keep the
            // colour of the item it showed before.
            holder.txtPrice.setTextColor(Color.parseColor("#555555"));
            // Expects the change on a second line in brackets. For "18,300\n(+50)", the split
            // gives "(+50)", which is stripped to "+50" and parses to 50, giving green. "(-50)"
            // gives red, and "(0)" stays grey.
            int priceChange = Integer.parseInt(object.price.split("\n")[1].replace("(", "").replace(")", ""));
            if (priceChange > 0) {
                holder.txtPrice.setTextColor(Color.parseColor("#2ecc71"));
            } else if (priceChange < 0) {
                holder.txtPrice.setTextColor(Color.parseColor("#e74c3c"));
            }
        } catch (Exception e) {
            // Any other shape, such as no second line or a non-integer change, ends up here, and
            // the row keeps the grey set above.
            Timber.d("getView: %s", e.toString());
        }

        //set text
        holder.txtDate.setText(object.date);
        holder.txtPrice.setText(object.price);
        holder.txtSpot.setText(object.spot);

        return listItemView;
    }

    private static class GoldHistoryHolder {
        TextView txtDate;
        TextView txtPrice;
        TextView txtSpot;
    }
}
