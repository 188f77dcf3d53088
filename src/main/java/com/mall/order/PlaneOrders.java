package com.mall.order;

import android.app.Activity;
import android.os.Bundle;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

/**
 * Flight orders, from the convenience hub's order menu. The module is not part of this code: the screen shows its title and says the service is not open.
 */
public class PlaneOrders extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_screen);
		Util.initTop(this, "机票订单", Integer.MIN_VALUE, null, null);
	}
}
