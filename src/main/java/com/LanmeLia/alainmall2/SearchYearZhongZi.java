/*
 * Shows a yearly red-packet seed report as one row per month, with the total in and out amounts
 * summed above the list. onCreate reads the year and the optional sUser and branchName from the
 * intent extras. init then checks the login, binds the views and starts getData, which fetches the
 * months through getYearChart in an IAsynTask and fills MonthChartAdapter in updateUI. Tapping a
 * row opens a per-day report for that month and passes the same extras along. If no user is logged
 * in, init finishes the activity and onCreate returns before touching any view.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchYearZhongZi extends Activity {
	
	private MonthChartAdapter adapter;
	private List<MonthChart> list;
	private ListView listView;
	
	private TextView month_out,month_in;
	private UserInfo userInfo;
	private User user ;
	private String userId ;
	private String md5Pwd ;
	private String year;
	private String sUser;
	private String branchName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_year_point);
		// "year" is required for the report; "sUser" and "branchName" may be absent and then stay
		// null.
		Bundle bundle = getIntent().getExtras();
		year = bundle.getString("year");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");
		init();
		// init calls finish() when no user is logged in, and initView never runs in that case, so
		// returning here keeps the code below from using a null listView.
		if (isFinishing()) return;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout layout = (LinearLayout) view;
				TextView monthT = (TextView) layout.getChildAt(0);
				String month = monthT.getText().toString();
				Intent intent = new Intent(SearchYearZhongZi.this,DayChart.class);
				intent.putExtra("year", year);
				// Takes the text before "月" in the row's first child, e.g. "5月" gives "5"; text
				// without "月" makes indexOf return -1 and substring throw.
				intent.putExtra("month", month.substring(0, month.indexOf("月")));
				startActivity(intent);
			}
		});
		// This call comes after init's generic title and puts the year into the title, with
		// branchName on its own line above it when one was passed.
		if(branchName==null)
		{
			Util.initTop(this,year+"年红包种子报表", 0,new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			}, null);
		}
		else
		{
			Util.initTop(this,branchName+"\n"+year+"年红包种子报表", 0,new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			}, null);
		}
	}

	private void init(){
		if(Util.checkLoginOrNot()){
			userInfo = new UserInfo ();
			user =  userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());
		}else {
			finish();
			return;
		}
		Util.initTop(this, "红包种子报表", 0, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null);
		initView();
		getData();
	}
	
	private void initView(){
		month_out = (TextView) findViewById(R.id.month_out);
		month_in = (TextView) findViewById(R.id.month_in);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void getData(){
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				// updateUI receives the Serializable returned by run; the month list is stored
				// under key 0.
				HashMap<Integer, List<MonthChart>> map = (HashMap<Integer, List<MonthChart>>) runData;
				list = map.get(0);
				adapter = new MonthChartAdapter(SearchYearZhongZi.this);
				adapter.setList(list);
				listView.setAdapter(adapter);
				double totalin = 0;
				double totalout = 0;
				// Each month's in and out strings are parsed and summed, e.g. 10.5 and 2.25 give
				// 12.75, which is then shown to two decimal places.
				for (int i = 0; i < list.size(); i++) {
					MonthChart month = list.get(i);
					totalin += Double.parseDouble(month.getIn());
					totalout += Double.parseDouble(month.getOut());
				}
				month_in.setText("" + Util.getDouble(totalin, 2));
				month_out.setText("" + Util.getDouble(totalout, 2));
			}
			@Override
			public Serializable run() {
				List<MonthChart> list = getYearChart(userId,  md5Pwd, year);
				// The list is wrapped in a HashMap because run must return a Serializable and List
				// itself is not declared as one.
				HashMap<Integer, List<MonthChart>> map = new HashMap<Integer, List<MonthChart>>();
				map.put(0, list);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(SearchYearZhongZi.this, "获取报表数据失败,请稍候再试!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private List<MonthChart> getYearChart(String userId,String md5Pwd,String year ){
		Web web;
		// TextUtils.isEmpty treats null and "" alike, so sUser is added to the query only when it
		// has content.
		if(TextUtils.isEmpty(sUser)){
			web = new Web(Web.redurl, "/getYearReport_con", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year);
		}else{
			web = new Web(Web.redurl, "/getYearReport_con", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year + "&sUser=" + sUser);
		}
		List<MonthChart> monthChart = web.getList(MonthChart.class);
		return monthChart;
	}
	
	public class MonthChartViewHolder{
		TextView date,out,in;
	}
	
	public class MonthChartAdapter extends BaseAdapter{
		/**
		 * Starts empty for the one-argument constructor; the two-argument constructor swaps in the
		 * caller's own list reference.
		 */
		private List<MonthChart> list = new ArrayList<MonthChart>();
		private Context context;
		private LayoutInflater inflater;
		public MonthChartAdapter(Context c){
			context = c;
			this.inflater = LayoutInflater.from(c);
		}
		public MonthChartAdapter(Context c,List<MonthChart> list){
			this.context = c;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}
		
		public void setList(List<MonthChart> list){
			// Appends rather than replaces, so calling it twice on one adapter shows the rows
			// twice; getData avoids this by building a new adapter each time.
			this.list.addAll(list);
			this.notifyDataSetChanged();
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
			MonthChart dayChart = list.get(position);
			MonthChartViewHolder holder;
			// Rows are inflated only when there is no recycled view; otherwise the child views
			// come from the holder stored in the tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.month_item, null);
				holder = new MonthChartViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.out = (TextView) convertView.findViewById(R.id.out);
				holder.in = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(holder);
			}else{
				holder = (MonthChartViewHolder) convertView.getTag();
			}
			// Year, month and day strings are joined with no separator to form the row label.
			holder.date.setText(dayChart.getYear()+dayChart.getMonth()+dayChart.getDay());
			// The int cast truncates toward zero, so "12.9" shows as 12 and "-3.7" as -3.
			holder.in.setText(""+(int) Double.parseDouble(dayChart.getIn()));
			holder.out.setText(""+(int) Double.parseDouble(dayChart.getOut()));
			final MonthChart chart = dayChart;
			// The listener is set again on every bind and captures this row's chart, so a recycled
			// view opens the month it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "年" and "月" are removed so DayChartZhongZi receives bare numbers; sUser and
					// branchName are passed through unchanged.
					String year = chart.getYear().replace("年", "");
					String month = chart.getMonth().replace("月","");
					Intent intent = new Intent(SearchYearZhongZi.this, DayChartZhongZi.class);
					intent.putExtra("year", year);
					intent.putExtra("month", month);
					intent.putExtra("sUser", sUser);
					intent.putExtra("branchName", branchName);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
