/*
 * Shows an account's red packet seed report as three pages in a ViewPager: day, month and year.
 * Tapping a top tab or swiping selects a page, and onPageSelected then looks up that page's views
 * and starts a load. Each load hands Util.asynTask a task whose run() queries Web with userId and
 * md5Pwd and whose updateUI() fills the page from the returned value. The fields sUser and
 * branchName hold the branch chosen in the top-right popup and narrow every query until the page
 * changes. The field state records the current page so a branch pick can reload the right one.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.MemberBearchAdapter;
import com.mall.model.BranchStore;
import com.mall.model.DayChartModel;
import com.mall.model.DayDetail;
import com.mall.model.MonthChart;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.model.YearChart;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 红包种子报表
 */
public class ZhongZiChart extends Activity implements
		OnChildClickListener, OnGroupClickListener {

	/**
	 * Rebuilt by init each time login is confirmed; user, userId and md5Pwd are read from it and
	 * sent with the report requests.
	 */
	private UserInfo userInfo;
	private TextView chart_month;
	private TextView chart_day;
	private TextView chart_year;
	/**
	 * Index 0 is the day page, 1 the month page and 2 the year page, matching the navs order and
	 * the values of state.
	 */
	private ArrayList<View> views;// 显示点积日月年点积模块
	private LayoutInflater inflater;
	private ViewPager pager;// 左右切换页面

	private TextView count_year_in;// 总共收入
	private TextView count_year_out;// 总共转出

	private ListView listView_day;
	private List<DayDetail> daylist;// 日
	private DayAdapter dayAdapter;

	private ListView listView_month;// 月报列表
	private TextView day_total_in;// 日总收入
	private TextView day_total_out;// 日总消费
	private TextView niandu;
	private MonthChartAdapter monthAdapter;

	private TextView month_in;// 月报总收入
	private TextView month_out;
	private ExpandableListView expandableListView;// 年报列表
	private LinearLayout l1;
	private LinearLayout t1;
	private List<YearChart> yearList;
	private ArrayList<List<MonthChart>> monthChart;

	private MyexpandableListAdapter adapter;
	private TextView currentTime;// 显示当前时间
	private User user;
	private String userId;
	private String md5Pwd;
	private TextView serarchBtn;
	private EditText searchYear;

	/**
	 * Filled in day, month, year order so each index equals a pager position; pagerChange and
	 * NavOnClickListener depend on that.
	 */
	private List<TextView> navs = new ArrayList<>();

	private TextView count_year_out_leave;// 转出余额
	private TextView openorclose;
	/**
	 * Empty or null means the request carries no sUser parameter; a branch pick sets it, and
	 * pagerChange clears it.
	 */
	private String sUser;// 根据没存下来的id进行查询账户分 的代码
	private String sYear;
	private String type = "";
	private String branchName;
	/**
	 * Cached by showBranch; once it holds entries, the top-right button reuses it instead of
	 * fetching again.
	 */
	private List<BranchStore> list = new ArrayList<BranchStore>();
	/**
	 * Kept so the watcher added on an earlier visit to the year page can be removed before a new
	 * one is attached; otherwise one typed year would start several reloads.
	 */
	private TextWatcher yearWatcher;
	private PopupWindow distancePopup = null;
	/**
	 * Set by pagerChange and read by the branch popup's item click to choose which page to reload.
	 */
	private int state;// 记录当前的状态 0 为day;1为month;2为year

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhong_zi_chart);
		Intent intent = getIntent();
		// Appending "" turns a missing extra into the text "null", so the later type.equals("1")
		// checks never meet a null.
		type = intent.getStringExtra("type") + "";
		Log.e("type", type + "");
		init();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Run again on every resume so that coming back from the login screen picks up the user
		// who just logged in.
		init();
	}

	private void init() {
		// When not logged in, Login is opened and user, userId and md5Pwd keep their old values,
		// which are null on the first run.
		if (!Util.checkLoginOrNot()) {
			Util.showIntent(this, Login.class);
		} else {
			userInfo = new UserInfo();
			user = userInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = userInfo.getMd5Pwd();
		}
	}

	private void initView() {

		chart_year = (TextView) findViewById(R.id.chart_year);
		chart_month = (TextView) findViewById(R.id.chart_month);
		chart_day = (TextView) findViewById(R.id.chart_day);
		// The add order must match the pager positions used by the three NavOnClickListener
		// instances below.
		navs.add(chart_day);
		navs.add(chart_month);
		navs.add(chart_year);
		// Creating each NavOnClickListener also clears sUser and branchName, in its constructor.
		chart_year.setOnClickListener(new NavOnClickListener(2));
		chart_month.setOnClickListener(new NavOnClickListener(1));
		chart_day.setOnClickListener(new NavOnClickListener(0));
		this.inflater = LayoutInflater.from(this);

		pager = (ViewPager) this.findViewById(R.id.points_chart_pager);
		views = new ArrayList<View>();
		// Inflated with no parent; ChartPagerAdapter adds each one to the pager when its position
		// is instantiated.
		views.add(this.inflater.inflate(R.layout.day_chart, null));
		views.add(this.inflater.inflate(R.layout.month_chart, null));
		views.add(this.inflater.inflate(R.layout.year_zhongzi_chart, null));
		// Must follow the filling of views, since both the pager adapter and the page listener
		// read that list.
		initViewPager();
		Util.initTop2(this, "红包种子报表", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With type "1" this screen is a tab inside MainPage, so going back switches the
				// parent to tab_home instead of finishing; dispatchKeyEvent does the same for the
				// back key.
				if (type.equals("1")) {
					Log.e("返回界面", "1");
					MainPage mainPage = (MainPage) getParent();
					if (null != mainPage) {
						Log.e("返回界面", "2");
						mainPage.mHost.setCurrentTabByTag("tab_home");
					}
				} else {
					Log.e("返回界面", "3");
					finish();
				}
			}
		}, null, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A cached branch list is shown right away; otherwise showBranch fetches it first
				// and shows the popup when it arrives.
				if (list.size() > 0) {
					getPopupWindow();
					startPopupWindow(list);
					distancePopup.showAsDropDown(arg0);
				} else {
					showBranch(date()[0], arg0);
				}
			}
		}, 0, 1);
	}

	/**
	 * 获取统计数据
	 * 
	 * @param in
	 */
	private void getTotalData(final String in) {
		// Sums the in and out values of every month the year report returns for year in, then
		// writes them to the year page's two totals.
		Util.asynTask(this, "", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				String[] s = (String[]) runData;
				// Income keeps two decimals through Util.getDouble, while the outgoing total is
				// cut to an int: an out total of 67.9 shows as "67".
				count_year_in.setText(""
						+ Util.getDouble(Double.parseDouble(s[0]), 2));
				count_year_out.setText(((int) (Double.parseDouble(s[1])) + ""));
			}

			@Override
			public Serializable run() {
				Web web = null;
				// This local shadows the monthChart field, so the year list's adapter data is left
				// as it was.
				List<MonthChart> monthChart = null;
				double totalIn = 0.0, totalOut = 0.0;
				// As in getYearChart, sUser is sent while a branch is selected.
				web = new Web(Web.redurl, "/getYearReport_con", "userId="
						+ Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year="
						+ in + (TextUtils.isEmpty(sUser) ? "" : "&sUser=" + sUser));
				monthChart = web.getList(MonthChart.class);
				for (int i = 0; i < monthChart.size(); i++) {
					totalIn += Double.parseDouble(monthChart.get(i).getIn());
					totalOut += Double.parseDouble(monthChart.get(i).getOut());
				}

				// The totals travel as a String array, which is Serializable, and updateUI parses
				// them back.
				String[] s = { totalIn + "", totalOut + "" };
				return s;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ZhongZiChart.this, "获取统计数据失败。请稍候再试.",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * date holds today's {year, month, day}; only year and month are sent, and each reply row is
	 * one day of that month.
	 */
	private void getMonthData(final String[] date) {
		Util.asynTask(this, "", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				// run() wraps the list in a map under key 0, and this unwraps it.
				List<DayChartModel> list = ((HashMap<Integer, List<DayChartModel>>) runData)
						.get(0);
				// A new adapter is made on each load because setList appends; reusing the old one
				// would pile up rows from earlier loads.
				monthAdapter = new MonthChartAdapter(ZhongZiChart.this);
				monthAdapter.setList(list);
				listView_month.setAdapter(monthAdapter);

				DayChartModel day;
				double monthtotalIn = 0.0, monthtotalOut = 0.0;
				for (int i = 0; i < list.size(); i++) {
					day = list.get(i);
					monthtotalIn += Double.parseDouble(day.getIn());
					monthtotalOut += Double.parseDouble(day.getOut());
				}
				// The int cast drops any fraction left after Util.getDouble; for example (int)
				// 15.75 gives 15.
				month_in.setText((int) Util.getDouble(monthtotalIn, 2) + "");
				month_out.setText((int) Util.getDouble(monthtotalOut, 2) + "");
			}

			@Override
			public Serializable run() {
				List<DayChartModel> list = getDayChart(date[0], date[1]);
				HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
				map.put(0, list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				// Every error shows a toast.
				Toast.makeText(ZhongZiChart.this, "获取数据失败,请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * date is {yyyy, MM, dd}; currentTime is the day page's label for the empty-day notice.
	 */
	private void getDayData(final TextView currentTime, final String[] date) {
		Util.asynTask(this, "", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				day_total_in = (TextView) views.get(0).findViewById(R.id.day_in);
				day_total_out = (TextView) views.get(0).findViewById(
						R.id.day_out);
				List<DayDetail> list = ((HashMap<Integer, List<DayDetail>>) runData)
						.get(0);
				dayAdapter = new DayAdapter(ZhongZiChart.this);
				dayAdapter.setList(list);
				// An empty list puts a notice with the requested date into currentTime; any rows
				// clear that label.
				if (list.size() == 0) {
					currentTime.setText("您查看的是" + date[0] + "年" + date[1]
							+ "月" + date[2] + "日的报表\n您今日并没有消费记录......");
				} else {
					currentTime.setText("");
				}
				listView_day.setAdapter(dayAdapter);
				double daytotalIn = 0.0, daytotalOut = 0.0;
				for (int i = 0; i < list.size(); i++) {
					DayDetail day = list.get(i);
					// The sign of income decides the column: incomes 10, -3 and 0 give an in total
					// of 10 and an out total of -3, so the out figure is zero or negative.
					if (Double.parseDouble(day.getIncome()) >= 0) {
						daytotalIn += Double.parseDouble(day.getIncome());
					} else {
						daytotalOut += Double.parseDouble(day.getIncome());
					}
				}
				day_total_in.setText((int) Util.changeDouble(daytotalIn) + "");
				day_total_out
						.setText((int) Util.changeDouble(daytotalOut) + "");
			}

			@Override
			public Serializable run() {
				Web web = null;
				// The two requests differ only in the trailing sUser parameter, added while a
				// branch is selected.
				if (TextUtils.isEmpty(sUser)) {
					web = new Web(Web.redurl, "/getDayReportDetail_con",
							"userId=" + userId + "&md5Pwd=" + md5Pwd + "&year="
									+ date[0] + "&moneh=" + date[1] + "&day="
									+ date[2]);
				} else {
					web = new Web(Web.redurl, "/getDayReportDetail_con",
							"userId=" + userId + "&md5Pwd=" + md5Pwd + "&year="
									+ date[0] + "&moneh=" + date[1] + "&day="
									+ date[2] + "&sUser=" + sUser);
				}
				List<DayDetail> list = web.getList(DayDetail.class);
				HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
				map.put(0, list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ZhongZiChart.this, "获取数据失败,请稍后再试.", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 点击上方导航时,viewpager相应更改显示
	 * 
	 * @param t
	 * @param position
	 */
	public void pagerChange(TextView t, int position) {
		// Besides moving the pager, this is where a page change records state and drops the branch
		// filter for every page.
		state = position;
		sUser = null;// 如果切换层级，让账户分 为空
		// Cleared together with sUser so later intents carry no branch name for a filter that no
		// longer applies.
		branchName = null;
		// Each nav TextView must sit in a LinearLayout whose second child is a TextView; that
		// child is the underline shown for the selected tab and hidden for the others.
		LinearLayout l = (LinearLayout) t.getParent();
		TextView t1 = (TextView) l.getChildAt(1);
		t1.setVisibility(View.VISIBLE);
		pager.setCurrentItem(position);
		for (int i = 0; i < navs.size(); i++) {
			if (i != position) {
				t1 = navs.get(i);
				l = (LinearLayout) t1.getParent();
				t1 = (TextView) l.getChildAt(1);
				t1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 根据viewpager显示或者隐藏模块
	 */
	private void initViewPager() {
		// Only the day page loads from instantiateItem; the month and year pages load when this
		// listener sees them selected.
		pager.setAdapter(new ChartPagerAdapter(views));
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int index) {
				// Today's date as {yyyy, MM, dd}, used as the default range for whichever page is
				// selected.
				String[] CurrentDate = date();
				switch (index) {
				case 0:
					pagerChange(chart_day, 0);
					currentTime = (TextView) views.get(0).findViewById(
							R.id.currentTime);

					listView_day = (ListView) views.get(0).findViewById(
							R.id.chart_day_list);
					getDayData(currentTime, CurrentDate);
					break;
				case 1:
					pagerChange(chart_month, 1);
					month_in = (TextView) views.get(1).findViewById(
							R.id.month_in);
					month_out = (TextView) views.get(1).findViewById(
							R.id.month_out);

					listView_month = (ListView) views.get(1).findViewById(
							R.id.listview);
					getMonthData(CurrentDate);
					
					break;
				case 2:
					pagerChange(chart_year, 2);
					count_year_in = (TextView) views.get(2).findViewById(
							R.id.count_year_in);
					count_year_out = (TextView) views.get(2).findViewById(
							R.id.count_year_out);
					count_year_out_leave = (TextView) views.get(2).findViewById(
							R.id.count_year_out_leave);
					// The leftover balance comes from the logged-in user's getRed_Business value
					// held since init, not from a report request.
					count_year_out_leave.setText(Util.getDouble(
							Double.parseDouble(user.getRed_Business()), 2)
							+ "");

					expandableListView = (ExpandableListView) views.get(2)
							.findViewById(R.id.expandablelist);
					l1 = (LinearLayout) views.get(2).findViewById(R.id.l1);
					t1 = (LinearLayout) views.get(2).findViewById(R.id.t1);
					niandu = (TextView) views.get(2).findViewById(R.id.niandu);
					// The activity's own onChildClick and onGroupClick handle taps in the year
					// list.
					expandableListView.setOnChildClickListener(ZhongZiChart.this);
					expandableListView.setOnGroupClickListener(ZhongZiChart.this);
					// Loads the current year's list and totals; typing another four-digit year
					// later calls initData again with that year.
					initData(CurrentDate[0]);
					searchYear = (EditText) views.get(2).findViewById(
							R.id.searchYear);
					searchYear
							.setOnFocusChangeListener(new EditextOnFocusChangeListener());
					// Removing the earlier watcher first leaves exactly one attached, however
					// often the year page is selected.
					searchYear.removeTextChangedListener(yearWatcher);
					searchYear.addTextChangedListener(yearWatcher = new TextWatcher() {

						// Holds the text length seen just before the latest change, for
						// afterTextChanged to compare.
						private int length;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
							length = s.length();

						}

						@Override
						public void afterTextChanged(Editable s) {
							// beforeTextChanged stored the length before the edit, so this runs
							// only when the text had 3 characters. Typing "201" into "2015"
							// reloads the year list and totals. Deleting "201" down to "20"
							// reloads nothing, since the length is not 4.
							if (length == 3) {
								// The trimmed text must be exactly four characters before anything
								// reloads.
								String chars = s.toString().trim();
								if (chars.length() == 4) {
									// initData and getTotalData both write count_year_in and
									// count_year_out, so the totals shown come from whichever of
									// the two updates last.
									initData(chars);
									getTotalData(chars);
								}
							}
						}
					});
					serarchBtn = (TextView) views.get(2).findViewById(
							R.id.chart_search_btn);
					// Needs non-blank text; it opens SearchYearZhongZi with the year and the
					// current branch filter, and checks nothing else about the year.
					serarchBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(searchYear.getText()
									.toString().trim())) {
								Toast.makeText(ZhongZiChart.this, "请输入年份",
										Toast.LENGTH_SHORT).show();
							} else {
								sYear = searchYear.getText()
										.toString().trim();
								Intent intent = new Intent(
										ZhongZiChart.this,
										SearchYearZhongZi.class);
								intent.putExtra("year", sYear);
								intent.putExtra("sUser", sUser);
								intent.putExtra("branchName", branchName);
								startActivity(intent);
							}
						}
					});
					openorclose = (TextView) views.get(2).findViewById(
							R.id.openorclose);
					openorclose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView t = ((TextView) v);
							// The toggle is driven by the label text, switching between "收起" and
							// "展开"; the tag it sets is not read in this class.
							if (t.getText().toString().trim().equals("收起")) {
								l1.setVisibility(View.GONE);
								t1.setVisibility(View.GONE);
								t.setTag("closed");
								// setCompoundDrawables draws with the bounds already on the
								// drawable, so the bounds are set to the image's minimum size
								// first.
								Drawable img = getResources().getDrawable(
										R.drawable.arrowdown);
								img.setBounds(0, 0, img.getMinimumWidth(),
										img.getMinimumHeight());
								t.setCompoundDrawables(img, null, null, null);
								t.setText("展开");
							} else if (t.getText().toString().trim()
									.equals("展开")) {
								l1.setVisibility(View.VISIBLE);
								t1.setVisibility(View.VISIBLE);
								Drawable img = getResources().getDrawable(
										R.drawable.arrowup);
								img.setBounds(0, 0, img.getMinimumWidth(),
										img.getMinimumHeight());
								t.setCompoundDrawables(img, null, null, null);
								t.setTag("opened");
								t.setText("收起");
							}
						}
					});
					break;
				default:
					break;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 获取积分月报表数据
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private List<DayChartModel> getDayChart(String year, String month) {
		Web web = null;
		if (TextUtils.isEmpty(sUser)) {
			web = new Web(Web.redurl, "/getYearMonthReport_con", "userId="
					+ Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year=" + year
					+ "&month=" + month);
		} else {
			web = new Web(Web.redurl, "/getYearMonthReport_con", "userId="
					+ Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year=" + year
					+ "&month=" + month + "&sUser=" + sUser);
		}
		List<DayChartModel> list = web.getList(DayChartModel.class);
		return list;
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	private String[] date() {
		// Returns today's date split into three strings: a four-digit year, then a month and a day
		// each two digits with a leading zero.
		Date currentTime = new Date();

		// The SimpleDateFormat is built without a locale or time zone, so it uses the device
		// defaults.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String[] times = formatter.format(currentTime).split("-");
		return times;
	}

	/**
	 * 显示年报
	 * 
	 * @param snDate
	 */
	private void initData(String snDate) {
		// The value date() returns is ignored here; snDate alone sets the year.
		date();
		// A fresh list is made on each call, holding one YearChart, so the expandable list always
		// has a single group.
		yearList = new ArrayList<YearChart>();
		YearChart yearChart = new YearChart();
		yearChart.setYear(snDate);
		yearList.add(yearChart);
		// Captures this call's list; a later initData swaps the yearList field, and updateUI's
		// identity check then drops this reply.
		final List<YearChart> requestYearList = yearList;
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				// A result from an older initData call is dropped.
				if (requestYearList != yearList) {
					return;
				}
				if (runData != null) {
					HashMap<Integer, List<List<MonthChart>>> map = (HashMap<Integer, List<List<MonthChart>>>) runData;
					monthChart = (ArrayList<List<MonthChart>>) map.get(0);
					double totalIn = 0.0, totalOut = 0.0;
					// monthChart holds one inner list, the months of the requested year, so the
					// outer loop runs once.
					for (int i = 0; i < monthChart.size(); i++) {
						for (int j = 0; j < monthChart.get(i).size(); j++) {
							totalIn += Double.parseDouble(monthChart.get(i)
									.get(j).getIn());
							totalOut += Double.parseDouble(monthChart.get(i)
									.get(j).getOut());
						}
					}
					// The int casts cut the fractions from both yearly totals before display.
					count_year_in.setText(((int) totalIn + ""));
					count_year_out.setText(((int) totalOut + ""));
					adapter = new MyexpandableListAdapter(ZhongZiChart.this);// 适配大列表(内部包含子列表)
					expandableListView.setAdapter(adapter);
					// Opens the single year group so its months show without a tap.
					expandableListView.expandGroup(0);
				} else {
					Toast.makeText(ZhongZiChart.this,
							"操作失败，请检查网络是否通畅后，再次登录！",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public Serializable run() {
				List<List<MonthChart>> chartList = new ArrayList<List<MonthChart>>();
				// Reads the year from the captured list, not the field, so a newer call cannot
				// change what this request asks for.
				List<MonthChart> m = getYearChart(userId, md5Pwd, requestYearList
						.get(0).getYear());
				chartList.add(m);
				HashMap<Integer, List<List<MonthChart>>> map = new HashMap<Integer, List<List<MonthChart>>>();
				map.put(0, chartList);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ZhongZiChart.this, "网络连接超时", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * 获得年报数据
	 * 
	 * @param userId
	 * @param md5Pwd
	 * @param year
	 * @return
	 */
	private List<MonthChart> getYearChart(String userId, String md5Pwd,
			String year) {
		// Same endpoint and parameters that getTotalData sends; the sUser parameter is added only
		// while a branch is selected.
		Web web = null;
		if (TextUtils.isEmpty(sUser)) {
			web = new Web(Web.redurl, "/getYearReport_con", "userId=" + userId
					+ "&md5Pwd=" + md5Pwd + "&year=" + year);
		} else {
			web = new Web(Web.redurl, "/getYearReport_con", "userId=" + userId
					+ "&md5Pwd=" + md5Pwd + "&year=" + year + "&sUser=" + sUser);
		}
		List<MonthChart> monthChart = web.getList(MonthChart.class);
		return monthChart;
	}

	/** 年报适配器 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyexpandableListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return yearList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return monthChart.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return yearList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return monthChart.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// The IDs are positions, which stay stable because the adapter is rebuilt whenever the
			// data changes.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			YearHolder groupHolder;
			if (convertView == null) {
				groupHolder = new YearHolder();
				convertView = this.inflater.inflate(R.layout.yearchart_item,
						null);
				groupHolder.textView = (TextView) convertView
						.findViewById(R.id.group);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (YearHolder) convertView.getTag();
			}
			groupHolder.textView.setText(((YearChart) getGroup(groupPosition)).getYear());
			// Drawing the group row also writes the page heading with that year.
			niandu.setText(((YearChart) getGroup(groupPosition)).getYear() + "年度红包种子报表");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = this.inflater
						.inflate(R.layout.month_item, null);
				childHolder.textMonth = (TextView) convertView
						.findViewById(R.id.date);
				childHolder.textMonthIn = (TextView) convertView
						.findViewById(R.id.in);
				childHolder.textMonthOut = (TextView) convertView
						.findViewById(R.id.out);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			MonthChart c = (MonthChart) getChild(groupPosition, childPosition);
			// The month label is trimmed; income keeps two decimals and the outgoing amount is cut
			// to an int.
			childHolder.textMonth.setText(c.getMonth().trim() + "");
			Double d = Double.parseDouble(c.getIn());
			Double dout = Double.parseDouble(c.getOut());
			childHolder.textMonthIn.setText(Util.getDouble(d, 2) + "");
			childHolder.textMonthOut.setText((int) Util.getDouble(dout, 2) + "");
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class YearHolder {
		TextView textView;// 年表
		ImageView imageView;
	}

	class ChildHolder {
		TextView textMonth;// 月表
		TextView textMonthIn;
		TextView textMonthOut;
		ImageView imageView;
	}

	/** 日报适配器 */
	public class DayAdapter extends BaseAdapter {

		private List<DayDetail> list = new ArrayList<DayDetail>();
		private Context c;
		private LayoutInflater inflater;

		public DayAdapter(Context c) {
			this.c = c;
			this.inflater = LayoutInflater.from(c);
		}

		private void setList(List<DayDetail> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DayDetail d = list.get(position);
			DayAdapterViewHolder h = null;
			if (convertView == null) {
				h = new DayAdapterViewHolder();
				// Reuses month_item: R.id.date shows the user id, R.id.out shows the income as an
				// int, and R.id.in shows the time in black.
				convertView = inflater.inflate(R.layout.month_item, null);
				h.user = (TextView) convertView.findViewById(R.id.date);
				h.in = (TextView) convertView.findViewById(R.id.out);
				h.date = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(h);
			} else {
				h = (DayAdapterViewHolder) convertView.getTag();
			}

			h.user.setText(d.getUserId());
			System.out.println(d.getIncome());
			if (Double.parseDouble(d.getIncome()) <= 0) {
				h.in.setText(((int) Double.parseDouble(d.getIncome()) + ""));
			} else {
				h.in.setText(((int) Double.parseDouble(d.getIncome()) + ""));
			}

			h.date.setText(d.getDate());
			h.date.setTextColor(Color.BLACK);
			final DayDetail dd = d;
			// Tapping a row opens a dialog with that entry's account, amount, time and detail.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Builder builder = new AlertDialog.Builder(c);
					final View view = LayoutInflater.from(c).inflate(
							R.layout.alert_dialog_view, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView chart_info = (TextView) view
							.findViewById(R.id.chart_info);
					Button submit = (Button) view.findViewById(R.id.submit);
					String s = "";
					s += (dd.getYear() + dd.getMonth() + " " + dd.getDay() + "红包种子报表详细信息");
					title.setText(s);
					chart_info.setText("当前账户：" + dd.getUserid() + "\n消费金额："
							+ dd.getInMoney() + "\n交易时间：" + dd.getDate() + "\n详细："
							+ dd.getDetail());
					builder.setCancelable(true);
					// Showing the dialog first lets its window's attributes be read and given a
					// width of 120dp before the custom view replaces the content.
					final Dialog dia = builder.show();
					Window window = dia.getWindow();
					LayoutParams pa = window.getAttributes();
					int width2 = Util.dpToPx(ZhongZiChart.this, 120);
					int height = Util.dpToPx(ZhongZiChart.this, 200);
					pa.width = width2;
					dia.setContentView(view, pa);
					submit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});
				}
			});
			return convertView;

		}

	}

	/** 日报表 */
	public class DayAdapterViewHolder {
		TextView user;
		TextView in;
		TextView date;
	}

	/** 月报表适配器 */
	public class MonthChartAdapter extends BaseAdapter {

		/**
		 * The one-argument constructor starts from this empty list; the other one keeps the
		 * caller's list, so setList then appends to it.
		 */
		private List<DayChartModel> list = new ArrayList<DayChartModel>();
		private Context context;
		private LayoutInflater inflater;

		public MonthChartAdapter(Context c) {
			this.context = c;
			this.inflater = LayoutInflater.from(c);
		}

		public MonthChartAdapter(Context c, List<DayChartModel> list) {
			this.context = c;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		public void setList(List<DayChartModel> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MonthChartViewHolder h;
			DayChartModel dayChart = list.get(position);
			if (convertView == null) {
				convertView = this.inflater
						.inflate(R.layout.month_item, null);
				h = new MonthChartViewHolder();
				h.date = (TextView) convertView.findViewById(R.id.date);
				h.out = (TextView) convertView.findViewById(R.id.out);
				h.in = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(h);
			} else {
				h = (MonthChartViewHolder) convertView.getTag();
			}

			// The year, month and day strings are joined as received; the click handler strips "年"
			// and "月" from them to get plain numbers.
			h.date.setText(dayChart.getYear() + dayChart.getMonth()
					+ dayChart.getDay());
			h.in.setText((int) Double.parseDouble(dayChart.getIn()) + "");
			h.out.setText((int) Double.parseDouble(dayChart.getOut()) + "");
			final DayChartModel ds = dayChart;
			convertView.setOnClickListener(new OnClickListener() {
				// Opens SignalDayZhongZi with the numeric year, month and day and the current
				// branch filter.
				public void onClick(View v) {
					String m_year = ds.getYear().replace("年", "");
					String m_month = ds.getMonth().replace("月", "");
					String m_day = ds.getDay();
					Intent intent = new Intent(ZhongZiChart.this,
							SignalDayZhongZi.class);
					intent.putExtra("year", m_year);
					intent.putExtra("month", m_month);
					intent.putExtra("day", m_day);
					intent.putExtra("sUser", sUser);
					intent.putExtra("branchName", branchName);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	public class MonthChartViewHolder {
		TextView date;
		TextView in;
		TextView out;
	}

	/**
	 * Finds the DayDetail in daylist whose date matches the text of the row's third child; when
	 * several match, the last one fills the message, and when none match the dialog opens with an
	 * empty message.
	 */
	public class MyItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			LinearLayout linearLayout = (LinearLayout) view;
			TextView texView = (TextView) linearLayout.getChildAt(2);
			String time = texView.getText().toString();
			String detailInfo = "";
			for (int i = 0; i < daylist.size(); i++) {
				DayDetail d = daylist.get(i);
				if (d.getDate().equals(time)) {
					detailInfo = "当前账户:" + user.getUserid() + "\n类型：" + d.getType()
							+ "\n收支金额：" + (int) Double.parseDouble(d.getIncome())
							+ "\n账户余额:" + (d.getBalance()) + "\n交易时间:" + d.getDate()
							+ "\n详细:" + d.getDetail()
							+ "\n";
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ZhongZiChart.this);
			builder.setIcon(android.R.drawable.ic_menu_gallery);
			builder.setMessage(detailInfo);
			builder.setTitle("单日积分账户详细信息");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}
	}

	/** viewPager适配器 */
	class ChartPagerAdapter extends PagerAdapter {
		/**
		 * The same list the activity reads, so the views created here are the ones the page
		 * listener fills.
		 */
		ArrayList<View> views;

		public ChartPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Only position 0 loads here, because ViewPager sends no onPageSelected for the page
			// it starts on; the other pages load when selected.
			switch (position) {
			case 0:
				String[] date = date();
				currentTime = (TextView) views.get(0).findViewById(
						R.id.currentTime);

				listView_day = (ListView) views.get(0).findViewById(
						R.id.chart_day_list);
				getDayData(currentTime, date);
				break;

			}
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	/** 查询框 */
	public class EditextOnFocusChangeListener implements OnFocusChangeListener {
		/**
		 * Swaps the search box background between its focused and unfocused drawables.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			EditText e = (EditText) v;
			if (hasFocus) {
				e.setBackgroundResource(R.drawable.editext_no_border_focus);
			} else {
				e.setBackgroundResource(R.drawable.editext_no_border);
			}
		}
	}

	/** 上方导航自定义点击事件 */
	public class NavOnClickListener implements OnClickListener {
		int position = 0;

		/**
		 * Clearing the filter here runs once, when initView creates the listener; on each click,
		 * pagerChange clears it through onPageSelected.
		 */
		public NavOnClickListener(int position) {
			this.position = position;
			sUser = null;// 如果切换层级，让账户分 为空
			branchName = null;
		}

		/**
		 * Only moves the pager and toggles the underlines; tapping the tab already shown changes
		 * no page, so nothing reloads.
		 */
		public void onClick(View v) {
			TextView t = (TextView) v;
			LinearLayout l = (LinearLayout) t.getParent();
			TextView t1 = (TextView) l.getChildAt(1);
			t1.setVisibility(View.VISIBLE);
			pager.setCurrentItem(position);
			for (int i = 0; i < navs.size(); i++) {
				if (i != position) {
					t1 = navs.get(i);
					l = (LinearLayout) t1.getParent();
					t1 = (TextView) l.getChildAt(1);
					t1.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 实现子列表点击方法起监听 (实现监听的方法)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// getYear must contain "年"; the text before it is sent as the year, and getMonth likewise
		// gives "12" from "12月".
		String year = monthChart.get(groupPosition).get(childPosition)
				.getYear();
		year = year.substring(0, year.indexOf("年"));
		String month = monthChart.get(groupPosition).get(childPosition)
				.getMonth().substring(0);
		month = month.substring(0, month.indexOf("月"));
		Intent intent = new Intent(ZhongZiChart.this,
				DayChartZhongZi.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("sUser", sUser);
		intent.putExtra("branchName", branchName);
		startActivity(intent);
		// Returning false leaves the list to apply its own click handling as well.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		// Returning false keeps the default expand and collapse on group taps.
		return false;
	}

	/**
	 * 显示所有分店信息，账户分
	 * 
	 * @param date
	 * @param view
	 */
	private void showBranch(final String date, final View view) {

		// Fetches the user's associated shops by getLmsjId and caches them in list; the popup
		// opens even for an empty list, after the toast.
		Util.asynTask(this, "正在获得分店信息...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				// Casting a null runData is allowed, so the null check that follows still takes
				// the error branch.
				HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
				if (runData == null) {
					Util.show("网络错误，请重试！", ZhongZiChart.this);
				} else {
					list = map.get("list");
					if (list.size() < 1) {
						Toast.makeText(ZhongZiChart.this, "暂无分店信息", Toast.LENGTH_SHORT)
								.show();
					}
					getPopupWindow();
					startPopupWindow(list);
					distancePopup.showAsDropDown(view);
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// Reads credentials through UserInfo's static getters rather than the userId
					// and md5Pwd fields; only the user id is URL-encoded, as UTF-8.
					web = new Web(
							"/getAllAssociateShop",
							"userId="
									+ URLEncoder.encode(UserInfo.getUser()
											.getUserid(), "UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&id="
									+ UserInfo.getUser().getLmsjId());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<BranchStore> list = web.getList(BranchStore.class);
				HashMap<String, List<BranchStore>> map = new HashMap<String, List<BranchStore>>();
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				// Every error shows a message.
				Util.show("网络错误，请重试！", ZhongZiChart.this);
			}
		});
	}

	/**
	 * Builds a new popup listing the branches; callers dismiss any popup still showing first and
	 * call showAsDropDown afterwards.
	 */
	private void startPopupWindow(final List<BranchStore> list) {
		View pview = getLayoutInflater().inflate(R.layout.branch_popupwindow,
				null, false);
		// 获得ListView
		ListView show_all_branch = (ListView) pview
				.findViewById(R.id.show_all_branchs);
		show_all_branch.setAdapter(new MemberBearchAdapter(list, this, sUser));

		show_all_branch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The chosen branch stays in effect for every later request until a page change
				// clears it.
				sUser = list.get(position).getId();
				branchName = list.get(position).getName();
				System.out.println("当前的state======" + state);
				// Reloads only the page in view, for today's date, through the same loaders the
				// page listener uses.
				switch (state) {
				case 0:
					getDayData(currentTime, date());
					break;
				case 1:
					getMonthData(date());
					break;
				case 2:
					initData(date()[0]);
					break;
				default:
					break;
				}

				distancePopup.dismiss();
			}

		});
		initpoputwindow(pview);
	}

	// 关闭正在显示的弹框
	private void getPopupWindow() {
		// Closes a popup left showing before startPopupWindow replaces distancePopup with a new
		// one.
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}

	private void initpoputwindow(View view) {
		// Focusable with a background drawable set, so a touch outside the popup or the back key
		// dismisses it.
		distancePopup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 监听手机按钮 含有 toptab外的返回
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is consumed here, with the same outcome as the top back
		// button; all other events go on to the default dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (type.equals("1")) {
				MainPage mainPage = (MainPage) getParent();
				if (null != mainPage) {
					mainPage.mHost.setCurrentTabByTag("tab_home");
				}
			} else {
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
