/*
 * Shows one month's per-day income and outlay, fetched from /getYearMonthReport for the year and
 * month passed in the launching Intent. onCreate reads the extras, and init checks the login
 * state, loads the credentials, sets the title bar and binds the views. getData then hands
 * Util.asynTask two callbacks: run() builds the request and wraps the resulting list in a map
 * under key 0, and updateUI unwraps that map, fills MonthChartAdapter and sums both columns into
 * the month totals. Tapping a row opens SignalDay for that day and forwards sUser and branchName.
 */
package com.mall.chart;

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

public class DayChart extends Activity {

  private String userId;
  private String md5Pwd;
  private UserInfo userInfo;
  private User user;
  private String year;
  private String month;

  private MonthChartAdapter adapter;
  private TextView totalIn;
  private TextView totalOut;
  private ListView dayListView;

  /**
   * Optional values from the Intent. A non-empty sUser is added to the request and passed on to
   * SignalDay, and a non-empty branchName is shown on its own line above the title.
   */
  private String sUser;
  private String branchName;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_day_chart);
    // getExtras() returns null when the Intent has no extras, so this screen must be started with
    // at least year and month.
    Bundle bundle = getIntent().getExtras();
    year = (String) bundle.get("year");
    month = (String) bundle.get("month");
    sUser = bundle.getString("sUser");
    branchName = bundle.getString("branchName");
    init();
    // init() calls finish() when no user is logged in, and this check keeps getData from sending a
    // request with unset credentials.
    if (isFinishing()) return;
    getData();
  }

  private void init() {
    // When no user is logged in, the login screen is opened and this activity finishes; the early
    // return skips the title and view setup.
    if (Util.checkLoginOrNot()) {
      userInfo = new UserInfo();
      user = userInfo.getUser();
      userId = Util.get(user.getUserId());
      md5Pwd = userInfo.getMd5Pwd();
    } else {
      Util.showIntent(this, Login.class);
      finish();
      return;
    }
    if (TextUtils.isEmpty(branchName)) {
      Util.initTop(this, month + "月商币报表", 0, new OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      }, null);
    } else {
      Util.initTop(this, branchName + "\n" + month + "月商币报表", 0, new OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      }, null);
    }
    // The views must be bound before getData runs, because updateUI writes to totalIn, totalOut
    // and dayListView.
    initView();
  }

  private void getData() {
    Util.asynTask(this, "", new IAsynTask() {

      @Override public void updateUI(final Serializable runData) {
        // run() puts the list into a HashMap so it can travel as a Serializable, and key 0 is the
        // only entry it adds.
        final List<DayChartModel> list = ((HashMap<Integer, List<DayChartModel>>) runData).get(0);
        adapter = new MonthChartAdapter(DayChart.this);
        adapter.setList(list);
        dayListView.setAdapter(adapter);
        // The totals are summed from each row's strings, so "12.5" and "3" give 15.5. A value that
        // is not numeric makes parseDouble throw, and a null value throws as well.
        double monthtotalIn = 0.00d;
        double monthtotalOut = 0.00d;
        for (int i = 0; i < list.size(); i++) {
          DayChartModel day = list.get(i);
          monthtotalIn += Double.parseDouble(day.getIn());
          monthtotalOut += Double.parseDouble(day.getOut());
        }
        // Each sum goes through Util.getDouble with 2 as the second argument. Incoming is shown in
        // green and outgoing in red.
        totalIn.setText(Util.getDouble(monthtotalIn, 2) + "");
        totalIn.setTextColor(Color.GREEN);
        totalOut.setText(Util.getDouble(monthtotalOut, 2) + "");
        totalOut.setTextColor(Color.RED);
      }

      @Override public Serializable run() {
        List<DayChartModel> list = getDayChart(year, month);
        HashMap<Integer, List<DayChartModel>> map = new HashMap<Integer, List<DayChartModel>>();
        map.put(0, list);
        return map;

      }

      @Override public void onError(Throwable e) {
        Toast.makeText(DayChart.this, "获取数据失败，请稍候再试.", Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void initView() {
    totalIn = (TextView) findViewById(R.id.month_in);
    totalOut = (TextView) findViewById(R.id.month_out);
    dayListView = (ListView) findViewById(R.id.chart_list);
  }

  private List<DayChartModel> getDayChart(String year, String month) {
    Web web;
    // The sUser parameter is appended only when it is non-empty; otherwise the same request is
    // sent without it.
    if (TextUtils.isEmpty(sUser)) {
      web = new Web("/getYearMonthReport",
          "userId=" + Util.get(userId)+ "&md5Pwd=" + md5Pwd + "&year=" + year + "&month=" + month);
    } else {
      web = new Web("/getYearMonthReport",
          "userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd+ "&year=" + year + "&month=" + month + "&sUser=" + sUser);
    }
    List<DayChartModel> list = web.getList(DayChartModel.class);
    return list;
  }

  /**
   * Caches the three text views of a month_item row, so getView looks them up only when it
   * inflates a new row.
   */
  public class MonthChartViewHolder {
    TextView date;
    TextView in;
    TextView out;
  }

  public class MonthChartAdapter extends BaseAdapter {

    private List<DayChartModel> list = new ArrayList<DayChartModel>();
    private LayoutInflater inflater;
    private Context context;

    public MonthChartAdapter(Context c) {
      context = c;
      inflater = LayoutInflater.from(c);
    }

    public MonthChartAdapter(Context c, List<DayChartModel> list) {
      this.context = c;
      this.list = list;
      this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the current list rather than replacing it, then tells the ListView to redraw.
     */
    public void setList(List<DayChartModel> list) {
      this.list.addAll(list);
      notifyDataSetChanged();
    }

    @Override public int getCount() {
      return list.size();
    }

    @Override public Object getItem(int position) {
      return list.get(position);
    }

    @Override public long getItemId(int position) {
      // The position is used as the id, because the rows have no id of their own.
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      final DayChartModel dayChart = list.get(position);
      MonthChartViewHolder holder;

      // A new row is inflated only when there is no view to recycle, and its holder is stored in
      // the tag for later reuse.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.month_item, null);
        holder = new MonthChartViewHolder();
        holder.date = (TextView) convertView.findViewById(R.id.date);
        holder.out = (TextView) convertView.findViewById(R.id.out);
        holder.in = (TextView) convertView.findViewById(R.id.in);
        convertView.setTag(holder);
      } else {
        holder = (MonthChartViewHolder) convertView.getTag();
      }

      // The date label joins the year, month and day strings with no separator.
      holder.date.setText(dayChart.getYear() + dayChart.getMonth() + dayChart.getDay());
      // Amounts are truncated toward zero for display, so "12.9" shows 12 and "-3.7" shows -3. The
      // totals above keep the fractions.
      holder.in.setText(((int) Double.parseDouble(dayChart.getIn())) + "");
      holder.out.setText(((int) Double.parseDouble(dayChart.getOut())) + "");

      // A fresh listener is set on every bind, so a recycled row opens the day it is showing now.
      convertView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          // Removes the year and month suffix characters so that SignalDay gets bare numbers; the
          // day string is passed unchanged.
          String m_year = dayChart.getYear().replace("年", "");
          String m_month = dayChart.getMonth().replace("月", "");
          String m_day = dayChart.getDay();
          Intent intent = new Intent(DayChart.this, SignalDay.class);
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
}
