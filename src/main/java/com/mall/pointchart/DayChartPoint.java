/*
 * Shows one month's point report as a list of days, with month totals for income and expense.
 * onCreate reads year, month and the optional sUser and branchName extras. init then checks the
 * login and builds the title and views, and getData fetches the days on a task whose updateUI
 * fills the list and totals. The login fields must be set before getData, since getDayChart reads
 * them to build the request. Tapping a day opens SignalDayPoint for that date, passing sUser and
 * branchName on.
 */
package com.mall.pointchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class DayChartPoint extends Activity
{
	private String year;
	private String month;
	private TextView totalIn;
	private TextView totalOut;
	private User user;
	private UserInfo userInfo;
	/**
	 * Set by init from the stored login and sent with every report request.
	 */
	private String userId;
	private String md5Pwd;
	private String sUser;
	private String branchName;
	private ListView dayListView;
	private MonthChartAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_chart);
		
		Bundle bundle = getIntent().getExtras();
		// year and month are read through a cast from get, so an extra stored as another type
		// would throw ClassCastException here.
		year = (String) bundle.get("year");
		month = (String) bundle.get("month");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");
		
		init();
		// init finishes the activity when nobody is logged in; stopping here keeps getData from
		// sending a request with no credentials.
		if (isFinishing()) return;
		getData();
	}

	private void init()
	{
		if (Util.checkLoginOrNot())
		{
			userInfo = new UserInfo();
			user = userInfo.getUser();
			userId = Util.get(user.getUserId());
			md5Pwd = userInfo.getMd5Pwd();
		} 
		else
		{
			Util.showIntent(this, Login.class);
			finish();
			return;
		}
		
		// With a branch name the title puts it on its own line above the month; for month '3' the
		// second line reads 3月积分报表.
		if(TextUtils.isEmpty(branchName))
		{
			Util.initTop(this, month + "月积分报表", 0, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			}, null);
		}
		else
		{
			Util.initTop(this, branchName + "\n" + month + "月积分报表", 0, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			}, null);
		}
		
		initView();
	}
	
	private void getData()
	{
		// run executes the request and returns the day list in a map under key 0; updateUI unwraps
		// it, and onError only shows a toast, leaving the list and totals as they were.
		Util.asynTask(this, "", new IAsynTask()
		{
			@Override
			public void updateUI(Serializable runData)
			{
				@SuppressWarnings("unchecked")
				HashMap<Integer, List<DayChartModel>> map = (HashMap<Integer, List<DayChartModel>>) runData;
				List<DayChartModel> list = map.get(0);
				adapter = new MonthChartAdapter(DayChartPoint.this);
				adapter.setList(list);
				
				dayListView.setAdapter(adapter);
				
				// Totals are summed from the raw strings rather than the truncated row values,
				// e.g. days '1.5' and '2.7' give 4.2 here while the rows show 1 and 2.
				double monthtotalIn = 0;
				double monthtotalOut = 0;
				for(int i = 0;i < list.size();i++)
				{
					DayChartModel day = list.get(i);
					monthtotalIn += Double.parseDouble(day.getIn());
					monthtotalOut += Double.parseDouble(day.getOut());
				}
				
				totalIn.setText(""+Util.getDouble(monthtotalIn,2));
				totalIn.setTextColor(Color.GREEN);
				
				totalOut.setText(""+Util.getDouble(monthtotalOut,2));
				totalOut.setTextColor(Color.RED);
			}
			
			@Override
			public Serializable run()
			{
				List<DayChartModel> list = getDayChart(year, month);
				
				HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
				map.put(0, list);
				
				return map;
			}
			
			@Override
			public void onError(Throwable e)
			{
				Toast.makeText(DayChartPoint.this, "获取数据失败，请稍候再试.", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void initView()
	{
		totalIn = (TextView) findViewById(R.id.month_in);
		totalOut = (TextView) findViewById(R.id.month_out);
		dayListView = (ListView) findViewById(R.id.chart_list);
	}
	
	/**
	 * An empty or null sUser asks for the logged-in user's month only; otherwise sUser is appended
	 * as an extra parameter.
	 */
	private List<DayChartModel> getDayChart(String year, String month)
	{
		Web web;
		
		if(TextUtils.isEmpty(sUser))
		{
			web = new Web("/getYearMonthReport_con",
					"userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year="+year+"&month="+month);
		}
		else
		{
			web = new Web("/getYearMonthReport_con",
					"userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd + "&year="+year+"&month="+month+"&sUser="+sUser);
		}
		
		List<DayChartModel> list = web.getList(DayChartModel.class);
		return list;
	}
	
	/**
	 * Builds one row per day; a fresh adapter is made on each load, so setList's append starts
	 * from an empty list.
	 */
	public class MonthChartAdapter extends BaseAdapter
	{
		private List<DayChartModel> list = new ArrayList<DayChartModel>();
		private Context context;
		private LayoutInflater inflater;
		
		public MonthChartAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		public MonthChartAdapter(Context context, List<DayChartModel> list)
		{
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(this.context);
		}
		
		/**
		 * Appends rather than replaces, so calling it twice on one adapter shows both lists one
		 * after the other.
		 */
		public void setList(List<DayChartModel> list)
		{
			this.list.addAll(list);
			notifyDataSetChanged();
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
			final DayChartModel ds;
			MonthChartViewHolder holder;
			
			ds = list.get(position);
			
			// Recycled rows reuse the holder kept in the tag, so the three findViewById lookups
			// happen only when a row is first inflated.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.month_item, null);
				holder = new MonthChartViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.out = (TextView) convertView.findViewById(R.id.out);
				holder.in = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(holder);
			}
			else
			{
				holder = (MonthChartViewHolder) convertView.getTag();
			}
			
			holder.date.setText(ds.getYear() + ds.getMonth() + ds.getDay());
			
			// The int cast drops the fraction toward zero: '12.7' shows 12 and '-3.5' shows -3.
			holder.in.setText(""+(int)(Double.parseDouble(ds.getIn())));
			
			holder.out.setText(""+(int)(Double.parseDouble(ds.getOut())));
			
			// A new listener is set on every bind so a recycled row opens the date it now shows,
			// not the one it was first built for.
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The model's year and month carry 年 and 月 suffixes, stripped so the next
					// screen gets bare values, e.g. '2019年' becomes '2019'.
					String m_year = ds.getYear().replace("年", "");
					String m_month = ds.getMonth().replace("月", "");
					String m_day = ds.getDay();
					
					Intent intent = new Intent(DayChartPoint.this, SignalDayPoint.class);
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
	 * Keeps a row's three text views so binding skips repeated lookups.
	 */
	public class MonthChartViewHolder
	{
		TextView date;
		TextView in;
		TextView out;
	}
}
