package com.LanmeLia.alainmall2;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** Rows of the coin account list; the same rows as MyAdapter1. */
public class AccountDetailsAdapter extends MyAdapter1 {
	public AccountDetailsAdapter(Context context, List<Map<String, Object>> list, int width) {
		super(context, list, width);
	}
}
