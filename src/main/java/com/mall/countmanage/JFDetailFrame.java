/*
 * Shows the user's recharge-point records page by page, 20 per request, with the point total in a
 * header text. init reads the login, loads page one, then installs a scroll listener that asks for
 * the next page when the list comes to rest at its end. asyncLoadData advances currentPage before
 * each request and steps it back on failure, timeout or an empty page, so the next scroll retries
 * that page number. An empty page also removes the scroll listener, which ends further loads.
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

/**
 * 充值点记录
 * 
 */
public class JFDetailFrame extends Activity {

	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.total)
	private TextView total;
	private PointsAdapter adapter;
	private User user;

	private String md5Pwd = "";
	private String userId = "";
	/**
	 * Page number of the latest request; it is 0 before any load and is increased when each
	 * request is sent.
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
		// Without a login, userId and md5Pwd stay empty strings and are sent as they are.
		if (Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = UserInfo.getMd5Pwd();
		}
		Util.initTop2(this, "我的充值点", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		}, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		}, 0, 0);
		firstpage(total);
		scrollPage(total);
	}

	/**
	 * 
	 * 加载第一页数据
	 */
	private void firstpage(TextView total) {
		asyncLoadData(total);
	}

	private void scrollPage(final TextView total) {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 最后一个可见项之后的位置
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling has stopped and the position after the last visible
				// row has reached the adapter size; for example, with 20 rows, a first visible row
				// of 12 plus 8 visible rows gives lastItem 20, so page 2 is requested. No load
				// happens before the first page has created the adapter.
				if (adapter != null && lastItem >= adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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

	private void asyncLoadData(final TextView total) {
		final ProgressDialog pd = Util.createLoadingDialog(JFDetailFrame.this,
				"正在获取数据...");
		pd.show();
		// Asks for 20 rows per page; currentPage is increased before the call so the request
		// carries the new page number.
		NewWebAPI.getNewInstance().getJfList(userId, md5Pwd, ++currentPage,
				20, "0", new WebRequestCallBack() {

					@Override
					public void success(Object result) {

						try {
							JSONObject json = new JSONObject(result.toString());
							// A code other than 200 shows the server message and leaves the list
							// as it is.
							int n = Integer.parseInt(json.getString("code"));
							if (200 != n) {
								Util.show(json.getString("message"),
										JFDetailFrame.this);
							} else {
								// On success the message field holds the point total rather than
								// text, so it is parsed as a double for the header.
								total.setText("充值点合计："
										+ Util.getDouble(Double
												.valueOf(Double.parseDouble(json
														.getString("message"))),
												2));
								List<Points> list = parseJSonObject(result
										.toString());

								if (list.size() != 0) {
									// The adapter is created on the first non-empty page only and
									// reused for later pages.
									if (adapter == null) {

										adapter = new PointsAdapter(
												JFDetailFrame.this, "充值点账户信息");
										adapter.setUser(
												user,
												getWindowManager()
														.getDefaultDisplay()
														.getWidth());
										listview.setAdapter(adapter);

									}
									adapter.setList(list);
								} else {

									// The toast is skipped on page 1, so an account with no
									// records shows only the total.
									if (currentPage > 1) {
										Toast.makeText(JFDetailFrame.this,
												"没有更多数据", Toast.LENGTH_LONG)
												.show();
									}
									// Rolling back and detaching the listener stops paging at the
									// first empty page; the counter stays at the last page that
									// had rows.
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
						// Undoing the increment lets the next idle scroll request the same page
						// again.
						currentPage--;
						MyToast.makeText(JFDetailFrame.this, "获取数据失败！", 10)
								.show();

					}

					@Override
					public void timeout() {
						currentPage--;
						MyToast.makeText(JFDetailFrame.this, "获取数据失败！", 10)
								.show();

					}

					@Override
					public void requestEnd() {
						// The loading dialog is closed here and in no other callback.
						pd.dismiss();
						pd.cancel();

					}

				});
	}

	private List<Points> parseJSonObject(String result) {
		List<Points> list = new ArrayList<Points>();
		try {
			JSONObject obj = new JSONObject(result);
			// The list field is read as a string and parsed again as an array; a missing field or
			// a bad entry ends parsing and returns the records read so far, possibly none.
			String lists = obj.getString("list");
			JSONArray array = new JSONArray(lists);

			for (int i = 0; i < array.length(); i++) {
				JSONObject sup = array.getJSONObject(i);
				Points pc = new Points();
				pc.setType(sup.getString("type"));
				pc.setIncome(sup.getString("income"));
				pc.setDate(sup.getString("date"));
				pc.setDetail(sup.getString("detail"));
				pc.setBalance(sup.getString("balance"));
				pc.setComments(sup.getString("comments"));
				list.add(pc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
