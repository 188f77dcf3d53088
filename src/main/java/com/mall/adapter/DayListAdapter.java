/*
 * Fills day chart rows from DayChartModel records. Each row shows the joined year, month and day,
 * then the incoming amount in green and the outgoing amount in red, both as whole numbers. The
 * two-argument constructor keeps the caller's list, and setList appends to whichever list is held
 * and redraws.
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
import com.mall.model.DayChartModel;

import java.util.ArrayList;
import java.util.List;

public class DayListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private DayChartModel dayChart;
    private Context context;
    private List<DayChartModel> list = new ArrayList<>();

    public DayListAdapter(Context c){
        context = c;
        inflater = LayoutInflater.from(c);
    }
    public DayListAdapter(Context c, List<DayChartModel> list){
        context = c;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }
    /**
     * Appends to the existing rows; earlier entries stay.
     */
    public void setList(List<DayChartModel> list){
        this.list.addAll(list);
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
    public View getView(int position, View convertView, final ViewGroup parent) {

        dayChart =  list.get(position);
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.day_chart_item, null);
        }
        TextView t1 =  (TextView) convertView.findViewById(R.id.day_t1);
        TextView t2 =  (TextView) convertView.findViewById(R.id.day_t2);
        TextView t3 =  (TextView) convertView.findViewById(R.id.day_t3);
        // The three parts are joined with no separator and no trimming; the day marker is kept
        // here.
        t1.setText(dayChart.getYear() + dayChart.getMonth() + dayChart.getDay());

        // The in and out strings are parsed as doubles and cast to int, so "99.9" shows "99"; a
        // null or non-numeric value throws during binding.
        t2.setText(Integer.valueOf((int) Double.parseDouble(dayChart.getIn()))+"");
        t2.setTextColor(Color.GREEN);

        t3.setText(Integer.valueOf((int) Double.parseDouble(dayChart.getOut()))+"");
        t3.setTextColor(Color.RED);
        t1.setTextColor(Color.BLACK);

        return convertView;
    }
}
