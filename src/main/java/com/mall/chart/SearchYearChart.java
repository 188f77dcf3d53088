/*
 * Shows one year's per-month list from /getYearReport, together with the year's totals, for the
 * year given in the launching Intent. onCreate reads the extras, and init checks the login state,
 * loads the credentials, sets the title, binds the views and starts getData. In getData, run()
 * fetches the months and wraps them in a map under key 0, and updateUI fills MonthChartAdapter and
 * sums the in and out columns. Tapping a month opens DayChart with that year and month, forwarding
 * sUser and branchName.
 */
package com.mall.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class SearchYearChart extends Activity {

  private UserInfo userInfo;
  private User user;
  private String userId;
  private String md5Pwd;
  /**
   * Holds the months from the latest fetch; each updateUI replaces it.
   */
  private List<MonthChart> list;
  private ListView listView;
  private MonthChartAdapter adapter;
  private TextView month_in;
  private TextView month_out;

  /**
   * Optional values from the Intent. A non-empty sUser is added to the request, a non-empty
   * branchName goes above the title, and both are passed on to DayChart.
   */
  private String sUser;
  private String branchName;

  private String year;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_year_chart);
    // getExtras() returns null when the Intent has no extras, so this screen must be started with
    // at least a year.
    Bundle bundle = getIntent().getExtras();
    year = bundle.getString("year");
    sUser = bundle.getString("sUser");
    branchName = bundle.getString("branchName");
    init();
  }

  private void init() {
    // Without a login the activity simply finishes and does not open a login screen. The return
    // also skips getData, which is started from init rather than from onCreate.
    if (Util.checkLoginOrNot()) {
      userInfo = new UserInfo();
      user = userInfo.getUser();
      md5Pwd = userInfo.getMd5Pwd();
      userId = Util.get(user.getUserId());
    } else {
      finish();
      return;
    }
    // The title is the year plus the report label; a non-empty branchName is placed on a line
    // above it.
    if (TextUtils.isEmpty(branchName)) {
      Util.initTop(this, year + "年商币报表", 0, new OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      }, null);
    } else {
      Util.initTop(this, branchName + "\n" + year + "年商币报表", 0, new OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      }, null);
    }
    // initView must run before getData, because updateUI writes into month_in, month_out and
    // listView.
    initView();
    getData();
  }

  private void getData() {
    Util.asynTask(new IAsynTask() {
      @Override public void updateUI(final Serializable runData) {
        final HashMap<Integer, List<MonthChart>> map =
            (HashMap<Integer, List<MonthChart>>) runData;
        // Key 0 is the only entry that run() puts into the map.
        list = map.get(0);
        adapter = new MonthChartAdapter(SearchYearChart.this);
        adapter.setList(list);
        listView.setAdapter(adapter);
        // Sums the string amounts of every month, so "100.5" and "20" give 120.5. A non-numeric
        // value makes parseDouble throw. Unlike DayChart, no text colour is set here.
        double totalin = 0.00;
        double totalout = 0.00;
        for (int i = 0; i < list.size(); i++) {
          MonthChart month = list.get(i);
          totalin += Double.parseDouble(month.getIn());
          totalout += Double.parseDouble(month.getOut());
        }
        month_in.setText(Util.getDouble(totalin, 2) + "");
        month_out.setText(Util.getDouble(totalout, 2) + "");
      }

      @Override public Serializable run() {
        // Passes the credentials and year from the activity's fields into the request builder.
        List<MonthChart> list = getYearChart(userId, md5Pwd,year);
        HashMap<Integer, List<MonthChart>> map = new HashMap<Integer, List<MonthChart>>();
        map.put(0, list);
        return map;
      }

      @Override public void onError(Throwable e) {
        Toast.makeText(SearchYearChart.this, "获取报表数据失败,请稍候再试!", Toast.LENGTH_LONG).show();
      }
    });
  }

  private void initView() {
    month_out = (TextView) findViewById(R.id.month_out);
    month_in = (TextView) findViewById(R.id.month_in);
    listView = (ListView) findViewById(R.id.listview);
  }

  private List<MonthChart> getYearChart(String userId, String md5Pwd, String year) {
    Web web;
    // The sUser parameter is appended only when it is non-empty.
    if (TextUtils.isEmpty(sUser)) {
      web = new Web("/getYearReport", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year);
    } else {
      web = new Web("/getYearReport",
          "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year + "&sUser=" + sUser);
    }
    List<MonthChart> monthChart = web.getList(MonthChart.class);
    return monthChart;
  }

  public class MonthChartViewHolder {
    TextView date;
    TextView in;
    TextView out;
  }

  public class MonthChartAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until setList runs.
     */
    private List<MonthChart> list = new ArrayList<MonthChart>();
    private LayoutInflater inflater;
    private Context context;

    public MonthChartAdapter(Context c) {
      context = c;
      inflater = LayoutInflater.from(c);
    }

    public MonthChartAdapter(Context c, List<MonthChart> list) {
      this.context = c;
      this.list = list;
      this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the given months to the current list and asks the ListView to redraw.
     */
    public void setList(List<MonthChart> list) {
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
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      // Each row is a MonthChart and uses the same month_item layout as DayChart.
      final MonthChart dayChart = list.get(position);
      MonthChartViewHolder holder;

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.month_item, null);
        holder = new MonthChartViewHolder();
        holder.date = (TextView) convertView.findViewById(R.id.date);
        holder.out = (TextView) convertView.findViewById(R.id.out);
        holder.in = (TextView) convertView.findViewById(R.id.in);
        // The holder is stored in the tag, so recycled rows skip findViewById.
        convertView.setTag(holder);
      } else {
        holder = (MonthChartViewHolder) convertView.getTag();
      }

      holder.date.setText(dayChart.getYear() + dayChart.getMonth() + dayChart.getDay());
      // The amounts are truncated toward zero, so "45.8" shows 45. The header totals keep the
      // fractions.
      holder.in.setText(((int) Double.parseDouble(dayChart.getIn())) + "");
      holder.out.setText(((int) Double.parseDouble(dayChart.getOut())) + "");

      // A listener is set on every bind, so a recycled row opens the month it shows now.
      convertView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          // Removes the year and month suffix characters. No day is passed, because DayChart lists
          // every day of the month.
          String year = dayChart.getYear().replace("年", "");
          String month = dayChart.getMonth().replace("月", "");
          Intent intent = new Intent(SearchYearChart.this, DayChart.class);
          intent.putExtra("year", year);
          intent.putExtra("sUser", sUser);
          intent.putExtra("branchName", branchName);
          intent.putExtra("month", month);
          startActivity(intent);
        }
      });
      return convertView;
    }
  }
}
