/*
 * Shows one customer's purchase records for a store, chosen by the toUserid and bid extras. All
 * records come from a single request with page 1 and size 9999. The scroll listener only tracks
 * the last visible row and loads nothing more. The total label first shows the total passed in the
 * intent, then the amount from the response message.
 */
package com.mall.countmanage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.WebRequestCallBack;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.adapter.ShopUserAdapter;
import com.mall.model.ShopUserListInfo;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopUserDetail extends Activity {

	private ListView listview;
	private ShopUserAdapter adapter;
	private String md5Pwd = "";
	private String userId = "";
	private int currentPage = 0;
	/**
	 * toUserid, total and branchid come from intent extras in onCreate and are null when an extra
	 * is missing.
	 */
	private String toUserid = "";
	private User user;
	private String total = "";
	private TextView Total;
	/**
	 * Screen width in pixels, set in onCreate after the request has been started; it is read only
	 * when the adapter is built in the success callback.
	 */
	private int width;
	private Dialog dialog;
	private String branchid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopuserdetail);

		Intent in = getIntent();
		toUserid = in.getStringExtra("toUserid");
		total = in.getStringExtra("total");
		branchid= in.getStringExtra("bid");
		init();
		firstpage();
		scrollPage();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	private void init() {
		if (Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			md5Pwd = UserInfo.getMd5Pwd();
			userId = UserInfo.getUser().getUserId();
		} else {
			// MainPage is opened, but setup here still continues and the request goes out with
			// empty credentials.
			Util.showIntent(ShopUserDetail.this, MainPage.class);
		}
		Util.initTop(this, "客户消费详细", 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		listview = (ListView) findViewById(R.id.shopuserdetail);
		Total = (TextView) findViewById(R.id.total);
		// The label shows the passed-in total until the response replaces it.
		if (!Util.isNull(total)) {
			Total.setText("合计金额：" + total);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 首次加载数据
	 */
	public void firstpage() {
		asyncLoadData();
	}

	/**
	 * 监听列表滚动
	 */
	public void scrollPage() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null && lastItem >= adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	/**
	 * 异步获取消费记录数据
	 */
	private void asyncLoadData() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("toUserid", toUserid);
		params.put("userId", userId);
		params.put("sUser", branchid);
		// Page 1 with size 9999 fetches every record in one call; currentPage plays no part here.
		params.put("page", "1");
		params.put("size", "9999");
		params.put("md5Pwd", md5Pwd);

		final ProgressDialog pd = Util.createLoadingDialog(ShopUserDetail.this, "正在加载数据...");
		NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call=getUserShopList", params, new WebRequestCallBack() {

			@Override
			public void success(Object result) {
				super.success(result);
				// A null or empty result is shown as a network error and the list is left
				// unchanged.
				if (Util.isNull(result)) {
					Util.show("网络异常，请重试！", ShopUserDetail.this);
				} else {
					JSONObject json = JSON.parseObject(result.toString());
					// With fastjson, getIntValue gives 0 when code is absent, so a reply without
					// code takes the error branch.
					if (200 != json.getIntValue("code")) {
						Util.show(json.getString("message"), ShopUserDetail.this);
					} else {
						// parseArray fills ShopUserListInfo from the element fields and can give
						// null when list is absent, hence the null check below.
						List<ShopUserListInfo> list = JSON.parseArray(json.getString("list"), ShopUserListInfo.class);
						if (adapter == null)
							adapter = new ShopUserAdapter(ShopUserDetail.this, toUserid, user, width, dialog);
						if (list != null && list.size() > 0) {
							adapter.setList(list);
						} else {
							Toast.makeText(ShopUserDetail.this, "对不起，该会员还没有消费记录！", Toast.LENGTH_LONG).show();
						}
						// Attached even when the list is empty, so an empty adapter is shown
						// alongside the toast.
						listview.setAdapter(adapter);
						// Replaces the intent total with the server figure, under a different
						// label.
						Total.setText("总金额：" + json.getString("message"));
					}
				}
			}

			@Override
			public void requestEnd() {
				super.requestEnd();
				pd.cancel();
				pd.dismiss();
			}
		});
	}

}
