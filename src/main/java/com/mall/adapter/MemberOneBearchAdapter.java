/*
 * Adapts a list of strings to rows built from memberonebanrch_list_item. The row count and getItem
 * come from the caller's list, which clear empties and updateUI redraws. Each new row has its item
 * layout and four text views found once and kept in a holder on the view's tag.
 */
package com.mall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;

import java.util.List;

public class MemberOneBearchAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    private LayoutInflater flater ;
    private Dialog dialog;
    /**
     * Stores the caller's list itself, so changes made through clear or from outside show up after
     * updateUI.
     */
    public MemberOneBearchAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        flater = LayoutInflater.from(context);
    }

    /**
     * Empties the list but does not redraw; follow it with updateUI so the count and rows match.
     */
    public void clear() {
        list.clear();
    }

    public void updateUI() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserBearchOneHolder holder = null;
         // A view is inflated only when none is recycled; a recycled view brings back its holder
         // from the tag, so the findViewById calls run once per row view.
         if (convertView == null){
             convertView = flater.inflate(R.layout.memberonebanrch_list_item,null);
             holder = new UserBearchOneHolder();
             holder.item = (LinearLayout) convertView.findViewById(R.id.memberonebanrch_list_item);
             holder.account_number = (TextView) convertView.findViewById(R.id.account_number);
             holder.grade_level = (TextView) convertView.findViewById(R.id.grade_level);
             holder.number_name = (TextView) convertView.findViewById(R.id.number_name);
             holder.register_date = (TextView) convertView.findViewById(R.id.register_date);
             convertView.setTag(holder);
         }else {
             holder = (UserBearchOneHolder)convertView.getTag();
         }

        return convertView;
    }
}
