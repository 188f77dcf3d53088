/*
 * Shows a paged history of one account for the logged-in user. init picks the title and
 * shopping-card account number from the intent, loads page 1, and adds a scroll listener that
 * requests the next page when the list stops at its last row. bind chooses an endpoint from the
 * "userKey" extra and fetches Stored records through Util.asynTask. updateUI turns the records
 * into row maps that either create MyAdapter1 or are appended to it. The fields page and noMore
 * are shared between the listener and the callbacks.
 */
package com.mall.view.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.Stored;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDetailsFrame extends Activity {

	/**
	 * Page numbers start at 1. The scroll listener increments page before each load, and onError
	 * steps it back when a load fails.
	 */
	private int page = 1;// 明细的页码

	private Intent intent = null;// 传递过来的意图

	private ListView accountInfo = null;// 列表对象

	private MyAdapter1 adapter = null;// 适配器对象

	boolean isFoot = false;
	/**
	 * Set by the first empty page and never reset, so no further pages are requested after that.
	 */
	private boolean noMore = false;// 已到最后一页

	/**
	 * Used only for the "sto" key. It stays "2" when childrenName matches neither account.
	 */
	private String gwkNumer = "2";// 购物卡账户编号(1：账户1 2：账户2)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_details);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		intent = getIntent();
		String parentValue = intent.getStringExtra("parentName");
		String childrenName = intent.getStringExtra("childrenName");
		if ("账户1明细".equals(childrenName)) {
			gwkNumer = "1";
			Util.initTop(this, "购物卡账户1明细", Integer.MIN_VALUE, null, null);
		} else if ("账户2明细".equals(childrenName)) {
			gwkNumer = "2";
			Util.initTop(this, "购物卡账户2明细", Integer.MIN_VALUE, null, null);
		} else {
			Util.initTop(this, parentValue + "明细", Integer.MIN_VALUE, null,
					null);
		}
		// Without a user, no list or listener is set up and only the login prompt appears.
		if (UserInfo.getUser() != null) {
			accountInfo = Util.getListView(R.id.accountDetailsView, this);
			intent = getIntent();
			bind(page);

			// 滚动到底部时加载更多
			accountInfo
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						// 滚动状态变化时
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// 判断是否滚动到底部
							if (!noMore && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
								// For example, with 20 rows the next page loads only when index 19
								// is visible and scrolling has stopped.
								page = page + 1;
								bind(page);// 加载更多（获取下一页数据）
							}
						}

						// 正在滚动时回调的方法
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							if (firstVisibleItem + visibleItemCount == totalItemCount) {
								isFoot = true;
							}
						}
					});
		} else {
			Util.doLogin("请先登录！", this);
		}

	}

	/**
	 * 绑定数据
	 * 
	 * @param page
	 *            第几页数据
	 */
	private void bind(final int page) {
		// The page size is fixed at 20. For page 2 the query ends
		// "&pageSize=20&page=2&enumType=0".
		final String url = "userid=" + UserInfo.getUser().getUserId()
				+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&pageSize=20&page="
				+ page + "&enumType=0";// 请求的参数
		final String parentValue = intent.getStringExtra("parentName");
		final String userKey = intent.getStringExtra("userKey");
		Util.asynTask(this, "正在获取您的帐户信息...", new IAsynTask() {

			@Override
			public void onError(Throwable e) {
				// The parameter page shadows the field, so the field is reached through the outer
				// instance. If page 3 fails, the field goes back to 2, and the next scroll asks
				// for page 3 again.
				AccountDetailsFrame.this.page = page - 1;
				Util.show("网络错误，请重试！", AccountDetailsFrame.this);
			}

			@Override
			public Serializable run() {
				Web web;
				if ("bus".equals(userKey)) {// 营业款
					web = new Web(Web.url2, "/getBusinessAccount", url);
				} else if ("rec".equals(userKey)) {// 充值款
					web = new Web(Web.url2, "/getRechargeAccount", url);
				} else if ("cp".equals(userKey)) {// 彩票款
					web = new Web(Web.url2, "/getLotteryAccount", url);
				} else if ("rai".equals(userKey)) {// 分润金
					web = new Web(Web.url2, "/getInterestsAccount", url);
				} else if ("han".equals(userKey)) {// 手续费
					web = new Web(Web.url2, "/getHandselAccount", url);
				} else if ("sto".equals(userKey)) {// 购物卡
					// Only the "sto" key swaps in the card account, for example "&enumType=1"; all
					// other keys keep enumType=0.
					web = new Web(Web.url2, "/getStoredAccount", url.replaceFirst("&enumType=0", "&enumType="+gwkNumer));
				} else if ("sb".equals(userKey)) {// 盛宝款
					web = new Web(Web.url2, "/getSBDetailList", url);
				} else if ("pho".equals(userKey)) {// 充话费款
					web = new Web(Web.url2, Web.getPhoneAccount, url);
				} else if ("zcb".equals(userKey)) {// 众筹宝
					web = new Web(Web.url2, "/getZCBDetailList", url);
				} else if ("tixian".equals(userKey)) {// 提现款
					web = new Web(Web.url2, "/doTXDetails", url);
				} else {
					// An unknown key returns null, which updateUI reports as an invalid account
					// type.
					return null;
				}
				// The list is wrapped in a HashMap to satisfy the Serializable return type of run.
				HashMap<String, Object> map = new HashMap<String, Object>();
				List<Stored> list = web.getList(Stored.class);
				map.put("list", list);
				return map;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("无效的帐户类型...", AccountDetailsFrame.this);
					return;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) runData;
				List<Stored> list = (List<Stored>) map.get("list");
				// A missing list is handled like a network failure: onError rolls the page back
				// and shows the retry message.
				if (list == null) {   // no answer came
					onError(null);
					return;
				}
				// An empty page stops further loading and leaves the adapter untouched.
				if (list.size() == 0) {
					noMore = true;
					Util.show("您没有更多的" + parentValue + "明细",
							AccountDetailsFrame.this);
					return;
				} else {
					// Each Stored record becomes one row map with the keys date, type, money, desc
					// and bann.
					List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("date", list.get(i).getDate());
						map2.put("type", list.get(i).getType());
						map2.put("money", list.get(i).getIncome());
						map2.put("desc", list.get(i).getDetail());
						map2.put("bann", list.get(i).getBalance());
						dataList.add(map2);
					}
					// The first non-empty page creates the adapter using the screen width in
					// pixels; later pages are appended to it.
					if (adapter == null) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;// 屏幕宽度

						accountInfo.setAdapter(adapter = new MyAdapter1(
								AccountDetailsFrame.this, dataList, width));
					} else {

						adapter.addChildren(dataList);

					}
				}
			}
		});
	}
}
