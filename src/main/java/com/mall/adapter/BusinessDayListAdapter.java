/*
 * Fills the business day chart rows from DayChartModel records. Each row shows a date string built
 * from the year, month and day, then three amounts printed as doubles in green and red. The list
 * either comes from the caller by reference or starts empty, and setList appends to it and
 * redraws.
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

public class BusinessDayListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private DayChartModel dayChart;
    private Context context;
    private List<DayChartModel> list = new ArrayList<>();

    public BusinessDayListAdapter(Context c){
        context = c;
        inflater = LayoutInflater.from(c);
    }
    public BusinessDayListAdapter(Context c, List<DayChartModel> list){
        context = c;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }
    /**
     * Adds to the current entries, which are the caller's own list when the two-argument
     * constructor was used.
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
            convertView = inflater.inflate(R.layout.business_day_chart_item, null);
        }
        TextView t1 =  (TextView) convertView.findViewById(R.id.day_t1);
        TextView t2 =  (TextView) convertView.findViewById(R.id.day_t2);
        TextView t3 =  (TextView) convertView.findViewById(R.id.day_t3);
        TextView t4 =  (TextView) convertView.findViewById(R.id.day_t4);
        // Year, month and day are joined with no separator, and the "号" marker is removed from the
        // day, so a day value of "5号" contributes just "5".
        t1.setText(dayChart.getYear()+dayChart.getMonth()+dayChart.getDay().replace("号", ""));
        t1.setTextColor(Color.BLACK);
        // Each amount goes through Double.parseDouble and back to text, so "12" shows as "12.0"; a
        // null or non-numeric value throws here.
        t2.setText(Double.parseDouble(dayChart.getInMoney())+"");
        t2.setTextColor(Color.GREEN);
        t3.setText(Double.parseDouble(dayChart.getOutSB())+"");
        t3.setTextColor(Color.RED);
        t4.setText(Double.parseDouble(dayChart.getOutJF())+"");
        t4.setTextColor(Color.RED);

        return convertView;
    }
}
