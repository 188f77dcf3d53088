/*
 * Binds DaySimpleDetail records to rows of the business day chart layout. Each row shows four
 * string fields of its record in four text views with fixed colours. The list is either the
 * caller's own list, from the two-argument constructor, or an internal empty one, and setList
 * appends to it and refreshes. Rows are reused, but their views are looked up again on every bind.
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

public class BusinessAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private DaySimpleDetail dayChart;
    private Context context;
    private List<DaySimpleDetail> list = new ArrayList<>();

    public BusinessAdapter(Context c){
        context = c;
        inflater = LayoutInflater.from(c);
    }
    /**
     * This constructor keeps the caller's list object, so a later setList appends into that same
     * list.
     */
    public BusinessAdapter(Context c,List<DaySimpleDetail> list){
        context = c;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }
    /**
     * Appends rather than replaces, so passing the same page twice shows each record twice;
     * notifyDataSetChanged makes the attached view redraw.
     */
    public void setList(List<DaySimpleDetail> list){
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
        DecimalFormat selectedFomart = new DecimalFormat("#.00");
        Log.i("position", position +"");
        // The current record sits in a field shared by all calls and is only meaningful during
        // this bind.
        dayChart =  list.get(position);
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.business_day_chart_item, null);
        }
        TextView t1 =  (TextView) convertView.findViewById(R.id.day_t1);
        TextView t2 =  (TextView) convertView.findViewById(R.id.day_t2);
        TextView t3 =  (TextView) convertView.findViewById(R.id.day_t3);
        TextView t4 =  (TextView) convertView.findViewById(R.id.day_t4);
        t1.setText(dayChart.getMoney());
        t1.setTextColor(Color.GREEN);
        t2.setText(dayChart.getSb());
        t2.setTextColor(Color.RED);
        t3.setText(dayChart.getJf());
        t3.setTextColor(Color.RED);
        t4.setText(dayChart.getDate());
        t4.setTextColor(Color.BLACK);


        return convertView;
    }
}
