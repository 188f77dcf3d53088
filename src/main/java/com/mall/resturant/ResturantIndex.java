package com.mall.resturant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.widget.DateWidget;

/**
 * The hotel and restaurant booking entry of the convenience hub, as far as DateWidget shows it: the
 * stay dates are picked in DateWidget (comefrom=ResturantIndex, result 200 with "time" = in-xout) and
 * shown here; the last choice is kept in the prefs "date_info". The booking module itself is not part
 * of this code.
 */
public class ResturantIndex extends Activity {
	private TextView dates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resturant_index);
		Util.initTop(this, "酒店预订", Integer.MIN_VALUE, null, null);
		dates = (TextView) findViewById(R.id.resturant_dates);
		SharedPreferences sp = getSharedPreferences("date_info", MODE_PRIVATE);
		show(sp.getString("intime", ""), sp.getString("outtime", ""));
		dates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ResturantIndex.this, DateWidget.class).putExtra("comefrom", "ResturantIndex"), 1);
			}
		});
	}

	private void show(String in, String out) {
		dates.setText(Util.isNull(in) ? "请选择入住和离店日期" : "入住：" + in + "  离店：" + out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200 && data != null && data.getStringExtra("time") != null) {
			String[] t = data.getStringExtra("time").split("-x");
			show(t[0], t.length > 1 ? t[1] : t[0]);
		}
	}
}
