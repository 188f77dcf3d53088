/*
 * Lists ShopUserListInfo transaction records as rows of amount and date, with the recipient column
 * hidden. Rows are not recycled: getView ignores convertView and caches one inflated view per
 * position in map, reusing it whenever that position is shown again. Tapping a row builds a
 * multi-line summary of account, recipient, amount, sb, jf and time, and shows it through
 * Util.detailInformation at the stored width. setList appends to the list, and getList hands out
 * that same list object.
 */
package com.mall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.ShopUserListInfo;
import com.mall.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopUserAdapter extends BaseAdapter {
	private List<ShopUserListInfo> list = new ArrayList<ShopUserListInfo>();
	/**
	 * Keyed by list position. Entries are never removed, so memory grows with the number of
	 * distinct positions shown; each position keeps the view it first inflated.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();
	private Context context;
	private LayoutInflater inflater;
	private String touserid;
	private User user;
	private int width;
	private Dialog dialog;

	public ShopUserAdapter(Context context, String touseid, User user,
			int width, Dialog dialog) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.touserid = touseid;
		this.user = user;
		this.width = width;
		this.dialog = dialog;
	}

	public void setList(List<ShopUserListInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list, so a caller's changes alter the adapter's data directly; call
	 * notifyDataSetChanged afterwards.
	 */
	public List<ShopUserListInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ShopUserListInfo item = list.get(position);
		View view;
		if (map.get(position) == null) {
			view = inflater.inflate(R.layout.shopuserdetailitem, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) view.findViewById(R.id.t1);
			holder.t2 = (TextView) view.findViewById(R.id.t2);
			holder.t3 = (TextView) view.findViewById(R.id.t3);
			view.setTag(holder);
			map.put(position, view);
		} else {
			view = map.get(position);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			holder = (ViewHolder) view.getTag();
			view.invalidate();
		}
		holder.t1.setText(item.toUser);
		holder.t1.setVisibility(View.GONE);

		holder.t2.setText(item.money);
		holder.t2.setTextColor(Color.BLACK);
		// Shows only the text before the first space, so a "date time" value displays just its
		// date part; a value with no space is shown whole.
		String[] dates = item.date.split(" ");
		holder.t3.setText(dates[0]);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer time = new StringBuffer();

				time.append("当前账户：" + item.userId + "\n消费用户：" + item.toUser
						+ "\n消费金额：" + item.money + "\n转出商币：" + item.sb + "\n转出积分："
						+ item.jf + "\n消费时间：" + item.date + "\n");
				Util.detailInformation(context, time.toString(), "消费详细信息",
						width);
			}
		});

		// Even rows are white and odd rows take the item_clent_blue_bg resource color, reapplied
		// on every call.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.WHITE);
		} else {
			view.setBackgroundColor(context.getResources().getColor(
					R.color.item_clent_blue_bg));
		}

		return view;
	}

	static class ViewHolder {
		TextView t1;// 用户名
		TextView t2;// 消费金额
		TextView t3;// 消费时间
	}
}
