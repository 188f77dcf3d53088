/*
 * Shows a paged list of the logged-in user's 商币 account records, 20 per request, along with a
 * total amount read from the response. init builds the title bar and requests the first page, then
 * installs a scroll listener that asks for the next page once the list is scrolled to its end and
 * comes to rest. asyncLoadData and its callback share currentPage and the lazily created adapter.
 * An empty page, a failure or a timeout moves currentPage back; an empty page also removes the
 * scroll listener so paging stops.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SBDetailFrame1 extends Activity {
	@ViewInject(R.id.topright1)
	private TextView topright1;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.total)
	private TextView total;
	private ListSupplierInfo adapter;
	private User user;
	private String md5Pwd = "";
	private String userId = "";
	/**
	 * Number of the last page requested; asyncLoadData pre-increments it, so the first request
	 * asks for page 1, and fail, timeout or an empty page decrement it so the same page number is
	 * requested again next time.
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
		// When no user is logged in, user stays null and userId and md5Pwd stay empty strings, and
		// these are still sent with the request.
		if (Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = UserInfo.getMd5Pwd();
		}
		topright1.setText("充值兑换券");
		// The back handler closes the screen and the right-hand handler opens the recharge screen
		// ShangBiChongzhi1.
		Util.initTop2(this,"商币详细",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showIntent(SBDetailFrame1.this, ShangBiChongzhi1.class);
			}
		},0,1);
		firstpage(total);
		scrollPage(total);
	}

	private void firstpage(TextView total) {
		asyncLoadData(total);
	}

	private void scrollPage(final TextView total) {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Position just past the last visible row, updated on every scroll so
			// onScrollStateChanged can tell whether the end of the list is on screen.
			int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the visible window reaches the adapter's end and scrolling
				// has stopped; e.g. 20 rows, first visible 12, 8 visible gives 20 >= 20, so page 2
				// is requested.
				if (adapter != null && lastItem >= adapter.getCount()) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						asyncLoadData(total);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	private void asyncLoadData(final TextView total) {
		// Each request gets its own dialog, which requestEnd dismisses.
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在获取数据...");
		pd.show();
		NewWebAPI.getNewInstance().getSbList1(userId, md5Pwd,++currentPage,20,new WebRequestCallBack() {
			@Override
			public void success(Object result) {
				try {
					JSONObject json = new JSONObject(result.toString());
					// The "code" field arrives as a string; on any value other than 200, "message"
					// is shown as the error text and the list is left unchanged.
					if (200 != Integer.parseInt(json.getString("code"))) {
						Util.show(json.getString("message"), SBDetailFrame1.this);
					}else {
						// On success "message" holds the total amount, formatted to two decimal
						// places through Util.getDouble.
						total.setText("合计金额："+Util.getDouble(Double.parseDouble(json.getString("message")),2));
						List<SupplierListModel> list = parseJSonObject(result.toString());
						if (list.size() != 0) {
							if (adapter == null) {
								// The adapter is created only when the first non-empty page
								// arrives; it receives the user and the screen width.
								adapter = new ListSupplierInfo(SBDetailFrame1.this,"商币账户信息");
								adapter.setUser(user, getWindowManager().getDefaultDisplay().getWidth());
								listview.setAdapter(adapter);
							}
							adapter.setList(list);
						}else {
							// The toast appears only past page 1, so an account with no records
							// shows no "no more data" message.
							if (currentPage > 1) {
								Toast.makeText(SBDetailFrame1.this, "没有更多数据", Toast.LENGTH_LONG).show();
							}
							// empty page: step back and stop paging
							--currentPage;
							listview.setOnScrollListener(null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(Throwable e) {
				--currentPage;
				MyToast.makeText(SBDetailFrame1.this, "获取数据失败！", 10).show();
			}
			@Override
			public void timeout() {
				--currentPage;
				MyToast.makeText(SBDetailFrame1.this, "获取数据失败！", 10).show();
			}
			@Override
			public void requestEnd() {
				pd.dismiss();
				pd.cancel();
			}
		});
	}
	
	/**
	 * Each entry's "income" value is stored through setOut and "type" through setTypeDes; a
	 * JSONException ends parsing and returns the entries read so far, possibly none.
	 */
	private List<SupplierListModel> parseJSonObject(String result) {
		List<SupplierListModel> list = new ArrayList<SupplierListModel>();
		try {
			JSONObject json = new JSONObject(result);
			String lists = json.getString("list");
			JSONArray array = new JSONArray(lists);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				SupplierListModel model= new SupplierListModel();
				model.setOut(obj.getString("income"));
				model.setDetail(obj.getString("detail"));
				model.setTime(obj.getString("date"));
				model.setTypeDes(obj.getString("type"));
				list.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
