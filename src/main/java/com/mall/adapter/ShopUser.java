/*
 * Binds a list of ShopUserModel records to ListView rows, each showing an id or name, an amount
 * and a phone number. Callers fill it with setList, which appends rather than replaces, so clear
 * must come first when reloading. The optional state argument selects how the letter header is
 * shown, and setState can hide one row's letter view. getView recycles rows through a ViewHolder
 * and resets the colors, header visibility and listeners on every call, so a reused row never
 * keeps another record's look or actions. Tapping the amount opens ShopUserDetail for that user
 * with the stored bid, and tapping a non-empty phone opens the dialer.
 */
package com.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.countmanage.ShopUserDetail;
import com.mall.model.ShopUserModel;

import java.util.ArrayList;
import java.util.List;

public class ShopUser extends BaseAdapter {
	private List<ShopUserModel> list = new ArrayList<ShopUserModel>();
	private Context context;
	private LayoutInflater inflater;
	public boolean tag = false;
	private Handler handler;
	/**
	 * In getView, 0 hides only the letter text, 1 shows a letter header on the first row of each
	 * sort letter, and 2 hides both the letter text and its view.
	 */
	private int state = 0; // 默认不显示
	private final int LETTER = 3210;
	private final int POSITION = 3211;
	/**
	 * Sent as the "bid" extra to ShopUserDetail; it stays empty when the one-argument constructor
	 * is used.
	 */
	private String bid = "";
	private String hand = "";
	private int x;

	public ShopUser(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public ShopUser(Context context, String bid) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.bid = bid;
	}

	/**
	 * When state is "gone", getView hides the letter view of the row at position x; any other
	 * string leaves the header as the state field decides.
	 */
	public void setState(String state, int x) {
		this.hand = state;
		this.x = x;
	}

	public void setList(List<ShopUserModel> list) {
		// Adds to the rows already held; call clear first to replace them.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setList(List<ShopUserModel> list, int state) {
		this.state = state;
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		this.list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopUserModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopUserModel item;
		ViewHolder holder;
		int section;
		item = list.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shopuser_item, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.shop_item_id);
			holder.t2 = (TextView) convertView
					.findViewById(R.id.shop_item_money_);
			holder.t3 = (TextView) convertView
					.findViewById(R.id.shop_item_number);
			holder.letter = (TextView) convertView
					.findViewById(R.id.item_shopuser_tvletter);
			holder.letView = convertView
					.findViewById(R.id.item_shopuser_letterView);
			holder.t1.setTextColor(Color.BLACK);
			holder.t3.setTextColor(Color.RED);
			holder.t3.setTextColor(Color.BLACK);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 金额颜色随每条记录设置，避免复用的视图沿用上一条的颜色
		if (item.getMoney().contains("-")) {
			holder.t2.setTextColor(Color.parseColor("#3bc1f9"));
		} else {
			holder.t2.setTextColor(Color.parseColor("#fe3c3c"));
		}
		if (state == 0) {
			holder.letter.setVisibility(View.GONE);
		} else if (state == 1) {
			// sortLetters 为该记录的首字母
			section = item.getSortLetters().charAt(0);

			// A header shows only on the row where its letter first occurs: with sort letters A,
			// A, B, the lookup for B returns 2, so row 2 shows "B" and row 1 hides its header. Row
			// 0 never shows one.
			if (position == getPositionForSection(section)) {
				if (position == 0) {
					holder.letView.setVisibility(View.GONE);
					holder.letter.setVisibility(View.GONE);
				} else {
					holder.letter.setVisibility(View.VISIBLE);
					holder.letView.setVisibility(View.VISIBLE);
					holder.letter.setText(item.getSortLetters());
				}
			} else {
				holder.letView.setVisibility(View.GONE);
				holder.letter.setVisibility(View.GONE);
			}
		} else if (state == 2) {
			holder.letView.setVisibility(View.GONE);
			holder.letter.setVisibility(View.GONE);
		}
		if (hand.equals("gone")) {
			if (position == x) {
				holder.letView.setVisibility(View.GONE);
			}
		}

		String uid = "";
		// In letter-sorted mode the row shows the trimmed name, with null shown as empty;
		// otherwise it shows the trimmed user id.
		if (state == 1) {
			uid = item.getName() == null ? "" : item.getName().trim();
		} else {
			uid = item.getUserid().trim();
		}
		// Only one suffix form is stripped, and the uppercase form is checked first; every
		// occurrence of that form is removed, so "abc_P" shows as "abc".
		if (uid.contains("_P")) {
			uid = uid.replace("_P", "");
		} else if (uid.contains("_p")) {
			uid = uid.replace("_p", "");
		}
		holder.t1.setText(uid);
		holder.t2.setText(item.getMoney());
		holder.t2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ShopUserDetail.class);
				// The full userid is passed on, not the stripped display text.
				intent.putExtra("toUserid", item.getUserid());
				intent.putExtra("bid", bid);
				context.startActivity(intent);
			}
		});

		holder.t3.setText(item.getPhone());
		// Rows without a phone clear the listener so that a recycled row cannot dial the previous
		// record's number.
		if (item.getPhone() != null && !item.getPhone().equals("")) {
			holder.t3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + item.getPhone()));
					context.startActivity(intent);

				}
			});
		} else {
			holder.t3.setOnClickListener(null);
		}

		// The background is set on every call because the view may be recycled: odd rows are
		// white, even rows take the other tint.
		if ((position % 2) == 1) {
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#f3fbff"));
		}

		return convertView;
	}

	private int getPositionForDate(String date) {
		String date1;
		for (int index = 0; index < getCount(); index++) {
			date1 = list.get(index).getRegTime();
			if (date.equals(date1)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		String sortStr;
		char firstChar;
		for (int i = 0; i < getCount(); i++) {
			sortStr = list.get(i).getSortLetters();
			firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	static class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView letter;
		View letView;
	}
}
