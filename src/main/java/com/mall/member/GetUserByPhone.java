/*
 * Member search screen that finds members by a keyword. onCreate reads the logged-in user's id and
 * hashed password, or opens login when there is no user, and reads an optional "branchid" extra.
 * It then wires the views so the search button passes the trimmed input to searchUser. searchUser
 * sends one request for every matching row, then filters the returned rows locally against the
 * same text. It shows either the result list or a no-result message with pink highlighting, and
 * closes its progress dialog when the request ends.
 */
package com.mall.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.WebRequestCallBack;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.adapter.GetUserAdapter;
import com.mall.countmanage.CountManage;
import com.mall.model.ShopUserModel;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUserByPhone extends Activity {
	private TextView search_member_navigateback;// 返回
	private Button search_member_phone_btn;// 查询电话按钮
	private EditText serch_member_phone_input;// 查询电话框输入框
	private LinearLayout header9;// 查询历史 
	// 查询结果列表
	private ListView listView; // 查询列表
	private GetUserAdapter adapter;// 查询适配器
	/**
	 * Credentials sent with each search; both stay null when onCreate finds no logged-in user.
	 */
	private String userId;
	private String md5Pwd;
	private int page=5;
	private int size=100;
	/**
	 * Sent as "sUser"; stays empty unless the launching intent supplies a non-empty "branchid".
	 */
	private String branchid="";
	private User user;
	private TextView noResult;
	private LinearLayout layout;
	private LinearLayout layout2;
	/**
	 * Raw trimmed text of the last search; the callback filters against this unencoded value,
	 * while the request carries the URL-encoded form.
	 */
	private String seaStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_user_by_phone);

		// When there is no user, login is started but onCreate carries on, so a later search sends
		// null credentials.
		user = UserInfo.getUser();
		if (user != null) {
			
			userId = Util.get(user.getUserId());
			md5Pwd = UserInfo.getMd5Pwd();
			
		} else {
			Intent intent = new Intent(GetUserByPhone.this, Login.class);
			startActivity(intent);
		}
		if (!Util.isNull(getIntent().getStringExtra("branchid"))) {
			
			branchid = getIntent().getStringExtra("branchid");
			
		}
		search_member_navigateback = (TextView) findViewById(R.id.search_member_navigateback);
		search_member_navigateback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击后返回上一页面
				GetUserByPhone.this.finish();
			}
		});
		header9 = (LinearLayout) findViewById(R.id.header9);
		header9.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.showIntent(GetUserByPhone.this, CountManage.class);
			}
		});
		noResult = (TextView) findViewById(R.id.no_result);
		listView = (ListView) findViewById(R.id.searched_user_list);
		adapter = new GetUserAdapter(GetUserByPhone.this);
		serch_member_phone_input = (EditText) findViewById(R.id.serch_member_phone_input);
		search_member_phone_btn = (Button) findViewById(R.id.search_member_phone_btn_);
		layout = (LinearLayout) findViewById(R.id.getuserbyphone_layout);
		layout2 = (LinearLayout) findViewById(R.id.search_by_phone_list_layout);
		search_member_phone_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored in the field before the request so the asynchronous callback filters by
				// the exact text that was searched.
				seaStr = serch_member_phone_input.getText().toString().trim();
				// Empty or blank input only shows a prompt and sends no request.
				if (!Util.isNull(seaStr)) {
					searchUser(seaStr, userId, md5Pwd, "asc");
				} else {
					Util.show("请输入搜索关键字", GetUserByPhone.this);
				}
			}
		});
	}
	
	/**
	 * 按关键字查询会员
	 * @param keyword
	 * @param userId
	 * @param md5Pwd
	 * @param order
	 */
	private void searchUser(String keyword, String userId, String md5Pwd,
			String order) {
		Map<String, String> map = new HashMap<String, String>();
		String action = "";
		// Asking for page 1 with size 9999 fetches all matches in one response, so the local
		// filter below sees every row.
		map.put("page", "1");
		map.put("size", "9999");
		map.put("sUser", branchid);
		map.put("userId", userId);
		map.put("md5Pwd", md5Pwd);
		map.put("ascOrDesc", order);
		
		try {
			// Encoded as UTF-8; if encoding throws, the raw keyword is sent unchanged.
			keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		map.put("keyword", keyword);
		map.put("orderField", "date");
		action = "getAllDirectAndShopUserBySearch";
		
		// The dialog is shown for the whole request and closed only in requestEnd.
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在查询...");

		
		
		NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call="+action, map,
				new WebRequestCallBack() {
			
			@Override
			public void success(Object result) {
				super.success(result);

				// An empty result is treated as a network failure: the input area is hidden and
				// the no-result text is shown.
				if (Util.isNull(result)) {
					Log.e("查询", "1");
					Util.show("网络异常，请重试!", GetUserByPhone.this);
					
					layout.setVisibility(View.GONE);
					noResult.setVisibility(View.VISIBLE);
					
					SpannableStringBuilder spanBuilder = new SpannableStringBuilder("查找“无结果” ，请试试其他搜索方式！");
					ForegroundColorSpan  fcs = new ForegroundColorSpan(getResources().getColor(R.color.pink));
					// Indices 3 to 6 (end exclusive) cover the three characters inside the quotes,
					// because index 2 is the opening quote and index 6 the closing one.
					spanBuilder.setSpan(fcs, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					noResult.setText(spanBuilder);
					
				} else {
					JSONObject json = JSON.parseObject(result.toString());
					Log.e("查询", "1.1"+json.getIntValue("code"));
					// Any code other than 200 only shows the server's message and leaves both
					// layouts as they were.
					if (200 != json.getIntValue("code")) {
						Log.e("查询", "2");
						Util.show(json.getString("message"), GetUserByPhone.this);
						Log.e("查询", "3");
					} else {
						
						List<ShopUserModel> list = JSON.parseArray(
								json.getString("list"),ShopUserModel.class);
						
						List<ShopUserModel> list2 = new ArrayList<ShopUserModel>();
						if (list!=null&&list.size()>0) {
							Log.e("查询", "4");
							// The else-if chain adds each row at most once, even when several
							// fields match; for example, searching "138" keeps a row whose phone
							// contains 138 even if its name and id do not.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getName().contains(seaStr)) {
									list2.add(list.get(i));
								} else if (list.get(i).getPhone().contains(seaStr)) {
									list2.add(list.get(i));
								} else if (list.get(i).getUserid().contains(seaStr)) {
									list2.add(list.get(i));
								} 
							}
							if (list2.size()>0) {
								Log.e("查询", "5");
								layout.setVisibility(View.GONE);
								layout2.setVisibility(View.VISIBLE);
								
								// The filtered rows replace the adapter's list, and the adapter is
								// set on the list view again after each successful search.
								adapter.setList(list2);
								listView.setAdapter(adapter);
							} else {
								Log.e("查询", "6");
								layout.setVisibility(View.GONE);
								noResult.setVisibility(View.VISIBLE);
								
								SpannableStringBuilder spanBuilder = new SpannableStringBuilder("查找“无结果” ，请试试其他搜索方式！");
								ForegroundColorSpan  fcs = new ForegroundColorSpan(getResources().getColor(R.color.pink));
								spanBuilder.setSpan(fcs, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								noResult.setText(spanBuilder);
							}
							
						} else {
							Log.e("查询", "7");
							layout.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
							
							SpannableStringBuilder spanBuilder = new SpannableStringBuilder("查找“无结果” ，请试试其他搜索方式！");
							ForegroundColorSpan  fcs = new ForegroundColorSpan(getResources().getColor(R.color.pink));
							spanBuilder.setSpan(fcs, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							noResult.setText(spanBuilder);
						}
						
					}
				}
			}
			
			@Override
			public void requestEnd() {
				super.requestEnd();
				// cancel runs before dismiss, so the dialog's cancel handling fires before it is
				// removed.
				pd.cancel();
				pd.dismiss();

			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen, and the event is still passed to the superclass.
		switch (keyCode) {
		// 监听手机的物理返回键
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
