/*
 * Lets the user pick a district of one city and returns it to the caller. On each resume, init
 * reads cityId, cityName and address from the launching intent and loads that city's districts off
 * the main thread into areaList. The adapter and the click listener both use areaList, so a tapped
 * position maps directly to a Zone. A tap returns areaId and the extended address under
 * a_SelectCity.FROM_CITY_LIST.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.mall.adapter.AreaAdapter;
import com.mall.model.Data;
import com.mall.model.Zone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//选择地区
public class a_SelectArea extends Activity{
	
	private ImageView topBack;
	private TextView topTitle;
	
	private ListView listview;
	private TextView selectedCity;
	//定位文字上面的横线
	private View selectedCityView;
	private String cityId = "";
	private String cityName = "";
	private String address = "";
	
	private List<Zone> areaList = new ArrayList<Zone>();
	private AreaAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_arealist);
	}
	
	/**
	 * The order matters: views must be found before initTop and getInten write to them, and
	 * getInten must set cityId before setList reads it.
	 */
	private void init() {
		findView();
		initTop();
		getInten();
		setList();
		setListener();
	}

	
	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				Intent i = new Intent();
				i.putExtra("areaId",areaList.get(location).getId());
				// Appends the tapped district to the address passed in, so "P-C" plus district "D"
				// gives "P-C-D".
				i.putExtra("address",address+"-"+areaList.get(location).getName());
				// a_SelectCity checks for this code, the same value it used as the request code,
				// before it forwards the data upward.
				setResult(a_SelectCity.FROM_CITY_LIST, i);
				finish();
			}
		});
		
	}

	private void initTop() {
		topTitle.setText("选择地区");
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setList() {
		if(!Util.isNull(cityId)) {
			Util.asyntask(new IAsynTask() {

				@Override
				public Serializable run() {
					// Runs off the UI thread, and the list is wrapped in a HashMap under key 0 so
					// run can return a Serializable.
					List<Zone> areaList = Data.getQu(cityId);
					HashMap<Integer, List<Zone>> map = new HashMap<Integer, List<Zone>>();
					map.put(0, areaList);
					return map;
				}

				@Override
				public void updateUI(Serializable runData) {
					@SuppressWarnings("unchecked")
					HashMap<Integer, List<Zone>> data = (HashMap<Integer, List<Zone>>) runData;
					// Refills the shared list in place rather than replacing it, because the click
					// listener indexes the same list the adapter shows.
					areaList.clear();
					areaList.addAll(data.get(0));
					if(areaList != null && areaList.size() > 0){
						Log.e("------------------", areaList.size()+"");
						adapter = new AreaAdapter(a_SelectArea.this, areaList, cityName);
						listview.setAdapter(adapter);
						
					}else{
						Log.e("------------------", "arealist=======null");
						Util.show("网络异常，请重试！", a_SelectArea.this);
					}
				}

				@Override
				public void onError(Throwable e) {
					Util.show("网络异常，请重试！", a_SelectArea.this);
					
					
				}
				
			});
		}else{
			Log.e("------------------", "get qu error");
			Util.show("网络异常，请重试！", this);
		}
	}
	
	private void getInten() {
		cityId = getIntent().getStringExtra("cityId");
		cityName = getIntent().getStringExtra("cityName");
		address = getIntent().getStringExtra("address");
		if(!Util.isNull(cityName)){
			selectedCity.setText(cityName);
		}else{
			selectedCityView.setVisibility(View.GONE);
		}
	}

	private void findView() {
		topBack = (ImageView)findViewById(R.id.a_staff_topback);
		topTitle = (TextView)findViewById(R.id.a_staff_toptitle);
		selectedCity = (TextView)findViewById(R.id.modificity_selected_location);
		selectedCityView = findViewById(R.id.f_details_modificity_rl_selected);
		listview = (ListView) findViewById(R.id.modificity_cityselect_listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, so coming back to this screen re-reads the intent and reloads
		// the districts.
		init();
	}
	
	
}
