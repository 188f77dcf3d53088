/*
 * Lists the logged-in user's point account entries page by page and shows one entry's details in a
 * dialog. onCreate checks the user, wires the list and the two controls that open MainPage, and
 * creates the PointsAdapter. It then loads the first page and installs the scroll listener that
 * loads later pages. Each load goes through asyncLoadData: run fetches a page and appends it to
 * memberList, then updateUI appends the same page to the adapter. memberList thus holds every
 * loaded entry, and the click listener searches it by date to build the dialog text.
 */
package com.mall.pointchart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.PointsAdapter;
import com.mall.model.Points;
import com.mall.model.SimplePoints;
import com.mall.model.Supplier;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PointsInfo extends Activity {

	private ListView supplier_credit_list;
	public UserInfo userInfo;
	public User user;
	private LinearLayout header16;
	private TextView consume_navigateback;
	private PointsAdapter adapter;
	private int currentPage = 0;
	private String userId;// 用户ID
	private String md5Pwd;// MD5密码
	/**
	 * Every entry loaded so far, in page order; the item click listener reads details only from
	 * here.
	 */
	private List<Points> memberList = new ArrayList<Points>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<Supplier>> storeList = new HashMap<Integer, List<Supplier>>();
	private SimplePoints sl;
	private ArrayList<SimplePoints> sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_member);

		userInfo = new UserInfo();
		user = userInfo.getUser();
		// Without a user, Login is started and the screen closes, as the other report screens do,
		// before it asks for anything.
		if (user != null) {
			md5Pwd = userInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());
		} else {
			Intent intent = new Intent(PointsInfo.this, Login.class);
			startActivity(intent);
			finish();
			return;
		}

		supplier_credit_list = (ListView) findViewById(R.id.supplier_points_list_member);
		supplier_credit_list
				.setOnItemClickListener(new MyItemClickListener());

		consume_navigateback = (TextView) findViewById(R.id.consume_navigateback);
		consume_navigateback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens MainPage as a new activity; this screen is not finished and stays on the
				// back stack.
				Intent intent = new Intent(PointsInfo.this, MainPage.class);
				startActivity(intent);
			}
		});

		header16 = (LinearLayout) findViewById(R.id.header16);
		header16.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PointsInfo.this, MainPage.class);
				startActivity(intent);
			}
		});

		// adapter is always null on a fresh onCreate, so it is created here; the scroll listener
		// and updateUI both rely on it being set.
		if (adapter == null) {
			adapter = new PointsAdapter(PointsInfo.this, "积分消费信息");
			adapter.setUser(user, getWindowManager().getDefaultDisplay().getWidth());
			supplier_credit_list.setAdapter(adapter);
		}
		// The first page is requested at once; later pages come only when scrolling stops at the
		// end of the list.
		firstpage(userId, md5Pwd);
		scrollPage(userId, md5Pwd);
	}

	public void firstpage(String userId, String mdPwd) {
		asyncLoadData();
	}

	public void scrollPage(String userId, String mdPwd) {
		// 设置事件监听的方法
		supplier_credit_list.setOnScrollListener(new OnScrollListener() {
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItem >= adapter.getCount()) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						asyncLoadData();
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

	private void asyncLoadData() {
		Util.asynTask(PointsInfo.this, "正在加载数据", new IAsynTask() {
			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {

				int index = 0;
				// currentPage is pre-incremented, so the first call asks for page 1 and each later
				// call asks for the next page. It advances even when the request returns nothing;
				// onError rolls it back when the request fails. Page size is fixed at 10.
				Web web = new Web(Web.url2, "/getHandselAccount", "userid="
						+ userId + "&md5Pwd=" + md5Pwd + "&page="
						+ (++currentPage) + "&pageSize=" + 10 + "&enumType=-1");
				List<Points> list = web.getList(Points.class);
				memberList.addAll(list);
				sp = new ArrayList<SimplePoints>();
				for (int i = 0; i < list.size(); i++) {
					sl = new SimplePoints();
					sl.setType(list.get(i).getType());
					sl.setIncome(list.get(i).getIncome());
					sl.setDate(list.get(i).getDate());
					sp.add(sl);
				}

				// The page goes back wrapped in a map under key 0, the only key, since index is
				// read before it is incremented.
				HashMap<Integer, List<Points>> map = new HashMap<Integer, List<Points>>();
				map.put(index++, list);

				return map;
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void updateUI(Serializable runData) {
				int index = 0;
				List<Points> list;
				list = new ArrayList<Points>();
				HashMap<Integer, List<Points>> map = (HashMap<Integer, List<Points>>) runData;
				list = map.get(index++);

				// An empty page marks the end: the adapter is left unchanged and a toast says
				// there is no more data.
				if (list.size() != 0) {

					adapter.setList(list);
				} else {
					Toast.makeText(PointsInfo.this, "没有更多数据了！",
							Toast.LENGTH_LONG).show();

				}
			}

			@Override
			public void onError(Throwable e) {
				currentPage--;
				Toast.makeText(PointsInfo.this, "网络请求超时", Toast.LENGTH_LONG)
						.show();

			}

		});
	}

	public class MyItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's third child holds the date text, the only key used to find the entry, so
			// the lookup depends on the row layout's child order.
			TextView texView = ((TextView) ((LinearLayout) view).getChildAt(2));
			String time = texView.getText().toString();// 获得点击行的日期
			String detailInfo = "";
			// Every entry is scanned and each match overwrites detailInfo, so with duplicate dates
			// the last loaded one wins; with no match the dialog message is empty.
			for (int i = 0; i < memberList.size(); i++) {
				Points s = memberList.get(i);
				if (s.getDate().equals(time)) {
					System.out.println("Data========================"
							+ s.getDate() + "currentPage============="
							+ currentPage);
					detailInfo = "当前账户:" + user.getUserid() + // 当前账户
							"\n类型：" + s.getType() + // 类型
							"\n消费金额：" + s.getIncome() + // 金额
							"\n账户余额:" + s.getBalance() + // 当前账户余额
							"\n交易时间:" + s.getDate() + // 交易时间
							"\n详细:" + s.getDetail() + "\n"; // 详细信息
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PointsInfo.this);
			builder.setIcon(android.R.drawable.ic_menu_gallery);
			builder.setMessage(detailInfo);
			builder.setTitle("积分账户详细信息");
			// The confirm button has no action of its own; tapping it just dismisses the dialog.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			});
			builder.create().show();

		}

	}

}
