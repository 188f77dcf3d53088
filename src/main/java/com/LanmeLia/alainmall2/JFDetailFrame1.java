/*
 * Shows a paged list of points entries with a total for the logged-in user. On creation it loads
 * page one, then a scroll listener asks for the next page each time the list comes to rest at its
 * end. Every request pre-increments currentPage; a failure, a timeout or an empty page steps it
 * back so the same page is asked for again. An empty page also removes the scroll listener, so
 * loading stops for good.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.WebRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mall.adapter.PointsAdapter;
import com.mall.model.Points;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JFDetailFrame1 extends Activity {
	private User user;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.total)
	private TextView total;
	private String md5Pwd="", userId="";
	private PointsAdapter adapter;
	/**
	 * Last page requested; zero means nothing has been asked for yet, so the first call asks for
	 * page 1.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sb_detail_frame);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Without a login, userId and md5Pwd stay empty strings and are still sent with each
		// request.
		if(Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = com.mall.model.UserInfo.getMd5Pwd();
		}
		Util.initTop2(this, "积分详细", new OnClickListener() {
			@Override
			public void onClick(View v) {
				JFDetailFrame1.this.finish();
			}
		}, null, new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}, 0, 0);
		firstpage(total);
		scrollPage(total);
	}

	private void firstpage(final TextView total){
		asyncLoadData(total);
	}

	private void scrollPage(final TextView total){
		listview.setOnScrollListener(new OnScrollListener() {
			// One past the last visible position, saved in onScroll so the idle check can compare
			// it with the row count.
			int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when an adapter exists, scrolling has stopped and the bottom is in
				// view; with 20 rows, first visible 12 and 8 visible give 20, which asks for page
				// 2.
				if(adapter != null && lastItem >= adapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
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

	private void asyncLoadData(final TextView total){
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在获取数据...");
		pd.show();
		// Page size is 20; the page number is raised before sending so the callbacks can roll it
		// back.
		NewWebAPI.getNewInstance().getJfList1(userId, md5Pwd, ++currentPage, 20,new WebRequestCallBack(){

			@Override
			public void success(Object result) {
				try {
					JSONObject json = new JSONObject(result.toString());
					if (200 != Integer.parseInt(json.getString("code"))) {
						Util.show(json.getString("message"),
								JFDetailFrame1.this);
					} else{

						// On a 200 code the message field carries the total amount, rounded to two
						// places for display.
						total.setText("合计金额："+ Util.getDouble(Double.parseDouble(json.getString("message")), 2));
						List<Points> list = parseJSonObject(result.toString());
						if(list.size()!=0) {
							// The adapter is built on the first non-empty page, with the user and
							// the screen width passed in.
							if (adapter == null) {
								adapter = new PointsAdapter(JFDetailFrame1.this,"积分账户信息");
								adapter.setUser(user, getWindowManager().getDefaultDisplay().getWidth());
								listview.setAdapter(adapter);
							}
							adapter.setList(list);
						}else{
							// An empty first page shows no toast; only running out while paging is
							// reported.
							if(currentPage > 1) {
								Toast.makeText(JFDetailFrame1.this, "没有更多数据", Toast.LENGTH_LONG).show();
							}
							currentPage--;
							listview.setOnScrollListener(null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(Throwable e) {
				currentPage--;
				MyToast.makeText(JFDetailFrame1.this,"获取数据失败！",10).show();
			}

			@Override
			public void timeout() {
				currentPage--;
				MyToast.makeText(JFDetailFrame1.this,"获取数据失败！",10).show();
			}

			@Override
			public void requestEnd() {
				// Closes the loading dialog opened just before the request.
				pd.dismiss();
				pd.cancel();
			}

		});

	}

	/**
	 * Each entry must have all six string fields; a JSON error stops parsing and returns the
	 * entries read before it, possibly none.
	 */
	private List<Points> parseJSonObject(String result) {
		List<Points> list = new ArrayList<Points>();
		try {
			JSONObject json = new JSONObject(result);
			String lists = json.getString("list");
			JSONArray array = new JSONArray(lists);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Points pc = new Points();
				pc.setType(obj.getString("type"));
				pc.setIncome(obj.getString("income"));
				pc.setDate(obj.getString("date"));
				pc.setDetail(obj.getString("detail"));
				pc.setBalance(obj.getString("balance"));
				pc.setComments(obj.getString("comments"));
				list.add(pc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
