/*
 * Lists the cities of one province and relays a district chosen on the next screen back to the
 * province screen. On each resume it reads provinceName and provinceId from the intent, loads that
 * province's cities off the main thread into cityZone, and sets the list adapter. A tap opens
 * a_SelectArea with the city's id and name and a "province-city" address, using FROM_CITY_LIST as
 * the request code. When that screen answers with the same code, onActivityResult copies address
 * and areaId into a result coded a_SelectProvice.FROM_PROVINCE and closes this screen.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.mall.adapter.CityAdapter;
import com.mall.model.Data;
import com.mall.model.Zone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//城市
public class a_SelectCity extends Activity {

	private ImageView TopBack;
	private TextView TopTitle;
	
	private ListView listview;
	//定位文字
	private TextView selectedProvince;
	//定位文字上面的横线
	private View selectedProvinceView;
	private List<Zone> cityZone = new ArrayList<Zone>();
	private String provinceName = "";
	private String provinceId = "";
	
	/**
	 * Used both as the request code for a_SelectArea and as the result code a_SelectArea sets, so
	 * onActivityResult checks this one value twice.
	 */
	public static final int FROM_CITY_LIST = 1819;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_details_modificity_cityselect);
	}

	
	private void init() {
		findView();
		initTop();
		getInten();
		setView();
		setListener();
		
		
	}
	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				Intent i = new Intent(a_SelectCity.this,a_SelectArea.class);
				i.putExtra("cityId",cityZone.get(location).getId());
				i.putExtra("cityName",cityZone.get(location).getName());
				// Builds the prefix that a_SelectArea extends, so province "P" and city "C" give
				// "P-C".
				i.putExtra("address", provinceName+"-"+cityZone.get(location).getName());
				startActivityForResult(i, FROM_CITY_LIST);
			}
		});
		
		
	}
	private void setView() {
		if(!Util.isNull(provinceId)){
			Util.asyntask(new IAsynTask() {
				
				@Override
				public Serializable run() {
					// Runs in the background, and the list is boxed in a HashMap under key 0 to
					// fit the Serializable return type. updateUI unwraps it again.
					List<Zone> cityZone = Data.getShi(provinceId);
					HashMap<Integer, List<Zone>> map = new HashMap<Integer, List<Zone>>();
					map.put(0, cityZone);
					return map;
				}
				
				@Override
				public void updateUI(Serializable runData) {
					@SuppressWarnings("unchecked")
					HashMap<Integer, List<Zone>> data = (HashMap<Integer, List<Zone>>) runData;
					// cityZone is refilled in place because the item click listener reads
					// positions from this same list.
					cityZone.clear();
					cityZone.addAll(data.get(0));
					if(cityZone != null && cityZone.size() > 0){
						listview.setAdapter(new CityAdapter(a_SelectCity.this,cityZone));
					}else{
						Util.show("网络异常，请重试！", a_SelectCity.this);
						
					}
				}
				
				@Override
				public void onError(Throwable e) {
					e.printStackTrace();
					Util.show("网络异常，请重试！", a_SelectCity.this);
				}
			});
		}else{
			Util.show("网络异常，请重试！", this);
		}
		
	}
	
	
	
	private void getInten() {
		provinceName = getIntent().getStringExtra("provinceName");
		provinceId = getIntent().getStringExtra("provinceId");
		if(!Util.isNull(provinceName)){
			selectedProvince.setText(provinceName);
		}else{
			selectedProvinceView.setVisibility(View.GONE);
		}
		
	}
	private void initTop() {
		TopTitle.setText("选择地区");
		TopBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	private void findView() {
		TopBack = (ImageView)findViewById(R.id.a_staff_topback);
		TopTitle = (TextView)findViewById(R.id.a_staff_toptitle);
		selectedProvince = (TextView)findViewById(R.id.modificity_selected_location);
		selectedProvinceView = findViewById(R.id.f_details_modificity_rl_selected);
		listview = (ListView) findViewById(R.id.modificity_cityselect_listview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FROM_CITY_LIST:
			// Only a real pick passes. a_SelectArea's back button finishes without setting a
			// result, which yields a different code and leaves this screen open.
			if(resultCode == FROM_CITY_LIST){
				Intent i = new Intent();
				i.putExtra("address",data.getStringExtra("address"));
				i.putExtra("areaId",data.getStringExtra("areaId"));
				setResult(a_SelectProvice.FROM_PROVINCE, i);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
