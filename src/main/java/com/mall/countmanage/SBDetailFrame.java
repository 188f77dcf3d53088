/*
 * Shows the user's red-packet seed account as a balance line plus a paged list of records, and
 * links to the screen for buying more seeds. init reads the login credentials, sets up the title
 * bar, loads the first page and then installs a scroll listener that asks for the next page once
 * the list comes to rest at its end. Each load uses currentPage; an empty page rolls the counter
 * back and removes the scroll listener, so paging stops for the rest of the activity. The balance
 * text is rewritten from the response's message field on every successful load.
 */
package com.mall.countmanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.ShangBiChongzhi;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.WebRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mall.adapter.ListSupplierInfo;
import com.mall.model.SupplierListModel;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBDetailFrame extends Activity {
	
	@ViewInject(R.id.topright1)
	private TextView topright1;
	
	@ViewInject(R.id.total)
	private TextView total;
	
	@ViewInject(R.id.listview)
	private ListView listview;
	
	private ListSupplierInfo adapter;
	/**
	 * Both credentials stay empty when no user is logged in, and are then sent to the server as
	 * empty strings.
	 */
	private String md5Pwd = "";
	private String userId = "";
	/**
	 * Starts at 0 so the pre-increment in asyncLoadData asks for page 1 first.
	 */
	private int currentPage = 0;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sb_detail_frame);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		
		//校验用户是否登录
		if (Util.checkLoginOrNot()) {
			// Stays null when not logged in; it is later passed to the adapter as is.
			user = UserInfo.getUser();
			//用户登录名
			userId = Util.get(user.getUserId());
			//用户md5密码
			md5Pwd = UserInfo.getMd5Pwd();
		}
		
		topright1.setText("购买红包种子");
		
		Util.initTop2(this, "我的红包种子", new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Util.showIntent(SBDetailFrame.this, ShangBiChongzhi.class);//购买红包种子
			}
		}, 0, 1);
		
		firstpage(total);
		scrollPage(total);
		
	}
	
	private void firstpage(TextView total) {
		asyncLoadData(total);
	}
	
	
	/**
	 * 滚动到列表底部并停止时加载下一页
	 */
	private void scrollPage(final TextView total){
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// One past the index of the last visible row. For example, first visible 10 with 8
			// rows visible gives 18, which meets an adapter count of 18 and marks the bottom.
			int lastItem;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The null check means nothing loads by scrolling until a first non-empty page has
				// created the adapter.
				if (adapter != null && lastItem >= adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
					//上拉异步加载
					asyncLoadData(total);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}
	
	
	/**
	 * Every call moves currentPage forward before the request is sent. Failure and timeout roll it
	 * back.
	 */
	private void asyncLoadData(final TextView total){
		
		// One dialog per call; requestEnd of the same call closes it.
		final ProgressDialog pd = Util.createLoadingDialog(SBDetailFrame.this, "正在获取数据...");
		pd.show();
		
		/**
		 * userId 用户Id
		 * md5Pwd 用户md5密码
		 * currentpage 当前页数
		 * pageSize 每页显示多少条数据
		 * type 种子类型 0
		 */
		NewWebAPI.getNewInstance().getSbList(userId, md5Pwd, ++currentPage, 20, "0", new WebRequestCallBack() {
			
			@Override
			public void success(Object result) {
				
				try {
				
					JSONObject json = new JSONObject(result.toString());
					
					if(200 != Integer.parseInt(json.getString(("code")))){
						
						Util.show(json.getString("message"), SBDetailFrame.this);
						
					}else{
						
						// On code 200 the message field carries the balance as a numeric string,
						// passed to Util.getDouble with 2 before display.
						total.setText("红包种子余额："+Util.getDouble(Double.parseDouble(json.getString("message")), 2));
						
						// The same response text is parsed again here, this time for its list
						// field.
						List<SupplierListModel> list = parseJSonObject(result.toString());
						
						if(list.size() != 0){
							// The adapter is created and attached only once, on the first
							// non-empty page; later pages reuse it.
							if (adapter == null) {
								adapter = new ListSupplierInfo(SBDetailFrame.this, "红包种子账户信息");
								adapter.setUser(user,getWindowManager().getDefaultDisplay().getWidth());
								listview.setAdapter(adapter);
							}
								
							adapter.setList(list);
							
						}else{
							// Only an empty follow-up page shows a toast; an empty first page
							// shows nothing.
							if(currentPage > 1){
								Toast.makeText(SBDetailFrame.this, "没有更多数据", Toast.LENGTH_LONG).show();
							}
							// The rollback keeps the last real page as current, and removing the
							// listener ends all further scroll loading.
							currentPage--;
							listview.setOnScrollListener(null);
						}
						
					}
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void timeout() {
				currentPage--;
				MyToast.makeText(SBDetailFrame.this, "获取数据失败！", 10).show();
			}
			
			@Override
			public void fail(Throwable e) {
				currentPage--;
				MyToast.makeText(SBDetailFrame.this, "获取数据失败！", 10).show();
			}
			
			@Override
			public void requestEnd() {
				pd.dismiss();
				pd.cancel();
			}
		});
	}
	
	
	/**
	 * Builds one model per element of the list array: income goes into setOut, and detail, date
	 * and type are copied too. On a JSONException it returns what was parsed so far, possibly
	 * empty, which success treats as the end of the data.
	 */
	private List<SupplierListModel> parseJSonObject(String result)
	{
		List<SupplierListModel> list = new ArrayList<SupplierListModel>();
		
		try
		{
			JSONObject json = new JSONObject(result);
			
			String lists = json.getString("list");
			
			JSONArray array = new JSONArray(lists);
			
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				SupplierListModel pc = new SupplierListModel();
				pc.setOut(obj.getString("income"));
				pc.setDetail(obj.getString("detail"));
				pc.setTime(obj.getString("date"));	
				pc.setTypeDes(obj.getString("type"));
				list.add(pc);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}


}
