/*
 * Shows the individual entries of one day from /getDayReportDetail, with separate positive and
 * negative totals. onCreate reads year, month, day, sUser and branchName from the Intent. init
 * checks the login, sets the title, binds the views and starts getData. In getData, run() sends
 * the request and wraps the entries in a map under key 0, and updateUI fills DayAdapter and splits
 * each entry's income by its sign into the two totals. Tapping an entry opens a dialog that shows
 * the entry's account, amount, time and detail text.
 */
package com.mall.chart;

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

public class SignalDay extends Activity {

  private String md5Pwd;
  private String userId;

  private User user;
  private UserInfo userInfo;
  private String sUser;
  private String branchName;
  private ListView listView_day;
  private TextView day_in;
  private TextView day_out;
  private DayAdapter dayAdapter;
  /**
   * These fields are filled in onCreate from the Intent before init runs, and run() reads them
   * when it builds the request.
   */
  List<DayDetail> daylist;
  String year;
  String month;
  String day;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signal_day);
    // getExtras() returns null when the Intent has no extras, so the caller must supply year,
    // month and day.
    Bundle bundle = getIntent().getExtras();
    year = bundle.getString("year");
    month = bundle.getString("month");
    day = bundle.getString("day");
    sUser = bundle.getString("sUser");
    branchName = bundle.getString("branchName");
    init();
  }

  private void init() {
    // Without a login the login screen is opened and this activity finishes; the return skips the
    // view setup and the fetch.
    if (Util.checkLoginOrNot()) {
      userInfo = new UserInfo();
      user = userInfo.getUser();
      md5Pwd = userInfo.getMd5Pwd();
      userId = Util.get(user.getUserId());
    } else {
      Util.showIntent(this, Login.class);
      finish();
      return;
    }
    // The title joins the month and the day with their suffix characters; a non-empty branchName
    // is placed on a line above it.
    if (TextUtils.isEmpty(branchName)) {
      Util.initTop(this, month + "月" + day + "日报表", 0, new OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      }, null);
    } else {
      Util.initTop(this, branchName + "\n" + month + "月" + day + "日报表", 0, new OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      }, null);
    }
    // The views must be bound before getData, because updateUI writes into listView_day, day_in
    // and day_out.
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
      @Override public void updateUI(Serializable runData) {
        final HashMap<Integer, List<DayDetail>> map =
            (HashMap<Integer, List<DayDetail>>) runData;
        final List<DayDetail> list = map.get(0);
        dayAdapter = new DayAdapter(SignalDay.this);
        dayAdapter.setList(list);
        listView_day.setAdapter(dayAdapter);

        // Entries are split by the sign of their income. Incomes "5", "-2" and "0" give an in
        // total of 5 and an out total of -2, because zero counts as in. The out total is therefore
        // never positive.
        double daytotalIn = 0.00d;
        double daytotalOut = 0.00d;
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

      @Override public Serializable run() {
        Web web;
        // This request uses the three-argument Web constructor with Web.url, and it sends the
        // month under the parameter name moneh. The sUser parameter is appended only when it is
        // non-empty.
        if (TextUtils.isEmpty(sUser)) {
          web = new Web(Web.url, "/getDayReportDetail",
              "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year + "&moneh="
                  + month + "&day=" + day);
        } else {
          web = new Web(Web.url, "/getDayReportDetail",
              "userId=" + userId + "&md5Pwd=" + md5Pwd + "&year=" + year + "&moneh="
                  + month + "&day=" + day + "&sUser=" + sUser);
        }
        // The list is wrapped in a map under key 0, which is the key updateUI reads.
        List<DayDetail> slist = web.getList(DayDetail.class);
        HashMap<Integer, List<DayDetail>> map = new HashMap<Integer, List<DayDetail>>();
        map.put(0, slist);
        return map;
      }

      @Override public void onError(Throwable e) {
        Toast.makeText(SignalDay.this, "获取报表数据失败，请稍后再试.", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Caches a row's three text views; getView fills them with the user id, the income and the time.
   */
  public class DayAdapterViewHolder {

    TextView user;
    TextView in;
    TextView date;
  }

  public class DayAdapter extends BaseAdapter {

    private List<DayDetail> list = new ArrayList<DayDetail>();
    private LayoutInflater inflater;
    private Context c;

    public DayAdapter(Context context) {
      this.c = context;
      this.inflater = LayoutInflater.from(c);
    }

    /**
     * Appends to the current list instead of replacing it, then asks the ListView to redraw.
     */
    private void setList(List<DayDetail> list) {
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
      final DayDetail detail = list.get(position);
      DayAdapterViewHolder holder;
      // Reuses the month_item layout. The user id goes into the view with id date, the income into
      // the view with id out, and the time into the view with id in.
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

      holder.user.setText(detail.getUserId());
      // The income is truncated toward zero for display, so "-3.7" shows -3. The totals keep the
      // fractions.
      if (Double.parseDouble(detail.getIncome()) <= 0) {
        holder.in.setText(((int) Double.parseDouble(detail.getIncome())) + "");
      } else {
        holder.in.setText(((int) Double.parseDouble(detail.getIncome())) + "");
      }

      holder.date.setText(detail.getDate());
      // The time text is always set to black, whatever colour the layout gives that view.
      holder.date.setTextColor(Color.BLACK);

      convertView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          // A new dialog is built from alert_dialog_view on every tap of an entry.
          final AlertDialog.Builder builder = new AlertDialog.Builder(c);

          View view = LayoutInflater.from(c).inflate(R.layout.alert_dialog_view, null);

          TextView title = (TextView) view.findViewById(R.id.title);
          TextView chart_info = (TextView) view.findViewById(R.id.chart_info);
          Button submit = (Button) view.findViewById(R.id.submit);

          String s = "";
          // The dialog title joins the entry's year and month, then a space, the day and the label
          // text.
          s = s + detail.getYear() + detail.getMonth() + " " + detail.getDay() + "商币报表详细信息";
          title.setText(s);
          // The dialog reads getUserid and getInMoney, which are separate getters from the
          // getUserId and getIncome used in the row.
          chart_info.setText(
              "当前账户：" + detail.getUserid() + "\n消费金额：" + detail.getInMoney() + "\n交易时间："
                  + detail.getDate() + "\n详细：" + detail.getDetail());
          builder.setCancelable(true);
          // show() creates and displays the dialog. Only after that is its window width set to
          // 120dp in pixels and the custom view set as its content.
          Dialog dia = builder.show();
          Window window = dia.getWindow();
          WindowManager.LayoutParams params = window.getAttributes();
          int width = Util.dpToPx(SignalDay.this, 120);
          Util.dpToPx(SignalDay.this, 150);
          params.width = width;
          window.setAttributes(params);
          dia.setContentView(view);
          // The submit button only dismisses the dialog, and setCancelable(true) also lets the
          // back key close it.
          submit.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
              dia.dismiss();
            }
          });
        }
      });

      return convertView;
    }
  }
}
