/*
 * Member list screen that loads members in pages of ten. onCreate reads the credentials only when
 * logged in, passes the screen width to the adapter and loads the first page. It then installs a
 * scroll listener that asks for the next page when the user starts dragging while the last row is
 * visible. getMember runs each request off the main thread and hands the rows to the adapter. The
 * adapter's tag records whether the adapter is already attached, so it is attached once and only
 * notified afterwards.
 */
package com.mall.member;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.ListMember;
import com.mall.model.MemberInfo;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.List;

public class MemberList extends Activity {

	// UI
	private int width;

	// 会员列表
	private ListView memeber_list;

	// 参数
	public UserInfo userInfo;
	public User user;
	private String md5Pwd;
	private String userId;
	/**
	 * Number of the last page requested; pre-incremented in getMember, so the first request asks
	 * for page 1.
	 */
	private int currentPage = 0;

	private ListMember adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);

		// 检查是否登录
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			// Set only when logged in; otherwise null is placed into the request query.
			userId=Util.get(user.getUserid());
		}

		Util.initTop(this, "会员列表", 0, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}, null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		memeber_list = (ListView) findViewById(R.id.member_list);
		adapter = new ListMember(this, width);

		firstpage(userId,md5Pwd);
		scrollPage(userId, md5Pwd);
	}

	public void scrollPage(final String userId, final String mdPwd) {
		memeber_list.setOnScrollListener(new OnScrollListener() {
			// Index just past the last visible row, updated on every scroll; for example, first
			// visible 4 with 6 visible gives 10.
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// With 10 rows loaded, lastItem 10 >= count 10 means the bottom is on screen, and
				// a touch drag from there requests the next page.
				if (lastItem >= adapter.getCount()
						&& arg1 == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// getMember returns before its rows arrive, so the attach or notify below runs
					// on the current data and updateUI fills the list later.
					getMember(userId, mdPwd);
					if (adapter.tag == false) {
						memeber_list.setAdapter(adapter);
						Util.setListViewHeightBasedOnChildren(memeber_list);
						adapter.tag = true;
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
	}

	public void firstpage(final String userId, final String mdPwd) {
		getMember(userId, mdPwd);
		// The first call attaches the adapter and sizes the list view to its rows; later calls
		// only notify.
		if (adapter.tag == false) {
			memeber_list.setAdapter(adapter);
			Util.setListViewHeightBasedOnChildren(memeber_list);
			adapter.tag = true;
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void getMember(final String userId, final String mdPwd) {
		// The request runs off the main thread. Each call advances currentPage, so successive
		// calls ask for pages of 10 rows; a page that brings no answer is asked for again.
		Util.asynTask(this, "正在获取会员列表...", new IAsynTask() {
			@Override
			public Serializable run() {
				Web web = new Web("/getAllUser", "userId=" + userId + "&md5Pwd="
						+ mdPwd + "&page=" + (++currentPage) + "&size=10");

				return (Serializable) web.getList(MemberInfo.class);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					currentPage--;
					Util.show("网络错误，请重试！", MemberList.this);
					return;
				}
				// The list view's height is recomputed after each page arrives, because it is
				// sized to its children rather than scrolling within a fixed height.
				adapter.setList((List<MemberInfo>) runData);
				Util.setListViewHeightBasedOnChildren(memeber_list);
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

}
