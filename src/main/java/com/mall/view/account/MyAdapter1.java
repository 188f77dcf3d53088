package com.mall.view.account;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The account detail rows of com.LanmeLia.alainmall2.MyAdapter1, for AccountDetailsFrame. */
public class MyAdapter1 extends com.LanmeLia.alainmall2.MyAdapter1 {
	public MyAdapter1(Context context, List<Map<String, Object>> list, int width) {
		super(context, list, width);
	}
}
