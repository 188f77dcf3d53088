/*
 * Lists members with a name, a phone number and a checkbox, and keeps which rows are checked. The
 * checked state lives in a static map from position to Boolean, shared by all instances, which
 * other classes can read or replace through the static accessors. Tapping a row toggles its box,
 * stores the result under that position and redraws.
 */
package com.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMemberAdapter2 extends BaseAdapter {

	private List<MemberInfo> list = new ArrayList<MemberInfo>();
	private Context context = null;
	/**
	 * Static, so creating a new adapter replaces the map every instance and caller sees.
	 */
	private static Map<Integer, Boolean> checkState = null;


	public SearchMemberAdapter2(Context context) {
		this.context = context;
		checkState = new HashMap<Integer, Boolean>();
	}

	/**
	 * Every displayed position needs an entry in the new map, because getView unboxes
	 * checkState.get(position).
	 */
	public static void setCheckState(Map<Integer, Boolean> State) {
		checkState = State;
	}

	public static Map<Integer, Boolean> getCheckState() {
		return checkState;

	}

	/**
	 * Leaves checkState untouched and does not redraw.
	 */
	public void clear() {
		if (list != null && list.size() > 0) {
			list.clear();
		}
	}

	/**
	 * Appends, then initState sets every position to false, so earlier checks are lost on each
	 * call.
	 */
	public void setList(List<MemberInfo> list) {
		this.list.addAll(list);
		initState();
	}

	private void initState() {
		for (int i = 0; i < list.size(); i++) {
			checkState.put(i, false);
		}
	}

	public void UpDataList() {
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
	public View getView(final int position, View view, ViewGroup parent) {
		final Horlder h;
		if (view == null) {
			h = new Horlder();
			view = LayoutInflater.from(context).inflate(R.layout.search_member_list, null);
			h.name = (TextView) view.findViewById(R.id.search_t1);
			h.phone = (TextView) view.findViewById(R.id.search_t2);
			h.checkBox = (CheckBox) view.findViewById(R.id.search_c1_);
			view.setTag(h);
		} else {
			h = (Horlder) view.getTag();
		}

		// Empty names show a placeholder meaning no name is on record; the leading spaces indent
		// the text.
		if (!Util.isNull(list.get(position).getName())) {
			h.name.setText("  " + list.get(position).getName());
		} else {
			h.name.setText("  暂无姓名");
		}
		h.name.setTextColor(Color.BLACK);

		if (!Util.isNull(list.get(position).getPhone())) {
			h.phone.setText(list.get(position).getPhone());
		} else {
			h.phone.setText("");
		}
		
		h.phone.setTextColor(Color.BLACK);

		/***
		 * 根据集合的长度 创建指定长度值为 false 的集合 点击一条选项 切换指定位置的选中状态
		 */

		h.checkBox.setChecked(checkState.get(position));
		final CheckBox box1 = h.checkBox;
		// Toggles the box first, then records its new state and redraws, so the map and the box
		// stay in step.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box1.toggle();
				checkState.put(position, box1.isChecked());
				notifyDataSetChanged();
			}
		});

		return view;
	}

	class Horlder {
		private TextView name, phone;
		private CheckBox checkBox;
	}

}
