package com.mall.orderplane;

import android.app.Activity;
import android.os.Bundle;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

/**
 * The flight booking entry of the convenience hub. The module is not part of this code: the screen shows its title and says the service is not open.
 */
public class OrderPlaneIndex extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_screen);
		Util.initTop(this, "机票预订", Integer.MIN_VALUE, null, null);
	}
}
