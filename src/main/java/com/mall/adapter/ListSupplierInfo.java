/*
 * Backs a list of supplier credit records: each row shows the type description, the amount to two
 * decimals coloured by sign, and the timestamp split over two lines. Rows alternate white and a
 * light blue resource colour. Tapping a row opens a detail dialog that combines that record with
 * the user and screen width supplied through setUser. setList appends records and refreshes the
 * view.
 */
package com.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.SupplierListModel;
import com.mall.model.User;

import java.util.ArrayList;
import java.util.List;

public class ListSupplierInfo extends BaseAdapter {
    private List<SupplierListModel> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    public boolean tag = false;
    private User user;
    private int width = 0;
    private String title;

    public ListSupplierInfo(Context context, String title) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.title = title;
    }

    /**
     * Must be called before any row is tapped, since the click handler reads user's id, shop name
     * and credits and passes width to the dialog.
     */
    public void setUser(User user, int screenwidth) {
        this.user = user;
        this.width = screenwidth;
    }

    /**
     * Adds to the existing rows instead of replacing them, then refreshes the view.
     */
    public void setList(List<SupplierListModel> list) {
        this.list.addAll(list);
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

    static class ViewHolder {
        TextView t1, t2, t3;
        ImageView i1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final SupplierListModel mi = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.credits_info_item, null);
            holder.t1 = (TextView) convertView.findViewById(R.id.cr_t1);
            holder.t2 = (TextView) convertView.findViewById(R.id.cr_t2);
            holder.t3 = (TextView) convertView.findViewById(R.id.cr_t3);
            holder.i1 = (ImageView) convertView.findViewById(R.id.cr_t4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.t1.setText(mi.getTypeDes());
        holder.t2.setText(Util.getDouble(Double.parseDouble(mi.getOut()), 2) + "");
        // The amount is cut to an int before the test, so anything at or below zero turns red and
        // so does 0.9, which truncates to 0; only amounts of 1 or more use client_blue.
        if ((int) Double.parseDouble(mi.getOut()) <= 0) {
            holder.t2.setTextColor(Color.RED);
        } else {
            holder.t2.setTextColor(context.getResources().getColor(R.color.client_blue));
        }
        // Puts the first 10 characters on one line and the rest on the next, e.g. a 19-character
        // time gives 10 characters, a newline and 9 more; the time needs at least 10 characters.
        String time = mi.getTime().substring(0, 10) + "\n" + mi.getTime().substring(10, mi.getTime().length());
        holder.t3.setText(time);
        holder.t1.setTextColor(Color.BLACK);
        holder.t3.setTextColor(Color.BLACK);

        // Even positions are white and odd ones use item_clent_blue_bg, giving alternating
        // stripes.
        if ((position % 2) == 0) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.item_clent_blue_bg));
        }
        final SupplierListModel sm = mi;
        // The dialog shows this record's type, amount and time and detail together with the user's
        // credits, both numbers rounded to two decimals as in the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.detailInformationDiy(context, title, user.getUserId(), user.getShopName(), sm.getTypeDes(), Util.getDouble(Double.parseDouble(sm.getOut()), 2) + "", Util.getDouble(Double.parseDouble(user.getSupplierCredits()), 2) + "", sm.getTime(), sm.getDetail(), width);
            }
        });
        return convertView;
    }

}
