/*
 * Shows points records, each row with its type, income rounded to two places and date, and opens a
 * detail view for the record when tapped. Income that is zero or above is coloured blue and
 * negative income red. The detail call reads the user and width passed to setUser, so setUser must
 * run before any row is tapped.
 */
package com.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.Points;
import com.mall.model.User;

import java.util.ArrayList;
import java.util.List;

public class PointsAdapter extends BaseAdapter {

	private Context context;
	private List<Points> list = new ArrayList<Points>();
	private LayoutInflater inflater;
	private User user;
	public boolean tag = false;
	private String title;
	/**
	 * Passed unchanged to Util.detailInformationDiy.
	 */
	private int width=0;

	public PointsAdapter(Context context, String title) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.title = title;
	}

	public void setUser(User user, int width) {
		this.user = user;
		this.width = width;
	}

	/**
	 * Appends to the current records instead of replacing them, then redraws.
	 */
	public void setList(List<Points> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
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
		final Points point = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.supplier_list_item, null);
			holder.t1 = (TextView) convertView.findViewById(R.id.sp_t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.sp_t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.sp_t3);
			holder.i1 = (ImageView) convertView.findViewById(R.id.sp_t4);
			holder.item = convertView.findViewById(R.id.item_supplier_list_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String income;
		// Inserts two spaces after the first ten characters of the date; the date must have at
		// least ten characters, or substring throws.
		String time = point.getDate().substring(0, 10) + "  "
				+ point.getDate().substring(10, point.getDate().length());
		holder.t1.setText(point.getType());
		// Util.getDouble is given two places; the income string must parse as a double, or
		// parseDouble throws.
		income = Util.getDouble(Double.parseDouble(point.getIncome()),2)+"";
		holder.t2.setText(income);
		// Zero counts as non-negative and is shown in blue.
		if(Double.parseDouble(point.getIncome())>=0){
			holder.t2.setTextColor(context.getResources().getColor(R.color.client_blue));
		}else{
			holder.t2.setTextColor(Color.RED);
		}
		// Colours are reset on every bind because recycled rows keep the previous settings.
		holder.t1.setTextColor(Color.BLACK);
		holder.t3.setTextColor(Color.BLACK);
		holder.t3.setText(time);

		if (position % 2 == 0) {
			holder.item.setBackgroundColor(Color.WHITE);
		} else {
			holder.item.setBackgroundColor(context.getResources().getColor(R.color.item_clent_blue_bg));
		}

		// A new listener per bind captures this row's point, so the tap shows this record's
		// income, balance and detail.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.detailInformationDiy(context, title, user.getUserid(),
						user.getShopName(), point.getType(),
						Util.getDouble(Double.parseDouble(point.getIncome()),2)+"",
						Util.getDouble(Double.parseDouble(point.getBalance()),2)+"",
						point.getDate()+"", point.getDetail(), width);

			}

		});
		return convertView;
	}

	static class ViewHolder {
		TextView t1, t2, t3;
		ImageView i1;
		View item;
	}
}
