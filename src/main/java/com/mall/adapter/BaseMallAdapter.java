package com.mall.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. The base inflates (or reuses) the row and hands it to
 * getView(position, row, parent, item); inside it getCacheView(id) and setText(id, text) work on
 * that row.
 */
public abstract class BaseMallAdapter<T> extends BaseAdapter {
	private final int layoutRes;
	protected final Context context;
	protected List<T> list;
	private View current;

	public BaseMallAdapter(int layoutRes, Context context, List<T> list) {
		this.layoutRes = layoutRes;
		this.context = context;
		this.list = list == null ? new ArrayList<T>() : list;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent, T t);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			convertView.setTag(layoutRes, new SparseArray<View>());
		}
		current = convertView;
		View v = getView(position, convertView, parent, getItem(position));
		return v == null ? convertView : v;
	}

	/** A view of the row being bound. */
	@SuppressWarnings("unchecked")
	public View getCacheView(int id) {
		SparseArray<View> cache = (SparseArray<View>) current.getTag(layoutRes);
		if (cache == null) {
			cache = new SparseArray<View>();
			current.setTag(layoutRes, cache);
		}
		View v = cache.get(id);
		if (v == null) {
			v = current.findViewById(id);
			cache.put(id, v);
		}
		return v;
	}

	/** Sets the text of a TextView of the row being bound; returns it. */
	public View setText(int id, CharSequence text) {
		TextView tv = (TextView) getCacheView(id);
		tv.setText(text);
		return tv;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		list = new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void setList(List<T> list) {
		this.list = list == null ? new ArrayList<T>() : list;
	}

	public List<T> getList() {
		return list;
	}

	public void updateUI() {
		notifyDataSetChanged();
	}
}
