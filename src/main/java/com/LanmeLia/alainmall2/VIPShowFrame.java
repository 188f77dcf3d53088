/*
 * Shows the member-benefits page with a top bar from Util.initTop, whose back action finishes the
 * screen, and a register button that opens MemberManage.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.LanmeLia.util.Util;
import com.mall.member.MemberManage;

public class VIPShowFrame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vip_show_frame);
		Util.initTop(this, "会员优势", 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		vip_show_reg = (Button) findViewById(R.id.vip_show_reg);
		vip_show_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(VIPShowFrame.this, MemberManage.class);
			}
		});

	}

	private Button vip_show_reg;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key opens MainPage instead and returns false without calling super, so
		// the default back handling is skipped here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.showIntent(VIPShowFrame.this, MainPage.class);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
