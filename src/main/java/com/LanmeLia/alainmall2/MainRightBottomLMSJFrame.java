package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.LanmeLia.util.Util;

/**
 * Screen with a title bar whose button closes it.
 */
public class MainRightBottomLMSJFrame extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_rightbottom_lmsj);
		Util.initTop(this, "联盟商家", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainRightBottomLMSJFrame.this.finish();
			}
		}, null);
	}

	/**
	 * Any key, not only back, opens MainPage. The superclass key handling is never called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Util.showIntent(this, MainPage.class);
		return false;
	}
}
