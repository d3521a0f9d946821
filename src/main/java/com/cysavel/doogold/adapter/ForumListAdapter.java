/*
 * Binds ForumListModel entries to rows inflated from listview_forum_main, one row per list
 * element. Each row shows a coloured initial badge, a title and a combined author and date line.
 * getView recycles rows through a ViewHolder kept in the view tag, so the three findViewById
 * lookups happen only when a row is first inflated.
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
import com.cysavel.doogold.model.ForumListModel;

import java.util.ArrayList;

public class ForumListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so its size and order decide which rows appear.
     */
    private ArrayList<ForumListModel> mDataSource;

    public ForumListAdapter(Context mContext, ArrayList<ForumListModel> mDataSource) {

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
        // The position is returned as the id, so ids shift whenever items are inserted or removed
        // earlier in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ​ตัวแปรปลายทาง
        final TextView lvTvForumPic;
        final TextView lvTvForumTitle;
        final TextView lvTvForumUserDate;

        ForumListAdapter.ViewHolder holder;

        // ​ตรวจสอบtag ที่ได้รับ
        if (convertView == null) {
            // inflate layout listview_forum_main
            convertView = mInflater.inflate(R.layout.listview_forum_main, parent, false);

            // ​สร้าง holder ​ใช้ viewHolder แทน
            holder = new ForumListAdapter.ViewHolder();
            holder.lvTvForumPic =
                    convertView.findViewById(R.id.lvTvForumPic);
            holder.lvTvForumTitle =
                    convertView.findViewById(R.id.lvTvForumTitle);
            holder.lvTvForumUserDate =
                    convertView.findViewById(R.id.lvTvForumUserDate);
            // Without this tag, the else branch would have no holder to reuse.
            convertView.setTag(holder);
        } else {
            // ​ใช้ข้อมูลเดิม
            holder = (ForumListAdapter.ViewHolder) convertView.getTag();
        }

        // ​กำหนดตัวแปรปลายทาง
        lvTvForumPic = holder.lvTvForumPic;
        lvTvForumTitle = holder.lvTvForumTitle;
        lvTvForumUserDate = holder.lvTvForumUserDate;

        // ​รับข้อมูลจาก ArrayList ที่ได้รับ
        ForumListModel res = (ForumListModel) getItem(position);
        final String txtTitle = res.title;
        final String txtUser = res.name;
        final String txtDate = res.date;
        final String txtColor = res.color;
        // Builds the byline with one space on each side of the name. For example, name "User7" and
        // date d give "by User7 d".
        final String txtUserDate = "by " + txtUser + " " + txtDate;

        // ​กำหนดค่าที่ได้รับให้ตัวแปรปลายทาง
        GradientDrawable bg = (GradientDrawable) lvTvForumPic.getBackground();
        bg.setColor(Color.parseColor(txtColor));

        // The badge shows the author's first character, not the title's. name must be non-empty
        // for substring(0, 1).
        lvTvForumPic.setText(txtUser.substring(0, 1));
        lvTvForumTitle.setText(txtTitle);
        lvTvForumUserDate.setText(txtUserDate);

        return convertView;
    }

    private static class ViewHolder {
        TextView lvTvForumPic;
        TextView lvTvForumTitle;
        TextView lvTvForumUserDate;
    }
}
