/*
 * Lists cash red-packet entries page by page, 20 at a time, from /getRed_CashAccount. With a
 * logged-in user, page 1 loads at start and each idle scroll that shows the last row loads the
 * next page; without a user, a login prompt appears instead. The first non-empty page creates
 * MyAdapter1, and later pages are appended to it. An empty page sets noMore, which stops further
 * requests, and a failed or null reply steps page back so that page is tried again.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.Stored;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDetailsFrame1 extends Activity {


    /**
     * The last page requested. It is raised before each scroll-triggered request and lowered again
     * when that request fails.
     */
    private int page = 1;
    private ListView accountInfo = null;
    private MyAdapter1 adapter = null;
    boolean isFoot = false;
    private boolean noMore = false;// 已到最后一页
    private TextView type;
    private TextView number;
    private TextView yu_e;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details_frame1);
        init();
    }

    private void init() {
        findview();
        Util.initTop(this, "现金红包明细", Integer.MIN_VALUE,null);
        // bind builds its query from UserInfo.getUser(), so no request may start without a user.
        if(UserInfo.getUser() != null){
            accountInfo = Util.getListView(R.id.accountDetailsView,this);

            bind(page);
            accountInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // With 20 rows, the last visible position reaching 19 (count - 1) while the
                    // list is idle asks for page 2. Once noMore is set, nothing more is requested.
                    if (!noMore && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        page++;
                        bind(page);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        isFoot = true;
                    }
                }
            });
        } else {
            Util.doLogin("请先登录！", this);
        }
    }
    private void setheader() {
        type.setText("审批类型");
        number.setText("审批数量");
        yu_e.setText("剩余数量");
    }

    private void setTableHeader() {
        type.setText("收入类型");
        number.setText("收入金额");
        yu_e.setText("当前余额");
    }

    private void findview() {
        type = (TextView) findViewById(R.id.type);
        number = (TextView) findViewById(R.id.number);
        yu_e = (TextView) findViewById(R.id.yu_e);
    }

    /**
     * The parameter shadows the field, and its final copy tells onError which page this request
     * was for.
     */
    private void bind(final int page) {
        final String url = "userid=" + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&pageSize=20&page="
                + page + "&enumType=" + 0;

        Util.asynTask(this, "正在获取您的帐户信息...", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("无效的帐户类型...", AccountDetailsFrame1.this);
                } else {
                    List<Stored> list = (List<Stored>) ((HashMap) runData).get("list");
                    if (list == null) {   // no answer came
                        // A null list takes the same rollback path as a thrown error.
                        onError(null);
                    } else if (list.size() == 0) {
                        // An empty page ends paging for this screen.
                        noMore = true;
                        Util.show("您没有更多的现金红包明细", AccountDetailsFrame1.this);
                    } else {
                        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("date", list.get(i).getDate());
                            map.put("type", list.get(i).getType());
                            map.put("money", list.get(i).getIncome());
                            map.put("desc", list.get(i).getDetail());
                            map.put("bann", list.get(i).getBalance());
                            dataList.add(map);
                        }

                        // Only the first loaded page builds the adapter, and later pages go to
                        // addChildren.
                        if (adapter == null) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            accountInfo.setAdapter(adapter = new MyAdapter1(AccountDetailsFrame1.this, dataList, width));
                        } else {
                            adapter.addChildren(dataList);
                        }
                    }
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.redurl, "/getRed_CashAccount", url);
                HashMap<String, List<Stored>> map = new HashMap<String, List<Stored>>();
                List<Stored> list = web.getList(Stored.class);
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                // Rolls back only if no later page was requested in the meantime. If page 3 fails
                // with the field at 3, the field becomes 2, so the next scroll requests 3 again;
                // if the field has already moved to 4, it stays at 4.
                if (AccountDetailsFrame1.this.page == page) {
                    AccountDetailsFrame1.this.page = page - 1;
                }
                Util.show("网络错误，请重试！", AccountDetailsFrame1.this);
            }
        });}



}
