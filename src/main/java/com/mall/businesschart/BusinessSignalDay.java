/*
 * Shows one day's business report rows for the logged-in user, optionally narrowed to a sub-user
 * and branch passed in the launching intent. onCreate reads year, month, day, sUser and
 * branchName, then init checks login, sets a title built from month and day, binds the views and
 * starts getData. The background run strips a leading zero from month, queries
 * /getMoneyReportForDay with the day marker removed, and wraps the list in a map under key 0.
 * updateUI fills the adapter and sums four money columns into the header totals. Tapping a row
 * opens a dialog listing that row's account and amounts, closed by its submit button.
 */
package com.mall.businesschart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.DayDetail;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusinessSignalDay extends Activity {
	private String branchName;
	private String userId;
	private UserInfo userInfo;
	private User user;
	private ListView listView_day;
	private TextView month_out,month_out_con,month_out_zz,month_in;
	private String md5Pwd;
	/**
	 * When empty, the request leaves the sUser parameter out.
	 */
	String sUser;
	private BusinessDatChartAdapter dayAdapter;
	List<DayDetail> daylist ;
	String year;//年
	String month;
	String day;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_signal_day);
        Bundle bundle = getIntent().getExtras();
        year = bundle.getString("year");
        month = bundle.getString("month");
        // The day may carry a trailing marker, which is removed only when the request is built.
        day =  bundle.getString("day");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");
		init();

	}
	private void init() {
		//判断是否已经登录
		if(Util.checkLoginOrNot()){
			//获取用户信息和加密的密码
			userInfo=new UserInfo();
			user= userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			userId=Util.get(user.getUserId());
		}else{
			//跳转到登录界面
			Util.showIntent(BusinessSignalDay.this, Login.class);
			finish();
			// Returning here skips initView and getData, so no request is sent without
			// credentials.
			return;
		}
		// 初始化标题头部
		if(TextUtils.isEmpty(branchName)){
			// The title is built before run normalises month, so it shows month exactly as passed
			// in, leading zero included.
			Util.initTop(this, month +"月"+ day +"日报表", 0, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}else{
			Util.initTop(this,branchName +"\n"+ month +"月"+ day +"日报表", 0, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}
		initView();
		getData();
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		month_out = (TextView) findViewById(R.id.month_out);
		month_out_con = (TextView) findViewById(R.id.month_out_con);
		month_out_zz = (TextView) findViewById(R.id.month_out_zz);
		month_in = (TextView) findViewById(R.id.month_in);
		listView_day = (ListView) findViewById(R.id.listview);
		
	}
	/**
	 * 异步获取数据
	 */
	private void getData(){
		Util.asynTask(new IAsynTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// run always stores its list under key 0, which is read back here.
				HashMap<Integer, List<DayDetail>> map = (HashMap<Integer, List<DayDetail>>) runData;
				List<DayDetail> daylist = map.get(0);
				// A fresh adapter is built per result because setList appends rather than
				// replaces.
				dayAdapter = new BusinessDatChartAdapter(BusinessSignalDay.this);
				dayAdapter.setList(daylist);
				listView_day.setAdapter(dayAdapter);
				double monthinDouble = 0.0;
				double monthoutDouble = 0.0;
				double monthoutconDouble = 0.0;
				double monthoutzzDouble = 0.0;
				// Each header total is the sum of the row strings parsed as doubles, e.g. out
				// values "2" and "3.5" give 5.5, passed to Util.getDouble with 2 before display.
				for (int i = 0; i < daylist.size(); i++) {
					DayDetail day = daylist.get(i);
					monthinDouble = monthinDouble+ Double.parseDouble(day.getInMoney());
					monthoutDouble = monthoutDouble + Double.parseDouble(day.getOutSB());
					monthoutconDouble = monthoutconDouble + Double.parseDouble(day.getOutJF());
					monthoutzzDouble = monthoutzzDouble + Double.parseDouble(day.getOutZZ());
				}
				month_in.setText(""+Util.getDouble(monthinDouble, 2));
				month_out.setText(""+Util.getDouble(monthoutDouble, 2));
				month_out_con.setText(""+Util.getDouble(monthoutconDouble, 2));
				month_out_zz.setText(""+Util.getDouble(monthoutzzDouble, 2));
			}
			
			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {			
				// 去掉月份的前导零
				if(month.startsWith("0")){
					month = month.substring(1);
				}
				Web web;
				if(TextUtils.isEmpty(sUser)){
					 // A day such as "5号" is sent as "5"; the else branch differs only by the
					 // appended sUser parameter.
					 web = new Web("/getMoneyReportForDay", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year="+year+"&month="+month+"&day="+day.replace("号",""));
				}else{
					 web = new Web("/getMoneyReportForDay", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year="+year+"&month="+month+"&day="+day.replace("号","")+"&sUser="+sUser);
				}
				// The list is wrapped in a map because run must return a Serializable, which
				// updateUI then unpacks.
				List<DayDetail> daylist = web.getList(DayDetail.class);
				HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
				map.put(0, daylist);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				//网络请求失败的处理逻辑
				Toast.makeText(BusinessSignalDay.this, "获取报表数据失败。请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	/**
	 * 适配器
	 *
	 */
	public  class BusinessDatChartAdapter extends BaseAdapter {

		/**
		 * Rows are kept in the adapter's own list and drawn with the same business_month_item
		 * layout as the year screen.
		 */
		private List<DayDetail> list = new ArrayList<DayDetail>();
		private Context c;
		private LayoutInflater inflater;

		public BusinessDatChartAdapter(Context c) {
			this.c = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * Appends to the existing rows, so a second call on one adapter duplicates them.
		 */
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
			BusinessDayViewHolder h;
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.business_month_item, null);
				h = new BusinessDayViewHolder();
				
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
				h = (BusinessDayViewHolder) convertView.getTag();
			}
			// The date cell joins year, month and day text with the day's trailing marker removed.
			h.date.setText(d.getYear() + d.getMonth() + d.getDay().replace("号",""));
			h.in.setText(d.getInMoney());
			h.out.setText(d.getOutSB());
			h.out_con.setText(d.getOutJF());
			h.out_zz.setText(d.getOutZZ());
			
			// A row tap shows details in a dialog instead of opening another screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// c is the activity passed to the constructor, so the dialog is attached to
					// this screen.
					AlertDialog.Builder builder=new AlertDialog.Builder(c);
					View contentView = LayoutInflater.from(c).inflate(R.layout.alert_dialog_view, null);
					final TextView title = (TextView) contentView.findViewById(R.id.title);
					final TextView chart_info = (TextView) contentView.findViewById(R.id.chart_info);
					final Button submit = (Button) contentView.findViewById(R.id.submit);
					String year = "";				
					// The dialog heading is year and month, a space, the day with its marker kept,
					// then the details suffix.
					year += d.getYear()+d.getMonth()+" "+d.getDay()+"营业报表详细信息";
					title.setText(year);
					// Each of the account and the four amounts gets its own line, in the order
					// in-money, JF, SB, ZZ.
					chart_info.setText("当前账户："+d.getUserid()+"\n"+"消费金额："+d.getInMoney()+"\n"+"赠送的积分："+d.getOutJF()+"\n"+"赠送的商币："+d.getOutSB()+"\n"+"赠送的种子："+d.getOutZZ());
					builder.setCancelable(true);
					// show creates and displays the dialog first; setContentView below then swaps
					// in the inflated layout, so the title and info texts must be filled before
					// that.
					final Dialog dia = builder.show();
					Window dialogWindow = dia.getWindow();
					dialogWindow.getAttributes();
					Util.dpToPx(BusinessSignalDay.this, 120.0F);
					Util.dpToPx(BusinessSignalDay.this, 150.0F);
					dia.setContentView(contentView);
					// The submit button only closes the dialog; being cancelable, it also closes
					// on back.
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
	 * Holds the five text cells of one row so getView can refill them without new lookups.
	 */
	public class BusinessDayViewHolder {
		TextView date, out, out_con, out_zz, in;
	}

}
