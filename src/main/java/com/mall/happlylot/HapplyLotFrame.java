/*
 * Shows a user's point records, fetched from the staff-manager web service, as a list that can be
 * searched and opened for detail. onCreate injects the views and then calls init. init reads the
 * intent extras into fields and the header, creates the list adapter, loads the data and then
 * attaches the listeners. getFufen runs the request off the UI thread. Its updateUI clears and
 * refills the shared lists happlyLots, allHapplyLots and HapplyLotUtil.fufenList, sorts the kept
 * entries by date and hands them to happlyLotAdapter. The search box filters happlyLots, and
 * coming back from AddHapplyLot reloads the list.
 */
package com.mall.happlylot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.DateUtils;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.Rw_Sys_User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HapplyLotFrame extends Activity {
    @ViewInject(R.id.listView)
    private ListView listView;
    private int currentPageShop = 0;

    @ViewInject(R.id.search)
    private EditText search;

    @ViewInject(R.id.heji_fen)
    private TextView heji_fen;

    @ViewInject(R.id.none_jl)
    private TextView none_jl;
    @ViewInject(R.id.jichu_lin)
    private LinearLayout jichu_lin;
    @ViewInject(R.id.jichu_ff)
    private TextView jichu_ff;
    /**
     * Stays null until startPopupWindow calls initpoputwindow, so every use of it assumes that
     * method has already run.
     */
    private PopupWindow distancePopup = null;
    private String username = "";
    private String userFuFen = "";
    private String password = "";
    private String role = "";
    private String userId = "";
    /**
     * Holds the entries that have a non-empty type name, sorted by date; the search filter reads
     * this list and the main adapter copies it.
     */
    private List<HapplyLot> happlyLots = new ArrayList<HapplyLot>();
    /**
     * Holds every fetched entry, including those that have no type name.
     */
    private List<HapplyLot> allHapplyLots = new ArrayList<HapplyLot>();
    /**
     * getUserMessage adds one user per successful call; its size is compared with happlyLots to
     * tell when every lookup has come back.
     */
    private List<Rw_Sys_User> allUsers = new ArrayList<Rw_Sys_User>();
    private HapplyLotAdapter happlyLotAdapter;
    private String dutylot = "";

    /**
     * onActivityResult reloads only for results that carry this request code.
     */
    private int REQUSETCODE = 0;//添加福分回调，
    private int reage = 1;
    private String allfufen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_lot);
        // Injection has to come before init, which writes to injected views such as heji_fen and
        // jichu_ff; without it they would still be null.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // getInten must come before getData, because the request is built from userId and
        // password. setList must also come first, because updateUI calls methods on
        // happlyLotAdapter.
        getInten();
        initTop();
        setList();
        getData();
        setListener();

    }

    private void setListener() {
        scrollPageshop();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                List<HapplyLot> happlyLots1 = new ArrayList<HapplyLot>();
                // The query is trimmed and matched as a case-sensitive substring of getDetail().
                // An empty query shows happlyLotAdapter again. Each non-empty change attaches a new
                // adapter rather than updating happlyLotAdapter.
                if (TextUtils.isEmpty(search.getText().toString().trim())) {
                    listView.setAdapter(happlyLotAdapter);
                } else {
                    for (int i = 0; i < happlyLots.size(); i++) {
                        if (happlyLots.get(i).getDetail().indexOf(search.getText().toString().trim()) != -1) {
                            happlyLots1.add(happlyLots.get(i));
                        }
                    }
                    listView.setAdapter(new HapplyLotAdapter(happlyLots1));
                }
            }
        });
    }

    private void getData() {
        firstpageshop();
    }

    /**
     * The adapter is created only once; its list is its own ArrayList, so regainList copies
     * happlyLots into it instead of sharing the same list.
     */
    private void setList() {
        if (happlyLotAdapter == null) {
            happlyLotAdapter = new HapplyLotAdapter();
        }
        listView.setAdapter(happlyLotAdapter);
    }

    /**
     * 通用标题栏
     */
    private void initTop() {
        // Sets up the title bar with a back action and an add action.
        Util.initTopForHl(this, "福分记录", "添加福分", new View.OnClickListener() {

            @Override
            public void onClick(View v) {//返回事件
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs a linked userId. The result comes back under REQUSETCODE, and that
                // return triggers a reload.
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(HapplyLotFrame.this, AddHapplyLot.class);
                    intent.putExtra("userid", userId);
                    intent.putExtra("username", username);
                    intent.putExtra("fufen", userFuFen);
                    intent.putExtra("password", password);
                    intent.putExtra("role", role);
                    // Passes the total exactly as the header shows it, so the text does not need
                    // to be numeric.
                    intent.putExtra("allfufen", heji_fen.getText().toString().trim());
                    startActivityForResult(intent, REQUSETCODE);
                } else {
                    Toast.makeText(HapplyLotFrame.this, "职员需关联会员帐号才能添加福分", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void getInten() {//获取参数
        // getStringExtra returns null for a missing extra, which replaces the "" defaults on these
        // fields.
        userId = getIntent().getStringExtra("userid");
        dutylot = getIntent().getStringExtra("dutylot");
        username = getIntent().getStringExtra("username");
        userFuFen = getIntent().getStringExtra("fufen");
        password = getIntent().getStringExtra("password");
        Log.e("userId + happylot==============", "" + userId);
        role = getIntent().getStringExtra("role");
        allfufen = getIntent().getStringExtra("allfufen");
        if (!Util.isNull(allfufen)) {
            heji_fen.setText(allfufen);
        }

        if (!Util.isNull(dutylot)) {
            jichu_ff.setText(dutylot);
        } else {
            // The fallback base is cut to a whole number; for example, "12.8" becomes "12".
            jichu_ff.setText("" + (int) Double.parseDouble(HapplyLotUtil.jichuFF));
        }

    }

    public void firstpageshop() {

        // Uses reage 0, so updateUI appends the rows to the adapter (still empty on first load)
        // instead of replacing its contents.
        getFufen("", "", 0);
    }


    @OnClick({R.id.jichu_lin})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.jichu_lin:
                // Tapping the base-points row opens the base list screen.
                Util.showIntent(HapplyLotFrame.this, HapplyLotJiChuList.class);
                break;
        }

    }

    public void scrollPageshop() {
        // 滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds the index just past the last visible row; for example, first row 5 with 8 rows
            // visible gives 13.
            private int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (lastItem >= happlyLotAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
            }
        });
    }

    public class HapplyLotAdapter extends BaseAdapter {
        /**
         * The no-argument constructor starts with an empty list. The other constructor uses the
         * list it is given directly, so search adapters read happlyLots1 itself.
         */
        private List<HapplyLot> list = new ArrayList<HapplyLot>();

        public HapplyLotAdapter() {
            inflater = LayoutInflater.from(HapplyLotFrame.this);
        }

        public HapplyLotAdapter(List<HapplyLot> list) {
            this.list = list;
            inflater = LayoutInflater.from(HapplyLotFrame.this);
        }

        LayoutInflater inflater;

        /**
         * Replaces the contents by clearing and then adding. The argument must not be this
         * adapter's own list, because clear would empty it before the copy.
         */
        public void regainList(List<HapplyLot> list) {
            if (this.list != null) {
                this.list.clear();
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }


        /**
         * Appends without clearing, so calling it twice with the same data shows every row twice.
         */
        public void setList(List<HapplyLot> list) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every text and the background colour are set again on each call
            // to stop values carrying over from another position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.happly_lot_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView jiangli_fen = (TextView) convertView.findViewById(R.id.jiangli_fen);
            TextView now_fen = (TextView) convertView.findViewById(R.id.now_fen);
            TextView shijian = (TextView) convertView.findViewById(R.id.shijian);

            LinearLayout lin1 = (LinearLayout) convertView.findViewById(R.id.lin1);

            // Each part is truncated to int separately before adding. For example, balance "30.5"
            // with the header's base "10.9" shows 40.
            now_fen.setText("" + ((int) Double.parseDouble(list.get(position).getBalance()) + (int) Double.parseDouble(jichu_ff.getText().toString())));
            // Turns slashes into dashes and drops everything from the first space on, which leaves
            // only the date part; a null or empty date shows blank.
            shijian.setText(Util.isNull(list.get(position).getDate()) ? "" : list.get(position).getDate().replace("/", "-").split(" ")[0]);
            // Income is cut to a whole number; for example, "5.9" shows 5.
            jiangli_fen.setText("" + (int) Double.parseDouble(list.get(position).getIncome()));
            name.setText(list.get(position).getTypename());
            // Even and odd positions get alternating background colours.
            if (position % 2 == 0) {
                lin1.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                lin1.setBackgroundColor(getResources().getColor(R.color.item_yellow_bg));
            }
            convertView.setOnClickListener(new View.OnClickListener() {//福分明细

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HapplyLotFrame.this, HapplyMessage.class);
                    // Fields are joined by "--" in this order: name, role, date, balance, income,
                    // type name, total.
                    intent.putExtra("message", username + "--" + role + "--" + list.get(position).getDate() + "--" + list.get(position).getBalance() + "--" + list.get(position).getIncome() + "--" + list.get(position).getTypename() + "--" + heji_fen.getText().toString().trim());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    private void getFufen(final String zyuserid, final String typeid, final int reage) {
        UserInfo.getUser();
        Util.asynTask(this, "载入中……", new IAsynTask() {

            @Override
            @SuppressLint("UseSparseArrays")
            public Serializable run() {
                // Fetches every record in a single page by asking for a very large page size at
                // page 1. typeid is empty when the load comes from firstpageshop.
                Web web = new Web(Web.staffManager_service, "/getStaffUserBlessingByUserId", "userId=" + userId + "&md5Pwd=" + password + "&pagesize=" + 999999999 + "&curpage=" + 1 + "&typeid=" + typeid);
                List<HapplyLot> list = web.getList(HapplyLot.class);
                // The list is put in a HashMap under key 0 because run must return a Serializable.
                // HashMap is Serializable, while the List type itself is not.
                HashMap<Integer, List<HapplyLot>> map = new HashMap<Integer, List<HapplyLot>>();

                int i = 0;
                map.put(i++, list);
                return map;
            }


            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(Serializable runData) {
                Log.e("福分获取", "0");
                // A null result is treated as a network failure.
                if (runData != null) {
                    Log.e("福分获取", "1");
                    List<HapplyLot> list = new ArrayList<HapplyLot>();
                    HashMap<Integer, List<HapplyLot>> map = (HashMap<Integer, List<HapplyLot>>) runData;
                    int i = 0;
                    list = map.get(i++);

                    // All three lists are cleared before they are refilled, so each load replaces
                    // their contents instead of adding to them.
                    HapplyLotUtil.fufenList.clear();
                    allHapplyLots.clear();
                    happlyLots.clear();
                    if (list.size() > 0) {
                        Log.e("福分获取", "2");
                        for (int j = 0; j < list.size(); j++) {
                            Log.e("福分获取 信息", "" + list.get(j).getComments());
                        }

                        allHapplyLots.addAll(list);
                        List<HapplyLot> list2 = new ArrayList<>();
                        for (int j = 0; j < list.size(); j++) {

                            // Entries with an empty type name stay in allHapplyLots but are left
                            // out of happlyLots and the display. Entries whose type is "职位调整" are
                            // also copied into the shared HapplyLotUtil.fufenList.
                            if (!TextUtils.isEmpty(list.get(j).getTypename())) {
                                if (list.get(j).getTypename().equals("职位调整")) {
                                    HapplyLotUtil.fufenList.add(list.get(j));
                                }
                                list2.add(list.get(j));
                            }


                        }

                        happlyLots.addAll(list2);
                        Log.e("数据重新封装", "" + happlyLots.size());
                        // Dated entries come before undated ones, the earliest first.
                        Collections.sort(happlyLots, new Comparator<HapplyLot>() {
                            @Override
                            public int compare(HapplyLot lhs, HapplyLot rhs) {
                                Date d1 = Util.isNull(lhs.getDate()) ? null : DateUtils.getDate(lhs.getDate());
                                Date d2 = Util.isNull(rhs.getDate()) ? null : DateUtils.getDate(rhs.getDate());
                                // If the left date is null and the right one is set, the result is
                                // 1, which puts the undated entry after the dated one.
                                if (d1 == null) {
                                    return d2 == null ? 0 : 1;
                                }
                                return d2 == null ? -1 : d1.compareTo(d2);
                            }
                        });

                        // A reage of 1 (the reload after adding) replaces the adapter's rows. Any
                        // other value appends them.
                        if (reage == 1) {//更新
                            happlyLotAdapter.regainList(happlyLots);

                        } else {
                            happlyLotAdapter.setList(happlyLots);
                        }
                        // Setting the same text again fires afterTextChanged, which runs the
                        // active filter on the new data; the cursor is then moved back to the end.
                        if (!TextUtils.isEmpty(search.getText().toString().trim())) {
                            search.setText(search.getText().toString());
                            search.setSelection(search.length());
                        }
                    } else {
                        Log.e("福分获取", "3");
                        // The adapter keeps the rows it already had, because neither regainList
                        // nor setList runs on this path.
                        Toast.makeText(HapplyLotFrame.this, "没有福分信息", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(HapplyLotFrame.this, "网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A back press also returns RESULT_CANCELED, so the list reloads however AddHapplyLot
        // closes.
        if (requestCode == REQUSETCODE && resultCode == RESULT_CANCELED) {
            getFufen("", "", 1);
        }
    }

    /**
     * Builds the menu popup. The local search layout hides the EditText field of the same name
     * inside this method. Each item opens a screen and then dismisses the popup.
     */
    private void startPopupWindow() {
        final View pview = getLayoutInflater().inflate(R.layout.fufen_item_dialog, null, false);
        RelativeLayout search = (RelativeLayout) pview.findViewById(R.id.search);
        RelativeLayout fufen_guize = (RelativeLayout) pview.findViewById(R.id.fufen_guize);
        RelativeLayout jiangc_fufen = (RelativeLayout) pview.findViewById(R.id.jiangc_fufen);
        RelativeLayout fufen_paiming = (RelativeLayout) pview.findViewById(R.id.fufen_p);

        fufen_paiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(HapplyLotFrame.this, HapplyRanking.class);
                distancePopup.dismiss();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(HapplyLotFrame.this, ReferHapplyLot.class);
                distancePopup.dismiss();
            }
        });
        fufen_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(HapplyLotFrame.this, HapplyLotRule.class);
                distancePopup.dismiss();
            }
        });
        jiangc_fufen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddHapplyLot without asking for a result and closes this screen, so
                // onActivityResult does not reload anything on this path.
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(HapplyLotFrame.this, AddHapplyLot.class);
                    intent.putExtra("userid", userId);
                    intent.putExtra("username", username);
                    intent.putExtra("fufen", userFuFen);
                    intent.putExtra("password", password);
                    intent.putExtra("role", role);
                    intent.putExtra("allfufen", heji_fen.getText().toString().trim());
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(HapplyLotFrame.this, "职员需关联会员帐号才能添加福分", Toast.LENGTH_LONG).show();
                }
                distancePopup.dismiss();
            }
        });
        initpoputwindow(pview);
    }

    /**
     * Dismisses the popup only if it exists and is showing; a null popup is allowed.
     */
    private void getPopupWindow() {
        if (null != distancePopup && distancePopup.isShowing()) {
            distancePopup.dismiss();
        }
    }

    private void initpoputwindow(View view) {
        // Full width and content height. The last argument makes the popup focusable, so it takes
        // key and touch input while it is shown.
        distancePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        distancePopup.setOutsideTouchable(true);
        distancePopup.setFocusable(true);
        // A background drawable is set together with outside-touchable, so a tap outside the popup
        // can close it.
        distancePopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Looks up one staff user by id and adds it to allUsers. When the number of users reaches the
     * size of happlyLots, the given list is appended to the adapter, so callers are expected to
     * make one call per entry.
     */
    public void getUserMessage(final String id, final List<HapplyLot> list) {
        Util.asynTask(new IAsynTask() {
            @Override
            public Serializable run() {
                Web web = null;
                try {
                    // Only the user id is URL-encoded as UTF-8; id and the password hash go into
                    // the query string unchanged.
                    web = new Web(Web.staffManager_service, "/getStaffUserById", "id=" + id + "&userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd=" + UserInfo.getMd5Pwd());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Rw_Sys_User rw_Sys_User = web.getObject(Rw_Sys_User.class);
                return rw_Sys_User;
            }

            @Override
            public void updateUI(Serializable runData) {
                // A failed lookup adds nothing to allUsers, so the count can no longer reach
                // happlyLots' size and the list is not appended.
                if (runData == null) {
                    Util.show("网络错误，请重试！", HapplyLotFrame.this);

                } else {
                    Rw_Sys_User rw_Sys_User = (Rw_Sys_User) runData;
                    allUsers.add(rw_Sys_User);
                    if (allUsers.size() == happlyLots.size()) {
                        happlyLotAdapter.setList(list);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Only timeouts show a message; any other error is ignored.
                if (e instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", HapplyLotFrame.this);
                }
            }
        });
    }

}
