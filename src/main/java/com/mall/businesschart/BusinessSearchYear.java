/*
 * Shows a year of business report rows for the logged-in user, optionally narrowed to a sub-user
 * and branch passed in the launching intent. onCreate reads the year, sUser and branchName extras,
 * then init checks login, sets the title bar, binds the views and starts getData. The background
 * run calls getYearChart against /getMoneyReportForYear and wraps the list in a map under key 0,
 * and updateUI feeds that list to the adapter and sums four money columns into the header totals.
 * Tapping a row opens the month chart screen for that row's month, carrying the same year, sUser
 * and branchName.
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
import com.mall.model.MonthChart;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusinessSearchYear extends Activity {

	/**
	 * sUser and branchName may be empty: an empty sUser leaves the sUser parameter out of the
	 * request, and an empty branchName drops the branch line from the title.
	 */
	private String userId,year,md5Pwd,sUser,branchName;
	private UserInfo userInfo;
	private User user;
	private ListView listView;
	private List<MonthChart> list;
	private BusinessMonthChartAdapter adapter;
	private TextView month_out,month_out_con,month_out_zz,month_in;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_search_year_chart);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; year feeds both the title and the request.
		year = bundle.getString("year");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");		
		init();
	}

	private void init() {
		//判断用户是否已经登陆
		if(Util.checkLoginOrNot()){
			//获取用户id和加密后的密码
			userInfo=new UserInfo();
			user= userInfo.getUser();
			// These credentials are read later by getYearChart, so they must be set before getData
			// starts the request.
			md5Pwd = userInfo.getMd5Pwd();
			userId=Util.get(user.getUserId());
		}else{
			//跳转到登录界面
			Util.showIntent(BusinessSearchYear.this, Login.class);
			// Returning here skips initView and getData, so no request is sent without
			// credentials.
			finish();
			return;
		}
		// 初始化标题头部
		if(TextUtils.isEmpty(branchName)){
			// Without a branch the title is the year plus the report suffix; the else branch puts
			// the branch name on its own first line above it.
			Util.initTop(this, year + "年营业报表", 0, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}else{
			Util.initTop(this,branchName +"\n"+ year + "年营业报表", 0, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}
		initView();
		getData();
	}

	private void initView() {
		month_out = (TextView) findViewById(R.id.month_out);
		month_out_con = (TextView) findViewById(R.id.month_out_con);
		month_out_zz = (TextView) findViewById(R.id.month_out_zz);
		month_in = (TextView) findViewById(R.id.month_in);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void getData() {
		Util.asynTask(new IAsynTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				
				// run always stores its list under key 0, so that is the only key read back here.
				HashMap<Integer, List<MonthChart>> map = (HashMap<Integer, List<MonthChart>>) runData;			 
				list = map.get(0);
				// A new adapter is built for each result because setList appends to the adapter's
				// own list rather than replacing it.
				adapter = new  BusinessMonthChartAdapter(BusinessSearchYear.this);
				adapter.setList(list);
				listView.setAdapter(adapter);
				double monthinDouble = 0.0;
				double monthoutDouble = 0.0;
				double monthoutconDouble = 0.0;
				double monthoutzzDouble = 0.0;
				// Each total is the sum of the row strings parsed as doubles, e.g. in-money values
				// "10.5" and "4.25" give 14.75, which is then passed to Util.getDouble with 2
				// before display.
				for (int i = 0; i < list.size(); i++) {
					MonthChart month = list.get(i);
					monthinDouble = monthinDouble+ Double.parseDouble(month.getInMoney());
					monthoutDouble = monthoutDouble + Double.parseDouble(month.getOutSB());
					monthoutconDouble = monthoutconDouble + Double.parseDouble(month.getOutJF());
					monthoutzzDouble = monthoutzzDouble + Double.parseDouble(month.getOutZZ());
				}
				month_in.setText(""+Util.getDouble(monthinDouble, 2));
				month_out.setText(""+Util.getDouble(monthoutDouble, 2));
				month_out_con.setText(""+Util.getDouble(monthoutconDouble, 2));
				month_out_zz.setText(""+Util.getDouble(monthoutzzDouble, 2));
			}
			
			@Override
			public Serializable run() {			
				// The list is wrapped in a map because run must return a Serializable, which
				// updateUI then unpacks.
				List<MonthChart> list = getYearChart(userId,md5Pwd,year);
				HashMap<Integer, List<MonthChart>> map = new HashMap<Integer, List<MonthChart>>();
				map.put(0, list);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				// Every error shows the connection message.
				Toast.makeText(BusinessSearchYear.this, "网络连接错误.....",Toast.LENGTH_LONG).show();
			}
			
			
		});
	}

	private List<MonthChart> getYearChart(String userId,String md5Pwd,String year) {
		Web web ;
		if(TextUtils.isEmpty(sUser)){
			 // Month and day go out as empty parameters; the only difference in the else branch is
			 // the appended sUser parameter.
			 web = new Web("/getMoneyReportForYear", "userId=" + userId + "&md5Pwd=" + md5Pwd +"&year="+year +"&month=&day=");
		}
		else{
			 web = new Web("/getMoneyReportForYear", "userId=" + userId + "&md5Pwd=" + md5Pwd +"&year="+year +"&month=&day="+"&sUser="+sUser);
		}
		List<MonthChart> monthChart = web.getList(MonthChart.class);
		return monthChart;
	}

	/**
	 * Keeps its own list of MonthChart rows and renders each with the business_month_item layout.
	 */
	public	class BusinessMonthChartAdapter extends
			BaseAdapter {

		private List<MonthChart> list = new ArrayList<MonthChart>();
		private Context c;
		private LayoutInflater inflater;

		public BusinessMonthChartAdapter(Context c) {
			this.c = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * Appends to the existing rows, so calling it twice on one adapter shows every row twice.
		 */
		private void setList(List<MonthChart> list) {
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
			final MonthChart d = list.get(position);
			BusinessMonthViewHolder h;
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.business_month_item, null);
				h = new BusinessMonthViewHolder();
				h.date = (TextView) convertView
						.findViewById(R.id.date);
				h.out = (TextView) convertView
						.findViewById(R.id.out);
				h.out_con = (TextView) convertView
						.findViewById(R.id.out_con);
				h.out_zz = (TextView) convertView
						.findViewById(R.id.out_zz);
				h.in = (TextView) convertView
						.findViewById(R.id.in);
				convertView.setTag(h);
			} else {
				h = (BusinessMonthViewHolder) convertView.getTag();
			}
			// The date cell joins year, month and day text with the day's trailing marker removed.
			h.date.setText(d.getYear() + d.getMonth() + d.getDay().replace("号",""));
			h.in.setText(d.getInMoney());
			h.out.setText(d.getOutSB());
			h.out_con.setText(d.getOutJF());
			h.out_zz.setText(d.getOutZZ());
			
			// The listener is set again on every bind, so a recycled row opens the month of the
			// row it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			      	// Removing the month marker turns e.g. "3月" into "3", the bare number the
			      	// month chart screen receives.
			      	String month = d.getMonth().replace("月","");
			      	Intent intent = new Intent(BusinessSearchYear.this, BusinessMontChart.class);
					intent.putExtra("year", BusinessSearchYear.this.year);
					intent.putExtra("month", month );
					intent.putExtra("sUser", BusinessSearchYear.this.sUser);
					intent.putExtra("branchName", BusinessSearchYear.this.branchName);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the five text cells of one row so getView can refill them without new lookups.
	 */
	public class BusinessMonthViewHolder {
		TextView date, out, out_con, out_zz, in;
	}
}
