/*
 * Shows one day's report entries for the logged-in user, or for another user passed as sUser,
 * fetched from the server. onCreate reads the date and optional sUser and branchName from the
 * intent extras, then init checks the login, sets the title bar, binds the views and starts
 * getData. The async task's run builds the request and returns the list under key 0 of a map.
 * updateUI then fills DayAdapter and splits incomes into an in total and an out total. Tapping a
 * row opens a dialog with that entry's details.
 */
package com.mall.pointchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class SignalDayPoint extends Activity {

	private ListView listView_day;
	List<DayDetail> daylist;
	String year, month, day;
	private DayAdapter dayAdapter;
	private String userId, branchName, md5Pwd, sUser;
	private UserInfo userInfo;
	private User user;
	private TextView day_in, day_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signal_day_point);
		// The launching intent must carry extras, or getString is called on null. year, month and
		// day go straight into the query, while sUser and branchName may be absent.
		Bundle bundle = this.getIntent().getExtras();
		year = bundle.getString("year");
		month = bundle.getString("month");
		day = bundle.getString("day");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");
		init();
	}

	private void init() {
		// When no login is found, the login screen is opened and this screen closes.
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());
		} else {
			Util.showIntent(SignalDayPoint.this, Login.class);
			finish();
			return;
		}
		// A non-empty branch name is shown on its own line above the date title. In both cases the
		// top bar's click listener closes this screen.
		if (TextUtils.isEmpty(branchName)) {
			Util.initTop(SignalDayPoint.this, month + "月" + day
					+ "日报表", 0, new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		} else {
			Util.initTop(SignalDayPoint.this, branchName + "\n" + month + "月"
					+ day + "日报表", 0, new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}
		// Views are bound before getData, because updateUI writes into listView_day, day_in and
		// day_out.
		initView();
		getData();
	}

	private void initView() {
		listView_day = (ListView) findViewById(R.id.listview);
		day_in = (TextView) findViewById(R.id.in);
		day_out = (TextView) findViewById(R.id.out);
	}

	private void getData() {
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				// run stores the fetched list under key 0, which is the only key read here.
				HashMap<Integer, List<DayDetail>> map = (HashMap<Integer, List<DayDetail>>) runData;
				List<DayDetail> list = map.get(0);
				dayAdapter = new DayAdapter(SignalDayPoint.this);
				dayAdapter.setList(list);
				listView_day.setAdapter(dayAdapter);
				// Each income must parse as a number. Zero and positive values go to the in total
				// and negative values to the out total, so the out total stays negative. For
				// example, "12.5", "0" and "-3" give an in total of 12.5 and an out total of -3.0.
				double daytotalIn = 0.0;
				double daytotalOut = 0.0;
				for (int i = 0; i < list.size(); i++) {
					DayDetail day = list.get(i);
					if (Double.parseDouble(day.getIncome()) >= 0) {
						daytotalIn += Double.parseDouble(day.getIncome());
					} else {
						daytotalOut += Double.parseDouble(day.getIncome());
					}
				}
				day_in.setText(Util.getDouble(daytotalIn, 2) + "");
				day_out.setText(Util.getDouble(daytotalOut, 2) + "");
			}

			@Override
			public Serializable run() {
				Web web;
				// sUser is appended only when it is non-empty. Otherwise the report covers the
				// logged-in userId alone.
				if (TextUtils.isEmpty(sUser)) {
					web = new Web(Web.url, "/getDayReportDetail_con",
							"userId=" + userId + "&md5Pwd=" + md5Pwd + "&year="
									+ year + "&moneh=" + month + "&day=" + day);
				} else {
					web = new Web(Web.url, "/getDayReportDetail_con",
							"userId=" + userId + "&md5Pwd=" + md5Pwd + "&year="
									+ year + "&moneh=" + month + "&day=" + day
									+ "&sUser=" + sUser);
				}
				List<DayDetail> slist = web.getList(DayDetail.class);
				HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
				map.put(0, slist);
				return map;
			}

			@Override
			public void onError(Throwable t) {
				Toast.makeText(SignalDayPoint.this, "获取报表数据失败，请稍后再试.",
						Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Caches a row's text views in the row's tag, so recycled rows skip findViewById.
	 */
	public class DayAdapterViewHolder {
		TextView user;
		TextView date;
		TextView in;
	}

	public class DayAdapter extends BaseAdapter {

		private List<DayDetail> list = new ArrayList<DayDetail>();
		private LayoutInflater inflater;
		private Context c;

		public DayAdapter(Context c) {
			this.c = c;
			inflater = LayoutInflater.from(c);
		}

		/**
		 * setList appends to the current list instead of replacing it. updateUI builds a fresh
		 * adapter each time, so the list starts empty.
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
			// A row's id is just its position in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayDetail d = list.get(position);
			DayAdapterViewHolder holder = null;
			// A new row is inflated only when ListView has no recycled view to reuse.
			if (convertView == null) {
				holder = new DayAdapterViewHolder();
				convertView = inflater.inflate(R.layout.month_item, null);
				holder.user = (TextView) convertView.findViewById(R.id.date);
				holder.in = (TextView) convertView.findViewById(R.id.out);
				holder.date = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(holder);
			} else {
				holder = (DayAdapterViewHolder) convertView.getTag();
			}
			holder.user.setText(d.getUserId());
			// The int cast truncates toward zero, so "12.9" shows as 12 and "-3.7" as -3.
			if (Double.parseDouble(d.getIncome()) <= 0) {
				holder.in.setText((int) Double.parseDouble(d.getIncome()) + "");
			} else {
				holder.in.setText((int) Double.parseDouble(d.getIncome()) + "");
			}
			holder.date.setText(d.getDate());
			holder.date.setTextColor(Color.BLACK);
			// The listener is set again on every bind and captures this position's entry. A
			// recycled row therefore opens the item it now shows.
			final DayDetail dd = d;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					final View view = LayoutInflater.from(c).inflate(
							R.layout.alert_dialog_view, null);
					final TextView title = (TextView) view
							.findViewById(R.id.title);
					TextView chart_info = (TextView) view
							.findViewById(R.id.chart_info);
					final Button submit = (Button) view
							.findViewById(R.id.submit);
					String s = "";
					// Year and month are joined with no separator, followed by a space and the
					// day.
					s += dd.getYear() + dd.getMonth() + " " + dd.getDay()
							+ "商币报表详细信息";
					title.setText(s);
					chart_info.setText("当前账户：" + dd.getUserid() + "\n" + "消费金额："
							+ dd.getInMoney() + "\n" + "交易时间："
							+ dd.getDate() + "\n" + "详细：" + dd.getDetail());
					builder.setCancelable(true);
					// The window is read after show() so that the width in dp, converted to
					// pixels, applies to the displayed dialog. setContentView then puts the
					// inflated view into it.
					final Dialog dia = builder.show();
					final Window window = dia.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					int width = Util.dpToPx(SignalDayPoint.this, 120);
					Util.dpToPx(SignalDayPoint.this, 200);
					params.width = width;
					window.setAttributes(params);
					dia.setContentView(view);
					// The button dismisses the dialog. Because the dialog is cancelable, back or
					// an outside tap closes it too.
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

}
