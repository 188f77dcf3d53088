/*
 * Shows the members of one branch in a list fetched from the Store.aspx web service, and lets the
 * user switch between three member groups, re-sort the list and jump to a letter with a side bar.
 * onCreate runs initializer, which binds views, reads the title and branch id from the launching
 * Intent, loads the login credentials, requests the list, wires the listeners, requests the money
 * totals and installs the sort dialog. getMoney fills three totals that asyncLoadShopUserData
 * later shows for whichever group was loaded. theState (0 server order, 1 initial letter, 2 money)
 * is shared by the sort dialog, the loader and the scroll listener, while client_list holds the
 * sortable copy and client_backUps the copy in server order.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LanmeLia.util.CharacterParser;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.WebRequestCallBack;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.adapter.MemberBearchAdapter;
import com.mall.adapter.ShopUser;
import com.mall.member.GetUserByPhone;
import com.mall.model.BranchStore;
import com.mall.model.ShopUserModel;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.widget.MoneyComparator;
import com.mall.widget.PinyinComparators;
import com.mall.widget.SideBars;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直属会员
 */
public class MemberOneBanrch extends Activity {

    /**
     * toptitle starts with the Intent's title and is later replaced by the group name plus the
     * count returned in the response's message.
     */
    private TextView toptitle,//页面标题
            top_back,//返回
            all_money,//所有会员的消费总金额
            sort;//排序

    /**
     * Made visible in place of member_list whenever a load or a sort finds no members.
     */
    private TextView nodata_of_client;//提示暂无数据

    private ImageView member_search,//按手机搜索会员
            member_liebiao;//会员列表切换
    /**
     * Header text above the list: empty in server order, the current initial letter in letter
     * order, and "￥" in money order.
     */
    private TextView Letter;// 滑动列表显示的字母
    private View letterView;

    //会员列表，由显示所有会员，直属会员，消费会员
    private ListView member_list;
    /**
     * Created in setlisener; setList always receives both the list and the current theState.
     */
    private ShopUser shopadapter;

    /**
     * Reset to 0 when a group is picked, but every request asks for page 1 regardless.
     */
    private int currentPageShop = 0;

    /**
     * branchid comes from the Intent extra and is sent as "sUser" with both requests, given to the
     * adapter, and passed on to the search screen.
     */
    private String branchid = "",title;

    public UserInfo userInfo;
    public User user;
    private PopupWindow distancePopup = null;
    /**
     * defaultMethod must equal one of the three Chinese group names compared in
     * asyncLoadShopUserData; any other value loads the all-members action.
     */
    private String userId, md5Pwd,defaultMethod = "所有客户";
    /**
     * Totals stay "0.00" until getMoney's response arrives; ascOrDesc is never changed here, so it
     * is always sent empty.
     */
    private String allMoney = "0.00", shopMoney = "0.00", directMoney = "0.00",ascOrDesc = "";

    private SideBars sideBar;
    private TextView letterDialog;//中间显示的字母
    private CharacterParser characterParser;
    private PinyinComparators pinyinComparator;

    private DateComparator dateComparator;

    String money = "", front = "", tail = "";
    boolean order = false;
    /**
     * theState is written by the sort dialog (0, 1 or 2) and reset to 0 when a group is chosen;
     * the loader re-applies the matching sort to fresh data.
     */
    int theState = 0,  state = 1;

    /**
     * Counts how often server order was chosen from the sort dialog; the loader reads the first
     * row's registration time only while this is still 0.
     */
    int times = 0;
    private String date;

    /**
     * Replaced on each load by the output of filledData and then sorted in place; the scroll
     * listener indexes it by visible row position.
     */
    List<ShopUserModel> client_list = new ArrayList<ShopUserModel>();

    /**
     * A second parse of the same JSON that never goes through filledData or any sort, so choosing
     * date order can restore the server's order.
     */
    List<ShopUserModel> client_backUps = new ArrayList<ShopUserModel>();

    List<ShopUserModel> client_list_letter = new ArrayList<ShopUserModel>();


    DecimalFormat df;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberonebanrch);
        initializer();

    }

    /**
     * The order matters: views must be bound before getInten sets the title, and CheckLogin must
     * run before getData and getMoney so userId and md5Pwd are filled in for the requests.
     */
    private void initializer() {

        findView();

        getInten();

        CheckLogin();

        // The list response is handled through shopadapter, which is assigned in setlisener on the
        // next step.
        getData();

        setlisener();

        // Runs independently of the list request; its totals are shown in all_money when it
        // answers, and reused later by asyncLoadShopUserData.
        getMoney();

        setSort();

    }

    /**
     * 客户排序
     */
    private void setSort() {
        // Each tap on the sort label builds a new dialog with three options: server order, initial
        // letter and money.
        sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MemberOneBanrch.this, R.style.dialog);
                dialog.setContentView(R.layout.dialog_client_sort);
                LinearLayout dialog_client_sort_layout = (LinearLayout)dialog.findViewById(R.id.dialog_client_sort_layout);
                TextView sortDate = (TextView)dialog.findViewById(R.id.dialog_client_sort_date);
                TextView sortLetter = (TextView)dialog.findViewById(R.id.dialog_client_sort_letter);
                TextView sortMoney = (TextView)dialog.findViewById(R.id.dialog_client_sort_money);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;

                // The dialog is four fifths of the screen width, divided before multiplying: on a
                // 1080 px screen, 1080 / 5 = 216, times 4 gives 864 px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 5 * 4,LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog_client_sort_layout.setLayoutParams(lp);

                sortDate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Server order hides the side bar and shows client_backUps unchanged; if
                        // the backup list is empty, nothing on screen changes.
                        dialog.dismiss();
                        sideBar.setVisibility(View.GONE);
                        theState = 0;
                        times++;
                        if (null != client_backUps && client_backUps.size() > 0){
                            shopadapter.clear();
                            letterView.setVisibility(View.VISIBLE);
                            member_list.setVisibility(View.VISIBLE);
                            nodata_of_client.setVisibility(View.GONE);
                            Letter.setText("");
                            shopadapter.setList(client_backUps,theState);
                            member_list.setSelection(0);
                        }
                    }
                });

                sortLetter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        theState = 1;
                        sideBar.setVisibility(View.VISIBLE);
                        // Sorts client_list in place with pinyinComparator, which is only created
                        // inside the loader's success path, and shows the first row's initial as
                        // the header.
                        if (null != client_list && client_list.size() > 0) {
                            shopadapter.clear();
                            ProgressDialog pd = Util.createLoadingDialog(MemberOneBanrch.this, "排序中...");
                            if(View.GONE == member_list.getVisibility()){
                                member_list.setVisibility(View.VISIBLE);
                            }
                            nodata_of_client.setVisibility(View.GONE);
                            Collections.sort(client_list, pinyinComparator);
                            Letter.setText(client_list.get(0).getSortLetters());
                            if (View.GONE == letterView.getVisibility()) {
                                letterView.setVisibility(View.VISIBLE);
                            }
                            Log.e("letter--------------",Letter.getText().toString());
                            shopadapter.setList(client_list,theState);
                            member_list.setSelection(0);
                            pd.cancel();
                            pd.dismiss();
                        } else {
                            letterView.setVisibility(View.GONE);
                            member_list.setVisibility(View.GONE);
                            nodata_of_client.setVisibility(View.VISIBLE);
                        }

                    }
                });

                sortMoney.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        sideBar.setVisibility(View.GONE);
                        // Money order sorts client_list in place with a fresh MoneyComparator and
                        // shows "￥" as the header; the side bar is hidden because letter jumps do
                        // not apply.
                        theState = 2;
                        if (null != client_list && client_list.size() > 0) {
                            ProgressDialog pd = Util.createLoadingDialog(MemberOneBanrch.this, "排序中...");
                            member_list.setVisibility(View.VISIBLE);
                            nodata_of_client.setVisibility(View.GONE);
                            letterView.setVisibility(View.VISIBLE);
                            Letter.setText("￥");
                            MoneyComparator moneyComparator = new MoneyComparator();
                            Collections.sort(client_list, moneyComparator);

                            shopadapter.clear();
                            shopadapter.setList(client_list,theState);
                            member_list.setSelection(0);
                            pd.cancel();
                            pd.dismiss();
                        } else {
                            letterView.setVisibility(View.GONE);
                            member_list.setVisibility(View.GONE);
                            nodata_of_client.setVisibility(View.VISIBLE);
                        }

                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * 获取本店会员费用
     */
    private void getMoney() {

        // Asks the service for the branch's three money totals using the branch id and the login
        // credentials.
        Map<String, String> params = new HashMap<String,String>();
        params.put("sUser",branchid);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call=getAllDirectAndShopMoney", params, new WebRequestCallBack() {

            @Override
            public void success(Object result) {
                super.success(result);
                if(!Util.isNull(result)){
                    JSONObject json = JSON.parseObject(result.toString());
                    // Only a code of 200 updates the totals; any other reply leaves them at their
                    // previous values. allMoney is shown at once because the screen starts on the
                    // all-members group.
                    if(200 == json.getIntValue("code")){

                        directMoney = json.getString("directUserAllMoney");
                        Log.e("directMoney", directMoney);
                        shopMoney = json.getString("shopUserAllMoney");
                        Log.e("shopMoney", shopMoney);

                        allMoney = json.getString("allMoney");

                        Log.e("allMoney", allMoney);

                        if (!Util.isNull(allMoney)) {
                            all_money.setText(allMoney);
                        }
                    }
                }
            }
        });

    }

    private void setlisener() {

        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 搜索会员
        member_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen receives the branch id only when it is non-empty.
                Intent intent = new Intent(MemberOneBanrch.this,	GetUserByPhone.class);
                if(!Util.isNull(branchid)){
                    intent.putExtra("branchid", branchid);
                }
                startActivity(intent);
            }
        });

        // Rebuilds the group menu on every tap after closing any popup still open; the three
        // entries share the same branch id and differ only by name, which becomes defaultMethod.
        member_liebiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPopupWindow();
                List<BranchStore> list = new ArrayList<BranchStore>();
                BranchStore bs = new BranchStore();
                bs.setId(branchid);
                bs.setName("所有客户");
                list.add(bs);
                BranchStore bs1 = new BranchStore();
                bs1.setId(branchid);
                bs1.setName("直属客户");
                list.add(bs1);
                BranchStore bs2 = new BranchStore();
                bs2.setId(branchid);
                bs2.setName("消费客户");
                list.add(bs2);
                startPopupWindow(list);
                distancePopup.showAsDropDown(v);
            }
        });

        // The adapter is created here and assigned in the same expression; the load callback, the
        // sort options and the scroll and side-bar listeners all use it.
        member_list.setAdapter(shopadapter = new ShopUser(this, branchid));

        // 点击显示会员信息
        member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Builds a detail text from the tapped row, converting the user id with
                // Util.getUserIdByNo_p, and shows it in a dialog half the screen wide.
                ShopUserModel sum = (ShopUserModel) shopadapter.getItem(position);

                String detailInfo = "会员账户："+ Util.getUserIdByNo_p(sum.getUserid()) +
                        "\n会员姓名："+sum.getName()+"\n系统角色："+sum.getUserLevel()+"\n注册时间："+sum.getRegTime();
                Util.detailInformation(MemberOneBanrch.this, detailInfo,"用户信息", Util.getScreenSize(MemberOneBanrch.this).getWidth()/2);

            }
        });
        // 滚动监听
        scrollPage(userId, md5Pwd);

        // getPositionForSection returns -1 when no row starts with the touched letter, and then
        // nothing happens.
        sideBar.setOnTouchingLetterChangedListener(new SideBars.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = shopadapter.getPositionForSection(s.charAt(0));//根据首字母取得相对应的位置
                if (position != -1) {
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                    if(shopadapter != null)	{
                        // The first row is measured to estimate how many rows fit: with a 1200 px
                        // list and 100 px rows, 12 fit, so a list of 30 rows calls
                        // setState("gone", position) before jumping.
                        View item = shopadapter.getView(0, null, member_list);
                        item.measure(0, 0);
                        int ih = item.getMeasuredHeight();
                        if(shopadapter.getCount() > (member_list.getMeasuredHeight() / ih)){
                            shopadapter.setState("gone",position);
                            shopadapter.notifyDataSetChanged();
                        }
                        member_list.setSelection(position);//选择到首字母出现的位置
                    }
                }
            }
        });
        // letterDialog is the centered view that shows the letter being touched on the side bar.
        sideBar.setTextView(letterDialog);

    }

    /**
     * When logged in, reads the stored user and password hash through a new UserInfo; otherwise
     * shows a prompt and opens the Login screen, leaving userId and md5Pwd unset.
     */
    private void CheckLogin() {
        if(Util.checkLoginOrNot()){
            userInfo = new UserInfo();
            user = userInfo.getUser();
            md5Pwd = userInfo.getMd5Pwd();
            userId = user.getUserId();
        }else{
            //需要登录
            Util.show("请登录...",MemberOneBanrch.this);
            Intent intent = new Intent(MemberOneBanrch.this,Login.class);
            startActivity(intent);
        }

    }

    /**
     * Reads both extras from the launching Intent and shows the title right away.
     */
    private void getInten() {
        title = getIntent().getStringExtra("title");
        branchid = getIntent().getStringExtra("branchid");

        toptitle.setText(title);
    }

    private void findView() {
        toptitle = (TextView)findViewById(R.id.toptitle);//页面的标题

        // 返回
        top_back = (TextView) findViewById(R.id.top_back);
        // 搜索会员
        member_search = (ImageView) findViewById(R.id.member_search);
        //会员列表切换
        member_liebiao = (ImageView)findViewById(R.id.member_liebiao);
        // 总消费
        all_money = (TextView) findViewById(R.id.all_money);

        member_list = (ListView) findViewById(R.id.member_list);
        //排序样式
        sort = (TextView) findViewById(R.id.client_sort);
        //滑到列表显示对应的字母
        Letter = (TextView) findViewById(R.id.client_letter);
        letterView = findViewById(R.id.client_letter_rl_layout);

        nodata_of_client = (TextView) findViewById(R.id.nodata_of_client);

        //#左边的字母
        sideBar = (SideBars)findViewById(R.id.sidrbar);
        //姓氏的字母
        letterDialog = (TextView)findViewById(R.id.letter_dialog);


    }

    /**
     * Loads the current group, which is all members at startup.
     */
    private void getData() {
        firstpage(userId,md5Pwd);

    }

    /**
     * Returns new ShopUserModel copies carrying name, money, phone, registration time, user id and
     * level, plus a sort letter for the letter sort and side bar.
     */
    private List<ShopUserModel> filledData(List<ShopUserModel> list){

        List<ShopUserModel> mSortList = new ArrayList<ShopUserModel>();

        for(int i = 0; i < list.size(); i++){
            ShopUserModel clk = new ShopUserModel();
            clk.setName(list.get(i).getName());
            clk.setMoney(list.get(i).getMoney());
            clk.setPhone(list.get(i).getPhone());
            clk.setRegTime(list.get(i).getRegTime());
            clk.setUserid(list.get(i).getUserid());
            clk.setUserLevel(list.get(i).getUserLevel());
            // 汉字转换成拼音
            String name = list.get(i).getName() == null ? "" : list.get(i).getName().trim();
            if(!Util.isNull(name)){
                // Takes the first character of getSelling's result and upper-cases it; if
                // getSelling returned "zhangsan" the letter is "Z".
                String sortString = characterParser.getSelling(name).substring(
                        0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    clk.setSortLetters(sortString.toUpperCase());
                } else {
                    clk.setSortLetters("#");
                }
            }else{
                clk.setSortLetters("#");
            }
            mSortList.add(clk);

        }
        return mSortList;

    }

    /**
     * Closes the group menu only if it is showing, before the menu is rebuilt.
     */
    private void getPopupWindow() {

        if(null != distancePopup && distancePopup.isShowing()){
            distancePopup.dismiss();// 关闭
        }

    }

    /**
     * 显示popupwindow
     */
    private void startPopupWindow(final List<BranchStore> list) {



        // Inflates a fresh list of groups each time; selecting one replaces the previous choice.
        LayoutInflater inflater = getLayoutInflater();
        View pview = inflater.inflate(R.layout.branch_popupwindow, null,false);
        ListView show_all_branch = (ListView) pview.findViewById(R.id.show_all_branchs);
        show_all_branch.setAdapter(new MemberBearchAdapter(list, MemberOneBanrch.this, ""));
        show_all_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Choosing a group returns to server order, hides the side bar, shows the group
                // with a count of 0 until the response supplies the real count, then reloads.
                sideBar.setVisibility(View.GONE);
                currentPageShop = 0;
                theState = 0;
                defaultMethod = list.get(position).getName();
                Log.e("头信息",defaultMethod);
                toptitle.setText(defaultMethod+"(0)");

                asyncLoadShopUserData(defaultMethod,userId,md5Pwd,ascOrDesc);
                distancePopup.dismiss();
            }
        });
        // The popup object is created only here, so showAsDropDown in setlisener depends on
        // startPopupWindow running first.
        initpoputwindow(pview);
    }

    /**
     * 初始化popupwindow
     *
     * @param view
     */
    private void initpoputwindow(View view) {
        // 设置点击窗口外边窗口消失
        distancePopup = new PopupWindow(view,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Both flags let a touch outside the menu close it; the empty background below is what
        // makes that work.
        distancePopup.setOutsideTouchable(true);
        distancePopup.setFocusable(true);
        // 重设背景，否则无法取消
        distancePopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Reloads the current group with the given credentials and the current ascOrDesc.
     */
    public void firstpage(String userId,String mdPwd){
        asyncLoadShopUserData(defaultMethod,userId,mdPwd,ascOrDesc);
    }


    /**
     * The listener keeps lastItem, the position just past the last visible row, for its
     * scroll-state check.
     */
    public void scrollPage(final String userId,final String mdPwd) {
        member_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItem;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否滚到底部
                if (lastItem >= shopadapter.getCount()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                // In letter order the header follows the first visible row's initial; client_list
                // positions match the adapter only because the letter sort passed client_list to
                // setList.
                if (theState == 1) {
                    String letter = client_list.get(view.getFirstVisiblePosition()).getSortLetters();
                    if(!letter.equals(Letter.getText().toString())){
                        Letter.setText(letter);
                    }else{
                        // When the initial has not changed, the adapter is told which first
                        // visible position to hide and is redrawn.
                        shopadapter.setState("gone",view.getFirstVisiblePosition());
                        shopadapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    /**
     * 异步加载所有客户
     *
     * @param method
     *            加载的客户类型
     * @param userId
     *            用户账户
     * @param md5Pwd
     *            用户密码
     * @param ascOrDesc
     *            排序方式
     */
    private void asyncLoadShopUserData(final String method, final String userId, final String md5Pwd, String ascOrDesc) {
        // Requests page 1 with size 9999, so the whole group arrives in one response.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("size", "9999");
        map.put("sUser",branchid);
        map.put("userId", userId);
        map.put("md5Pwd", md5Pwd);
        map.put("ascOrDesc", ascOrDesc);

        // The consumption group is ordered by "regdate", every other group by "date".
        if("消费客户".equals(method)){
            map.put("orderField", "regdate");
        }else{
            map.put("orderField", "date");
        }

        //根据不同的选择加载不同类型的客户信息
        String action = "getAllDirectAndShopUser";
        // Maps the group name to a service action; an unknown name keeps the all-members action.
        if("所有客户".equals(method)){
            action = "getAllDirectAndShopUser";
        }else if("直属客户".equals(method)){
            action = "getAllDirectUser";
        }else if("消费客户".equals(method)){
            action = "getAllShopUser";
        }

        // The loading dialog opened here is closed in requestEnd below, not in success.
        final ProgressDialog pd = Util.createLoadingDialog(MemberOneBanrch.this, "正在加载数据...");
        NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call="+action, map,new WebRequestCallBack() {

            @Override
            public void success(Object result) {
                super.success(result);
                // A null or empty result shows a network error and leaves the current list on
                // screen.
                if(Util.isNull(result)){
                    Util.show("网络异常，请重试！", MemberOneBanrch.this);
                }else{
                    JSONObject json = JSON.parseObject(result.toString());
                    if (200==json.getIntValue("code")) {
                        // The response's message field carries the member count shown next to the
                        // group name.
                        toptitle.setText(defaultMethod+"("+json.getString("message")+")");

                        client_list.clear();
                        client_backUps.clear();

                        // Both lists are parsed from the same JSON string, so the backup holds
                        // separate objects from client_list.
                        client_list = JSON.parseArray(json.getString("list"),	ShopUserModel.class);
                        client_backUps = JSON.parseArray(json.getString("list"), ShopUserModel.class);

                        // Shows the total for the loaded group: all members only when it is not
                        // "0.00", the other two whenever they are non-empty; each total is the
                        // value last stored by getMoney.
                        if("所有客户".equals(method)){//把所有客户的所有消费总金额显示在title处
                            Log.e("allMoney", allMoney);
                            if (!"0.00".equals(allMoney) && !Util.isNull(allMoney)) {
                                all_money.setText(allMoney);
                            }
                        }else if("直属客户".equals(method)){//把直属客户的所有消费总金额显示在title处
                            if(!"0.00".equals(directMoney)){
                                Log.e("directMoney", directMoney);
                            }
                            if(!TextUtils.isEmpty(directMoney)){
                                all_money.setText(directMoney);
                            }
                        }else{//把消费客户的所有消费总金额显示在title处
                            if(!"0.00".equals(shopMoney)){
                                Log.e("shopMoney", shopMoney);
                            }
                            if(!TextUtils.isEmpty(shopMoney)){
                                all_money.setText(shopMoney);
                            }
                        }

                        if (client_list != null && client_list.size() > 0) {
                            member_list.setVisibility(View.VISIBLE);
                            nodata_of_client.setVisibility(View.GONE);

                            shopadapter.clear();

                            // The parser and pinyin comparator are created here, before filledData
                            // needs the parser and before the sort dialog's letter option can use
                            // the comparator.
                            characterParser = CharacterParser.getInstance();
                            pinyinComparator = new PinyinComparators();

                            client_list = filledData(client_list);

                            if(View.GONE == letterView.getVisibility()){
                                letterView.setVisibility(View.VISIBLE);
                            }

                            // Re-applies the current mode to fresh data: server order keeps the
                            // response order, 1 sorts by initial, 2 sorts by money.
                            if (theState == 0) {
                                if(times == 0){
                                    // Only on the first server-order load, before date order is
                                    // picked from the dialog, is the first row's registration time
                                    // saved in date.
                                    date = client_list.get(0).getRegTime();
                                    Letter.setText("");
                                }else{
                                    Letter.setText("");
                                }
                                letterView.setVisibility(View.VISIBLE);
                            } else if (theState == 1) {

                                Collections.sort(client_list, pinyinComparator);
                                Letter.setText(client_list.get(0).getSortLetters());
                                letterView.setVisibility(View.VISIBLE);
                            } else if (theState == 2) {
                                MoneyComparator moneyComparator = new MoneyComparator();
                                Collections.sort(client_list, moneyComparator);
                                Letter.setText("￥");
                                letterView.setVisibility(View.VISIBLE);
                            }

                            shopadapter.setList(client_list,theState);
                            member_list.setSelection(0);
                        } else {
                            // An empty group hides the list and shows the no-data message; the
                            // header row is left as it was.
                            member_list.setVisibility(View.GONE);
                            nodata_of_client.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Any code other than 200 shows the server's message as a toast.
                        Util.show(json.getString("message"), MemberOneBanrch.this);
                    }
                }

            }

            // Closes the loading dialog created before the request.
            @Override
            public void requestEnd() {
                super.requestEnd();
                pd.cancel();
                pd.dismiss();
            }
        });

    }

    /**
     * Does the same as firstpage: reloads the current group with the given credentials.
     */
    public void firstpageshop(String userId,String mdPwd){
        asyncLoadShopUserData(defaultMethod,userId,mdPwd, ascOrDesc);
    }

    /**
     * Compares registration times parsed as yyyy-MM-dd, giving earlier days first and 0 for the
     * same day; a time of day after the date is ignored, and a parse failure returns -1.
     */
    public  class DateComparator implements Comparator<ShopUserModel> {
        @Override
        public int compare(ShopUserModel o1, ShopUserModel o2) {
            int i = -1;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = sdf.parse(o1.getRegTime().toString());
                Date d2 = sdf.parse(o2.getRegTime().toString());
                if(d1.getTime() > d2.getTime()) {
                    i = 1;
                }else if(d1.getTime() < d2.getTime()) {
                    i = -1;
                }else {
                    i = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i ;
        }

    }

}
