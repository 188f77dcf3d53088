/*
 * Shows one day's red-packet seed report for the date passed in the intent extras. onCreate reads
 * year, month, day and the optional sUser and branchName extras; init checks login and sets the
 * title, and getData hands Util.asynTask a task. That task's run fetches the day's DayDetail rows
 * and its updateUI fills DayAdapter and the in and out totals from those rows. Tapping a row opens
 * a dialog with that entry's details.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

/*
 * 单日红包种子报表
 */
public class SignalDayZhongZi extends Activity {
	/**
	 * Credentials sent with every report request; filled in init only when the user is logged in.
	 */
	private String userId, md5Pwd;
	private ListView listView_day;
	private DayAdapter dayAdapter;
	private User user;
	private UserInfo userInfo;
	private TextView day_in, day_out;
	/**
	 * Taken unchanged from the intent extras and used both in the title and as request parameters.
	 */
	String year;
	String month;
	String day;
	List<DayDetail> daylist;
	/**
	 * When empty, the request leaves out the sUser parameter.
	 */
	private String sUser;
	private String branchName;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_signal_day_point);
		// getExtras returns null if the intent carried no extras, so the caller must supply at
		// least the date keys.
		Bundle bundle = getIntent().getExtras();
		year = bundle.getString("year");
		month = bundle.getString("month");
		day = bundle.getString("day");
		sUser = bundle.getString("sUser");
		branchName = bundle.getString("branchName");
		init();
	}

	private void init() {
		// When not logged in, the login screen opens and this activity finishes; the return keeps
		// initView and getData from running without credentials.
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = UserInfo.getUser();
			md5Pwd = UserInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());
		} else {
			Util.showIntent(this, Login.class);
			finish();
			return;
		}
		// A branch name puts the title on two lines: the branch, then for month 5 and day 3 the
		// text 5月3日报表.
		if (TextUtils.isEmpty(branchName))
			Util.initTop(this, month + "月" + day + "日报表", 0,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
		else
			Util.initTop(this, branchName + "\n" + month + "月" + day + "日报表",
					0, new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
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

			public void updateUI(Serializable runData) {
				// run always stores its list under key 0, so this cast and lookup mirror that.
				HashMap<Integer, List<DayDetail>> map = (HashMap<Integer, List<DayDetail>>) runData;
				List<DayDetail> list = map.get(0);
				dayAdapter = new DayAdapter(SignalDayZhongZi.this);
				dayAdapter.setList(list);
				listView_day.setAdapter(dayAdapter);
				// Each income is parsed from text. Zero or positive values add to the in total and
				// negatives to the out total, so out is zero or below. For incomes 5, -3 and 2.5
				// the totals are 7.5 and -3. A non-numeric income makes parseDouble throw.
				double daytotalIn = 0, daytotalOut = 0;
				for (int i = 0; i < list.size(); i++) {
					DayDetail day = list.get(i);
					if (Double.parseDouble(day.getIncome()) >= 0)
						daytotalIn += Double.parseDouble(day.getIncome());
					else
						daytotalOut += Double.parseDouble(day.getIncome());
				}
				day_in.setText("" + Util.getDouble(daytotalIn, 2));
				day_out.setText("" + Util.getDouble(daytotalOut, 2));
			}

			public Serializable run() {
				Web dayStatementWeb;
				// The two requests differ only in the trailing sUser parameter; the month goes
				// under the key moneh as written.
				if (TextUtils.isEmpty(sUser))
					dayStatementWeb = new Web(Web.redurl,
							"/getDayReportDetail_con", "userId=" + userId
									+ "&md5Pwd=" + md5Pwd + "&year=" + year
									+ "&moneh=" + month + "&day=" + day);
				else
					dayStatementWeb = new Web(Web.redurl,
							"/getDayReportDetail_con", "userId=" + userId
									+ "&md5Pwd=" + md5Pwd + "&year=" + year
									+ "&moneh=" + month + "&day=" + day
									+ "&sUser=" + sUser);
				List<DayDetail> slist = dayStatementWeb.getList(DayDetail.class);
				HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
				map.put(0, slist);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(SignalDayZhongZi.this, "获取报表数据失败，请稍后再试.",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	public class DayAdapterViewHolder {
		TextView user, in, date;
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
		 * Appends rather than replaces, then asks the ListView to redraw. getData builds a fresh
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DayAdapterViewHolder h;
			final DayDetail d = list.get(position);
			// Rows are recycled. A view is inflated only when none is offered, and its holder is
			// kept as the tag so later binds skip the lookups. The holder's user, in and date
			// fields hold the views with ids date, out and in respectively.
			if (convertView == null) {
				h = new DayAdapterViewHolder();
				convertView = inflater.inflate(R.layout.month_item, null);
				h.user = (TextView) convertView.findViewById(R.id.date);
				h.in = (TextView) convertView.findViewById(R.id.out);
				h.date = (TextView) convertView.findViewById(R.id.in);
				convertView.setTag(h);
			} else {
				h = (DayAdapterViewHolder) convertView.getTag();
			}
			h.user.setText(d.getUserId());
			// Income is shown cast to int, which truncates toward zero: 12.9 shows 12 and -3.7
			// shows -3.
			if (Double.parseDouble(d.getIncome()) <= 0)
				h.in.setText("" + (int) Double.parseDouble(d.getIncome()));
			else
				h.in.setText("" + (int) Double.parseDouble(d.getIncome()));
			h.date.setText(d.getDate());
			h.date.setTextColor(Color.BLACK);
			// The listener is set again on every bind, so a recycled row opens the details of the
			// entry it now shows.
			final DayDetail dd = d;
			convertView.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new Builder(c);
					View view = LayoutInflater.from(c).inflate(
							R.layout.alert_dialog_view, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView chart_info = (TextView) view
							.findViewById(R.id.chart_info);
					Button submit = (Button) view.findViewById(R.id.submit);
					String s = "";
					// Year and month are joined with no separator, then a space and the day.
					s += (dd.getYear() + dd.getMonth() + " " + dd.getDay() + "红包种子报表详细信息");
					title.setText(s);
					chart_info.setText("当前账户：" + dd.getUserid() + "\n消费金额："
							+ dd.getInMoney() + "\n交易时间：" + dd.getDate() + "\n详细："
							+ dd.getDetail());
					builder.setCancelable(true);
					// show() creates and displays the dialog. Its window width is set afterwards,
					// and setContentView then puts the inflated view in place of the builder's
					// default content.
					final Dialog dia = builder.show();
					Window window = dia.getWindow();
					LayoutParams params = window.getAttributes();
					int _300 = Util.dpToPx(SignalDayZhongZi.this, 120);
					Util.dpToPx(SignalDayZhongZi.this, 200);
					// The 120 dp value is converted to pixels once and used as the width. At
					// density 2, 120 becomes 240 px.
					params.width = _300;
					window.setAttributes(params);
					dia.setContentView(view);
					// The submit button only closes the dialog.
					submit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dia.dismiss();
						}
					});
				}
			});
			return convertView;
		}

	}
}
