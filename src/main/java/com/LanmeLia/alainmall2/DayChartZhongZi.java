/*
 * Shows one month's red-packet seed report day by day. onCreate reads year, month, sUser and
 * branchName from the intent extras. init checks the login, builds the title bar and finds the
 * views. getData then fetches the day list through Util.asynTask and fills the ListView and the
 * month totals. Tapping a row opens SignalDayZhongZi for that day and passes sUser and branchName
 * along. init must run before getData, because the request needs userId and md5Pwd and the UI
 * callback uses the views found in initView.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.DayChartModel;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 *按月交易
 */
public class DayChartZhongZi extends Activity {

	private TextView totalIn, totalOut;
	private MonthChartAdapter adapter;
	private User user;
	private String userId, md5Pwd;
	private String sUser;
	private String branchName;
	private ListView dayListView;
	private String year;
	private String month;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_chart);

		Bundle bundle = getIntent().getExtras();
		year = (String) bundle.get("year");
		month = (String) bundle.get("month");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");
		init();
		// init calls finish() when the user is not logged in; returning here keeps getData from
		// running without credentials or views.
		if (isFinishing()) return;
		getData();
	}

	private void init() {
		// When not logged in, the login screen opens and this activity finishes before initView
		// runs, so totalIn, totalOut and dayListView stay null.
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = UserInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = UserInfo.getMd5Pwd();
		} else {
			Util.showIntent(this, Login.class);
			finish();
			return;
		}

		// With branchName "B" and month "3", the title is "B" on one line and "3月红包种子报表" below it;
		// without a branch, only the second line is shown.
		if (TextUtils.isEmpty(branchName)) {
			Util.initTop(DayChartZhongZi.this, month + "月红包种子报表", 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		} else {
			Util.initTop(DayChartZhongZi.this, branchName + "\n" + month + "月红包种子报表", 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}

		initView();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Util.asynTask(this, "", new IAsynTask() {
			HashMap<Integer, List<DayChartModel>> map;

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// run stores the list under key 0, so that is the only entry read back here.
				map = (HashMap<Integer, List<DayChartModel>>) runData;
				List<DayChartModel> list1 = map.get(0);
				adapter = new MonthChartAdapter(DayChartZhongZi.this);
				adapter.setList(list1);
				dayListView.setAdapter(adapter);
				DayChartModel modelIn;
				// Each month total sums that column's strings parsed as doubles and shows the sum
				// rounded to two places by Util.getDouble; for example, in values "10.5" and
				// "4.25" give 14.75.
				double monthtotalIn = 0, monthtotalOut = 0;
				for (int i = 0; i < list1.size(); i++) {
					modelIn = list1.get(i);
					monthtotalIn += Double.parseDouble(modelIn.getIn());
					monthtotalOut += Double.parseDouble(modelIn.getOut());
				}
				totalIn.setText(Util.getDouble(monthtotalIn, 2) + "");
				totalIn.setTextColor(Color.GREEN);
				totalOut.setText(Util.getDouble(monthtotalOut, 2) + "");
				totalOut.setTextColor(Color.RED);
			}

			@Override
			public Serializable run() {
				// The list reaches updateUI only through the returned Serializable, so it travels
				// wrapped in a HashMap, which is Serializable.
				List<DayChartModel> list = getDayChart(year, month);
				HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
				map.put(0, list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(DayChartZhongZi.this, "获取数据失败，请稍候再试.", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void initView() {
		this.totalIn = (TextView) this.findViewById(R.id.month_in);
		this.totalOut = (TextView) this.findViewById(R.id.month_out);
		this.dayListView = (ListView) this.findViewById(R.id.chart_list);
	}

	/**
	 * 日期，总收款，总支出
	 */
	public class MonthChartViewHolder {
		TextView date;
		TextView in;
		TextView out;

	}

	/**
	 * 每月的总收入和总支出
	 */
	public class MonthChartAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		/**
		 * The list starts empty, and setList appends to it with addAll, so each call adds rows to
		 * those already shown and then refreshes the ListView.
		 */
		private List<DayChartModel> list = new ArrayList<DayChartModel>();

		public MonthChartAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public MonthChartAdapter(Context context, List<DayChartModel> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(this.context);
		}

		public void setList(List<DayChartModel> list) {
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
			MonthChartViewHolder monthchartViewHolder = null;
			final DayChartModel clickedDay = list.get(position);
			// The holder stored with setTag lets a recycled row reuse its three TextViews instead
			// of calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.month_item, null);
				monthchartViewHolder = new MonthChartViewHolder();
				monthchartViewHolder.date = (TextView) convertView.findViewById(R.id.date);
				monthchartViewHolder.out = (TextView) convertView.findViewById(R.id.out);
				monthchartViewHolder.in = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(monthchartViewHolder);
			} else {
				monthchartViewHolder = (MonthChartViewHolder) convertView.getTag();
			}
			// The date label joins the year, month and day strings exactly as the server sent
			// them.
			monthchartViewHolder.date.setText(clickedDay.getYear() + clickedDay.getMonth() + clickedDay.getDay());
			// Row amounts are cut to whole numbers by the int cast, so "12.9" shows as 12, while
			// the totals above keep two decimals.
			monthchartViewHolder.in.setText((int) Double.parseDouble(clickedDay.getIn()) + "");
			monthchartViewHolder.out.setText((int) Double.parseDouble(clickedDay.getOut()) + "");
			// The listener is replaced on every bind, so a recycled row always opens the day it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The 年 and 月 suffixes are stripped so that SignalDayZhongZi gets bare numbers
					// for year and month.
					String m_year = clickedDay.getYear().replace("年", "");
					String m_month = clickedDay.getMonth().replace("月", "");
					String m_day = clickedDay.getDay();
					Intent local = new Intent(DayChartZhongZi.this, SignalDayZhongZi.class);
					local.putExtra("year", m_year);
					local.putExtra("month", m_month);
					local.putExtra("day", m_day);
					local.putExtra("sUser", DayChartZhongZi.this.sUser);
					local.putExtra("branchName", DayChartZhongZi.this.branchName);
					startActivity(local);
				}
			});
			return convertView;
		}
	}

	/**
	 * 获取每月的收入和支出
	 */
	private List<DayChartModel> getDayChart(String year, String month) {
		List<DayChartModel> list = null;
		Web web;
		// Both requests send userId, md5Pwd, year and month; sUser is added only when it is
		// non-empty.
		if (TextUtils.isEmpty(this.sUser))
			web = new Web(Web.redurl, "/getYearMonthReport_con",
					"userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year=" + year + "&month=" + month);
		else
			web = new Web(Web.redurl, "/getYearMonthReport_con",
					"userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year=" + year + "&month=" + month + "&sUser=" + this.sUser);

		list = web.getList(DayChartModel.class);
		return list;
	}

}
