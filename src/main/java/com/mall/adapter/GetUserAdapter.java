/*
 * Shows member search results as list rows: setList replaces the held rows and refreshes the view,
 * and getView fills each row's four text fields from one ShopUserModel. The adapter copies the
 * items into its own list, so later changes to the caller's list don't add or remove rows here.
 */
package com.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.ShopUserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The members found by GetUserByPhone: account (without its _P mark), name, phone and money.
 */
public class GetUserAdapter extends BaseAdapter {
	private List<ShopUserModel> list = new ArrayList<ShopUserModel>();
	private LayoutInflater inflater;

	public GetUserAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Replaces the rows: each search shows only its own matches. */
	public void setList(List<ShopUserModel> list) {
		// Clearing first makes each call a replacement rather than an append; the passed list must
		// not be null, since addAll would throw.
		this.list.clear();
		this.list.addAll(list);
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
		// A new row is inflated with no parent only when the list view offers none to reuse.
		if (convertView == null) convertView = inflater.inflate(R.layout.getuser_item, null);
		ShopUserModel item = list.get(position);
		// The id is trimmed, then every _P or _p is removed. Example: " 1001_P " gives "1001". A
		// null id shows as empty text.
		String id = item.getUserid() == null ? "" : item.getUserid().trim().replace("_P", "").replace("_p", "");
		((TextView) convertView.findViewById(R.id.getuser_id)).setText(id);
		((TextView) convertView.findViewById(R.id.getuser_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.getuser_phone)).setText(item.getPhone());
		((TextView) convertView.findViewById(R.id.getuser_money)).setText(item.getMoney());
		return convertView;
	}
}
