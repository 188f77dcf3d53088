/*
 * Offers a province list plus the current location, and returns whichever the user picks. onCreate
 * fills the list once, from the shenZone extra or from Data.getShen(). Each resume starts a worker
 * thread that maps the LocationService names to ids through shenZone, then the cities and
 * districts fetched for the matched ids. The worker writes the shared location fields and posts
 * 123 or 456 to handler, which sets the label. Tapping the label returns it under LOCATION.
 * Tapping a province starts the city and district screens and forwards their result as 1817.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.LocationService;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.adapter.provinceAdapter;
import com.mall.model.Data;
import com.mall.model.Zone;

import java.util.List;

//省份
public class a_SelectProvice extends Activity {
	private View TopBack;
	private TextView TopTitle;
	
	private TextView Location;
	private View LocationView;
	
	private ListView listview;

	private List<Zone> shenZone = null;
	private List<Zone> cityZone = null;
	private List<Zone> areaZone = null;
	private String cityNameLocation = "";
	private String provinceLocation = "";
	private String areaNameLocation = "";
	
	private String provinceId = "";
	private String cityId = "";
	private String areaId = "";
	

	public static final int LOCATION = 1819;
	public static final int FROM_PROVINCE = 1818;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_details_modificity);
		init();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		initInfo();
	}
	
	private void init() {
		findview();
		initTop();
		getZone();
		setListener();
	}
	private void setListener() {
		LocationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ignores taps while the label is empty or still shows the placeholder set by
				// initTop, that is, before handler has written a location.
				if(!Util.isNull(Location.getText().toString())&&!"定位中".equals(Location.getText().toString())){
					Intent i = new Intent();
					i.putExtra("Location", Location.getText().toString());
					// areaId is set only when the province, city and district names all matched,
					// so the label can come back with an empty id.
					i.putExtra("areaId", areaId);
					setResult(LOCATION, i);
					finish();
				}
				
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				Intent i = new Intent(a_SelectProvice.this,a_SelectCity.class);
				i.putExtra("provinceName", shenZone.get(location).getName());
				i.putExtra("provinceId", shenZone.get(location).getId());
				startActivityForResult(i, FROM_PROVINCE);
			}
		});
		
	}

	private void getZone() {
		
		// A missing or empty extra falls back to Data.getShen(). Both the click listener and
		// initInfo index this list.
		shenZone = (List<Zone>) getIntent().getSerializableExtra("shenZone");
		if(shenZone != null && shenZone.size() > 0){
			listview.setAdapter(new provinceAdapter(this,shenZone));
		}else{
			shenZone = Data.getShen();
			listview.setAdapter(new provinceAdapter(this,shenZone));
		}
		
	}

	private void initInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(LocationService.getLocation() != null){
					provinceLocation = LocationService.getProvince();
					cityNameLocation = LocationService.getCity();
					areaNameLocation = LocationService.getDistrict();
					
				}
				// Lookups use exact name equality and are chained. Province "P" must match in
				// shenZone to get provinceId, then city "C" must match among
				// Data.getShi(provinceId) before the districts are searched.
				if(!Util.isNull(provinceLocation)&&!Util.isNull(cityNameLocation)){
					if(shenZone != null){
						for(Zone z : shenZone){
							if(z.getName().equals(provinceLocation)){
								provinceId = z.getId();
								break;
							}
						}
						if(!Util.isNull(provinceId)){
							cityZone = Data.getShi(provinceId);
							for (Zone shi : cityZone) {
								if(shi.getName().equals(cityNameLocation)){
									cityId = shi.getId();
									break;
								}
							}
						}
					}
					if(!Util.isNull(areaNameLocation)){
						if(!Util.isNull(cityId)){
							areaZone = Data.getQu(cityId);
							for (Zone qu : areaZone) {
								if(qu.getName().equals(areaNameLocation)){
									areaId = qu.getId();
									break;
								}
							}
						}
						// 123 shows "province-city-district" and 456 shows "province-city". The
						// text is built from the names even when an id lookup failed.
						handler.sendEmptyMessage(123);
					}else{
						handler.sendEmptyMessage(456);
					}
				}
			}
			}).start();
	}
	
	
	/**
	 * Created on the main thread, so handleMessage runs there and may update Location even though
	 * initInfo's worker thread sent the message.
	 */
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123:
				Location.setText(provinceLocation+"-"+cityNameLocation+"-"+areaNameLocation);
				break;
			case 456:
				Location.setText(provinceLocation+"-"+cityNameLocation);
				break;
			default:
				break;
			}
		}
	} ;
	private void initTop() {
		TopTitle.setText("选择地区");
		TopBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Location.setText("定位中");
	}
	
	private void findview() {
		TopBack = findViewById(R.id.a_staff_topback);
		TopTitle = (TextView) findViewById(R.id.a_staff_toptitle);
		Location = (TextView) findViewById(R.id.modificity_localtion);
		LocationView = findViewById(R.id.a_selectprovince_Location_rl);
		listview = (ListView) findViewById(R.id.modificity_pro_listview);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FROM_PROVINCE:
			if(resultCode == FROM_PROVINCE){
				Intent i = new Intent();
				i.putExtra("address",data.getStringExtra("address"));
				i.putExtra("areaId",data.getStringExtra("areaId"));
				// The screen that started this one receives 1817, carrying the address and areaId
				// relayed from a_SelectCity.
				setResult(1817, i);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
