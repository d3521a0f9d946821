/*
 * Binds a list of ChatListModel entries to rows inflated from listview_chat, with one row per
 * element. The ListView sizes the list with getCount and fills each row with getView. getView
 * keeps a ViewHolder in each row's tag, so the findViewById lookups run only when a row is first
 * inflated and recycled rows reuse the cached views.
 */
package com.cysavel.doogold.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavel.doogold.R;
import com.cysavel.doogold.model.ChatListModel;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the size and order of this list decide which rows appear and in what
     * order.
     */
    private ArrayList<ChatListModel> mDataSource;

    public ChatListAdapter(Context mContext, ArrayList<ChatListModel> mDataSource) {

        this.mContext = mContext;
        this.mDataSource = mDataSource;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ​ตัวแปรปลายทาง
        final TextView lvTvProfile;
        final TextView lvTvUser;
        final TextView lvTvDate;
        final TextView lvTvComment;

        // The holder comes either from a fresh inflate or from the tag of a recycled row.
        ViewHolder holder;

        // ​ตรวจสอบtag ที่ได้รับ
        if (convertView == null) {
            // inflate layout listview_chat
            convertView = mInflater.inflate(R.layout.listview_chat, parent, false);

            // ​สร้าง holder ​ใช้ viewHolder แทน
            holder = new ViewHolder();
            holder.lvTvProfile =
                    convertView.findViewById(R.id.lvTvProfile);
            holder.lvTvUser =
                    convertView.findViewById(R.id.lvTvUser);
            holder.lvTvDate =
                    convertView.findViewById(R.id.lvTvDate);
            holder.lvTvComment =
                    convertView.findViewById(R.id.lvTvComment);
            // Saving the holder in the tag is what lets the else branch skip the lookups for
            // recycled rows.
            convertView.setTag(holder);

        } else {
            // ​ใช้ข้อมูลเดิม
            holder = (ViewHolder) convertView.getTag();
        }

        // ​กำหนดตัวแปรปลายทาง
        lvTvProfile = holder.lvTvProfile;
        lvTvUser = holder.lvTvUser;
        lvTvDate = holder.lvTvDate;
        lvTvComment = holder.lvTvComment;

        // ​รับข้อมูลจาก ArrayList ที่ได้รับ
        ChatListModel res = (ChatListModel) getItem(position);
        final String txtProfile = res.name;
        final String bgProfile = res.color;
        final String txtUser = res.name;
        final String txtDate = res.date;
        final String txtComment = res.comment;

        // ​กำหนดค่าที่ได้รับให้ตัวแปรปลายทาง
        GradientDrawable bg = (GradientDrawable) lvTvProfile.getBackground();
        bg.setColor(Color.parseColor(bgProfile));

        // The avatar shows only the first character of the name, so "User42" gives "U". The name
        // must be non-empty for substring(0, 1) to succeed.
        lvTvProfile.setText(txtProfile.substring(0, 1));
        lvTvUser.setText(txtUser);
        lvTvDate.setText(txtDate);
        lvTvComment.setText(txtComment);

        return convertView;
    }

    private static class ViewHolder {
        TextView lvTvProfile;
        TextView lvTvUser;
        TextView lvTvDate;
        TextView lvTvComment;
    }
}
