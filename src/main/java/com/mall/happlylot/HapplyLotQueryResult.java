/*
 * Shows the happly_lot_query_result layout and binds its annotated views through xUtils injection,
 * with no other behaviour.
 */
package com.mall.happlylot;

import android.app.Activity;
import android.os.Bundle;

import com.LanmeLia.alainmall2.R;
import com.lidroid.xutils.ViewUtils;

public class HapplyLotQueryResult extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happly_lot_query_result);
		ViewUtils.inject(this);
	}
}
