/*
 * Shows a list of Zone entries as rows of the province item layout, each row holding only the zone
 * name. The constructor makes one inflater. A holder stored in each row's tag keeps the TextView,
 * so a reused row is only re-labelled.
 */
package com.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<Zone> list = new ArrayList<>();
    private Context context;


    private LayoutInflater mInflater;

    public CityAdapter(Context context, List<Zone> list) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so getCount and getView read whatever the caller's list
        // holds at draw time; a null list fails at the first getCount.
        this.list = list;
        this.context = context;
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

        Horlder h ;
        if (convertView==null){
            h = new Horlder();
            convertView = mInflater.inflate(R.layout.item_province,null);
            h.tv = (TextView) convertView.findViewById(R.id.item_province_tv);
            convertView.setTag(h);
        } else {
            h = (Horlder) convertView.getTag();
        }

        h.tv.setText(list.get(position).getName());

        return convertView;
    }

    class Horlder {
        private TextView tv;
    }
}
