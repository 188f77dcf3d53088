/*
 * Shows branch stores as a list of names, one row per BranchStore. It uses the caller's list
 * directly, so clear empties that list and updateUI redraws the rows. Rows reuse recycled views
 * through a holder stored as the view's tag.
 */
package com.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.BranchStore;

import java.util.List;

public class MemberBearchAdapter extends BaseAdapter {

    private List<BranchStore> list;
    private Context context;
    private LayoutInflater flater;
    private String sUser;

    /**
     * The adapter keeps the given list itself rather than a copy, so outside changes to it appear
     * after updateUI.
     */
    public  MemberBearchAdapter(List<BranchStore> list, Context context,String sUser) {
        this.list = list;
        this.context = context;
        flater = LayoutInflater.from(context);
        this.sUser = sUser;
    }

    /**
     * Empties the list without notifying; call updateUI afterwards so the view stops showing the
     * removed rows.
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
        UserBearchHolder holder = null;
         // A row is inflated only when no recycled view is given; otherwise the holder from its
         // tag is reused and only the name is reset.
         if (convertView == null){
                 convertView = flater.inflate(R.layout.branch_popupwindow_item,null);
                 holder = new UserBearchHolder();
                 holder.item = (RelativeLayout) convertView.findViewById(R.id.branch_list);
                 holder.name = (TextView) convertView.findViewById(R.id.branch_name);

                convertView.setTag(holder);
         }else {
                 holder = (UserBearchHolder)convertView.getTag();
         }
         holder.name.setText(list.get(position).getName());

        return convertView;
    }
}
