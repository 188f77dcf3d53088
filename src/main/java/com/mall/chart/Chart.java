/*
 * Shows day, month and year reports for the logged-in user on three pages of a ViewPager, each
 * filled by a background Util.asynTask job that calls Web and then fills a list adapter and total
 * fields. init checks the login, sets up the top bar, then inflates the pages and attaches the
 * pager. Switching pages goes through onPageSelected and pagerChange: this looks up that page's
 * views, records the page index in state and clears the branch filter (sUser, branchName). A
 * second top-bar handler opens a branch picker. Picking a branch sets that filter and reloads the
 * page that state names. Every request adds sUser when it is set.
 */
package com.mall.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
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
 * The Activity is also the click listener for the year page's expandable list, registered when
 * that page is selected.
 */
public class Chart extends Activity implements  ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{
	/*
	 * 3个tab菜单
	 */
	private TextView chart_day;
	/**
	 * The order the tabs are added to navs must match the pager positions (day 0, month 1, year
	 * 2), because NavOnClickListener and pagerChange hide every tab indicator whose index differs
	 * from the page index.
	 */
	private TextView chart_month;
	private TextView chart_year;
	/**
	 * Holds the three inflated pages in pager order; the page widgets are later found through
	 * views.get(index).
	 */
	private ViewPager pager;
	private ArrayList<View> views;
	private LayoutInflater inflater;
	private List<TextView> navs = new ArrayList<TextView>();
	
	//显示日期
	private TextView currentTime;
	/**
	 * The credentials are set once in init and added to every report request.
	 */
	private String md5Pwd;
	private String userId;
	private DayAdapter dayAdapter;
	private MonthChartAdapter monthAdapter;
	/**
	 * Adapter for the year page's expandable list; a new one is built on each successful year
	 * load.
	 */
	private MyexpandableListAdapter adapter;

	private ListView listView_day;
	private ListView listView_month;
	private ExpandableListView expandableListView;
	private UserInfo userInfo;
	private User user;
	/**
	 * The day and month total fields are looked up from the page views inside the callbacks, not
	 * in initView.
	 */
	private TextView day_in;
	private TextView day_out;
	private TextView month_in;
	private TextView month_out;
	
	private TextView count_year_in;
	private TextView count_year_out;
	//剩余积分
	private TextView count_year_out_leave;
	
	/**
	 * Holds the single year group shown in the year list; initData replaces it on each call, and
	 * the new list object also marks which request is current.
	 */
	private List<YearChart> yearList;
	/**
	 * Months per year group, indexed the same way as yearList; the year adapter and onChildClick
	 * read it directly.
	 */
	private ArrayList<List<MonthChart>> monthChart;
	
	/**
	 * The year last sent to SearchYearChart.
	 */
	private String sYear;
	private EditText searchYear;
	private TextView serarchBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		init();
	}
	/**
	 * Without a login, the user is sent to Login and the Activity finishes; otherwise the user id
	 * and MD5 password are cached for the requests.
	 */
	private void init(){
		/*
		 * 获取用户的登录信息
		 */
		if(Util.checkLoginOrNot()){
			userInfo=new UserInfo();
			user=UserInfo.getUser();
			userId=user.getUserId();
			md5Pwd=UserInfo.getMd5Pwd();
		}else{
			Util.showIntent(this, Login.class);
			finish();
			// The return skips initView and initViewPager, so a finished Activity builds no pages.
			return;
		}
		/*
		 * 初始化界面信息
		 */
		Util.initTop2(this,"商币报表",new View.OnClickListener() {
			// The first top-bar handler closes the report screen.
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new View.OnClickListener() {
			
			// The branch picker uses the cached branch list when it is not empty; otherwise
			// showBranch fetches it first and shows the popup in its callback.
			@Override
			public void onClick(View arg0) {
				
					// list starts empty, so the first tap always fetches, and so does any later
					// tap after a fetch that returned no branches.
					if(list.size()>0){
						getPopupWindow();
						startPopupWindow(list);
						distancePopup.showAsDropDown(arg0);
					}else{
						showBranch(date()[0],arg0);
					}
			}
		}, 0, 1);
		
		// initView must run first: it sets pager and views, which initViewPager uses.
		initView();
		initViewPager();
	}
	/*
	 * 初始化控件信息
	 */
	private void initView(){
		// Each tab is a TextView inside a LinearLayout whose child 1 is the selection indicator;
		// the click code relies on this layout.
		chart_year=(TextView)findViewById(R.id.chart_year);
		chart_month=(TextView)findViewById(R.id.chart_month);
		chart_day=(TextView)findViewById(R.id.chart_day);
		navs.add(chart_day);
		navs.add(chart_month);
		navs.add(chart_year);
		chart_year.setOnClickListener(new NavOnClickListener(2));
		chart_month.setOnClickListener(new NavOnClickListener(1));
		chart_day.setOnClickListener(new NavOnClickListener(0));
		// The pages are inflated without a parent; ChartPagerAdapter adds them to the pager when
		// it needs them.
		inflater=LayoutInflater.from(this);
		pager=(ViewPager)findViewById(R.id.chart_pager);
		views=new ArrayList<View>();
		views.add(inflater.inflate(R.layout.day_chart, null));
		views.add(inflater.inflate(R.layout.month_chart, null));
		views.add(inflater.inflate(R.layout.year_chart, null));
		
	}
	/*
	 * 初始化 年度商币总收入和总支出
	 */
	private void getTotalData(final String year){
		// Fetches every month of the year and sums them into the year totals. count_year_in must
		// already have been found on page 2 (done in onPageSelected) before updateUI runs.
		Util.asynTask(Chart.this,"",new IAsynTask() {
			
			@Override
			public void updateUI(Serializable runData) {
				// Index 0 is the income sum and index 1 the outgoing sum, both as built in run.
				String[] s=(String[])runData;
				count_year_in.setText(""+s[0]);
				count_year_out=(TextView)views.get(2).findViewById(R.id.count_year_out);
				count_year_out.setText(""+s[1]);
			}
			
			@Override
			public Serializable run() {
				// Sums the income and outgoing values of every month in the year, of the picked
				// branch while one is selected. A value that is not numeric makes parseDouble throw.
				double totalIn=0.00;
				double totalOut=0.00;
				// The year is URL-encoded through encodeParam; the sUser parameter is added only
				// when a branch is picked.
				Web web = new Web("/getYearReport", "userId="
						+ Util.get(userId) + "&md5Pwd=" + md5Pwd+"&year="+encodeParam(year)+(TextUtils.isEmpty(sUser)?"":"&sUser="+sUser));
				List<MonthChart> monthChart = web.getList(MonthChart.class);
				for (int i = 0; i < monthChart.size(); i++) {
					totalIn +=Double.parseDouble(monthChart.get(i).getIn());
					totalOut+=Double.parseDouble(monthChart.get(i).getOut());
				}
				// The sums are turned into text by plain concatenation: months with in 100.5 and
				// 200 give "300.5", and an empty month list gives "0.0".
				String[] s={totalIn+"",totalOut+""};
				return s;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(Chart.this, "获取报表总计数据失败.", Toast.LENGTH_LONG).show();
			}
		});
	}
	/*
	 * 初始化 月度商币
	 */
	private void getMonthChartData(final String[] date){
		Util.asynTask(Chart.this,"",new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// The list is wrapped in a HashMap under key 0 because run must return a
				// Serializable.
				List<DayChartModel> list = ((HashMap<Integer, List<DayChartModel>>)runData).get(0);
				monthAdapter = new MonthChartAdapter(Chart.this);
				monthAdapter.setList(list);
				listView_month.setAdapter(monthAdapter);
				double monthtotalIn=0.00;
				double monthtotalOut=0.00;
				for (int i = 0; i < list.size(); i++) {
					DayChartModel day =list.get(i);
					monthtotalIn +=Double.parseDouble(day.getIn());
					monthtotalOut+=Double.parseDouble(day.getOut());
				}
				// The int cast drops the fraction of whatever Util.getDouble returns, so a sum of
				// 12.75 shows as 12 if it comes back unchanged.
				month_in.setText(""+(int)Util.getDouble(monthtotalIn, 2));
				month_out.setText(""+(int)Util.getDouble(monthtotalOut, 2));
			}
			
			@Override
			public Serializable run() {
				// This is the two-argument overload, which performs the network call directly and
				// returns the parsed list.
				List<DayChartModel> list = getDayChart(date[0],date[1]);
				HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
				map.put(0, list);
				return map;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(Chart.this, "获取月份报表失败,请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/*
	 * 获取日报表数据
	 */
	private void getDayChart(final String[] date){
		Util.asynTask(Chart.this,"",new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// The day total fields are looked up again on each load, so they work even if page
				// 0 was built by the pager before any selection.
				day_in=(TextView)views.get(0).findViewById(R.id.day_in);
				day_out=(TextView)views.get(0).findViewById(R.id.day_out);
				List<DayDetail> list = ((HashMap<Integer, List<DayDetail>>)runData).get(0);
				dayAdapter = new DayAdapter(Chart.this);
				dayAdapter.setList(list);
				//当日没有数据
				if(list.size()==0){
					currentTime.setText("您查看的是"+date[0]+"年"+date[1]+"月"+date[2]+"日的报表"+"\n您今日并没有消费记录......");
				}else{
					currentTime.setText("");
				}
				listView_day.setAdapter(dayAdapter);
				double daytotalIn=0.00;
				double daytotalOut=0.00;
				// A row with income at or above zero adds to the in total, and any other row adds
				// to the out total, so out is zero or negative: incomes 50, -20 and -5 give in 50
				// and out -25.
				for (int i = 0; i < list.size(); i++) {
					DayDetail day =list.get(i);
					if(Double.parseDouble(day.getIncome())>=0){
						daytotalIn +=Double.parseDouble(day.getIncome());
					}else{
						daytotalOut+=Double.parseDouble(day.getIncome());
					} 
				}
				day_in.setText(""+(int)Util.getDouble(daytotalIn, 2));
				day_out.setText(""+(int)Util.getDouble(daytotalOut, 2));
			}
			
			@Override
			public Serializable run() {
				Web web;
				// The two requests differ only in the extra sUser parameter, sent when a branch is
				// picked.
				if(TextUtils.isEmpty(sUser)){
					web = new Web(Web.url,"/getDayReportDetail", "userId="
							+ Util.get(userId) + "&md5Pwd=" + md5Pwd+"&year="+date[0]+"&moneh="+date[1]+"&day="+date[2]);	
				}else{
					web = new Web(Web.url,"/getDayReportDetail", "userId="
							+ Util.get(userId) + "&md5Pwd=" + md5Pwd+"&year="+date[0]+"&moneh="+date[1]+"&day="+date[2]+"&sUser="+sUser);
				}
				List<DayDetail> list = web.getList(DayDetail.class);
				HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
				map.put(0, list);
				return map;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(Chart.this, "获取数据失败,请稍后再试.", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/*
	 * 点击事件
	 */
	public class NavOnClickListener implements View.OnClickListener{
		
		/**
		 * Index of the page this tab selects. The constructor also clears the branch filter, which
		 * happens when initView creates the three listeners, not on each click.
		 */
		int position = 0;
		public NavOnClickListener(int position){
			this.position = position;
			sUser = null;
			branchName = null;
		}

		@Override
		public void onClick(View v) {
			// Shows this tab's indicator and hides the others. setCurrentItem to a different page
			// fires onPageSelected, which reloads that page.
			TextView t = (TextView)v;
			LinearLayout parentLayout = (LinearLayout)t.getParent();
			parentLayout.getChildAt(1).setVisibility(View.VISIBLE);
			pager.setCurrentItem(position);
			for(int i=0;i<navs.size();i++){
				if(i!=position){
					TextView t1 =navs.get(i);
					LinearLayout l = (LinearLayout) t1.getParent();
					l.getChildAt(1).setVisibility(View.GONE);
				}
			}
		}
	}
	/*
	 * 切换后处理的代码
	 */
	
	public void pagerChange(TextView t,int position){
		
		sUser = null;
		branchName = null;
		state = position;
		LinearLayout parentLayout = (LinearLayout)t.getParent();
		parentLayout.getChildAt(1).setVisibility(View.VISIBLE);
		pager.setCurrentItem(position);
		for(int i=0;i<navs.size();i++){
			if(i!=position){
				TextView t1 =navs.get(i);
				LinearLayout l = (LinearLayout) t1.getParent();
				l.getChildAt(1).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each selection looks up the page's widgets again and loads data for today's date, taken from
	 * date() once per call.
	 */
	private void initViewPager() {
		pager.setAdapter(new ChartPagerAdapter(views));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				String[] CurrentDate=date();
				switch (arg0) {
				case 0:
					pagerChange(chart_day, 0);
					// Page 0 refreshes its message and list references before the day load,
					// because getDayChart's callback writes to them.
					currentTime=(TextView)views.get(0).findViewById(R.id.currentTime);
					listView_day=(ListView)views.get(0).findViewById(R.id.chart_day_list);
					getDayChart(CurrentDate);
					break;
				case 1:
					pagerChange(chart_month, 1);
					// Page 1 needs its total fields and list in place before getMonthChartData's
					// callback uses them.
					month_in=(TextView)views.get(1).findViewById(R.id.month_in);
					month_out=(TextView)views.get(1).findViewById(R.id.month_out);
					listView_month=(ListView)views.get(1).findViewById(R.id.listview);
					getMonthChartData(CurrentDate);
					break;
				case 2:
					pagerChange(chart_year,2);
					count_year_in=(TextView)views.get(2).findViewById(R.id.count_year_in);
					count_year_out=(TextView)views.get(2).findViewById(R.id.count_year_out);
					count_year_out_leave=(TextView)views.get(2).findViewById(R.id.count_year_out_leave);
					// The remaining credits come from the User object cached at login, not from a
					// request.
					count_year_out_leave.setText(""+user.getSupplierCredits());
					expandableListView=(ExpandableListView)views.get(2).findViewById(R.id.expandablelist);
					niandu = (TextView)views.get(2).findViewById(R.id.niandu);
					// The Activity's onChildClick opens the day view for a tapped month.
					expandableListView.setOnChildClickListener(Chart.this);
					expandableListView.setOnGroupClickListener(Chart.this);
					
					initData(CurrentDate[0]);
					searchYear = (EditText)views.get(2).findViewById(R.id.searchYear);
					searchYear.setOnFocusChangeListener(new EditextOnFocusChangeListener());
					// The old watcher is removed before a new one is added, so selecting the year
					// page again does not stack several watchers on the field.
					searchYear.removeTextChangedListener(yearWatcher);
					searchYear.addTextChangedListener(yearWatcher = new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						// Text length captured in beforeTextChanged and read in afterTextChanged.
						int length;
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
							length = s.length();
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// length holds the text length from before the edit, so this fires
							// only when the text had 3 characters, e.g. on typing the fourth
							// digit. Deleting back to 2 characters loads nothing, since the
							// result must be exactly 4 characters.
							if(length==3){
								String yearInput = s.toString().trim();
								if(yearInput.length()==4){
									initData(yearInput);
									getTotalData(yearInput);
								}
							}
						}
					});
					// The search button opens SearchYearChart with the typed year and the current
					// branch filter; an empty field only shows a toast.
					serarchBtn = (TextView)views.get(2).findViewById(R.id.chart_search_btn);
					serarchBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(TextUtils.isEmpty(searchYear.getText().toString().trim())){
								Toast.makeText(Chart.this, "请输入年份", Toast.LENGTH_SHORT).show();
							}else{
								sYear = searchYear.getText().toString().trim();
								
								Intent intent = new Intent(Chart.this,SearchYearChart.class);
								
								intent.putExtra("year", sYear);
								intent.putExtra("sUser", sUser);
								intent.putExtra("branchName", branchName);
								startActivity(intent);
							}
						}
					});
					// openorclose toggles the rows t1 and l1 based on its tag, "opened" or
					// "closed". Any other tag value matches neither branch, so the starting tag
					// must be one of them.
					t1 = (LinearLayout) views.get(2).findViewById(R.id.t1);
					l1 = (LinearLayout) views.get(2).findViewById(R.id.l1);
					openorclose = (TextView)views.get(2).findViewById(R.id.openorclose);
					openorclose.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextView t = (TextView) v;
							if(t.getTag().equals("opened")){
								l1.setVisibility(View.GONE);
								t1.setVisibility(View.GONE);
								t.setTag("closed");
								// setCompoundDrawables draws a drawable only within its bounds, so
								// the bounds are set to its minimum size first.
								Drawable img = getResources().getDrawable(R.drawable.arrowdown);
								img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				                t.setCompoundDrawables(img, null, null, null);
				                t.setText("展开");
							}else if(t.getTag().equals("closed")){
								l1.setVisibility(View.VISIBLE);
								t1.setVisibility(View.VISIBLE);
								Drawable img = getResources().getDrawable(R.drawable.arrowup);
								img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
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
			
			// Scroll progress is not used; all loading happens on selection.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/*
	 * 获取指定月份的日详细信息
	 */
	
	private List<DayChartModel> getDayChart(String year, String month) {
		Web web;
		if(TextUtils.isEmpty(sUser)){
			web = new Web("/getYearMonthReport", "userId=" + Util.get(userId)
					+ "&md5Pwd=" + md5Pwd + "&year=" + year + "&month=" + month);
		}else{
			web = new Web("/getYearMonthReport", "userId=" + Util.get(userId)
					+ "&md5Pwd=" + md5Pwd + "&year=" + year + "&month=" + month + "&sUser="+sUser);
		}
		
		List<DayChartModel> list = web.getList(DayChartModel.class);

		return list;
	}
	//获取年月日
	private String[] date() {
		// Formats now as yyyy-MM-dd and splits on '-', giving year, month and day strings with
		// zero-padded month and day.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String[] times = formatter.format(currentTime).split("-");
		return times;
	}
	/*
	 * 初始化Expandablelistview的数据
	 */
	private void initData(String year) {
		date();
		yearList = new ArrayList<YearChart>();
		YearChart yearChart= new YearChart();
		yearChart.setYear(year);
		yearList.add(yearChart);
		// Each call makes a new yearList, so the identity check in updateUI tells apart the latest
		// request from older ones still running.
		final List<YearChart> requestYearList = yearList;
		Util.asynTask(new IAsynTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// A result from an older initData call is dropped.
				if(requestYearList!=yearList){
					return;
				}
				// A null result shows a toast and leaves the previous adapter and totals in place.
				if(runData!=null){
					HashMap<Integer, List<List<MonthChart>>> map = (HashMap<Integer, List<List<MonthChart>>>)runData;
					monthChart = (ArrayList<List<MonthChart>>)map.get(0);
					double totalIn=0.00;
					double totalOut=0.00;
					// Sums over every group and month, then truncates: months with in 100.9 and 50
					// show 150.
					for (int i = 0; i < monthChart.size(); i++) {
						for(int j=0;j<monthChart.get(i).size();j++){
					    	totalIn  += Double.parseDouble(monthChart.get(i).get(j).getIn());
							totalOut += Double.parseDouble(monthChart.get(i).get(j).getOut());
						}
					}
					count_year_in.setText(""+(int)totalIn);
					count_year_out.setText(""+(int)totalOut);
					// The adapter reads yearList and monthChart from the Activity, so both must be
					// assigned before it is set.
					adapter = new MyexpandableListAdapter(Chart.this);
					expandableListView.setAdapter(adapter);
					// Group 0 is the only group, opened so the months show without a tap.
					expandableListView.expandGroup(0);
				}else{
					Toast.makeText(Chart.this,"获取数据失败，请稍后再试",Toast.LENGTH_LONG).show();
				}
				
			}
			
			@Override
			public Serializable run() {
				List<List<MonthChart>> ChartList = new ArrayList<List<MonthChart>>();
				// The year is read from the captured list, not the field, so a newer initData call
				// cannot change which year this job asks for.
				List<MonthChart> m = getYearChart(userId, md5Pwd, requestYearList.get(0).getYear());
				ChartList.add(m);
				HashMap<Integer, List<List<MonthChart>>> map = new HashMap<Integer, List<List<MonthChart>>>();
				map.put(0, ChartList);
				return map;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(Chart.this,"获取数据失败，请稍后再试",Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false lets the list expand and collapse groups itself.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Cuts the year and month text before the first 年 or 月, e.g. a month text "3月" becomes
		// "3". If the character is missing, indexOf returns -1 and substring throws.
		String year = monthChart.get(groupPosition).get(childPosition).getYear();
		year = year.substring(0,year.indexOf("年"));
		
		String month = monthChart.get(groupPosition).get(childPosition).getMonth().substring(0);
		month = month.substring(0,month.indexOf("月"));
		
	
		// Opens DayChart for the tapped month, passing on the current branch filter.
		Intent intent = new Intent(Chart.this,DayChart.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("sUser", sUser);
		intent.putExtra("branchName", branchName);
		startActivity(intent);
		
		return false;
	}
	
	/*
	 * 获取指定年份的月详细信息
	 */
	private List<MonthChart> getYearChart(String userId,String md5Pwd,String year) {
		Web web;
		if(TextUtils.isEmpty(sUser)){
			web = new Web("/getYearReport", "userId="
					+ Util.get(userId) + "&md5Pwd=" + md5Pwd+"&year="+encodeParam(year));
			
		}else{
			web = new Web("/getYearReport", "userId="
					+ Util.get(userId) + "&md5Pwd=" + md5Pwd+"&year="+encodeParam(year)+"&sUser="+sUser);
		}
		List<MonthChart> monthChart = web.getList(MonthChart.class);
		
		return monthChart;
	}
	/**
	 * Null passes through as null. Other text is UTF-8 URL-encoded, so "20 1" becomes "20+1".
	 * UTF-8 is required on every Java platform, so the fallback to the raw value is not reached in
	 * practice.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/*
	 * 日报表 listview的数据适配器
	 */
	public class DayAdapter extends BaseAdapter{
		private List<DayDetail> list = new ArrayList<DayDetail>();
		private Context c;
		private LayoutInflater inflater;
		public DayAdapter(Context c){
			this.c = c;
			inflater = LayoutInflater.from(c);
		}
		private void setList(List<DayDetail> list){
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: a recycled row keeps its holder in its tag, and only
			// the new row's data and click listener are set.
			DayAdapterViewHolder h;
			final DayDetail d = list.get(position);
			if(convertView==null){
				h=new DayAdapterViewHolder();
				// This adapter reuses the month_item row: the user id goes into the view with id
				// date, the amount into out, and the time into in.
				convertView = inflater.inflate(R.layout.month_item, null);
				h.user = (TextView)convertView.findViewById(R.id.date);
				h.in = (TextView)convertView.findViewById(R.id.out);
				h.date = (TextView)convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}else{
				h=(DayAdapterViewHolder)convertView.getTag();
			}
			h.user.setText(d.getUserId());
			System.out.println(d.getIncome());
			if(Double.parseDouble(d.getIncome())<=0){
				// The int cast truncates toward zero, so an income of -20.5 shows as "-20".
				h.in.setText(""+(int)Double.parseDouble(d.getIncome()));
			}else{
				h.in.setText(""+(int)Double.parseDouble(d.getIncome()));
			}
		    	
			h.date.setText(d.getDate());
			h.date.setTextColor(Color.BLACK);
			final DayDetail dd = d;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row shows a dialog with the entry's account, amount, time and
					// detail text. The content view is set after show(), with its width taken from
					// Util.dpToPx of 120.
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					View view = LayoutInflater.from(c).inflate(R.layout.alert_dialog_view, null);
					TextView title = (TextView)view.findViewById(R.id.title);
					TextView chart_info = (TextView)view.findViewById(R.id.chart_info);
					Button submit = (Button)view.findViewById(R.id.submit);
					String s = "";
					s += dd.getYear()+dd.getMonth()+" "+dd.getDay()+"商币报表"+"详细信息";
					title.setText(s);
					chart_info.setText("当前账户："+dd.getUserid()+"\n消费金额："+dd.getInMoney()+"\n交易时间："+dd.getDate()+"\n详细："+dd.getDetail());
					builder.setCancelable(true);
					final Dialog dia = builder.show();
					Window window = dia.getWindow();
					WindowManager.LayoutParams pa = window.getAttributes();
					int _300 = Util.dpToPx(Chart.this, 120);
					Util.dpToPx(Chart.this, 200);
					pa.width = _300;
					dia.setContentView(view, pa);
					submit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The submit button only closes the dialog.
							dia.dismiss();
						}
					});
				}
			});
			return convertView;
		}
		
	}
	public class DayAdapterViewHolder{
		TextView in;
		TextView date;
		TextView user;
	}
	/*
	 * 月报表 listview的数据适配器
	 */
	public class MonthChartAdapter extends BaseAdapter{
		private List<DayChartModel> list = new ArrayList<DayChartModel>();
		private Context context;
		private LayoutInflater inflater;
		public MonthChartAdapter(Context c){
			context = c;
			this.inflater = LayoutInflater.from(c);
		}
		/**
		 * This constructor keeps the given list object itself, so a later setList appends into
		 * that caller's list.
		 */
		public MonthChartAdapter(Context c,List<DayChartModel> list){
			this.context = c;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}
		public void setList(List<DayChartModel> list){
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			final DayChartModel dayChart = list.get(arg0);
			MonthChartViewHolder h;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.month_item, null);
				h = new MonthChartViewHolder();
				h.date = (TextView)convertView.findViewById(R.id.date);
				h.out = (TextView)convertView.findViewById(R.id.out);
				h.in = (TextView)convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}else{
				h = (MonthChartViewHolder)convertView.getTag();
			}
			// The date label joins the year, month and day strings as they come from the model.
			h.date.setText(dayChart.getYear()+dayChart.getMonth()+dayChart.getDay());
			h.in.setText((""+(int)Double.parseDouble(dayChart.getIn())));
			h.out.setText((""+(int)Double.parseDouble(dayChart.getOut())));
			
			final DayChartModel ds = dayChart;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// replace removes every 年 and 月, leaving only the numbers for SignalDay.
					String m_year = ds.getYear().replace("年", "");
					String m_month = ds.getMonth().replace("月","");
					String m_day = ds.getDay();
					Intent intent = new Intent(Chart.this, SignalDay.class);
					intent.putExtra("year", m_year);
					intent.putExtra("month", m_month);
					intent.putExtra("day", m_day);
					intent.putExtra("branchName", branchName);
					intent.putExtra("sUser", sUser);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}
	public class MonthChartViewHolder{
		TextView in,out;
		TextView date;
	}
	
	
	/*
	 * 年报表 以下为折叠列表的设置
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter{
		
		private Context context;
		private LayoutInflater inflater;
		
		public MyexpandableListAdapter(Context context){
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
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			YearHolder groupHolder;
			if(convertView==null){
				groupHolder = new YearHolder();
				convertView = inflater.inflate(R.layout.yearchart_item, null);
				groupHolder.textView = (TextView)convertView.findViewById(R.id.group);
				convertView.setTag(groupHolder);
			}else{
				groupHolder = (YearHolder)convertView.getTag();
			}
			groupHolder.textView.setText(yearList.get(groupPosition).getYear());
			// Drawing a group also sets the page's year heading, niandu, to that group's year.
			niandu.setText(yearList.get(groupPosition).getYear()+"年度商币报表");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
			ChildHolder childHolder;
			if(convertView==null){
				childHolder = new ChildHolder();
				convertView = inflater.inflate(R.layout.month_item, null);
				childHolder.textMonth = (TextView)convertView.findViewById(R.id.date);
				childHolder.textMonthIn = (TextView)convertView.findViewById(R.id.in);
				childHolder.textMonthOut = (TextView)convertView.findViewById(R.id.out);
				convertView.setTag(childHolder);
			}else{
				childHolder = (ChildHolder)convertView.getTag();
			}
			MonthChart c = (MonthChart) getChild(groupPosition, childPosition);
			childHolder.textMonth.setText(""+c.getMonth().trim());
			Double d = Double.parseDouble(c.getIn());
			Double dout = Double.parseDouble(c.getOut());
			// Income is shown with Util.getDouble's result as is, while outgoing is cast to int,
			// so only the outgoing column drops its fraction.
			childHolder.textMonthIn.setText(""+Util.getDouble(d, 2));
			childHolder.textMonthOut.setText(""+(int)Util.getDouble(dout, 2));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	class YearHolder{
		TextView textView;
		ImageView imageView;
	}
	class ChildHolder{
		TextView textMonth;
		TextView textMonthIn;
		TextView textMonthOut;
	}
	/**
	 * Serves the three fixed page views. When the pager builds page 0, it also looks up the day
	 * widgets and starts today's day load.
	 */
	class ChartPagerAdapter extends PagerAdapter{
		
		ArrayList<View> views;
		
		public ChartPagerAdapter(ArrayList<View> views){
			this.views = views;
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView(views.get(arg1));
		}
		
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match a page
			// to its key.
			return arg0==arg1;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			switch (position) {
			case 0:
				currentTime=(TextView)views.get(0).findViewById(R.id.currentTime);
				listView_day=(ListView)views.get(0).findViewById(R.id.chart_day_list);
				getDayChart(date());
				break;
			default:
				break;
			}
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}
	}
	
	/**
	 * Year heading on page 2, set by the year adapter's group view.
	 */
	private TextView niandu;
	
	/**
	 * Kept so the watcher can be removed before a new one is added on the next selection of the
	 * year page.
	 */
	private TextWatcher yearWatcher;
	
	/**
	 * Branch picker popup, rebuilt by initpoputwindow each time it opens.
	 */
	private PopupWindow distancePopup = null;

	/**
	 * Cached branch list; the top-bar handler checks its size to decide whether to fetch again.
	 */
	private List<BranchStore> list = new ArrayList<BranchStore>();
	
	/**
	 * Id of the picked branch, added as sUser to requests when not empty. It is cleared on each
	 * page switch and sent to the detail screens.
	 */
	private String sUser;
	private String branchName;
	/**
	 * Builds the branch list inside a new popup. Picking an item stores the branch id and name,
	 * reloads the page that state names for today's date, and dismisses the popup.
	 */
	private void startPopupWindow(final List<BranchStore> list){
		//获得PopupWindow的View
		View pview = this.getLayoutInflater().inflate(R.layout.branch_popupwindow,null,false);
		ListView show_all_branch = (ListView)pview.findViewById(R.id.show_all_branchs);
		
		show_all_branch.setAdapter(new MemberBearchAdapter(list,this,sUser));
		show_all_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				sUser = list.get(position).getId();
				branchName = list.get(position).getName();
				System.out.println("当前的state======"+state);
				// state is 0 for day, 1 for month and 2 for year, as set by pagerChange; it starts
				// at 0, matching the first page.
				switch (state) {
				//当前为日报表
				case 0:
					getDayChart(date());
					break;
				//当前为月报表
				case 1:
					getMonthChartData(date());
					break;
				//当前为年报表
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
	/**
	 * Closes the popup if it is open, so a new one does not stay on top of a shown one.
	 */
	private void getPopupWindow() {
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
			return;
		}
	}
	/**
	 * The popup is focusable and touchable outside and has a background drawable, so a touch
	 * outside it can close it.
	 */
	private void initpoputwindow(View view) {
		distancePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
	}
	private LinearLayout t1,l1;
	private TextView openorclose;
	/**
	 * Index of the current page, written by pagerChange and read by the branch picker.
	 */
	private int state = 0;
	/**
	 * Fetches the branches in the background and caches them in the list field. The popup is shown
	 * even when the list is empty, after a toast.
	 */
	private void showBranch(String date,final View view){
		Util.asynTask(this, "正在获得分店信息...", new IAsynTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// Casting a null result does not throw, so the null check after the cast still
				// catches a failed fetch.
				HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>)runData;
				if (runData == null) {
					Util.show("网络错误，请重试！", Chart.this);
				} else {
					list = map.get("list");
					if(list.size()<1){
						Toast.makeText(Chart.this, "暂无分店信息", Toast.LENGTH_SHORT).show();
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
					// The user id is URL-encoded; the MD5 password and the store id from the
					// cached user are added as they are.
					web = new Web("/getAllAssociateShop", "userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),
									"UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd() + "&id="+ UserInfo.getUser().getLmsjId());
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
				Util.show("网络错误，请重试！", Chart.this);
			}
		});
	}
	
	/**
	 * Swaps the year field's background between focused and unfocused drawables.
	 */
	public class EditextOnFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText e = (EditText)v;
			if(hasFocus){
				e.setBackgroundResource(R.drawable.editext_no_border_focus);
			}else{
				e.setBackgroundResource(R.drawable.editext_no_border);
			}
		}
	}
}
