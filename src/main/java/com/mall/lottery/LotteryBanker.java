/*
 * Screen that checks whether the user is logged in, sends them to the login screen if not, and
 * then sets up a top bar titled for number picking whose back control closes the screen.
 */
package com.mall.lottery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

public class LotteryBanker extends Activity {
	private LinearLayout danma_area; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_banker);
		init();
	}

	private void init() {
		// The login screen is opened without finishing this one, so the rest of setup still runs
		// and this screen stays beneath it in the back stack.
		if(!Util.checkLoginOrNot())
		{
			Util.showIntent(this, Login.class);
		}
		Util.initTop(this, "双色球选号", 0,new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null);
		initView();
	}
	
	private void initView() {
		
	}

}
