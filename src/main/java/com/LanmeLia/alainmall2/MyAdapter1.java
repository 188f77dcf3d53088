/*
 * Feeds a ListView with one row per map in the shared list, binding type, money, date and bann
 * into a recycled row layout and shading alternate rows. getView reuses the ViewHolder kept in the
 * row's tag and reads every value through text, so a missing key shows as empty. Each bind sets a
 * new click listener that opens a detail dialog for the map at that row. addChildren appends to
 * the same list the adapter reads, then makes the list view redraw.
 */
package com.LanmeLia.alainmall2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.util.Util;

import java.util.List;
import java.util.Map;

/**
 * Rows of an account detail list: type, amount, date and balance; a tap shows the record's detail.
 * Each map holds the keys date, type, money, desc and bann.
 */
public class MyAdapter1 extends BaseAdapter {
	protected Context context;
	protected List<Map<String, Object>> list;
	/**
	 * Screen width passed in by the caller; the detail dialog is given four fifths of it, e.g.
	 * 1080 gives 864.
	 */
	protected int width;
	private LayoutInflater inflater;

	public MyAdapter1(Context context, List<Map<String, Object>> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.inflater = LayoutInflater.from(context);
	}

	/** Appends the next page. */
	public void addChildren(List<Map<String, Object>> more) {
		// The list is held by reference, so the caller's list grows too; notifyDataSetChanged must
		// follow, or the ListView keeps its old count.
		list.addAll(more);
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

	/**
	 * A missing key or a null value yields "", so neither setText nor the dialog text ever
	 * receives null.
	 */
	protected static String text(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o == null ? "" : o.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.account_detail_item, null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.bann = (TextView) convertView.findViewById(R.id.bann);
			holder.itemLine = (LinearLayout) convertView.findViewById(R.id.itemLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> m = list.get(position);
		holder.type.setText(text(m, "type"));
		String money = text(m, "money");
		holder.money.setText(money);
		// Amounts that begin with a minus sign show red and all others blue, so a blank amount is
		// blue.
		holder.money.setTextColor(money.startsWith("-") ? Color.RED : Color.BLUE);
		holder.date.setText(text(m, "date"));
		holder.bann.setText(text(m, "bann"));
		// Even positions are white and odd ones light blue, so the stripes follow the position
		// even when a view is recycled.
		holder.itemLine.setBackgroundColor(position % 2 == 0 ? Color.WHITE : 0xffeef4fb);
		// The listener is replaced on every bind; otherwise a recycled view would open the detail
		// of the map it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.detailInformation(context, "类型：" + text(m, "type") + "\n金额：" + text(m, "money")
						+ "\n余额：" + text(m, "bann") + "\n时间：" + text(m, "date") + "\n详细：" + text(m, "desc"),
						"明细", width * 4 / 5);
			}
		});
		return convertView;
	}
}
