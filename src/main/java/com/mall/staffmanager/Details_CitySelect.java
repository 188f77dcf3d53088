/*
 * Lets the user pick a province and then a city from two side-by-side lists and hands the chosen
 * city back to the calling activity. Provinces come from Data.getShen once in init, and the city
 * list is rebuilt from Data.getShi for the first province at start and again for each tapped
 * province. Tapping a city puts its name and id in a result intent and closes the screen. The row
 * last tapped in each list is tinted grey, and the previous one is set back to white.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.mall.adapter.BaseMallAdapter;
import com.mall.model.Data;
import com.mall.model.Zone;
import com.mall.widget.CustomProgressDialog;

import java.util.List;

public class Details_CitySelect extends Activity {
	@ViewInject(R.id.city_province)
	private ListView provinceList;
	@ViewInject(R.id.city_city)
	private ListView cityList;

	/**
	 * The province adapter is built once, but the city adapter is replaced by a new instance each
	 * time initCityData runs.
	 */
	private BaseMallAdapter<Zone> provinceAdapter, cityAdapter;
	/**
	 * The last tapped row in each list, kept so the next tap can reset its background before
	 * tinting the new row.
	 */
	private View provinceView, cityView;

	/**
	 * Passed to setResult as the result code when a city is picked, so the caller must compare
	 * resultCode against this value.
	 */
	public final static int _RESUESTCODE = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_details_city_select);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		Util.initTop(this, "选择城市", Integer.MIN_VALUE, null);
		// Data.getShen is called directly here, not in a background task, so the dialog is
		// dismissed as soon as the call returns.
		CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(
				this, "正在加载省份...");
		final List<Zone> sheng = Data.getShen();
		provinceList.setAdapter(provinceAdapter = new BaseMallAdapter<Zone>(
				R.layout.item_city, this, sheng) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent, Zone t) {
				getCacheView(R.id.catalog).setVisibility(View.GONE);
				getCacheView(R.id.hotel_count).setVisibility(View.GONE);
				setText(R.id.city_name, t.getName()).setTag(t.getId());
				return convertView;
			}
		});
		// Needs at least one province, because getItem(0) supplies the id whose cities fill the
		// right-hand list on first display.
		initCityData(provinceAdapter.getItem(0).getId());
		cpd.cancel();
		cpd.dismiss();
	}

	private void initCityData(String zoneId) {
		final CustomProgressDialog cpd = CustomProgressDialog
				.showProgressDialog(this, "正在获取城市...");
		final List<Zone> cityDataList = Data.getShi(zoneId);

		// A fresh adapter over the new province's cities is set on cityList, which replaces the
		// whole previous city list.
		cityAdapter = new BaseMallAdapter<Zone>(R.layout.item_city, this,
				cityDataList) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent, Zone t) {
				getCacheView(R.id.catalog).setVisibility(View.GONE);
				getCacheView(R.id.hotel_count).setVisibility(View.GONE);
				setText(R.id.city_name, t.getName()).setTag(t.getId());
				return convertView;
			}
		};
		cityList.setAdapter(cityAdapter);
		cpd.cancel();
		cpd.dismiss();
	}

	@OnItemClick(R.id.city_province)
	public void provinceItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (provinceView != null)
			provinceView.setBackgroundColor(Color.parseColor("#ffffff"));
		view.setBackgroundColor(Color.parseColor("#f0f0f0"));
		provinceView = view;
		initCityData(provinceAdapter.getItem(position).getId());
	}

	@OnItemClick(R.id.city_city)
	public void cityItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (cityView != null)
			cityView.setBackgroundColor(Color.parseColor("#ffffff"));
		view.setBackgroundColor(Color.parseColor("#f0f0f0"));
		cityView = view;
		// Both extras come from the tapped city's Zone: key "name" holds its name and key "id"
		// holds its id.
		setResult(_RESUESTCODE, getResultIntent(cityAdapter.getItem(position)));
		finish();
	}

	private Intent getResultIntent(Zone zone) {
		Intent intent = new Intent();
		intent.putExtra("name", zone.getName());
		intent.putExtra("id", zone.getId());
		return intent;
	}

}
