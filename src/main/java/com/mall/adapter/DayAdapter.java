/*
 * Shows per-user daily records from DaySimpleDetail. Each row shows the user id, a signed amount
 * labelled as expense or income, and the date. setList swaps in the given list and redraws, so
 * each call replaces the rows instead of adding to them.
 */
package com.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

public class DayAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private DaySimpleDetail dayChart;
    private Context context;
    private List<DaySimpleDetail> list = new ArrayList<>();

    public DayAdapter(Context c){
        context = c;
        inflater = LayoutInflater.from(c);
    }
    public DayAdapter(Context c, List<DaySimpleDetail> list){
        context = c;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }
    /**
     * Replaces the reference rather than appending, so callers must pass the full data set each
     * time.
     */
    public void setList(List<DaySimpleDetail> list){
        this.list = list;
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

        DecimalFormat selectedFomart = new DecimalFormat("#.00");
        Log.i("position", position +"");
        // The record sits in a field shared across binds and is read only within this call.
        dayChart =  list.get(position);
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.day_chart_item, null);
        }
        TextView t1 =  (TextView) convertView.findViewById(R.id.day_t1);
        TextView t2 =  (TextView) convertView.findViewById(R.id.day_t2);
        TextView t3 =  (TextView) convertView.findViewById(R.id.day_t3);
        t1.setText(dayChart.getUserId());
        // Income is parsed twice, once to pick the label and once to show the value. Zero or below
        // gets the red "支出" label, and above zero gets the green "收入" label. The shown number is
        // cut toward zero, so "-15.8" shows "支出：-15" and "0.4" shows "收入：0".
        if(Double.parseDouble(dayChart.getIncome())<=0) {
            t2.setText("支出：" + Integer.valueOf((int) Double.parseDouble(dayChart.getIncome())));
            t2.setTextColor(Color.RED);
        }else{
            t2.setText("收入：" + Integer.valueOf((int) Double.parseDouble(dayChart.getIncome())));
            t2.setTextColor(Color.GREEN);
        }
        t3.setText(dayChart.getDate());
        t3.setTextColor(Color.BLACK);
        t1.setTextColor(Color.BLACK);

        return convertView;
    }
}
