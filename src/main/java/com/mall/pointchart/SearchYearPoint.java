/*
 * Shows one year's point report as a list of months, with year totals for income and expense.
 * onCreate reads year and the optional sUser and branchName extras. init then checks the login,
 * finds the views and starts getData, whose run fetches the months and whose updateUI fills the
 * list and sums the totals. After init, onCreate attaches the list's item listener and sets the
 * title. Each row's own click handler opens DayChartPoint with that row's year and month.
 */
package com.mall.pointchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.chart.DayChart;
import com.mall.model.MonthChart;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchYearPoint extends Activity
{
	/**
	 * Set in updateUI from the latest response; the adapter copies its elements into its own list.
	 */
	private List<MonthChart> list;
	private UserInfo userInfo;
	private User user;
	private String userId;
	private String md5Pwd;
	private TextView month_out;
	private TextView month_in;
	private ListView listView;
	private MonthChartAdapter adapter;
	private String year;
	private String sUser;
	private String branchName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_year_point);
		
		Bundle bundle = getIntent().getExtras();
		year = bundle.getString("year");
		sUser = bundle.getString("sUser");
		// branchName is later tested with == null rather than TextUtils.isEmpty, so an empty name
		// still takes the two-line title.
		branchName = bundle.getString("branchName");
		init();
		// init finishes the activity when the login check fails; returning here avoids touching
		// listView, which initView never looked up.
		if (isFinishing()) return;
		
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				LinearLayout layout = (LinearLayout) view;
				TextView monthT = (TextView) layout.getChildAt(0);
				String month = monthT.getText().toString();
				
				Intent intent = new Intent(SearchYearPoint.this, DayChart.class);
				intent.putExtra("year", year);
				// The month text is cut before 月, e.g. '3月' sends '3'; text without 月 makes
				// indexOf return -1 and substring throw.
				intent.putExtra("month", month.substring(0, month.indexOf("月")));
				startActivity(intent);
			}
		});
		
		// Runs after init's own initTop call, this time with the year in the title.
		if(branchName == null)
		{
			Util.initTop(this, year + "年积分报表", 0, new OnClickListener()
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
			Util.initTop(this, branchName + "\n" + year + "年积分报表", 0, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			}, null);
		}
	}

	private void init()
	{
		if (Util.checkLoginOrNot())
		{
			userInfo = new UserInfo();
			user = userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());
		}
		else
		{
			finish();
			return;
		}

		Util.initTop(this, "积分报表", 0, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}, null);

		initView();
		// getData needs listView and both total views from initView, so it must come after it.
		getData();
	}

	private void initView()
	{
		month_out = (TextView) findViewById(R.id.month_out);
		month_in = (TextView) findViewById(R.id.month_in);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void getData()
	{
		// This call passes no activity or message to Util.asynTask; run returns the months under
		// key 0 and onError only shows a toast.
		Util.asynTask(new IAsynTask()
		{
			@Override
			public void updateUI(Serializable runData)
			{
				@SuppressWarnings("unchecked")
				HashMap<Integer, List<MonthChart>> map = (HashMap<Integer, List<MonthChart>>) runData;
				list = map.get(0);
				adapter = new MonthChartAdapter(SearchYearPoint.this);
				adapter.setList(list);
				listView.setAdapter(adapter);

				// Totals use the full parsed values, e.g. months '10.4' and '5.8' give 16.2 while
				// the rows show 10 and 5.
				double totalin = 0;
				double totalout = 0;

				for (int i = 0; i < list.size(); i++)
				{
					MonthChart month = list.get(i);
					totalin += Double.parseDouble(month.getIn());
					totalout += Double.parseDouble(month.getOut());
				}

				month_in.setText("" + Util.getDouble(totalin, 2));

				month_out.setText("" + Util.getDouble(totalout, 2));
			}

			@Override
			public Serializable run()
			{
				List<MonthChart> list = getYearChart(userId, md5Pwd, year);

				HashMap<Integer, List<MonthChart>> map = new HashMap<Integer, List<MonthChart>>();
				map.put(0, list);
				return map;
			}

			@Override
			public void onError(Throwable e)
			{
				Toast.makeText(SearchYearPoint.this, "获取报表数据失败,请稍候再试!", Toast.LENGTH_LONG).show();

			}

		});
	}

	private List<MonthChart> getYearChart(String userId, String md5Pwd, String year)
	{
		Web web;
		
		// An empty or null sUser asks for the logged-in user's own year; otherwise sUser is added
		// as an extra parameter.
		if(TextUtils.isEmpty(sUser))
		{
			web = new Web("/getYearReport_con", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year);
		}
		else
		{
			web = new Web("/getYearReport_con", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year + "&sUser="+sUser);
		}
		List<MonthChart> monthChart = web.getList(MonthChart.class);
		return monthChart;
	}

	/**
	 * One row per month using month_item; a fresh adapter is made on each load, so setList's
	 * append starts from an empty list.
	 */
	public class MonthChartAdapter extends BaseAdapter
	{
		private List<MonthChart> list = new ArrayList<MonthChart>();
		private Context context;
		private LayoutInflater inflater;

		public MonthChartAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public MonthChartAdapter(Context context, List<MonthChart> list)
		{
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(this.context);
		}

		public void setList(List<MonthChart> list)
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
			final MonthChart ds;
			MonthChartViewHolder holder;

			ds = list.get(position);

			if (convertView == null)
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

			// Year, month and day strings are joined with nothing between them, so any separators
			// must come from the model values.
			holder.date.setText(ds.getYear() + ds.getMonth() + ds.getDay());

			// The int cast truncates toward zero, so '7.9' shows 7.
			holder.in.setText("" + (int)(Double.parseDouble(ds.getIn())));

			holder.out.setText("" + (int)(Double.parseDouble(ds.getOut())));

			// Rebound on every call so a recycled row opens its current month; the 年 and 月
			// suffixes are stripped because DayChartPoint adds 月 back when it builds its title.
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String year = ds.getYear().replace("年", "");
					String month = ds.getMonth().replace("月", "");

					Intent intent = new Intent(SearchYearPoint.this,DayChartPoint.class);
					intent.putExtra("year", year);
					intent.putExtra("month", month);
					// Passing these on keeps the month request using the same sUser and the month
					// title showing the same branch name.
					intent.putExtra("sUser", sUser);
					intent.putExtra("branchName", branchName);
					startActivity(intent);
					
				}
			});

			return convertView;
		}
	}

	public class MonthChartViewHolder
	{
		TextView date;
		TextView in;
		TextView out;

	}
}
