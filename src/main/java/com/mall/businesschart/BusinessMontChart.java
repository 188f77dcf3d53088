/*
 * Shows one month's money report as a list of daily rows plus four month totals. onCreate reads
 * year, month and the optional sUser and branchName from the intent extras. init then checks the
 * login, sets the title, binds the views and calls getData. getData fetches the days from
 * /getMoneyReportForMonth, fills BusinessMonthChartAdapter and sums the income and the three
 * expense columns into the header. Tapping a day opens BusinessSignalDay for that date, passing
 * sUser and branchName along.
 */
package com.mall.businesschart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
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

public class BusinessMontChart extends Activity {
	/**年份*/
	private String year;
	/**月份*/
	private String month;
	private String md5Pwd;
	private String userId;
	private User user;
	private UserInfo userInfo;
	private ListView dayListView;
	private BusinessMonthChartAdapter adapter;
	/**
	 * Header totals: month_out sums getOutSB, month_out_con sums getOutJF, month_out_zz sums
	 * getOutZZ, and month_in sums getInMoney.
	 */
	private TextView month_out;
	private TextView month_out_con;
	private TextView month_out_zz;
	private TextView month_in;
	/**指定要查询的用户ID*/
	private String sUser;
	/**部门名字*/
	private String branchName = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_chart_bus);
		// getExtras returns null when the intent carries no extras, so callers must supply at
		// least year and month; both are cast to String and must have been put as strings.
		Bundle b = getIntent().getExtras();
		year = (String) b.get("year");
		month = (String) b.get("month");	
		sUser = b.getString("sUser");
		branchName = b.getString("branchName");
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// When no user is logged in the screen opens Login and finishes, and the early return
		// keeps the views from being bound and data from being requested.
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = UserInfo.getUser();
			userId= Util.get(user.getUserId());
			md5Pwd = UserInfo.getMd5Pwd();
		} else {
			Util.showIntent(this, Login.class);
			finish();
			return;
		}
		// With no branch name the title is just the month report; otherwise the branch name is
		// shown on a line above it.
		if(TextUtils.isEmpty(branchName)) {
			Util.initTop(this, month+"月报表", 0, new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}
		else {
			Util.initTop(this, branchName+"\n"+month+"月报表", 0, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}
		// initView must run before getData because updateUI writes to the TextViews and ListView
		// it looks up.
		initView();
		getData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		month_out = (TextView) findViewById(R.id.month_out);
		month_out_con = (TextView) findViewById(R.id.month_out_con);
		month_out_zz = (TextView) findViewById(R.id.month_out_zz);
		month_in = (TextView) findViewById(R.id.month_in);
		dayListView = (ListView) findViewById(R.id.listview);
	}
	
	/**
	 * 异步获取月报表数据
	 */
	private void getData() {
		Util.asynTask(new IAsynTask() {

			@Override
			public Serializable run() {
				// run must return a Serializable, and List is not declared as one, so the day list
				// is wrapped in a HashMap under key 0 and unwrapped in updateUI.
				List<DayChartModel> list = getDayChart(year, month);
				HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
				map.put(0, list);
				return map;
			}

			@Override
			public void updateUI(Serializable runData) {
				HashMap<Integer, List<DayChartModel>> map = (HashMap<Integer, List<DayChartModel>>) runData;
				List<DayChartModel> list = map.get(0);
				// A new adapter is built on every load, so rows from an earlier load are not kept.
				adapter = new BusinessMonthChartAdapter(BusinessMontChart.this);
				adapter.setList(list);
				dayListView.setAdapter(adapter);
				double monthtotalOut = 0;		//本月总支出
				double monthtotalIn = 0;		//本月总收入
				double monthtotalOut2 = 0;
				double monthtotalOut3 = 0;
				// Each day's strings are parsed and added; for two days with income "10.5" and
				// "2.25", month_in gets 12.75. A non-numeric field throws NumberFormatException.
				for (int i = 0; i < list.size(); i++) {
					DayChartModel bu = list.get(i);
					monthtotalIn = monthtotalIn + Double.parseDouble(bu.getInMoney());
					monthtotalOut = monthtotalOut + Double.parseDouble(bu.getOutSB());
					monthtotalOut2 = monthtotalOut2 + Double.parseDouble(bu.getOutJF());
					monthtotalOut3 = monthtotalOut3 + Double.parseDouble(bu.getOutZZ());
				}
				// Totals go through Util.getDouble with 2 as its second argument before being
				// shown.
				month_in.setText(Util.getDouble(monthtotalIn, 2) + "");
				month_out.setText(Util.getDouble(monthtotalOut, 2) + "");
				month_out_con.setText(Util.getDouble(monthtotalOut2, 2) + "");
				month_out_zz.setText(Util.getDouble(monthtotalOut3, 2) + "");
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(BusinessMontChart.this, "获取报表数据失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 获取月报表
	 * @param year
	 * @param month
	 */
	private List<DayChartModel> getDayChart(String year, String month) {
		List<DayChartModel> list = null;
		Web web;
		// sUser is added to the query only when it is non-empty; without it the query carries only
		// userId, md5Pwd, year and month.
		if(TextUtils.isEmpty(sUser))
			web = new Web("/getMoneyReportForMonth", "userId=" + userId + "&md5Pwd=" + md5Pwd+"&year=" + year + "&month=" + month);
		else 
			web = new Web("/getMoneyReportForMonth", "userId=" + userId + "&md5Pwd=" + md5Pwd+"&year=" + year + "&month=" + month+"&sUser="+sUser);
		list = web.getList(DayChartModel.class);
		return list;
	}

	/**
	 * Declared as an inner class so row clicks can read the activity's sUser and branchName and
	 * start BusinessSignalDay from it.
	 */
	public class BusinessMonthChartAdapter extends BaseAdapter {
		private List<DayChartModel> list = new ArrayList<DayChartModel>();
		private LayoutInflater inflater;
		private Context c;

		public BusinessMonthChartAdapter(Context c) {
			this.c = c;
			this.inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 列表数据
		 * @param list
		 */
		private void setList(List<DayChartModel> list) {
			// Appends to the existing rows and redraws; a null list throws NullPointerException
			// from addAll.
			this.list.addAll(list);
			notifyDataSetChanged();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.business_month_item, null);
				h = new BusinessMonthViewHolder();
				h.date = (TextView) convertView.findViewById(R.id.date);
				h.out = (TextView) convertView.findViewById(R.id.out);
				h.out_con = (TextView) convertView.findViewById(R.id.out_con);
				h.out_zz = (TextView) convertView.findViewById(R.id.out_zz);
				h.in = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(h);
			} else
				h = (BusinessMonthViewHolder) convertView.getTag();
			// Year, month and day strings are joined as they come, with any 号 removed from the
			// day.
			h.date.setText(d.getYear() + d.getMonth()
					+ d.getDay().replace("号", ""));
			h.in.setText(d.getInMoney());
			h.out.setText(d.getOutSB());
			h.out_con.setText(d.getOutJF());
			h.out_zz.setText(d.getOutZZ());
			// The listener is set again on each bind so a recycled row opens the day it now shows,
			// not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The intent gets the numbers alone: 年, 月 and 日 are stripped from year, month
					// and day before they are passed on.
					String m_year = d.getYear().replace("年","");
					String m_month = d.getMonth().replace("月","");
					String m_day = d.getDay().replace("日","");
					Intent intent = new Intent(BusinessMontChart.this,
							BusinessSignalDay.class);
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

	/**
	 * Caches one daily row's five TextViews in the row tag.
	 */
	public class BusinessMonthViewHolder {
		TextView date;
		TextView out;
		TextView out_con;
		TextView out_zz;
		TextView in;
	}

}
