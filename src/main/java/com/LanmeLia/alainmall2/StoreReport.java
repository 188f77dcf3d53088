/*
 * Store report menu. xUtils ViewUtils.inject binds the title field and the @OnClick handlers, and
 * each button opens a chart screen through Util.showIntent. Back switches the enclosing MainPage
 * to its tab_home tab when hosted in one; otherwise it opens MainPage and finishes.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.businesschart.BusinessChart;
import com.mall.chart.Chart;
import com.mall.pointchart.PointsChart;

public class StoreReport extends Activity{
	
	@ViewInject(R.id.toptitle)
	private TextView toptitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_report_activity);
		// Must follow setContentView so the injected views exist, and must come before toptitle is
		// used.
		ViewUtils.inject(this);
		toptitle.setText("店铺报表");
		findViewById(R.id.topright1).setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("StoreReport", "onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("StoreReport", "onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("StoreReport", "onDestroy");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled, and returning true consumes it. Key-up and all
		// other keys go to the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Log.e("返回键", "点击");
			MainPage mainPage = (MainPage) getParent();
			if(mainPage != null)
				mainPage.mHost.setCurrentTabByTag("tab_home");
			else
			{
				Util.showIntent(this, MainPage.class);
				this.finish();
			}
			return true;
		}
		else
		return super.dispatchKeyEvent(event);
	}
	
	@OnClick(R.id.topback)
	private void topbackClick(View v){
		MainPage mainPage = (MainPage) getParent();
		if(mainPage != null)
			mainPage.mHost.setCurrentTabByTag("tab_home");
	}
	
	@OnClick(R.id.sr_btn_business)
	private void yinyeClick(View v){
		Util.showIntent(this, BusinessChart.class);
	}
	
	@OnClick(R.id.sr_btn_pockets)
	private void shangbiClick(View v){
		Util.showIntent(this, Chart.class);
	}
	
	@OnClick(R.id.sr_btn_points)
	private void jifenClick(View v){
		Util.showIntent(this, PointsChart.class);
	}
	
	@OnClick(R.id.sr_btn_hongbaochart)
	private void zhongziClick(View v){
		Util.showIntent(this, ZhongZiChart.class);
	}
}
