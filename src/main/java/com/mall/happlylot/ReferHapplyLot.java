/*
 * A search form: when a staff name has been entered, it opens HapplyLotQueryResult with the
 * trimmed name under the "keyword" extra. When the field is blank, it asks for the name instead.
 */
package com.mall.happlylot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

/** 福分查询: takes a staff name and opens the query result screen with it (extra "keyword"). */
public class ReferHapplyLot extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_happly_lot);
		Util.initTop(this, "福分查询", 0, null, null);
		final EditText keyword = (EditText) findViewById(R.id.refer_happly_lot_keyword);
		findViewById(R.id.refer_happly_lot_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed before the check, so input of only spaces counts as empty
				// and opens nothing.
				if (Util.isNull(keyword.getText().toString().trim())) {
					Util.show("请输入职员姓名", ReferHapplyLot.this);
					return;
				}
				Intent intent = new Intent(ReferHapplyLot.this, HapplyLotQueryResult.class);
				intent.putExtra("keyword", keyword.getText().toString().trim());
				startActivity(intent);
			}
		});
	}
}
