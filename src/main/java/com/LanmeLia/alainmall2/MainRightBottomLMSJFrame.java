/*
 * Shows the 联盟商家 page from main_rightbottom_lmsj. The top bar's back button only finishes this
 * screen, while the hardware back key also reopens MainPage.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.LanmeLia.util.Util;

public class MainRightBottomLMSJFrame extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_rightbottom_lmsj);
		// The top bar's listener differs from the back key: it closes this screen without starting
		// MainPage.
		Util.initTop(this, "联盟商家", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainRightBottomLMSJFrame.this.finish();
			}
		}, null);
	}

	/**
	 * Back opens MainPage and closes this screen; other keys use the superclass key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.showIntent(this, MainPage.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
