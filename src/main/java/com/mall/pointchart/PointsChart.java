/*
 * Shows the signed-in user's points report as three swipeable pages (day, month and year) in a
 * ViewPager, with a top-right button that narrows every report to one branch store. Each load goes
 * through Util.asynTask: run builds a Web request from userId, md5Pwd, date parts and, when a
 * branch is chosen, sUser, and then updateUI fills a list adapter and sums income and spending
 * into total labels. Shared fields link the pieces: sUser and branchName are set by the branch
 * popup and cleared by pagerChange, and state records the current page so that picking a branch
 * reloads that page. A page's child views are looked up in onPageSelected, or in instantiateItem
 * for page 0, before its loads run, and the load callbacks write to those fields.
 */
package com.mall.pointchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
 * Implements the expandable-list click callbacks itself, and they are attached to the year page's
 * list when that page is selected.
 */
public class PointsChart extends Activity implements OnChildClickListener, OnGroupClickListener
{
	private TextView chart_year, chart_month, chart_day;
	private ViewPager pager;
	/**
	 * The three page roots in pager order: 0 day, 1 month, 2 year.
	 */
	private ArrayList<View> views;
	/**
	 * Filled in the same order as the pages, so an index here is also a pager position; each nav's
	 * parent layout holds its underline indicator at child index 1.
	 */
	private List<TextView> navs = new ArrayList<TextView>();
	private LayoutInflater inflater;
	// day view
	private TextView day_total_in, day_total_out, count_year_in, count_year_out,
			count_year_out_leave;// 年总收入、总支出
	// 所有子view对象
	private TextView currentTime;
	private ListView listView_day;
	private DayAdapter dayAdapter;
	private List<DayDetail> daylist;
	private User user;
	/**
	 * sUser and branchName hold the chosen branch store; while sUser is empty, every request
	 * leaves out the sUser parameter and reports on the user's own account.
	 */
	private String userId, sUser, branchName, md5Pwd;
	/**
	 * Set by pagerChange to the selected page index; the branch popup switches on it to decide
	 * which report to reload.
	 */
	private int state;// 当前viewPager状态
	// end
	// month
	// 所有子view对象
	private ListView listView_month;
	private TextView month_in, month_out;// 月总收入、总支出
	private MonthChartAdapter monthAdapter;
	// end
	// year
	private ExpandableListView expandableListView;
	// 年与月的总计
	private MyexpandableListAdapter adapter;
	/**
	 * Always rebuilt by initData as a one-entry list holding the requested year; initData also
	 * compares list identity to drop stale results.
	 */
	private List<YearChart> yearList;
	/**
	 * Outer list runs parallel to yearList: index 0 holds the months of the one year group.
	 */
	private ArrayList<List<MonthChart>> monthChart;
	private LinearLayout l1, t1;
	private EditText searchYear;
	private TextView serarchBtn;// 查询按钮
	private String sYear;// 查询年份
	private TextView openorclose;
	private TextView niandu;
	// end
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before init, because initView looks up its views with
		// findViewById.
		setContentView(R.layout.activity_points_chart);

		init();
	}

	private void init()
	{
		// When no one is logged in, the login screen opens and this screen closes.
		if(Util.checkLoginOrNot())
		{
			// Only reached after the login check passes, so the user and password hash read here
			// belong to a signed-in account.
			userInfo = new UserInfo();
			user = userInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = userInfo.getMd5Pwd();
		}
		else
		{
			Util.showIntent(this,Login.class);
			finish();
			return;
		}

		// Top bar: the left action closes the screen and the right action opens the branch store
		// picker.
		Util.initTop2(this, "积分报表", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}, null, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // list caches the branch stores after the first fetch; when it is non-empty, any
                // open popup is dismissed and a new one is built from the cache, otherwise
                // showBranch fetches first and shows the popup itself.
                if(list.size()>0){
                    getPopupWindow();
                    startPopupWindow(list);
                    distancePopup.showAsDropDown(v);
                }else {
                    // date()[0] is the current year as a four-digit string.
                    showBranch(date()[0],v);
                }
			}
		}, 0, 1);
		initView();
	}

	private void initView()
	{
		// 总目录
		chart_year = (TextView) findViewById(R.id.chart_year);
		chart_month = (TextView) findViewById(R.id.chart_month);
		chart_day = (TextView) findViewById(R.id.chart_day);
		// The order day, month, year keeps each nav's index equal to its page index, which
		// pagerChange and NavOnClickListener depend on.
		navs.add(chart_day);
		navs.add(chart_month);
		navs.add(chart_year);
		chart_year.setOnClickListener(new NavOnClickListener(2));
		chart_month.setOnClickListener(new NavOnClickListener(1));
		chart_day.setOnClickListener(new NavOnClickListener(0));
		inflater = LayoutInflater.from(this);
		pager = (ViewPager) findViewById(R.id.points_chart_pager);
		views = new ArrayList<View>();
		// 从布局文件获取对应view
		views.add(inflater.inflate(R.layout.day_chart, null));
		views.add(inflater.inflate(R.layout.month_chart, null));
		views.add(inflater.inflate(R.layout.year_points_chart, null));
		initViewPager();
	}
    //分店过程中统计
    private void getTotalData(final String yearInput){
        Util.asynTask(this,"",new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                String[] s = (String[]) runData;
                // Income keeps two decimals through Util.getDouble, while spending is cast to int;
                // e.g. s = {"1234.5", "12.9"} shows spending as 12.
                count_year_in.setText(""+Util.getDouble(Double.valueOf(Double.parseDouble(s[0])),2));
                count_year_out.setText(""+(int)Double.parseDouble(s[1]));
            }

            @Override
            public Serializable run() {
                double totalIn = 0,totalOut = 0;
                // The sUser parameter is appended only while a branch is chosen.
                Web web = new Web("/getYearReport_con","userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+yearInput+(TextUtils.isEmpty(sUser)?"":"&sUser="+sUser));
                List<MonthChart> monthChart = web.getList(MonthChart.class);
                for(int i=0;i<monthChart.size();i++){
                    totalIn += Double.parseDouble(monthChart.get(i).getIn());
                    totalOut +=Double.parseDouble(monthChart.get(i).getOut());
                 }
                // Totals travel back to updateUI as strings, in the order income then spending.
                String[] s = {""+totalIn,""+totalOut};
                return s;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PointsChart.this, "获取统计数据失败。请稍候再试.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * date is {year, month, day}; only the year and month are used, to list each day of that
     * month.
     */
    private void getMonthData(final String[] date){
        Util.asynTask(this,"", new IAsynTask() {
            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(java.io.Serializable runData) {
                // The list is wrapped in a HashMap under key 0 because the task result must be
                // Serializable.
                List<DayChartModel> list = ((HashMap<Integer, List<DayChartModel>>) runData).get(0);
                // A new adapter is made for each load because MonthChartAdapter.setList appends
                // instead of replacing, so reusing one would stack old rows.
                monthAdapter = new MonthChartAdapter(PointsChart.this);
                monthAdapter.setList(list);
                listView_month.setAdapter(monthAdapter);
                double monthtotalIn = 0, monthtotalOut = 0;
                for (int i = 0; i < list.size(); i++)
                {
                    DayChartModel day = list.get(i);

                    monthtotalIn += Double.parseDouble(day.getIn());
                    monthtotalOut += Double.parseDouble(day.getOut());
                }
                // Each total goes through Util.getDouble with 2 and is then cast to int, so any
                // fraction is dropped.
                month_in.setText(""+(int) Util.getDouble(Double.valueOf(monthtotalIn),2));
                month_out.setText(""+(int) Util.getDouble(Double.valueOf(monthtotalOut),2));
            }

            @Override
            public java.io.Serializable run() {
                List<DayChartModel> list = getDayChart(date[0], date[1]);
                HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
                map.put(0, list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                // Any failure shows the toast.
                Toast.makeText(PointsChart.this, "获取数据失败,请稍后再试!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the transactions of one day for the day page; currentTime and listView_day must
     * already be bound to page 0's views by the caller.
     */
    private void getDayData(final TextView currentTime,final String[] date){

        Util.asynTask(this,"",new IAsynTask() {
            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(java.io.Serializable runData) {
                // The total labels are looked up again on every load, because no other code binds
                // them.
                day_total_in = (TextView) views.get(0)
                        .findViewById(R.id.day_in);
                day_total_out = (TextView) views.get(0)
                        .findViewById(R.id.day_out);
                List<DayDetail> list = ((HashMap<Integer, List<DayDetail>>) runData).get(0);
                dayAdapter = new DayAdapter(PointsChart.this);
                dayAdapter.setList(list);
                // With no rows, the label names the date asked for; with rows it is cleared so the
                // list shows alone.
                if(list.size()==0)
                {
                    currentTime.setText("您查看的是"+date[0]+"年"+date[1]+"月"+date[2]+"日的报表\n您今日并没有消费记录......");
                }
                else
                {
                    currentTime.setText("");
                }
                listView_day.setAdapter(dayAdapter);
                double daytotalIn = 0, daytotalOut = 0;
                for (int i = 0; i < list.size(); i++)
                {
                    DayDetail day = list.get(i);
                    // Rows are split by sign: zero or more adds to income, negative adds to
                    // spending, so the spending total is zero or negative; e.g. incomes 50, -20, 0
                    // give 50 and -20.
                    if(Double.parseDouble(day.getIncome())>=0)
                    {
                        daytotalIn += Double.parseDouble(day.getIncome());
                    }else{
                        daytotalOut += Double.parseDouble(day.getIncome());
                    }
                }
                // Each total passes through Util.changeDouble and is then cast to int.
                day_total_in.setText(""+(int)Util.changeDouble(daytotalIn));
                day_total_out.setText(""+(int)Util.changeDouble(daytotalOut));
            }

            @Override
            public java.io.Serializable run() {
                Web web;
                // The two requests differ only in the trailing sUser parameter; the month goes
                // under the key moneh.
                if(TextUtils.isEmpty(sUser)){
                    web = new Web(Web.url,"/getDayReportDetail_con","userId="+userId+"&md5Pwd="+md5Pwd+"&year="+date[0]+"&moneh="+date[1]+"&day="+date[2]);
                }else {
                    web = new Web(Web.url,"/getDayReportDetail_con","userId="+userId+"&md5Pwd="+md5Pwd+"&year="+date[0]+"&moneh="+date[1]+"&day="+date[2]+"&sUser="+sUser);
                }
                List<DayDetail> list = web.getList(DayDetail.class);
                HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
                map.put(0, list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PointsChart.this, "获取数据失败,请稍后再试.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
	// 目录转换
	public void pagerChange(TextView t, int position)
	{
        sUser =null;
        branchName = null ;
		state = position;
		LinearLayout parentLayout = (LinearLayout) t.getParent();
		// Child 1 of the nav's parent layout is its underline, which is shown for the chosen nav
		// and hidden for the others below.
		TextView v = (TextView) parentLayout.getChildAt(1);
		v.setVisibility(View.VISIBLE);
		// Called from onPageSelected, so the pager is normally on this page already and this call
		// makes no further change.
		pager.setCurrentItem(position);
		for (int i = 0; i < navs.size(); i++)
		{
			if (i != position)
			{
				TextView t1 = navs.get(i);
				LinearLayout l = (LinearLayout) t1.getParent();
				TextView v1 = (TextView) l.getChildAt(1);
				v1.setVisibility(View.GONE);
			}
		}
	}

	// view pager
	private void initViewPager()
	{
		pager.setAdapter(new ChartPagerAdapter(views));
		pager.setOnPageChangeListener(new OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int page)
			{
				// The current date is taken once per selection, so all loads for this page use the
				// same day.
				String[] CurrentDate = date();
				switch (page)
				{
				case 0:
					pagerChange(chart_day, 0);
                    // Page views are bound before getDayData runs, because its updateUI writes to
                    // these fields.
                    currentTime = (TextView) views.get(0)
                            .findViewById(R.id.currentTime);
                    listView_day = (ListView) views.get(0)
                            .findViewById(R.id.chart_day_list);
                    getDayData(currentTime,CurrentDate);
					break;
				case 1:
                    pagerChange(chart_month,1);
                    // Month labels and list are bound here because getMonthData's updateUI writes
                    // to these fields.
                    month_in = (TextView) views.get(1)
                            .findViewById(R.id.month_in);
                    month_out = (TextView) views.get(1).findViewById(R.id.month_out);
                    listView_month = (ListView) views.get(1).findViewById(R.id.listview);
                    getMonthData(CurrentDate);
					break;
				case 2:
					pagerChange(chart_year, 2);
					// 总收入、总支出、可用点数
					count_year_in = (TextView) views.get(2)
							.findViewById(R.id.count_year_in);
					count_year_out = (TextView) views.get(2)
							.findViewById(R.id.count_year_out);
					count_year_out_leave = (TextView) views.get(2)
							.findViewById(R.id.count_year_out_leave);
					// Shows the user's available points from getConsume with two decimals; this
					// value is not tied to the selected year.
					count_year_out_leave.setText(""+Util.getDouble(Double.valueOf(Double.parseDouble(user.getConsume())), 2));
					expandableListView = (ExpandableListView) views.get(2)
							.findViewById(R.id.expandablelist);
					l1 = (LinearLayout) views.get(2).findViewById(R.id.l1);
					t1 = (LinearLayout) views.get(2).findViewById(R.id.t1);
					niandu = (TextView) views.get(2).findViewById(R.id.niandu);
					// The activity handles child clicks (open that month) and group clicks on the
					// year list.
					expandableListView.setOnChildClickListener(PointsChart.this);
					expandableListView.setOnGroupClickListener(PointsChart.this);
					// Loads the current year first; later years come from typing in searchYear.
					initData(CurrentDate[0]);
					searchYear = (EditText) views.get(2).findViewById(
							R.id.searchYear);
					searchYear.setOnFocusChangeListener(new EditextOnFocusChangeListener());
					// Removes the watcher added on an earlier visit before adding a new one, so
					// returning to this page does not stack watchers that would each start loads.
					searchYear.removeTextChangedListener(yearWatcher);
					searchYear.addTextChangedListener(yearWatcher = new TextWatcher()
					{
						// Text length before each edit, kept so afterTextChanged can tell that
						// exactly one more character was added to three.
						int length;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count)
						{
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after)
						{
							length = s.length();
						}

						@Override
						public void afterTextChanged(Editable s)
						{
							// Typing a 4th digit after 3 loads that year and its totals; deleting
							// from 3 to 2 loads nothing, since both need exactly 4 characters.
							if (length == 3)
							{
								String yearInput = s.toString().trim();
                                // Only a full four-character entry starts loads, e.g. "201" plus
                                // "6" gives "2016".
                                if(yearInput.length()==4){
                                    initData(yearInput);
                                    getTotalData(yearInput);
                                }


							}
						}
					});
					serarchBtn = (TextView) views.get(2).findViewById(
							R.id.chart_search_btn);
					// Opens SearchYearPoint for the typed year, passing on the current branch so
					// the search stays within it.
					serarchBtn.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (TextUtils.isEmpty(searchYear.getText()
									.toString().trim()))
							{
								Toast.makeText(PointsChart.this, "请输入年份",
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								sYear = searchYear.getText().toString()
										.trim();
								// An empty entry only shows a toast; any other text is passed on
								// as is, without checking that it is a number.
								Intent intent = new Intent(PointsChart.this,
										SearchYearPoint.class);
								intent.putExtra("year", sYear);
                                intent.putExtra("sUser", sUser);//分店id
                                intent.putExtra("branchName", branchName);
								startActivity(intent);
							}
						}
					});
					openorclose = (TextView) views.get(2).findViewById(
							R.id.openorclose);
					// Toggles the summary rows l1 and t1 by the button's own label, swapping its
					// arrow icon and label between the two states.
					openorclose.setOnClickListener(new OnClickListener()
					{

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v)
						{
							TextView t = (TextView) v;
							if (t.getText().toString().trim().equals("收起"))
							{
								l1.setVisibility(View.GONE);
								t1.setVisibility(View.GONE);
								t.setTag("closed");
								// setCompoundDrawables draws nothing unless the drawable has
								// bounds, so they are set to its natural size first.
								Drawable img = getResources().getDrawable(
										R.drawable.arrowdown);
								img.setBounds(0, 0, img.getMinimumWidth(),
										img.getMinimumHeight());
								t.setCompoundDrawables(img, null, null, null);
								t.setText("展开");
							}
							else if (t.getText().toString().trim().equals("展开"))
							{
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
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int scrollState)
			{
			}
		});
	}

	// 获取月积分报表数据
	private List<DayChartModel> getDayChart(String year, String month)
	{
        Web web;
        if (TextUtils.isEmpty(sUser)){
            web  = new Web("/getYearMonthReport_con",
                    "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&month="+month);
        }else {
            web  = new Web("/getYearMonthReport_con",
                    "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&year="+year+"&month="+month+"&sUser="+sUser);
        }
		List<DayChartModel> list = web.getList(DayChartModel.class);

		return list;
	}

	// monthChart adapter
	public class MonthChartAdapter extends BaseAdapter
	{
		private List<DayChartModel> list = new ArrayList<DayChartModel>();
		private Context context;
		private LayoutInflater inflater;

		public MonthChartAdapter(Context c)
		{
			context = c;
			inflater = LayoutInflater.from(c);
		}

		public MonthChartAdapter(Context c, List<DayChartModel> list)
		{
			context = c;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Appends to the current rows rather than replacing them.
		 */
		public void setList(List<DayChartModel> list)
		{
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DayChartModel dayChart = list.get(position);
			MonthChartViewHolder h;

			// Inflates and caches the row views once; recycled rows reuse them from the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.month_item, null);
				h = new MonthChartViewHolder();
				h.date = (TextView) convertView.findViewById(R.id.date);
				h.out = (TextView) convertView.findViewById(R.id.out);
				h.in = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}
			else
			{
				h = (MonthChartViewHolder) convertView.getTag();
			}
			// Year, month and day text are joined as the server returned them, with no separators
			// added.
			h.date.setText("" + dayChart.getYear() + dayChart.getMonth()
					+ dayChart.getDay());
			h.in.setText("" + (int) Double.parseDouble(dayChart.getIn()));
			h.out.setText("" + (int) Double.parseDouble(dayChart.getOut()));
			final DayChartModel ds = dayChart;
			convertView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The year and month arrive with the 年 and 月 suffixes, which are stripped
					// before they are passed on; e.g. "2016年" becomes "2016".
					String m_year = ds.getYear().replace("年", "");
					String m_month = ds.getMonth().replace("月", "");
					String m_day = ds.getDay();

					Intent intent = new Intent(PointsChart.this,
							SignalDayPoint.class);
					intent.putExtra("year", m_year);
					intent.putExtra("month", m_month);
					intent.putExtra("day", m_day);
					// The chosen branch, if any, is passed on so the day detail stays within that
					// branch.
					intent.putExtra("sUser", sUser);
					intent.putExtra("branchName", branchName);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Pages are the fixed views built in initView; the adapter only adds and removes them.
	 */
	class ChartPagerAdapter extends PagerAdapter
	{
		ArrayList<View> views;

		public ChartPagerAdapter(ArrayList<View> views)
		{
			this.views = views;
		}

		/**
		 * Removes the same view instantiateItem added, so a page view can be added again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The key returned by instantiateItem is the page view itself, so identity identifies
			// it.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			// Page 0 shows first without a page change, so onPageSelected does not fire for it;
			// its view binding and data load start here instead.
			switch (position)
			{
			case 0:
				String[] date = date();
                currentTime  = (TextView) views.get(0)
                        .findViewById(R.id.currentTime);
                listView_day = (ListView) views.get(0)
                        .findViewById(R.id.chart_day_list);
                getDayData(currentTime,date);
				break;
			default:
				break;
			}
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}

	// day adapter
	public class DayAdapter extends BaseAdapter
	{
		private List<DayDetail> list = new ArrayList<DayDetail>();
		private LayoutInflater inflater;
		private Context c;

		public DayAdapter(Context c)
		{
			this.c = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * Appends rather than replaces, so callers use a new adapter for each load.
		 */
		private void setList(List<DayDetail> list)
		{
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DayDetail d = list.get(position);
			DayAdapterViewHolder h;
			if (convertView == null)
			{
				h = new DayAdapterViewHolder();
				// Reuses the month row layout with its three text fields.
				convertView = inflater.inflate(R.layout.month_item, null);
				h.user = (TextView) convertView.findViewById(R.id.date);
				h.in = (TextView) convertView.findViewById(R.id.out);
				h.date = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(h);
			}
			else
			{
				h = (DayAdapterViewHolder) convertView.getTag();
			}
			h.user.setText(d.getUserId());
            System.out.println(d.getIncome());
            // Income is shown as an int with any fraction dropped; e.g. -12.8 shows -12.
            if(Double.parseDouble(d.getIncome())<=0)
            {
                h.in.setText(""+(int)Double.parseDouble(d.getIncome()));
            }else {
                h.in.setText(""+(int)Double.parseDouble(d.getIncome()));
            }
			h.date.setText(d.getDate());
            h.date.setTextColor(Color.BLACK);
            final DayDetail dd = d;
            // The row's entry is captured in a final copy so the click listener shows the entry
            // drawn in this row.
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(c);
                    View view = LayoutInflater.from(c).inflate(R.layout.alert_dialog_view,null);
                    TextView title = (TextView)view.findViewById(R.id.title);
                    TextView chart_info = (TextView)view.findViewById(R.id.chart_info);
                    Button submit = (Button)view.findViewById(R.id.submit);
                    String s = "";
                    s+=dd.getYear()+dd.getMonth()+" "+dd.getDay()+"商币报表详细信息";
                    title.setText(s);
                    chart_info.setText("当前账户："+dd.getUserid()+"\n消费金额："+dd.getInMoney()+"\n交易时间："+dd.getDate()+"\n详细："+dd.getDetail());
                    builder.setCancelable(true);
                    // The dialog is shown first so its window exists; setContentView then puts in
                    // the custom view with the width set to 120 dp.
                    final android.app.AlertDialog dia = builder.show();
                    Window window = dia.getWindow();
                    WindowManager.LayoutParams pa = window.getAttributes();
                    int widthPx = (int)Util.dpToPx(PointsChart.this,120);
                    int heightPx = (int)Util.dpToPx(PointsChart.this,200);
                    pa.width = widthPx;
                    dia.setContentView(view,pa);
                    // The custom layout's submit button closes the dialog.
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

	// 单日明细点击监听
	public class MyItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			LinearLayout layout = (LinearLayout) view;
			TextView texView = (TextView) layout.getChildAt(2);
			String time = texView.getText().toString();
			String detailInfo = "";
			// When several entries match, the last one wins; when none match, the dialog message
			// stays empty.
			for (int i = 0; i < daylist.size(); i++)
			{
				DayDetail s = daylist.get(i);
				if (s.getDate().equals(time))
				{
					detailInfo = "当前账户:" + user.getUserid() + "\n类型：" + (s.getType() + "\n收支金额："
							+ (int)Double.parseDouble(s.getIncome()) + "\n账户余额:" + s.getBalance()
							+ "\n交易时间:" + s.getDate() + "\n详细:" + s.getDetail()
							+ "\n");
				}
			}
			Builder builder = new Builder(PointsChart.this);
			builder.setIcon(android.R.drawable.ic_menu_gallery);
			builder.setMessage(detailInfo);
			builder.setTitle("单日积分账户详细信息");
			// The button has no action of its own; the dialog closes itself when it is pressed.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			AlertDialog d = builder.create();
			d.show();
		}
	}

	/**
	 * Each instance is tied to one pager position and switches to that page when its nav is
	 * tapped.
	 */
	public class NavOnClickListener implements OnClickListener
	{
		int position = 0;

		public NavOnClickListener(int position)
		{
			this.position = position;
            // Clears the branch choice once, when the listener is made during initView.
            sUser =null;
            branchName = null ;
		}

		@Override
		public void onClick(View v)
		{
			TextView t = (TextView) v;
			LinearLayout parentLayout = (LinearLayout) t.getParent();
			TextView v1 = (TextView) parentLayout.getChildAt(1);
			v1.setVisibility(View.VISIBLE);
			// Moving to another page fires onPageSelected, which calls pagerChange and starts that
			// page's load.
			pager.setCurrentItem(position);

			for (int i = 0; i < navs.size(); i++)
			{
				if (i != position)
				{
					TextView t1 = navs.get(i);
					LinearLayout l = (LinearLayout) t1.getParent();
					TextView v2 = (TextView) l.getChildAt(1);
					v2.setVisibility(View.GONE);

				}
			}
		}
	}

	/**
	 * Returns the current date as {year, month, day} in the default time zone, each zero-padded;
	 * month and day have two digits.
	 */
	private String[] date()
	{
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String[] times = formatter.format(currentTime).split("-");
		return times;
	}

	/**
	 * 积分报表：年
	 */

	private void initData(String year)
	{
		date();
		yearList = new ArrayList<YearChart>();
		YearChart yearChart13 = new YearChart();
		yearChart13.setYear(year);
		yearList.add(yearChart13);
		final List<YearChart> requestYearList = yearList;
        // Uses the Util.asynTask overload that takes no context or message text.
        Util.asynTask(new IAsynTask() {
            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(java.io.Serializable runData) {
                // A result from an older initData call is dropped.
                if (requestYearList != yearList)
                {
                    return;
                }
                if (runData != null)
                {
                    HashMap<Integer, List<List<MonthChart>>> map = (HashMap<Integer, List<List<MonthChart>>>) runData;
                    monthChart = (ArrayList<List<MonthChart>>) map.get(0);
                    double totalIn = 0, totalOut = 0;
                    // Sums every month of every group, which with one group means the whole year.
                    for (int i = 0; i < monthChart.size(); i++)
                    {
                        for (int j = 0; j < monthChart.get(i).size(); j++)
                        {

                            totalIn += Double.parseDouble(monthChart.get(i)
                                    .get(j).getIn());
                            totalOut += Double.parseDouble(monthChart.get(i)
                                    .get(j).getOut());

                        }
                    }

                    // Totals are cast to int, dropping any fraction.
                    count_year_in.setText("" + (int) totalIn);
                    count_year_out.setText("" + (int) totalOut);

                    // The adapter reads yearList and monthChart directly, so monthChart must be
                    // assigned above before the adapter is set.
                    adapter = new MyexpandableListAdapter(PointsChart.this);
                    expandableListView.setAdapter(adapter);
                    // Expands the single year group so its months show without a tap.
                    expandableListView.expandGroup(0);
                }
                else
                {
                    // A null result shows a network-failure toast and leaves the previous list on
                    // screen.
                    Toast.makeText(
                            PointsChart.this,
                            "操作失败，请检查网络是否通畅后，再次登录！", Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public java.io.Serializable run() {
                List<List<MonthChart>> ChartList = new ArrayList<List<MonthChart>>();
                // Reads the year from the list built by this initData call.
                List<MonthChart> m = getYearChart(userId, md5Pwd,requestYearList.get(0).getYear());
                ChartList.add(m);

                HashMap<Integer, List<List<MonthChart>>> map = new HashMap<Integer, List<List<MonthChart>>>();
                map.put(0, ChartList);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PointsChart.this, "网络连接超时",
                        Toast.LENGTH_LONG).show();
            }
        });
	}

	// 获取年积分报表数据
	private List<MonthChart> getYearChart(String userId, String md5Pwd,
			String year)
	{
        Web web;
        if (TextUtils.isEmpty(sUser)){
            web  = new Web("/getYearReport_con",
                    "userId="+userId+"&md5Pwd="+md5Pwd+"&year="+year);
        }else {
            web  = new Web("/getYearReport_con",
                    "userId="+userId+"&md5Pwd="+md5Pwd+"&year="+year+"&sUser="+sUser);
        }
		List<MonthChart> monthChart = web.getList(MonthChart.class);
		return monthChart;
	}

	// year adapter
	class MyexpandableListAdapter extends BaseExpandableListAdapter
	{
		private Context context;
		private LayoutInflater inflater;

		public MyexpandableListAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		// 一级列表的view个数
		@Override
		public int getGroupCount()
		{
			return yearList.size();
		}

		// 二级列表的view个数
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Relies on monthChart having an entry for each yearList entry; initData assigns both
			// before setting this adapter.
			return monthChart.get(groupPosition).size();
		}

		// 一级列表的对象
		@Override
		public Object getGroup(int groupPosition)
		{
			return yearList.get(groupPosition);
		}

		// 二级列表的对象
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return monthChart.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			// Ids are plain positions, and the list is replaced as a whole on each load.
			return true;
		}

		// 一级列表的view
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			YearHolder groupHolder = null;
			if (convertView == null)
			{
				groupHolder = new YearHolder();
				convertView = inflater.inflate(R.layout.yearchart_item, null);
				groupHolder.textView = (TextView) convertView
						.findViewById(R.id.group);
				convertView.setTag(groupHolder);
			}
			else
			{
				groupHolder = (YearHolder) convertView.getTag();
			}
			groupHolder.textView.setText(((YearChart) getGroup(groupPosition))
					.getYear());
			// Drawing the group also sets the page title to the year followed by its report label.
			niandu.setText(((YearChart) getGroup(groupPosition)).getYear()
					+ "年度积分报表");
			return convertView;

		}

		// 二级列表的view
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildHolder childHolder = null;
			if (convertView == null)
			{
				childHolder = new ChildHolder();
				convertView = inflater.inflate(R.layout.month_item, null);
				childHolder.textMonth = (TextView) convertView
						.findViewById(R.id.date);
				childHolder.textMonthIn = (TextView) convertView
						.findViewById(R.id.in);
                childHolder.textMonthOut = (TextView) convertView
                        .findViewById(R.id.out);
				convertView.setTag(childHolder);
			}
			else
			{
				childHolder = (ChildHolder) convertView.getTag();
			}
			MonthChart c = (MonthChart) getChild(groupPosition, childPosition);
			// Month text is trimmed before it is shown.
			childHolder.textMonth.setText(""+c.getMonth().trim());
			Double d = Double.parseDouble(c.getIn());
			Double dout = Double.parseDouble(c.getOut());
			// Income keeps two decimals while spending is cast to int.
			childHolder.textMonthIn.setText("" + Util.getDouble(d, 2));
            childHolder.textMonthOut.setText("" + (int)Util.getDouble(dout, 2));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	/**
	 * Caches the child row's text views, so a recycled row skips its findViewById calls.
	 */
	class ChildHolder
	{
		ImageView imageView;
		TextView textMonth;
		TextView textMonthIn;
        TextView textMonthOut;
	}

	class YearHolder
	{
		ImageView imageView;
		TextView textView;
	}

	// 点击事件由这个监听处理 (月)
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id)
	{
		String year = monthChart.get(groupPosition).get(childPosition)
				.getYear();
		// Keeps the text before 年; e.g. "2016年" becomes "2016". Year and month text must contain 年
		// and 月, or substring gets -1 and throws.
		year = year.substring(0, year.indexOf("年"));
		String month = monthChart.get(groupPosition).get(childPosition)
				.getMonth().substring(0);
		month = month.substring(0, month.indexOf("月"));
		Intent intent = new Intent(this, DayChartPoint.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
        intent.putExtra("sUser", sUser);//分店id
        intent.putExtra("branchName", branchName);
		startActivity(intent);
		// Returning false leaves the click unconsumed.
		return false;
	}

	// 点击事件由这个监听处理 (年)
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id)
	{
		// Returning false lets the list expand and collapse the group as usual.
		return false;
	}

	// dayAdapterViewHolder
	public class DayAdapterViewHolder
	{
		TextView date, in, user;
	}

	// monthAdapterViewHolder
	public class MonthChartViewHolder
	{
		TextView date, out, in;
	}

	/**
	 * Swaps the year field's background between focused and unfocused drawables.
	 */
	public class EditextOnFocusChangeListener implements OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			EditText e = (EditText) v;
			if (hasFocus)
			{
				e.setBackgroundResource(R.drawable.editext_no_border_focus);
			}
			else
			{
				e.setBackgroundResource(R.drawable.editext_no_border);
			}
		}
	}

    /*-----------------------------点击右上角搜索  start------------------------*/
    private List<BranchStore> list = new ArrayList<BranchStore>();
    /**
     * The year watcher added on the last visit to the year page, kept so it can be removed before
     * a new one is added.
     */
    private TextWatcher yearWatcher;
    /**
     * The branch picker popup; startPopupWindow replaces it with a new one each time.
     */
    private PopupWindow distancePopup = null;

    /**
     * Fetches the branch stores, caches them in list and shows the picker under view; an empty
     * result shows a toast and still shows the popup.
     */
    private void showBranch(final String date, final View view) {

        Util.asynTask(this, "正在获得分店信息...", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("网络错误，请重试！", PointsChart.this);
                } else {
                    HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
                    list = map.get("list");
                    if (list.size() < 1) {
                        Toast.makeText(PointsChart.this, "暂无分店信息", Toast.LENGTH_SHORT).show();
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
                    // The user id is URL-encoded as UTF-8 because it goes into a query string.
                    web = new Web("/getAllAssociateShop", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&id=" + UserInfo.getUser().getLmsjId());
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
                Util.show("网络错误，请重试！", PointsChart.this);
            }
        });
    }

    /**
     * Builds the picker list; the adapter gets the current sUser along with the stores.
     */
    private void startPopupWindow(final List<BranchStore> list) {
        LayoutInflater inflater = getLayoutInflater();
        View pview = inflater.inflate(R.layout.branch_popupwindow, null, false);
        ListView show_all_branch = (ListView) pview.findViewById(R.id.show_all_branchs);
        show_all_branch.setAdapter(new MemberBearchAdapter(list, this,sUser));
        show_all_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a store sets the branch fields, reloads only the current page for
                // today's date with them, then closes the popup.
                sUser = list.get(position).getId();
                branchName = list.get(position).getName();
                System.out.println("当前的state======"+state);
                switch (state){
                    case 0:
                       getDayData(currentTime,date());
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
        // Creates the popup after the listener is attached; the caller shows it right away with
        // showAsDropDown.
        initpoputwindow(pview);
    }

    /**
     * Closes a popup that is still showing before a new one replaces it in distancePopup.
     */
    private void getPopupWindow() {
        if (null != distancePopup && distancePopup.isShowing()) {
            distancePopup.dismiss();
        }
    }

    private void initpoputwindow(View view) {
        // A focusable popup with a background drawable closes on outside touches and on the back
        // key, including older platform versions where the background is needed for this.
        distancePopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        distancePopup.setOutsideTouchable(true);
        distancePopup.setFocusable(true);
        distancePopup.setBackgroundDrawable(new BitmapDrawable());
    }
    /*-----------------------点击右上角搜索  end--------------------------------*/
}
