/*
 * Lists the user's withdrawal bank cards, fetched from red_box.aspx with call=get_tx_bank each
 * time the screen resumes. Rows are plain strings in the rows list that the ArrayAdapter reads;
 * the callback rebuilds that list and then notifies the adapter. Because the fetch runs in
 * onResume, coming back from AddBankCardActivity through the add button shows the new card with no
 * extra wiring.
 */
package com.LanmeLia.BankCardPackage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mall.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The bank cards kept for withdrawals (red_box.aspx get_tx_bank): bank, masked number, holder. The
 * title comes from the TITLETAG extra; the right button adds another card.
 */
public class MyAccount_BankListActivity extends Activity {
	/**
	 * Extra key for the screen title; when the value is missing or empty, the title falls back to
	 * 银行卡.
	 */
	public static final String TITLETAG = "title";

	/**
	 * The adapter reads this list directly, so it must be changed in place with clear and add,
	 * never replaced by a new list.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_list);
		String title = getIntent().getStringExtra(TITLETAG);
		Util.initTop(this, Util.isNull(title) ? "银行卡" : title, Integer.MIN_VALUE, null, null);
		findViewById(R.id.bank_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showIntent(MyAccount_BankListActivity.this, AddBankCardActivity.class,
						new String[] { AddBankCardActivity.BUSINESS }, new String[] { AddBankCardActivity.ADDBANK });
			}
		});
		adapter = new ArrayAdapter<String>(this, R.layout.account_list_item, R.id.account_name, rows);
		((ListView) findViewById(R.id.bank_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NewWebAPI.getNewInstance().getWebRequest("/red_box.aspx?call=get_tx_bank&userId="
				+ Util.get(UserInfo.getUser().getUserId()) + "&md5Pwd=" + UserInfo.getMd5Pwd(),
				new NewWebAPIRequestCallback() {
					@Override
					public void success(Object result) {
						if (Util.isNull(result)) {
							Util.show("网络异常，请重试！", MyAccount_BankListActivity.this);
							return;
						}
						JSONObject json = JSON.parseObject(result.toString());
						// Any code other than 200 leaves the previous rows on screen and only
						// shows the server message.
						if (200 != json.getIntValue("code")) {
							Util.show(json.getString("message"), MyAccount_BankListActivity.this);
							return;
						}
						// The list is cleared only after a good reply, so each resume replaces the
						// rows instead of appending duplicates.
						rows.clear();
						JSONArray list = json.getJSONArray("list");
						// A missing list is read as no cards and leaves the screen empty.
						for (int i = 0; list != null && i < list.size(); i++) {
							JSONObject card = list.getJSONObject(i);
							String no = card.getString("cardNo");
							// Only the last four digits are kept, so cardNo "6222021234567890"
							// shows as "**** **** 7890". A number shorter than four digits is
							// shown whole because the start index is clamped at 0.
							rows.add(card.getString("bank") + "  **** **** " + no.substring(Math.max(0, no.length() - 4))
									+ "  " + card.getString("name"));
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(Throwable e) {
						Util.show("网络异常，请重试！", MyAccount_BankListActivity.this);
					}

					@Override
					public void timeout() {
						Util.show("网络超时！", MyAccount_BankListActivity.this);
					}

					@Override
					public void requestEnd() {
					}
				});
	}
}
