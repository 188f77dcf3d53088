/*
 * Loads every member of one group in a single request (page 1, size 9999), shows them in a
 * SerchMemberAdapter list and keeps a chosen/total count in the title. The members list is filled
 * only by getData and is handed to the adapter, so select-all flips the flags on the same objects
 * the adapter draws. The adapter is given the handler, and any message posted to it only
 * recomputes the count. The user can send only after picking at least one member; with nothing
 * chosen the screen shows a prompt and stays open.
 */
package com.mall.pushmessage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.adapter.SerchMemberAdapter;
import com.mall.model.MemberInfo;
import com.mall.model.UserInfo;
import com.mall.pushmessage2.PushMessage2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks push recipients of one group: "comefrome" xfhy = the shop's consuming customers
 * (Store.aspx getAllShopUser), zshy = the 智数 members it invited (getAllDirectUser).
 * 确定 opens PushMessage2 with the chosen members as "allshopuserlist" or "alluserlist"
 * (name,,,phone,,,regTime,,,userid), "totalcount", "isall" (every member chosen) and "count".
 */
public class AllUserList extends Activity {
	/**
	 * Only "xfhy" selects the shop-customer call and the "allshopuserlist" key; any other value,
	 * including null, selects the direct-member call.
	 */
	private String comefrome;
	/**
	 * Passed on to PushMessage2 unchanged, and null when the caller did not supply it.
	 */
	private String totalcount;
	private SerchMemberAdapter adapter;
	private CheckBox selectAll;
	private TextView title;
	private final List<MemberInfo> members = new ArrayList<MemberInfo>();

	/**
	 * Constructed on the main thread, so handleMessage runs showCount on the UI thread that owns
	 * the title view.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_push_msg_adduser);
		comefrome = getIntent().getStringExtra("comefrome");
		totalcount = getIntent().getStringExtra("totalcount");
		title = (TextView) findViewById(R.id.a_staff_toptitle);
		ListView listview = (ListView) findViewById(R.id.add_user_list);
		adapter = new SerchMemberAdapter(this, R.layout.search_member_list, handler);
		listview.setAdapter(adapter);
		findViewById(R.id.client_sort).setVisibility(View.GONE);
		findViewById(R.id.search_push_user_edit).setVisibility(View.GONE);
		findViewById(R.id.search_push_user).setVisibility(View.GONE);
		findViewById(R.id.sidrbar).setVisibility(View.GONE);
		findViewById(R.id.a_staff_topback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectAll = (CheckBox) findViewById(R.id.select_all);
		findViewById(R.id.a_push_adduser_select_all_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is toggled first and its new state is then copied to every member,
				// so one tap from unchecked selects all loaded members.
				selectAll.setChecked(!selectAll.isChecked());
				for (MemberInfo m : members) m.setSelected(selectAll.isChecked());
				adapter.Updata();
				showCount();
			}
		});
		findViewById(R.id.a_push_adduser_quding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Must come after title and adapter are assigned, because showCount reads both. It shows
		// "(0/0)" until the data arrives.
		showCount();
		getData();
	}

	private boolean isShop() {
		return "xfhy".equals(comefrome);
	}

	private void showCount() {
		// For example, 3 chosen out of 10 shop customers gives "消费客户(3/10)".
		title.setText((isShop() ? "消费客户" : "智数粉丝") + "(" + adapter.getUsersstring().size() + "/" + members.size() + ")");
	}

	private void send() {
		List<MemberInfo> chosen = adapter.getUsersstring();
		if (chosen.isEmpty()) {
			Util.show("请选择发送对象", this);
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (MemberInfo m : chosen)
			list.add(m.getName() + ",,," + m.getPhone() + ",,," + m.getRegTime() + ",,," + m.getUserid());
		// Closes any PushMessage2 that is already open, so the one started below, holding the new
		// list, is the only instance left.
		if (PushMessage2.instance != null) PushMessage2.instance.finish();
		Intent intent = new Intent(this, PushMessage2.class);
		intent.putStringArrayListExtra(isShop() ? "allshopuserlist" : "alluserlist", list);
		intent.putExtra("totalcount", totalcount);
		// True only when every loaded member is chosen; for example, 10 of 10 gives true and 9 of
		// 10 gives false.
		intent.putExtra("isall", chosen.size() == members.size());
		intent.putExtra("count", chosen.size());
		startActivity(intent);
		finish();
	}

	private void getData() {
		// Without a logged-in user, both values stay "" and are still sent.
		String userId = "", md5Pwd = "";
		if (UserInfo.getUser() != null) {
			userId = UserInfo.getUser().getUserId();
			md5Pwd = UserInfo.getUser().getMd5Pwd();
		}
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在加载数据");
		String call = isShop() ? "getAllShopUser" : "getAllDirectUser";
		NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call=" + call + "&userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd
				+ "&page=1&size=9999&sUser=", new NewWebAPIRequestCallback() {
			@Override
			public void timeout() {
				Util.show("网络超时，请重试！", AllUserList.this);
			}

			@Override
			public void success(Object result) {
				if (Util.isNull(result)) {
					Util.show("网络异常，请重试！", AllUserList.this);
					return;
				}
				JSONObject json = JSONObject.parseObject(result.toString());
				// Any code other than 200 shows the server's own message, and the list stays as it
				// was.
				if (200 != json.getIntValue("code")) {
					Util.show(json.getString("message"), AllUserList.this);
					return;
				}
				List<MemberInfo> list = JSON.parseArray(json.getString("list"), MemberInfo.class);
				// When "list" is missing, parseArray yields null, so members is left unchanged,
				// but the adapter and the count are still refreshed.
				if (list != null) members.addAll(list);
				adapter.setList(members, 0);
				showCount();
			}

			@Override
			public void requestEnd() {
				pd.dismiss();
			}

			@Override
			public void fail(Throwable e) {
				pd.dismiss();
				Util.show("请求失败，请重试！", AllUserList.this);
			}
		});
	}
}
