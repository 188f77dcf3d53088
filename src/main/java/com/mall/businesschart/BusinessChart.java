/*
 * Shows a business report on three ViewPager pages for day, month and year. Each page is filled by
 * a Util.asynTask call: its run() queries a Web endpoint, and its updateUI binds the returned rows
 * and sums the four money columns. ChartPagerAdapter starts loads for the day and year pages as it
 * creates them. onPageSelected looks up each page's widgets again and reloads that page. The
 * fields sUser and branchName are shared state: while sUser is null, requests carry no sUser
 * parameter. Picking a branch in the popup sets both fields and reloads the tab recorded in state,
 * and changing tab clears them again.
 */
package com.mall.businesschart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.mall.model.UserInfo;
import com.mall.model.YearChart;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the expandable list's group and child click callbacks itself, so the year page's list
 * is wired straight to this activity.
 */
public class BusinessChart extends Activity implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	private TextView currentTime;
	private ListView listView_day;
	private ListView listView_month;
	private TextView day_in;
	private TextView day_out;
	private TextView day_out_zz;
	private TextView day_out_con;
	private TextView month_in;
	private TextView month_out;
	private TextView month_out_zz;
	private TextView month_out_con;
	private TextView count_year_in;
	private TextView count_year_out;
	private TextView count_year_out_zz;
	private TextView count_year_out_leave;
	private TextView niandu;
	private ExpandableListView expandableListView;
	/**
	 * Year page data, one inner list of month rows per group. The expandable adapter and
	 * onChildClick index it by group and child position, so its outer size has to match yearList.
	 */
	private ArrayList<List<MonthChart>> monthChart;
	/**
	 * One entry per group of the year list. initData swaps in a new single-entry list on every
	 * call, and that list's identity is what marks a reply as the current one.
	 */
	private List<YearChart> yearList;
	private BusinessDatChartAdapter dayAdapter;
	private BusinessMonthChartAdapter monthAdapter;
	private EditText searchYear;
	private String userId;
	private String md5Pwd;
	private String sUser;//查看某个分店业绩时用的ID
	private List<DayDetail> daylist;
	/**
	 * Branches fetched by showBranch. Once this list is non-empty, the top bar's branch button
	 * builds the popup from it without asking the server again.
	 */
	private List<BranchStore> list = new ArrayList<BranchStore>();
	/**
	 * The watcher last attached to the year box. It is kept so each page setup can remove it
	 * before adding a new one, and the box never holds two.
	 */
	private TextWatcher yearWatcher;
	/**
	 * Replaced by a new PopupWindow each time the branch list is opened.
	 */
	private PopupWindow distancePopup =null;
	private String []  branchs;

	private TextView chart_year;
	private TextView chart_month;
	private TextView chart_day;
	/**
	 * Tab labels in page order: day, month, year. Index i equals pager page i and the state value.
	 */
	private List<TextView> navs = new ArrayList<TextView>();
	
	private LayoutInflater inflater;
	private ViewPager pager;
	private ArrayList<View> views;
	private TextView serarchBtn;
	private String sYear;//用来传继参数用的

	private LinearLayout l1;
	private LinearLayout t1;
	private TextView openorclose;
	private int state = 0;//0表示天，1表示月份，2表示年份
	private String branchName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_chart);
		init();
	}


	
	private void init(){
		// Credentials are read only for a logged-in user; otherwise the login screen is opened and
		// this screen closes.
		if(Util.checkLoginOrNot()){
			new UserInfo();
			md5Pwd=UserInfo.getMd5Pwd();
			userId=UserInfo.getUser().getUserId();
		}else{
			Util.showIntent(this, Login.class);
			finish();
			return;
		}
		
		Util.initTop2(this, "营业报表", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// With branches already cached, any open popup is closed and a new one is built
				// from them. Otherwise showBranch fetches the branches and opens the popup itself
				// when they arrive.
				if (list.size()>0){
					getPopupWindow();
					startPopupWindow(list);					
					distancePopup.showAsDropDown(arg0);
				}else{
					showBranch( date()[0],arg0);
				}
			}
		}, 0, 1);
		
		initView();
	}
	
	
	/***
	 * @category 初始化页面
	 */
	private void initView(){
		chart_year = (TextView)findViewById(R.id.chart_year);
		chart_month = (TextView)findViewById(R.id.chart_month);
		chart_day = (TextView)findViewById(R.id.chart_day);
		
		// Added in page order so that a navs index equals a pager position. pagerChange and
		// NavOnClickListener rely on this to hide the other tabs' indicators.
		navs.add(chart_day);
		navs.add(chart_month);
		navs.add(chart_year);
		
		chart_day.setOnClickListener(new NavOnClickListener(0));
		chart_month.setOnClickListener(new NavOnClickListener(1));
		chart_year.setOnClickListener(new NavOnClickListener(2));
		
		inflater = LayoutInflater.from(this);
		pager = (ViewPager)findViewById(R.id.chart_pager);
		views = new ArrayList<View>();
		// Pages are inflated once and reused. ChartPagerAdapter adds and removes these same View
		// objects, and all load code finds widgets inside them by index 0, 1 and 2.
		views.add(inflater.inflate(R.layout.viewpager_business_day_chart, null));
		views.add(inflater.inflate(R.layout.viewpager_business_month_chart, null));
		views.add(inflater.inflate(R.layout.viewpager_business_year_chart, null));
		
		// First loads come from ChartPagerAdapter.instantiateItem. The listener set in
		// initViewPager reloads a page each time it is selected.
		pager.setAdapter(new ChartPagerAdapter(views));
		initViewPager();
	}


	/***
	 * @category 获得某个时间段里面的收入总报表
	 * @param yearInput  获得年份的报表 传入的值为 ”2015“
	 */
	private void getTotalData(final String yearInput) {
		
		// run() fetches the year's month rows and sums them. updateUI only writes the returned
		// strings into the year page's total fields.
		Util.asynTask(this, "", new IAsynTask() {
			
			@Override
			public void updateUI(Serializable runData) {
				String[] result = (String[])runData;
				count_year_in.setText(result[0]);
				count_year_out.setText(result[1]);
				count_year_out_leave.setText(result[2]);
				count_year_out_zz.setText(result[3]);
			}
			
			@Override
			public Serializable run() {

				// Each month row's four money strings are parsed and added up. parseDouble throws
				// on any row whose text is not a number.
				double totalOut = 0;
				double totalConOut = 0;
				double totalPointOut = 0;
				double totalPointOutZZ = 0;
				
				Web web;
				
				// With no branch chosen, the sUser parameter is left out of the query. Otherwise
				// it is appended with the chosen branch id.
				if(sUser == null){
					web = new Web("/getMoneyReportForYear", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+yearInput+"&month=&day=");
				}else{
					web = new Web("/getMoneyReportForYear", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+yearInput+"&month=&day=&sUser="+sUser);
				}
				List<MonthChart> monthChart= web.getList(MonthChart.class);
				for(int i = 0;i<monthChart.size();i++){
					totalOut+=Double.parseDouble(monthChart.get(i).getInMoney());
					totalConOut+=Double.parseDouble(monthChart.get(i).getOutSB());
					totalPointOut+=Double.parseDouble(monthChart.get(i).getOutJF());
					totalPointOutZZ+=Double.parseDouble(monthChart.get(i).getOutZZ());
				}
				// Order matters: updateUI writes index 0 to count_year_in, 1 to count_year_out, 2
				// to count_year_out_leave and 3 to count_year_out_zz. Values are plain double text
				// with no rounding, so a total of 1234.5 shows as "1234.5".
				String[] s = {totalOut+"",totalConOut+"",totalPointOut+"",totalPointOutZZ+""};
				return s;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(BusinessChart.this, "获取统计报表数据失败，请稍后再试.", Toast.LENGTH_LONG).show();
			}
		});
		
	}



	/**
	 * @category 获取以月份为单位的报表
	 * @param date  date[0] 表示年份  date[1]表示月份
	 */
	private void getMonthData(final String[] date) {
		Util.asynTask(this, "", new IAsynTask() {
			
			@Override
			public void updateUI(Serializable runData) {
				// The list arrives inside a HashMap under key 0 because run() has to return a
				// Serializable. A new adapter is made per load, so setList's addAll starts from
				// empty and rows never pile up across loads.
				List<DayChartModel> list = (List<DayChartModel>) ((HashMap)runData).get(0);
				monthAdapter = new BusinessMonthChartAdapter(BusinessChart.this);
				monthAdapter.setList(list);
				listView_month.setAdapter(monthAdapter);
				
				// The names do not follow the columns. monthtotalIn sums getInMoney into month_in,
				// and monthtotalOut sums getOutSB into month_out. monthtotalOut2 sums getOutJF
				// into month_out_con, and monthtotalOut3 sums getOutZZ into month_out_zz. Each
				// total is shown through Util.getDouble with 2.
				double monthtotalOut = 0;
				double monthtotalIn = 0;
				double monthtotalOut2 = 0;
				double monthtotalOut3 = 0;
				for (int i = 0; i < list.size(); i++) {
					DayChartModel day = list.get(i);
					monthtotalIn+=Double.parseDouble(day.getInMoney());
					monthtotalOut+=Double.parseDouble(day.getOutSB());
					monthtotalOut2+=Double.parseDouble(day.getOutJF());
					monthtotalOut3+=Double.parseDouble(day.getOutZZ());
				}
				month_in.setText(Util.getDouble(monthtotalIn, 2)+"");
				month_out.setText(Util.getDouble(monthtotalOut, 2)+"");
				month_out_con.setText(Util.getDouble(monthtotalOut2, 2)+"");
				month_out_zz.setText(Util.getDouble(monthtotalOut3, 2)+"");
				
			}
			
			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				//Get the current month of the day data
				List<DayChartModel> list = getDayChart(date[0], date[1]);
				HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
				map.put(0, list);
				return map;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(BusinessChart.this, "获取报表数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	
		
	}



	/**
	 * Loads one day's rows for the day page. The request is built from Calendar's current date,
	 * not from the date argument; that argument only feeds the no-records message. The month is
	 * sent unpadded, so March goes out as 3 rather than date()'s "03".
	 */
	private void getDayChartData(final String[] date){
		
		Util.asynTask(this, "", new IAsynTask() {
			
			@Override
			public void updateUI(Serializable runData) {				
				HashMap<Integer, List<DayDetail>> map = (HashMap<Integer, List<DayDetail>>) runData;
				List<DayDetail> list = map.get(0);
				
				// The day page's total widgets are looked up here, on each result, rather than in
				// the page setup.
				day_out = (TextView)views.get(0).findViewById(R.id.day_out);
				day_out_con = (TextView)views.get(0).findViewById(R.id.day_out_con);
				day_out_zz = (TextView)views.get(0).findViewById(R.id.day_out_zz);
				day_in = (TextView) views.get(0).findViewById(R.id.day_in);
				dayAdapter = new BusinessDatChartAdapter(BusinessChart.this);
				dayAdapter.setList(list);
				// An empty reply shows a no-records note built from the three date parts. Any rows
				// clear the note.
				if(list.size()==0){
					 currentTime.setText("您查看的是" + date[0] + "年" + date[1] + "月" + date[2] + "日的报表"+"\n您今日并没有消费记录......");
				}else{
					currentTime.setText("");
				}
				listView_day.setAdapter(dayAdapter);
				
				// Mapping as on the month page: daytotalIn goes to day_in and daytotalOut
				// (getOutSB) to day_out. daytotalOut2 (getOutJF) goes to day_out_con and
				// daytotalOut3 (getOutZZ) to day_out_zz.
				double daytotalOut = 0;
				double daytotalIn = 0;
				double daytotalOut2 = 0;
				double daytotalOut3 = 0;
				for (int i = 0; i < list.size(); i++) {
					DayDetail day = list.get(i);
					System.out.println(day.getInMoney());
					daytotalIn+=Double.parseDouble(day.getInMoney());
					daytotalOut+=Double.parseDouble(day.getOutSB());
					daytotalOut2+=Double.parseDouble(day.getOutJF());
					daytotalOut3+=Double.parseDouble(day.getOutZZ());
				}
				day_in.setText(Util.getDouble(daytotalIn, 2)+"");
				day_out.setText(Util.getDouble(daytotalOut, 2)+"");
				day_out_con.setText(Util.getDouble(daytotalOut2, 2)+"");
				day_out_zz.setText(Util.getDouble(daytotalOut3, 2)+"");
				
			}
			
			@Override
			public Serializable run() {
				/**
				 * get the current day data
				 */
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH)+1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				Web web;
				
				if(sUser == null){
					web = new Web("/getMoneyReportForDay", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&month="+month+"&day="+day);
				}else{
					web = new Web("/getMoneyReportForDay", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&month="+month+"&day="+day+"&sUser="+sUser);
				}
				// daylist is also kept on the activity. The result itself reaches updateUI wrapped
				// in a HashMap under key 0.
				daylist = web.getList(DayDetail.class);
				HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
				map.put(0, daylist);
				return map;
			}
			
			@Override
			public void onError(Throwable e) {
				Toast.makeText(BusinessChart.this, "获取报表数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Called from onPageSelected on every tab change. It clears sUser and branchName, so a new
	 * tab's requests start without a branch. It also stores the position in state, so a later
	 * branch pick reloads the right page. Each tab label sits in a LinearLayout whose second child
	 * is its indicator; the chosen one is shown and the others hidden.
	 */
	public void pagerChange(TextView t,int position){ 
		sUser = null;
		branchName = null;
		state = position;
		LinearLayout parentLayout = (LinearLayout) t.getParent();
		parentLayout.getChildAt(1).setVisibility(View.VISIBLE);
		pager.setCurrentItem(position);
		//Hide the indicator of the other tabs
		for(int i=0;i<navs.size();i++){
			if(i!=position){
				TextView t1 = navs.get(i);
				LinearLayout l = (LinearLayout) t1.getParent();
				l.getChildAt(1).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each selection looks up the page's widgets again and requests fresh data, so returning to a
	 * tab always fetches again.
	 */
	private void initViewPager(){

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Read once per selection and shared by the day, month and year loads below.
				String[] CurrentDate = date();
				switch (arg0) {
				case 0: 
					pagerChange(chart_day, 0);
					//Show the viewPager_day_chart view
					currentTime = (TextView)views.get(0).findViewById(R.id.currentTime);
					listView_day = (ListView)views.get(0).findViewById(R.id.chart_day_list);
					//Get the current date data
					getDayChartData(CurrentDate);
					break;
				case 1:
					pagerChange(chart_month, 1);
					//Show the viewPager_month_chart view 
					month_out = (TextView)views.get(1).findViewById(R.id.month_out);
					month_out_con = (TextView)views.get(1).findViewById(R.id.month_out_con);
					month_out_zz = (TextView)views.get(1).findViewById(R.id.month_out_zz);
					month_in = (TextView)views.get(1).findViewById(R.id.month_in);
					listView_month = (ListView)views.get(1).findViewById(R.id.listview);
					//Get the month chart date data
					getMonthData(CurrentDate);
					break;
				case 2:
					pagerChange(chart_year, 2);
					//Show the viewPager_year_chart view
					count_year_in = (TextView)views.get(2).findViewById(R.id.count_year_in);
					count_year_out = (TextView)views.get(2).findViewById(R.id.count_year_out);
					count_year_out_leave = (TextView)views.get(2).findViewById(R.id.count_year_out_con);
					count_year_out_zz = (TextView)views.get(2).findViewById(R.id.count_year_out_zz);
					expandableListView = (ExpandableListView) views.get(2).findViewById(R.id.expandablelist);
					niandu = (TextView)views.get(2).findViewById(R.id.niandu);
					//Add ExpandableExpandListView Item click event
					expandableListView.setOnChildClickListener(BusinessChart.this);
					expandableListView.setOnGroupClickListener(BusinessChart.this);
					//Get the current year chart date data
					initData(CurrentDate[0]);
					searchYear = (EditText)views.get(2).findViewById(R.id.searchYear);
					//Change the background when the EditText gains focus
					searchYear.setOnFocusChangeListener(new EditextOnFocusChangeListener());
					// The old watcher is removed first because this setup runs on every visit to
					// the year page and also in instantiateItem. Without the removal, each run
					// would add another copy.
					searchYear.removeTextChangedListener(yearWatcher);
					searchYear.addTextChangedListener(yearWatcher = new TextWatcher() {
						int length;
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							length = s.length();
						}
						@Override
						public void afterTextChanged(Editable s) {
							// length is the text length before the edit, so pasting four digits
							// into an empty box (0 to 4) loads nothing. Only going from 3
							// characters to 4 reloads the list and the totals.
							if(length==3){
								String yearInput = s.toString().trim();
								if(yearInput.length()==4){
									initData(yearInput);
									getTotalData(yearInput);
								}
							}
						}
					});
					serarchBtn = (TextView)views.get(2).findViewById(R.id.chart_search_btn);
					serarchBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// An empty or blank box shows a prompt. Any other text is passed as it
							// is to BusinessSearchYear, along with the current branch fields.
							if(TextUtils.isEmpty(searchYear.getText().toString().trim())){
								Toast.makeText(BusinessChart.this, "请输入查询年份", Toast.LENGTH_SHORT).show();
							}else{
								sYear = searchYear.getText().toString().trim();
								Intent intent = new Intent(BusinessChart.this,BusinessSearchYear.class);
								intent.putExtra("year", sYear);
								intent.putExtra("sUser", sUser);
								intent.putExtra("branchName", branchName);
								startActivity(intent);
							}
						}
					});
					//Toggle the openorclose expand/collapse state
					t1 = (LinearLayout)views.get(2).findViewById(R.id.t1);
					l1 = (LinearLayout)views.get(2).findViewById(R.id.l1);
					openorclose = (TextView)  views.get(2).findViewById(R.id.openorclose);
					openorclose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView t = (TextView)v;
							// The tag works as a string state marker. "opened" hides l1 and t1 and
							// shows the down arrow; "closed" shows them again with the up arrow. A
							// view with any other tag ignores the click.
							if(v.getTag().equals("opened")){
								l1.setVisibility(View.GONE);
								t1.setVisibility(View.GONE);
								t.setTag("closed");
								Drawable img = getResources().getDrawable(R.drawable.arrowdown);
								// setCompoundDrawables draws with the drawable's own bounds, so
								// the bounds are set to its intrinsic minimum size first.
								img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
								t.setCompoundDrawables(img, null, null, null);
								t.setText("展开");
							}else if(v.getTag().equals("closed")){
								l1.setVisibility(View.VISIBLE);
								t1.setVisibility(View.VISIBLE);
								t.setTag("opened");
								Drawable img = getResources().getDrawable(R.drawable.arrowup);
								img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
								t.setCompoundDrawables(img, null, null, null);
								t.setText("收起");
							}
						}
					});
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Runs inline and is called from getMonthData's run(). It returns the month's rows for the
	 * given year and month, each row carrying its own year, month and day text.
	 */
	private List<DayChartModel> getDayChart(String year,String month){
		List<DayChartModel> list;
		if(sUser == null){
			Web web = new Web("/getMoneyReportForMonth", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&month="+month+"&day=");
			list = web.getList(DayChartModel.class);
		}else{
			Web web = new Web("/getMoneyReportForMonth", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&month="+month+"&day=&sUser="+sUser);
			list= web.getList(DayChartModel.class);
		}
		return list;
	}
	
	/**
	 * Splits today's yyyy-MM-dd text into three strings: a four-digit year, then a two-digit month
	 * and day, so March gives "03". Index 0 feeds the year loads, and all three feed the day and
	 * month loads.
	 */
	private String[] date(){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String[] times = formatter.format(currentTime).split("-");
		return times; 
	}
	
	/**
	 * @category 获得某个时间段里面的报表
	 * @param year
	 */
	private void initData(final String year){
		date();
		yearList = new ArrayList<YearChart>();
		YearChart yearChart = new YearChart();
		yearChart.setYear(year);
		yearList.add(yearChart);
		final List<YearChart> requestYearList = yearList;
		
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				// A result from an older initData call is dropped.
				if(requestYearList!=yearList){
					return;
				}
				// A null result shows the failure toast instead of binding anything.
				if(runData!=null){
					HashMap<Integer, List<List<MonthChart>>> map = (HashMap<Integer, List<List<MonthChart>>>) runData;
					monthChart = (ArrayList<List<MonthChart>>)map.get(0);
					//Get the total data
					List<MonthChart> charts = monthChart.get(0);
					double totalOut = 0;
					double totalConOut = 0;
					double totalPointOut = 0;
					double totalPointOutZZ = 0;
					for(int i=0;i<charts.size();i++){
						System.out.println();
						totalOut+=Double.parseDouble(charts.get(i).getInMoney());
						totalConOut+=Double.parseDouble(charts.get(i).getOutSB());
						totalPointOut+=Double.parseDouble(charts.get(i).getOutJF());
						totalPointOutZZ+=Double.parseDouble(charts.get(i).getOutZZ());
					}
					count_year_in = (TextView) views.get(2).findViewById(R.id.count_year_in);
					count_year_out = (TextView)views.get(2).findViewById(R.id.count_year_out);
					count_year_out_leave = (TextView)views.get(2).findViewById(R.id.count_year_out_con);
					count_year_out_zz = (TextView)views.get(2).findViewById(R.id.count_year_out_zz);
					
					// count_year_in and count_year_out get raw double text. The other two totals
					// go through Util.getDouble with 2.
					count_year_in.setText(totalOut+"");
					count_year_out.setText(totalConOut+"");
					count_year_out_leave.setText(Util.getDouble(totalPointOut, 2)+"");
					count_year_out_zz.setText(Util.getDouble(totalPointOutZZ, 2)+"");
					
					// A new adapter is made each time. It reads yearList and monthChart directly,
					// and group 0 is expanded so the months show without a tap.
					adapter = new MyexpandableListAdapter(BusinessChart.this);
					expandableListView.setAdapter(adapter);
					expandableListView.expandGroup(0);
				}else{
					Toast.makeText(BusinessChart.this, "获取报表数据失败，请稍候再试!", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public Serializable run() {
				List<List<MonthChart>> ChartList = new ArrayList<List<MonthChart>>();
				List<MonthChart> m = getYearChart(userId,md5Pwd,requestYearList.get(0).getYear());
				ChartList.add(m);
				HashMap<Integer, List<List<MonthChart>>> map = new HashMap<Integer, List<List<MonthChart>>>();
				map.put(0, ChartList);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(BusinessChart.this, "获取报表数据失败，请稍候再试!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Same endpoint as getTotalData, but without empty month and day parameters. The userId and
	 * md5Pwd parameters shadow the fields of the same names, and the caller passes those fields.
	 */
	private List<MonthChart> getYearChart(String userId,String md5Pwd,String year){
		List<MonthChart> monthChart;	
		
		if(sUser == null){
			Web web = new Web("/getMoneyReportForYear", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year);	
			monthChart = web.getList(MonthChart.class);
		}else{
			Web web = new Web("/getMoneyReportForYear", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&sUser="+sUser);	
			monthChart = web.getList(MonthChart.class);
		}
		
		return monthChart;
	}

	private MyexpandableListAdapter adapter;
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		return false;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// The year and month text end in 年 and 月, and only the text before the marker is kept, so
		// "12月" gives "12". Each must contain its marker, because indexOf returns -1 otherwise and
		// substring(0, -1) throws.
		String year = monthChart.get(groupPosition).get(childPosition).getYear();
		year = year.substring(0, year.indexOf("年"));
		String month = monthChart.get(groupPosition).get(childPosition).getMonth().substring(0);
		month = month.substring(0, month.indexOf("月"));
		// The chosen branch travels with the year and month, so the month screen keeps showing the
		// same branch.
		Intent intent = new Intent(this,BusinessMontChart.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("sUser", sUser);
		intent.putExtra("branchName", branchName);
		startActivity(intent);
		return false;
	}
	
	/**
	 * @category Set ExpandableExpandListView Adapter
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter{		
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Holds no data of its own. Counts and items come from the activity's yearList and
		 * monthChart fields at the moment of each call, so the list shows whatever those fields
		 * currently hold.
		 */
		public MyexpandableListAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getGroupCount() {
			return yearList.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Needs monthChart to hold a list for every group index in yearList.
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			YearHolder groupHolder;
			// Rows are recycled: a new row is inflated only when none is offered, and its holder
			// is kept in the tag for reuse.
			if(convertView==null){
				groupHolder = new YearHolder();
				convertView = inflater.inflate(R.layout.business_year_chart, null);
				groupHolder.textView = (TextView)convertView.findViewById(R.id.group);
				convertView.setTag(groupHolder);
			}else{
				groupHolder = (YearHolder)convertView.getTag();
			}	
			groupHolder.textView.setText(yearList.get(groupPosition).getYear());
			// Drawing a group row also sets the page title niandu, so the title follows the year
			// held in yearList.
			niandu.setText(yearList.get(groupPosition).getYear()+"年度营业报表");
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder h;
			if(convertView==null){
				h =  new ChildHolder();
				convertView = inflater.inflate(R.layout.business_month_item, null);
				h.date = (TextView)convertView.findViewById(R.id.date);
				h.out = (TextView)convertView.findViewById(R.id.out);
				h.out_con = (TextView)convertView.findViewById(R.id.out_con);
				h.out_zz = (TextView)convertView.findViewById(R.id.out_zz);
				h.in = (TextView)convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}else{
				h = (ChildHolder)convertView.getTag();
			}		
			// The month text is trimmed and followed by one space; the other cells show the server
			// strings unchanged.
			h.date.setText(monthChart.get(groupPosition).get(childPosition).getMonth().trim()+" ");
			h.in.setText(monthChart.get(groupPosition).get(childPosition).getInMoney());
			h.out.setText(monthChart.get(groupPosition).get(childPosition).getOutSB());
			//积分消费金额
			h.out_con.setText(monthChart.get(groupPosition).get(childPosition).getOutJF());
			h.out_zz.setText(monthChart.get(groupPosition).get(childPosition).getOutZZ());
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	class ChildHolder{
		TextView date;
		TextView out;
		TextView out_con;
		TextView out_zz;
		TextView in;
	}
	
	class YearHolder{
		ImageView imageView;
		TextView textView;
	}
	
	/**
	 * Fetches the branch list after a tap on the top bar's branch button. When rows arrive, it
	 * opens the popup under that button.
	 */
	private void showBranch(String date,final View view){
    	Util.asynTask(BusinessChart.this, "正在获得分店信息...", new IAsynTask() {
			
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
				// runData is checked after the cast. Casting null is allowed, so a null result
				// still reaches the network-error message.
				if (runData==null) {
					Util.show("网络错误，请重试！", BusinessChart.this);
				} else {
					// Stored in the field so later taps reuse it. An empty list is stored too, and
					// because its size is 0 the next tap fetches again.
					list = map.get("list");
					if(list.size() == 0){
						Util.show("暂无分店信息", BusinessChart.this);
					} else {
						branchs = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							branchs[i] = list.get(i).getName();
						}						 
								 getPopupWindow();								 
								 startPopupWindow(list);								 								 
								 distancePopup.showAsDropDown(view);	
					}
				}
			}
			
			
			@Override
			public Serializable run() {
				Web web = null;
				try {
					// Only userId is URL-encoded as UTF-8; md5Pwd and id are appended as they are.
					web = new Web("/getAllAssociateShop", "userId="+URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8")+"&md5Pwd="+UserInfo.getMd5Pwd()+"&id="+UserInfo.getUser().getLmsjId());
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
				Util.show("网络错误，请重试！", BusinessChart.this);
				
			}
		});
    
	
    }
	
	/**
	 * @category Build the popup window listing the branches
	 */
	private void startPopupWindow(final List<BranchStore> list) {
		// Builds a new popup on each call. Both callers first close any showing popup through
		// getPopupWindow.
		View pview = getLayoutInflater().inflate(R.layout.branch_popupwindow,null, false);
		ListView show_all_branch = (ListView) pview.findViewById(R.id.show_all_branchs);
		show_all_branch.setAdapter(new MemberBearchAdapter(list, this,sUser));
		show_all_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				sUser = list.get(position).getId();     //获得分店ID和名字进行显示
				branchName = list.get(position).getName();
				System.out.println("当前的state======"+state);
				// state, set by pagerChange, picks which tab is reloaded for the chosen branch.
				// Each reload uses today's date from date().
				switch (state) {
				case 0:
					getDayChartData(date());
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

		/**
		 * @category Dismiss the popup window if it is showing
		 */
		private void getPopupWindow() {
			// Closes a popup that is still showing, so only one branch list is on screen at a
			// time.
			if (null != distancePopup && distancePopup.isShowing()) {
				distancePopup.dismiss();
			}
		}

		  /*
	     * 初始化Popupwindow
	     */
	    private void initpoputwindow(View view) {      	 
	    		// Width fills the parent and height wraps the list. The last argument makes the
	    		// popup focusable so it receives key events.
	    		distancePopup = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	    		
	    		distancePopup.setOutsideTouchable(true);
	    		distancePopup.setFocusable(true);
	    		// A background drawable is set because on older Android releases PopupWindow
	    		// handles outside touches and the back key only when it has one.
	    		distancePopup.setBackgroundDrawable(new BitmapDrawable());	
	    	
	    }
	/**
	 * Rows of the day page. setList appends to the adapter's own list, which is why
	 * getDayChartData makes a new adapter for each load.
	 */
	public class BusinessDatChartAdapter extends BaseAdapter{
		private List<DayDetail> list = new ArrayList<DayDetail>();
		private LayoutInflater inflater;
		private Context c;
		
		public BusinessDatChartAdapter (Context c){
			this.c = c;
			inflater = LayoutInflater.from(c);
		}
		private void setList(List<DayDetail> list) {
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
			final DayDetail d = list.get(position);
			BusinessMonthViewHolder h;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.business_month_item, null);
				h = new BusinessMonthViewHolder();
				h.date = (TextView)convertView.findViewById(R.id.date);
				h.out = (TextView)convertView.findViewById(R.id.out);
				h.out_con = (TextView)convertView.findViewById(R.id.out_con);
				h.out_zz = (TextView)convertView.findViewById(R.id.out_zz);
				h.in = (TextView)convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}else{
				h = (BusinessMonthViewHolder)convertView.getTag();
			}
			
			// The 号 character is removed from the day text before the year, month and day text are
			// joined into one cell.
			h.date.setText(d.getYear()+d.getMonth()+d.getDay().replace("号", ""));
			h.in.setText(d.getInMoney());
			h.out.setText(d.getOutSB());
			h.out_con.setText(d.getOutJF());
			h.out_zz.setText(d.getOutZZ());
			
			final DayDetail dd = d;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					View view = LayoutInflater.from(c).inflate(R.layout.alert_dialog_view, null);
					TextView title = (TextView)view.findViewById(R.id.title);
					TextView chart_info = (TextView)view.findViewById(R.id.chart_info);
					Button submit =(Button)view.findViewById(R.id.submit);
					String s = "";
					// The dialog title joins year, month, a space and the day, and the body lists
					// the four amounts with the logged-in userId.
					s+=dd.getYear()+dd.getMonth()+" "+dd.getDay()+"营业报表详细信息";
					title.setText(s);
					chart_info.setText("当前账户："+userId+
							"\n消费收入金额："+dd.getInMoney()+
							"\n商币消费金额："+dd.getOutSB()+
							"\n积分消费金额："+dd.getOutJF()+
							"\n种子消费金额："+dd.getOutZZ());
					builder.setCancelable(true);
					// The dialog is shown first. Its window attributes are then set to 120dp wide
					// and passed to setContentView together with the custom view.
					final Dialog dia = builder.show();
					Window window = dia.getWindow();
					WindowManager.LayoutParams pa = window.getAttributes();
					int dialogWidth = (int)(Util.dpToPx(BusinessChart.this, 120));
					Util.dpToPx(BusinessChart.this, 200);
				    pa.width = dialogWidth;
					dia.setContentView(view, pa);
					submit.setOnClickListener(new View.OnClickListener() {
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
	
	/**
	 * Rows of the month page, one per day. It builds the same cells as the day adapter, but a tap
	 * opens a screen instead of a dialog.
	 */
	public class BusinessMonthChartAdapter extends BaseAdapter{
		private List<DayChartModel> list = new ArrayList<DayChartModel>();
		private LayoutInflater inflater;
		private Context c;
		
		public BusinessMonthChartAdapter(Context c){
			this.c = c;
			inflater = LayoutInflater.from(c);
		}
		/**
		 * Appends rather than replaces, so getMonthData creates a new adapter for each load.
		 */
		private void setList(List<DayChartModel> list) {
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
			final DayChartModel d = list.get(position);
			BusinessMonthViewHolder h;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.business_month_item, null);
				h = new BusinessMonthViewHolder();
				h.date = (TextView)convertView.findViewById(R.id.date);
				h.out = (TextView)convertView.findViewById(R.id.out);
				h.out_con = (TextView)convertView.findViewById(R.id.out_con);
				h.out_zz = (TextView)convertView.findViewById(R.id.out_zz);
				h.in = (TextView)convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}else{
				h = (BusinessMonthViewHolder)convertView.getTag();
			}
			h.date.setText(d.getYear()+d.getMonth()+d.getDay().replace("号", ""));
			h.in.setText(d.getInMoney());
			h.out.setText(d.getOutSB());
			//积分消费金额
			h.out_con.setText(d.getOutJF());
			h.out_zz.setText(d.getOutZZ());
			
			final DayChartModel dd = d;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Strips 年, 月 and 日 so the next screen gets bare numbers. The branch fields go
					// along, so that screen shows the same branch.
					String m_year = dd.getYear().replace("年", "");
					String m_month = dd.getMonth().replace("月", "");
					String m_day = dd.getDay().replace("日", "");
					Intent intent = new Intent(BusinessChart.this,BusinessSignalDay.class);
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
	
	
	public class BusinessMonthViewHolder{
		TextView date;
		TextView out;
		TextView out_con;
		TextView out_zz;
		TextView in;
	}
	
	public class BusinessDayViewHolder{
		TextView date;
		TextView out;
		TextView out_zz;
		TextView out_con;
		TextView in;
	}
	
	/**
	 * @category 报表页面的适配器
	 */
	class ChartPagerAdapter extends PagerAdapter{
		List<View> views = new ArrayList<View>();
		/**
		 * Shares the activity's three page views. instantiateItem attaches a page and also starts
		 * its data load, so a page that the pager drops and builds again fetches its data again.
		 */
		public ChartPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}
		/**
		 * Only detaches the page; the View stays in the list and is added back on the next
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page View itself as the key, so an identity check
			// matches a page to its key.
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			String[] date = date();
			// Only the day and year pages load here; the month page loads only when it is
			// selected.
			switch(position){
			case 0:
				//Add the TextView in viewpager_day_chart
				currentTime = (TextView)views.get(0).findViewById(R.id.currentTime);
				listView_day = (ListView)views.get(0).findViewById(R.id.chart_day_list);
				//Get the current date data
				getDayChartData(date);
				break;
			case 2:
				count_year_in = (TextView) views.get(2).findViewById(R.id.count_year_in);
				count_year_out = (TextView)views.get(2).findViewById(R.id.count_year_out);
				count_year_out_leave = (TextView)views.get(2).findViewById(R.id.count_year_out_con);
				count_year_out_zz = (TextView)views.get(2).findViewById(R.id.count_year_out_zz);
				
				
				
				expandableListView = (ExpandableListView) views.get(2).findViewById(R.id.expandablelist);
				niandu = (TextView)views.get(2).findViewById(R.id.niandu);
				//Add ExpandableExpandListView Item click event
				expandableListView.setOnChildClickListener(BusinessChart.this);
				expandableListView.setOnGroupClickListener(BusinessChart.this);
				//Get the current year chart date data
				initData(date[0]);
				searchYear = (EditText)views.get(2).findViewById(R.id.searchYear);
				//Change the background when the EditText gains focus
				searchYear.setOnFocusChangeListener(new EditextOnFocusChangeListener());
				// Same watcher setup as in onPageSelected. Removing the stored watcher first keeps
				// one watcher on the box whichever path runs last.
				searchYear.removeTextChangedListener(yearWatcher);
				searchYear.addTextChangedListener(yearWatcher = new TextWatcher() {
					int length;
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						length = s.length();
					}
					@Override
					public void afterTextChanged(Editable s) {
						// length holds the text length from before this edit, so a lookup runs
						// only when an edit starts from exactly 3 characters. Typing the fourth
						// digit ("201" to "2015") reloads the list and the totals. Deleting back
						// from "201" to "20" loads nothing, because the text is not 4
						// characters long.
						if(length==3){
							String yearInput = s.toString().trim();
							if(yearInput.length()==4){
								initData(yearInput);
								getTotalData(yearInput);
							}
						}
					}
				});
				serarchBtn = (TextView)views.get(2).findViewById(R.id.chart_search_btn);
				// Blank input shows a prompt; other text opens BusinessSearchYear with the current
				// branch fields.
				serarchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(TextUtils.isEmpty(searchYear.getText().toString().trim())){
							Toast.makeText(BusinessChart.this, "请输入查询年份", Toast.LENGTH_SHORT).show();
						}else{
							sYear = searchYear.getText().toString().trim();
							Intent intent = new Intent(BusinessChart.this,BusinessSearchYear.class);
							intent.putExtra("year", sYear);
							intent.putExtra("sUser", sUser);
							intent.putExtra("branchName", branchName);
							startActivity(intent);
						}
					}
				});
				//Toggle the openorclose expand/collapse state
				t1 = (LinearLayout)views.get(2).findViewById(R.id.t1);
				l1 = (LinearLayout)views.get(2).findViewById(R.id.l1);
				openorclose = (TextView)  views.get(2).findViewById(R.id.openorclose);
				openorclose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView t = (TextView)v;
						// This branch matches the tag "open" or "opened", which the closed branch
						// sets, so each click flips between the two states.
						if(v.getTag().equals("open") || v.getTag().equals("opened")){
							l1.setVisibility(View.GONE);
							t1.setVisibility(View.GONE);
							t.setTag("closed");
							Drawable img = getResources().getDrawable(R.drawable.arrowdown);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							t.setCompoundDrawables(img, null, null, null);
							t.setText("展开");
						}else if(v.getTag().equals("closed")){
							l1.setVisibility(View.VISIBLE);
							t1.setVisibility(View.VISIBLE);
							t.setTag("opened");
							Drawable img = getResources().getDrawable(R.drawable.arrowup);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							t.setCompoundDrawables(img, null, null, null);
							t.setText("收起");
						}
					}
				});
				break;
			default:
				break;
			}
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}
	}
	/**
	 * @category 当edittext 获得焦点的时候进行改变背景
	 */
	public class EditextOnFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only attached to EditText views, so the cast holds.
			EditText e = (EditText)v;
			if(hasFocus){
				e.setBackgroundResource(R.drawable.editext_no_border_focus);
			}else{
				e.setBackgroundResource(R.drawable.editext_no_border);
			}
		}
	}
	
	/**
	 * @category These feet button listen events
	 */
	public class NavOnClickListener implements View.OnClickListener{
		
		int position = 0;
		
		/**
		 * Clears sUser and branchName once, when the listener is built during initView, not on
		 * each click. Clearing on a tab change is done by pagerChange.
		 */
		public NavOnClickListener(int position){
			this.position = position;
			sUser = null;
			branchName =null;
		}
		
		@Override
		public void onClick(View v) {
			TextView t = (TextView)v;
			LinearLayout parentLayout = (LinearLayout) t.getParent();
			parentLayout.getChildAt(1).setVisibility(View.VISIBLE);
			// When this moves the pager to another page, onPageSelected runs pagerChange and
			// reloads that page.
			pager.setCurrentItem(position);
			//Hide the indicator of the other tabs
			for(int i=0;i<navs.size();i++){
				if(i!=position){
					TextView t1 = navs.get(i);
					LinearLayout l = (LinearLayout) t1.getParent();
					l.getChildAt(1).setVisibility(View.GONE);
				}
			}
		}
		
	}
}
