/*
 * Binds a string array as spinner rows, each showing its text and one of two check images. The row
 * whose text equals string shows checked1 and hides checked, and every other row does the reverse;
 * when string is empty, the first row is treated as the chosen one.
 */
package com.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

public class StaffSpinnerAdapter extends BaseAdapter {

	private LayoutInflater flater;
	private String[] types;
	private Context context;
	private String string;

	/**
	 * string is the chosen value and stays fixed for the adapter's lifetime, since nothing here
	 * changes it.
	 */
	public StaffSpinnerAdapter(String[] types, String string, Context context) {
		this.context = context;
		this.string = string;
		this.types = types;
		this.context = context;
		this.flater = LayoutInflater.from(context);		
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return types.length;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) { 
			view = flater.inflate(R.layout.staff_massger_spinner, null);
		}
		TextView type = (TextView) view.findViewById(R.id.type);
		ImageView checked = (ImageView) view.findViewById(R.id.checked);
		ImageView checked1 = (ImageView) view.findViewById(R.id.checked1);
		// Both images are set on every bind because row views are reused.
		if (!Util.isNull(string)) {
			if (string.equals(types[position])) {
				checked.setVisibility(View.GONE);
				checked1.setVisibility(View.VISIBLE);
			} else {
				checked1.setVisibility(View.GONE);
				checked.setVisibility(View.VISIBLE);
			}
		} else {
			if (position==0) {
				checked.setVisibility(View.GONE);
				checked1.setVisibility(View.VISIBLE);
			}else {
				checked1.setVisibility(View.GONE);
				checked.setVisibility(View.VISIBLE);
			}
		}
		type.setText(types[position]);
		return view;
	}

}
