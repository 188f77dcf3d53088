/*
 * Shows an account's detail entries, with both the header text and the kind of list taken from the
 * TITLE extra. On every resume, and only when that title equals SBACCOUNT, it requests page 1 with
 * page size 999 from /getSBDetailList through Util.asynTask. run wraps the Stored list from
 * Web.getList under "list", and updateUI turns each item into a row map for AccountDetailsAdapter.
 * Any other title loads nothing.
 */
package com.LanmeLia.alainmall2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.Stored;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_account_details)
public class AccountDetailsActivity extends AppCompatActivity{

    @ViewInject(R.id.listview)
    private ListView accountListview;
    @ViewInject(R.id.NavigateTitle)
    private TextView titleTv;

    private String titleStr = "";

    Intent intent;
    private Context mContext;

    /**
     * Extra key for the title string, which also serves as the selector checked in onResume.
     */
    public static String TITLE = "TYEPSTATE";

    public static String SBACCOUNT = "商币账户明细";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;
        // initTitle reads this field, so it must be set first.
        intent = getIntent();
        initTitle();
        titleTv.setText(titleStr);
    }

    @OnClick(R.id.topback)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.topback:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is fetched again each time.
        if (titleStr.equals(SBACCOUNT)){
            getSbAccount();
        }
    }

    private void initTitle() {
        if (intent.hasExtra(TITLE)) {
            titleStr = intent.getStringExtra(TITLE);
        }
    }


    AccountDetailsAdapter adapter;
    private void getSbAccount() {
        adapter = null;// 每次回到页面都重新载入全部明细
        // Requests one page of up to 999 entries. UserInfo.getUser() must be non-null here, so the
        // user has to be logged in before this screen resumes.
        final String url = "userid=" + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&pageSize=999&page="
                + 1 + "&enumType=" + 0;

        Util.asynTask(this, "正在获取您的帐户信息...", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("无效的帐户类型...", mContext);
                } else {
                    List<Stored> list = (List<Stored>) ((HashMap) runData).get("list");
                    if (list == null || list.size() == 0) {
                        Util.show("您没有更多的明细", mContext);
                    } else {
                        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("date", list.get(i).getDate());
                            map.put("type", list.get(i).getType());
                            // money and income both hold getIncome(), and bann holds the balance.
                            // These are the keys handed to the adapter.
                            map.put("money", list.get(i).getIncome());
                            map.put("desc", list.get(i).getDetail());
                            map.put("bann", list.get(i).getBalance());
                            map.put("income",list.get(i).getIncome());
                            dataList.add(map);
                        }

                        // Because adapter is cleared before each request, a finished request
                        // normally builds a new adapter, replacing the old rows instead of
                        // appending to them.
                        if (adapter == null) {
                            DisplayMetrics dm = new DisplayMetrics();
                            // The screen width in pixels is passed to the adapter.
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            accountListview.setAdapter(adapter = new AccountDetailsAdapter(mContext, dataList, width));
                        } else {
                            adapter.addChildren(dataList);
                        }
                    }
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.url2, "/getSBDetailList", url);
                HashMap<String, List<Stored>> map = new HashMap<String, List<Stored>>();
                List<Stored> list = web.getList(Stored.class);
                map.put("list", list);

                return map;
            }

            // Failures show no message here.
            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
