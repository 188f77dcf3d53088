package com.mall.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant's accounts, one row each; a row opens that account's detail list. Extras: "parentName"
 * (the title) and "userKey" (one account kind only; empty = every kind). The phone account also offers
 * the recharge-card top-up and the coins-to-phone-credit exchange.
 */
public class AccountListFrame extends Activity {

	/** name, userKey, childrenName: the kinds that AccountDetailsFrame shows. */
	static final String[][] ACCOUNTS = { { "营业款", "bus", null }, { "充值款", "rec", null },
			{ "彩票款", "cp", null }, { "分润金", "rai", null }, { "手续费", "han", null },
			{ "购物卡", "sto", "账户1明细" }, { "购物卡", "sto", "账户2明细" }, { "盛宝款", "sb", null },
			{ "话费账户", "pho", null }, { "众筹宝", "zcb", null }, { "提现款", "tixian", null } };

	protected final List<String> labels = new ArrayList<String>();
	protected final List<Runnable> actions = new ArrayList<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list_frame);
		Util.initTop(this, title(), Integer.MIN_VALUE, null, null);
		if (UserInfo.getUser() == null) {
			Util.doLogin("请先登录！", this);
			return;
		}
		addRows();
		ListView list = (ListView) findViewById(R.id.accountListView);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.account_list_item, R.id.account_name, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				actions.get(position).run();
			}
		});
	}

	protected String title() {
		String t = getIntent().getStringExtra("parentName");
		return Util.isNull(t) ? "我的账户" : t;
	}

	protected void addRows() {
		String userKey = getIntent().getStringExtra("userKey");
		for (String[] a : ACCOUNTS) {
			if (Util.isNull(userKey) || a[1].equals(userKey))
				addAccount(a[0], a[1], a[2]);
		}
	}

	/** A row opening AccountDetailsFrame for one kind; the phone account adds its two top-ups. */
	protected void addAccount(String name, String userKey, String childrenName) {
		Intent intent = new Intent(this, AccountDetailsFrame.class);
		intent.putExtra("parentName", name);
		intent.putExtra("userKey", userKey);
		if (childrenName != null)
			intent.putExtra("childrenName", childrenName);
		addRow(childrenName == null ? name + "明细" : name + childrenName, intent);
		if ("pho".equals(userKey)) {
			addRow("充值卡充值", new Intent(this, VoipPhoneCardsActivity.class));
			addRow("商币兑换话费", new Runnable() {
				@Override
				public void run() {
					new VoipSbToPhoneAccountDialog(AccountListFrame.this).show();
				}
			});
		}
	}

	protected void addRow(String label, final Intent intent) {
		addRow(label, new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}

	protected void addRow(String label, Runnable action) {
		labels.add(label);
		actions.add(action);
	}
}
