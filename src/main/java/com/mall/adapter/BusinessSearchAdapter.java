/*
 * Lists MonthChart records in the month chart layout, one row per month. Each row shows the month
 * label in black, the incoming amount in green and two outgoing amounts in red. setMonthChartList
 * replaces the whole list rather than appending. A year list can also be stored, but the count,
 * the items and the views come only from the month list.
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
import com.mall.model.MonthChart;
import com.mall.model.YearChart;

import java.util.ArrayList;
import java.util.List;

public class BusinessSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MonthChart monthModel;
    private Context context;
    private List<YearChart> yearChart = new ArrayList<>();
    private List<MonthChart> monthChart = new ArrayList<>();

    public BusinessSearchAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    public BusinessSearchAdapter(Context c, List<MonthChart> month) {
        context = c;
        this.monthChart = month;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Stores the year list and reloads the inflater; unlike setMonthChartList, it does not call
     * notifyDataSetChanged.
     */
    public void setYearChartList(List<YearChart> year) {

        this.yearChart = year;
        inflater = LayoutInflater.from(context);
    }

    public void setMonthChartList(List<MonthChart> month) {

        // The old list is dropped and the new one is held by reference, so edits the caller makes
        // to it appear at the next redraw.
        this.monthChart = month;
        inflater = LayoutInflater.from(context);
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return monthChart.size();
    }

    @Override
    public Object getItem(int position) {
        return monthChart.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        monthModel = monthChart.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.business_month_chart_item, null);
        }
        TextView t2 = (TextView) convertView.findViewById(R.id.month_t2);
        TextView t3 = (TextView) convertView.findViewById(R.id.month_t3);
        TextView t4 = (TextView) convertView.findViewById(R.id.month_t4);
        TextView t5 = (TextView) convertView.findViewById(R.id.month_t5);
        // The stored strings are shown without parsing, so whatever format the model holds appears
        // unchanged.
        t2.setText(monthModel.getMonth());
        t3.setText(monthModel.getInMoney());
        t4.setText(monthModel.getOutSB());
        t5.setText(monthModel.getOutJF());
        t2.setTextColor(Color.BLACK);
        t3.setTextColor(Color.GREEN);
        t4.setTextColor(Color.RED);
        t5.setTextColor(Color.RED);
        return convertView;
    }
}
