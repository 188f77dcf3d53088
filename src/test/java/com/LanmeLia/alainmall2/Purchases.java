package com.LanmeLia.alainmall2;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** What the stand-in's sales records hold for a store's customers (the rows the screens must add up). */
public class Purchases {
	/** The store's sales, of one customer (null = all), oldest first. */
	public static List<JSONObject> of(Store store, String shop, String customer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : store.table("sales"))
			if (shop.equals(o.getString("userId")) && (customer == null || customer.equals(o.getString("toUser"))))
				out.add(o);
		out.sort((a, b) -> a.getString("date").compareTo(b.getString("date")));
		return out;
	}

	/** Their total money. */
	public static double sum(Store store, String shop, String customer) {
		double s = 0;
		for (JSONObject o : of(store, shop, customer))
			s += o.getDoubleValue("money");
		return Math.round(s * 100) / 100.0;
	}
}
