package com.mall.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Members to choose (ZJHy): name, phone and a check box; a tap selects or deselects the member
 * (MemberInfo.selected) and tells the handler YES (0x87) or NO (0x88). In state 1 the first row of
 * each letter shows its letter (sortLetter).
 */
public class SerchMemberAdapter extends BaseAdapter {
	public static final int YES = 0x87;
	public static final int NO = 0x88;
	private final List<MemberInfo> list = new ArrayList<MemberInfo>();
	private final LayoutInflater inflater;
	private final int layout;
	private final Handler handler;
	private int state = 0;
	private String hand = "";
	private int x = -1;

	public SerchMemberAdapter(Context context, int layout, Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.handler = handler;
	}

	/** Appends the members; state 0 and 2 show no letters, 1 shows them. */
	public void setList(List<MemberInfo> list, int state) {
		this.state = state;
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/** The selected members, in list order. */
	public List<MemberInfo> getUsersstring() {
		List<MemberInfo> selected = new ArrayList<MemberInfo>();
		for (MemberInfo m : list) if (m.isSelected()) selected.add(m);
		return selected;
	}

	/** Deselects every member. */
	public void clearUserString() {
		for (MemberInfo m : list) m.setSelected(false);
	}

	public void Updata() {
		notifyDataSetChanged();
	}

	/** "gone" hides the letter of row x (the letter is shown above the list instead). */
	public void setState(String hand, int x) {
		this.hand = hand;
		this.x = x;
	}

	/** The first row whose letter is the given character, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getSortLetter();
			if (s != null && !s.isEmpty() && s.toUpperCase().charAt(0) == section) return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MemberInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) view = inflater.inflate(layout, null);
		final MemberInfo m = list.get(position);
		TextView name = (TextView) view.findViewById(R.id.search_t1);
		TextView phone = (TextView) view.findViewById(R.id.search_t2);
		final CheckBox box = (CheckBox) view.findViewById(R.id.search_c1_);
		TextView letter = (TextView) view.findViewById(R.id.search_letter);
		name.setText("  " + (m.getName() == null || m.getName().isEmpty() ? "暂无姓名" : m.getName()));
		phone.setText(m.getPhone());
		box.setChecked(m.isSelected());
		if (letter != null) {
			String s = m.getSortLetter();
			boolean show = state == 1 && s != null && !s.isEmpty() && position == getPositionForSection(s.toUpperCase().charAt(0))
					&& !("gone".equals(hand) && position == x);
			letter.setVisibility(show ? View.VISIBLE : View.GONE);
			letter.setText(s);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m.setSelected(!m.isSelected());
				box.setChecked(m.isSelected());
				if (handler != null) handler.sendEmptyMessage(m.isSelected() ? YES : NO);
			}
		});
		return view;
	}
}
