package com.LanmeLia.alainmall2;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** Rows of the recharge account list; the same rows as MyAdapter1. */
public class MyAdapter2 extends MyAdapter1 {
	public MyAdapter2(Context context, List<Map<String, Object>> list, int width) {
		super(context, list, width);
	}
}
