/*
 * Shows each Zone's name as one row in a list, using item_province rows whose TextView is cached
 * in the view tag so recycled rows skip the lookup. The list is the caller's own object, and
 * getItemId simply returns the position.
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
import com.mall.staffmanager.a_SelectProvice;

import java.util.ArrayList;
import java.util.List;

public class provinceAdapter extends BaseAdapter {

	List<Zone> list = new ArrayList<Zone>();
	Context context;

	public provinceAdapter(a_SelectProvice a_SelectProvice, List<Zone> list) {
		this.context = a_SelectProvice;
		this.list = list;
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
		Horlder h;
		if (convertView == null) {
			h = new Horlder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_province, null);
			h.tv = (TextView) convertView.findViewById(R.id.item_province_tv);
			convertView.setTag(h);
		} else
			h = (Horlder) convertView.getTag();

		// Rows are filled by position; a position past the list's end throws
		// IndexOutOfBoundsException.
		h.tv.setText(list.get(position).getName());
		return convertView;
	}

	class Horlder  {
		private TextView tv;

	}
}
