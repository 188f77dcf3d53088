/*
 * Shows DaySimpleDetail records in the single-day item layout. Each row shows the amount as a
 * whole number in green and two other fields as plain text, and hides the fourth column. Both
 * constructors and setList copy entries into the adapter's own list, so later edits to the
 * caller's list do not appear.
 */
package com.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.DaySimpleDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BusinessDayAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private DaySimpleDetail dayChart ;
    private Context context;
    private List<DaySimpleDetail> list = new ArrayList<>();

    public BusinessDayAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    public BusinessDayAdapter(Context c, List<DaySimpleDetail> mlist) {

        context = c;
        list.addAll(mlist);
        inflater = LayoutInflater.from(context);

    }

    public void setList(List<DaySimpleDetail> mlist) {

        // Appends to the existing entries; nothing is cleared first.
        list.addAll(mlist);
        this.notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DecimalFormat selectedFomart = new DecimalFormat("#.00");
        dayChart = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.signal_day_item, null);
        }
        TextView t1 = (TextView) convertView.findViewById(R.id.day_t1);
        TextView t2 = (TextView) convertView.findViewById(R.id.day_t2);
        TextView t3 = (TextView) convertView.findViewById(R.id.day_t3);
        TextView t4 = (TextView) convertView.findViewById(R.id.day_t4);
        // The amount string is parsed as a double and cut toward zero, so "12.7" shows "12" and
        // "-3.9" shows "-3"; a null or non-numeric amount throws while binding.
        t1.setText(Integer.valueOf((int) Double.parseDouble(dayChart.getMoney()))+"");
        t1.setTextColor(Color.GREEN);
        t2.setText(dayChart.getSb());
        t3.setText(dayChart.getJf());
        // The fourth view is hidden on every bind, so a recycled row never shows it.
        t4.setVisibility(View.GONE);

        return convertView;
    }
}
