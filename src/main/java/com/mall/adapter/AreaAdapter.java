/*
 * Shows a list of Zone entries as single-line rows, one row per zone holding only its name. Each
 * row is inflated once from the province item layout. A holder stored in the row's tag keeps its
 * TextView, so a reused row only has its text rewritten.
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

public class AreaAdapter extends BaseAdapter {

    private List<Zone> list = new ArrayList<>();
    private Context context;
    private String cityName = "";

    public AreaAdapter(Context context,List<Zone> obj,String city) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so the rows show whatever that list
        // holds each time they are drawn.
        list = obj;
        cityName = city;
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
    public View getView(int position, View view, ViewGroup parent) {

        Horlder h ;
        if (view==null){
            h = new Horlder();
            view = LayoutInflater.from(context).inflate(R.layout.item_province,null);
            h.tv = (TextView) view.findViewById(R.id.item_province_tv);
            view.setTag(h);
        } else {
            h = (Horlder) view.getTag();
        }

        h.tv.setText(list.get(position).getName());

        return view;
    }

    /**
     * Caches the row's TextView so a recycled row skips the findViewById lookup.
     */
    class Horlder {
        private TextView tv;
    }
}
