/*
 * Lets a logged-in user write a message and send it to chosen customer groups, either as a push
 * message or as a text message, or share it to a message board. On each resume, init reads the
 * login data, binds the views, reads the group lists and flags from the launching intent, fills
 * the count labels and starts three background count lookups. setListener then attaches the
 * checkbox and panel handlers. The shared to_user array and the person string carry the recipient
 * choice from these steps into sendData. The draft text is saved to the pushmessage preferences
 * before the group list and picker screens are opened from the panels, and it is cleared after a
 * successful send.
 */
package com.mall.pushmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Push_message_preview_dialog;
import com.LanmeLia.util.Util;
import com.LanmeLia.util.VoipDialog;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.pushmessage2.a_Add_PushUser;

import java.io.Serializable;
import java.util.ArrayList;

public class PushMessage extends Activity {
    private ImageView topBack, topSearch;
    private TextView topTitle;
    private SharedPreferences sp;
    private User user;
    /**
     * Static, so every instance in the process shares it. setView shows the notice dialog only
     * while this is true and then clears it, so the notice appears once until the process
     * restarts.
     */
    public static boolean isFirstOpen = true;
    /**
     * The *Count labels show a group total and the *ChooseCou labels show how many are chosen.
     * Both hold text such as 250个, which the checkbox listeners copy from one to the other.
     */
    private TextView AllCount, AllChooseCou, ShopCount, ShopChooseCou, ZhsCount, ZhsChooseCou, zjhy, glance;
    private ImageView AllMemArrUp, AllMemArrDown, ShopMemArrUp, ShopMemArrDown, ZhsMemArrUp, ZhsMemArrDown;
    private View AllMemTitle, AllMemShow, AllChoose, ShopChoose, ShopMemTitle, ShopMemShow, ZhsChoose, ZhsMemTitle, ZhsMemShow;
    private EditText message;
    /**
     * These stay empty until checkLogin finds a login. They go into every Web query string built
     * below.
     */
    private String md5Pwd = "", userId = "";
    private LinearLayout SendTuiSong;
    /**
     * Each of the four lists holds ",,,"-separated entries copied from intent extras by getData.
     * Only the fourth field of each entry is sent, through person.
     */
    private ArrayList<String> userlist = new ArrayList<>();//部分推送客户
    private ArrayList<String> zjduserlist = new ArrayList<>();//自建话单
    private ArrayList<String> allshopuselist = new ArrayList<>();//所有消费会员
    private ArrayList<String> alluserlist = new ArrayList<>();//所有的注册指数客户
    /**
     * Slot 0 is sent as isShop, slot 1 as isInviter and slot 3 as isAll. Slot 2 is set for the
     * recent-customer list but is only read by checkSendWay and is not sent.
     */
    private String[] to_user = {"0", "0", "0", "0"};//发送类型数组
    /**
     * These are filled by the three lookups in getUsersCount and stay empty until their replies
     * arrive. The panel clicks pass them on as the totalcount extra.
     */
    private String alluserCount = "";//所有用户数量
    private String allShopUserCount = "";//消费用户
    private String allcount = "";//所有数量
    /**
     * getData rebuilds this from the four lists and the custom checkbox clears it. It is sent
     * unchanged as the person parameter, and a non-empty value lets the push button send even when
     * no to_user slot is 1.
     */
    String person = "";//所传用户参数
    private View xfhy_layout, zshy_layout, zjhy_layout, zdy_layout;
    private String spmessage = "";//沙盒取值
    /**
     * These come from the count and all intent extras. When all is true, getData shows counts as
     * the chosen number for each supplied list and ticks that list's checkbox.
     */
    int counts = 0;
    boolean all = false;
    CheckBox xfhy_img, zshy_img, zdy_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout and the xUtils injection happen here, and the injection binds onclick to
        // the share and text-message buttons. All other setup runs from onResume, so it repeats
        // each time the screen returns to the front.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pushmessage);
        ViewUtils.inject(this);
    }

    private void init() {
        // Order matters here. checkLogin fills userId and md5Pwd before getUsersCount uses them,
        // and findView creates sp and the count labels. getSendWay must find message and the
        // checkboxes before setView and getData write to them.
        checkLogin();//检查是否登陆
        findView();//找图
        getInten();
        getSendWay();//获取列表View
        setView();
        initLayout();//初始化View监听
        getData();//获取所有列表内容
        getUsersCount();
    }

    private void getInten() {
        // The defaults are 0 and false when the launching intent lacks these extras.
        counts = getIntent().getIntExtra("count", 0);
        all = getIntent().getBooleanExtra("all", false);
    }

    private void getData() {
        // Each list extra that is present is copied into its field, updates the matching labels
        // and sets its to_user slot to 1. An absent extra leaves the field, the labels and the
        // slot as they were.
        ArrayList<String> list = getIntent().getStringArrayListExtra("userlist");//个人添加的用户
        ArrayList<String> listzdy = getIntent().getStringArrayListExtra("zjduserlist");//最近消费
        ArrayList<String> listshopuser = getIntent().getStringArrayListExtra("allshopuserlist");//消费指数
        ArrayList<String> listalluser = getIntent().getStringArrayListExtra("alluserlist");//注册指数
        // Any list passes the size test, so only a non-null extra decides this branch. The same
        // holds for the three blocks below.
        if (list != null && list.size() >= 0) {
            userlist.clear();
            userlist.addAll(list);
            // One totalcount extra is used for all three title labels, and only in this block does
            // a missing value fall back to 0.
            String count = getIntent().getStringExtra("totalcount");
            if (Util.isNull(count)) {
                count = "0";
            }
            AllCount.setText(count + "个");
            if (!all) {
                // With all false the chosen label shows the list size, so 3 entries give 3个. With
                // all true it shows counts instead, for example 120个, and ticks the checkbox.
                AllChooseCou.setText(userlist.size() + "个");
            }else {
                AllChooseCou.setText(counts + "个");
                zdy_img.setChecked(true);
            }
            to_user[3] = "1";
        }
        if (listzdy != null && listzdy.size() >= 0) {
            zjduserlist.clear();
            zjduserlist.addAll(listzdy);
            // The recent-customer group has no checkbox and no title count, only the list size
            // inside this label.
            zjhy.setText("最近消费客户  ("+zjduserlist.size()+"个)");
            to_user[2] = "1";
        }
        if (listshopuser != null && listshopuser.size() >= 0) {
            allshopuselist.clear();
            allshopuselist.addAll(listshopuser);
            String count = getIntent().getStringExtra("totalcount");
            ShopCount.setText(count + "个");
            if (!all) {
                ShopChooseCou.setText(listshopuser.size() + "个");
            }else {
                ShopChooseCou.setText(counts + "个");
                xfhy_img.setChecked(true);
            }
            to_user[0] = "1";
        }
        if (listalluser != null && listalluser.size() >= 0) {
            alluserlist.clear();
            alluserlist.addAll(listalluser);
            String count = getIntent().getStringExtra("totalcount");
            ZhsCount.setText(count + "个");
            if (!all) {
                ZhsChooseCou.setText(listalluser.size() + "个");
            }else {
                ZhsChooseCou.setText(counts + "个");
                zshy_img.setChecked(true);
            }
            to_user[1] = "1";
        }
        // Builds the person request value from all four lists, in this order: recent, custom,
        // shop, index. Each entry adds its fourth ",,," field and then "|,|". For example,
        // "a,,,b,,,c,,,42" adds "42|,|", and two such entries give "42|,|43|,|". person is
        // cleared first.
        person = "";
        if (zjduserlist !=null && zjduserlist.size() >=0){
            for (int i= 0; i<zjduserlist.size(); i++){
                // Each entry must have at least four ",,,"-separated fields, or s[3] throws
                // ArrayIndexOutOfBoundsException.
                String[] s = zjduserlist.get(i).split(",,,");
                person += (s[3]+"|,|");
            }
        }
        if (userlist !=null && userlist.size() >=0){
            for (int i= 0; i<userlist.size(); i++){
                String[] s = userlist.get(i).split(",,,");
                person += (s[3]+"|,|");
            }
        }
        if (allshopuselist !=null && allshopuselist.size() >=0){
            for (int i= 0; i<allshopuselist.size(); i++){
                String[] s = allshopuselist.get(i).split(",,,");
                person += (s[3]+"|,|");
            }
        }
        if (alluserlist !=null && alluserlist.size() >=0){
            for (int i= 0; i<alluserlist.size(); i++){
                String[] s = alluserlist.get(i).split(",,,");
                person += (s[3]+"|,|");
            }
        }

    }

    //检查是否登录
    private void checkLogin() {
        // When no login is found, the user fields keep their earlier values, which are empty on
        // first creation.
        if (Util.checkLoginOrNot()) {
            user = UserInfo.getUser();
            md5Pwd = UserInfo.getMd5Pwd();
            userId = UserInfo.getUser().getUserId();
        }
    }


    //赋值所有view
    private void setView() {
        topTitle.setText("消息推送");

        if (isFirstOpen) {
            VoipDialog dialog = new VoipDialog("您发送的内容将自动显示您的名称、地址、联络电话等相关信息。" +
                    "请一定不要填写错误的、非法的文字内容，以免造成不必要的误会，甚至影响您的形象哦!",
                    this,
                    "",
                    "",
                    null, null);
            dialog.show();
            isFirstOpen = false;
        }

        // This restores the draft saved before leaving for a list screen. An empty stored value
        // leaves the text box untouched.
        spmessage = sp.getString("spmessage", "");
        if (!Util.isNull(spmessage)) {
            message.setText(spmessage);
        }
    }

    /*点击之后改变状态*/
    private void setListener() {
        // This runs after init on every resume, so the listeners are set again each time. Because
        // init runs first, the setChecked calls in getData on the first resume happen before any
        // of these listeners exist.
        zdy_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change to the custom checkbox, on or off, empties all four lists and person,
                // so a send then relies on to_user alone. The lists stay empty until getData runs
                // again on the next resume.
                userlist.clear();
                zjduserlist.clear();
                allshopuselist.clear();
                alluserlist.clear();
                person = "";
                if (isChecked){
                    // When checked, the label copies the title count text, for example 250个. When
                    // unchecked, it shows 0个.
                    AllChooseCou.setText(AllCount.getText().toString());

                }else {
                    AllChooseCou.setText("0个");

                }
            }
        });
        xfhy_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Same rule for consumer members: checking copies ShopCount, unchecking shows
                    // 0个. Slot 0 is not changed here; the send button reads isChecked itself.
                    ShopChooseCou.setText(ShopCount.getText().toString());
                }else {
                    ShopChooseCou.setText("0个");

                }
            }
        });
        zshy_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Same rule for index members, using ZhsCount. Slot 1 is set later from
                    // isChecked by the send button.
                    ZhsChooseCou.setText(ZhsCount.getText().toString());
                }else {
                    ZhsChooseCou.setText("0个");

                }
            }
        });

        AllMemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title click flips its content panel between visible and gone and swaps
                // which arrow shows. The two handlers below do the same for their groups.
                if (AllMemShow.getVisibility() == View.VISIBLE) {
                    AllMemShow.setVisibility(View.GONE);
                    /*全部会员的箭头*/
                    AllMemArrDown.setVisibility(View.VISIBLE);
                    AllMemArrUp.setVisibility(View.GONE);
                } else {
                    AllMemShow.setVisibility(View.VISIBLE);
                    AllMemArrDown.setVisibility(View.GONE);
                    AllMemArrUp.setVisibility(View.VISIBLE);
                }
            }
        });

        ShopMemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShopMemShow.getVisibility() == View.VISIBLE) {
                    ShopMemShow.setVisibility(View.GONE);
                    /*店铺的箭头*/
                    ShopMemArrDown.setVisibility(View.VISIBLE);
                    ShopMemArrUp.setVisibility(View.GONE);
                } else {
                    ShopMemShow.setVisibility(View.VISIBLE);
                    ShopMemArrDown.setVisibility(View.GONE);
                    ShopMemArrUp.setVisibility(View.VISIBLE);
                }
            }
        });

        ZhsMemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZhsMemShow.getVisibility() == View.VISIBLE) {
                    ZhsMemShow.setVisibility(View.GONE);
                    /*指数会员的箭头*/
                    ZhsMemArrDown.setVisibility(View.VISIBLE);
                    ZhsMemArrUp.setVisibility(View.GONE);
                } else {
                    ZhsMemShow.setVisibility(View.VISIBLE);
                    ZhsMemArrDown.setVisibility(View.GONE);
                    ZhsMemArrUp.setVisibility(View.VISIBLE);
                }
            }
        });

        AllMemShow.setOnClickListener(new View.OnClickListener() {
            private float originalX;

            @Override
            public void onClick(View v) {
                // With no custom users chosen, a click saves the draft and opens a_Add_PushUser
                // with allcount, which is still empty if its lookup has not returned. Otherwise
                // the click flips the checkbox tag and slot 3 and installs a drag handler on
                // zdy_layout.
                if (userlist.size() <= 0) {
                    sp.edit().putString("spmessage", message.getText().toString()).commit();
                    Intent intent = new Intent(PushMessage.this, a_Add_PushUser.class);
                    intent.putExtra("totalcount", allcount);
                    startActivity(intent);
                } else {
                    // The tag is read directly, so zdy_img must carry a tag here. The send button
                    // later overwrites slot 3 from isChecked in any case.
                    if (zdy_img.getTag().equals("noselected")) {
                        zdy_img.setTag("selected");
                        to_user[3] = "1";
                    } else if (zdy_img.getTag().equals("selected")) {
                        zdy_img.setTag("noselected");
                        to_user[3] = "0";
                    }
                    // A horizontal drag of more than 20 pixels from the touch-down point opens the
                    // list screen; for example, down at 100 and a move to 75 gives 25. Setting
                    // originalX to NaN makes later moves compute NaN, which never exceeds 20, so
                    // one drag opens one screen until the next touch-down. Returning false leaves
                    // the touch to the view's other handling.
                    zdy_layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    originalX = event.getX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float nowX = event.getX();
                                    float distance = originalX - nowX;
                                    if (Math.abs(distance) > 20) {
                                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                                        Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                        intent.putExtra("listtype", "zdy");
                                        intent.putStringArrayListExtra("userlist", userlist);
                                        startActivity(intent);
                                        originalX = Float.NaN;
                                    }
                            }
                            return false;
                        }
                    });
                }
            }
        });
        ShopMemShow.setOnClickListener(new View.OnClickListener() {
            private float originalX;

            @Override
            public void onClick(View v) {
                // This follows the custom panel pattern for consumer members. An empty list opens
                // AllUserList marked xfhy with allShopUserCount, while a filled list flips the tag
                // and slot 0 and arms the drag handler on xfhy_layout.
                if (allshopuselist.size() <= 0) {
                    sp.edit().putString("spmessage", message.getText().toString()).commit();
                    Intent intent = new Intent(PushMessage.this, AllUserList.class);
                    intent.putExtra("comefrome", "xfhy");
                    intent.putExtra("totalcount", allShopUserCount);
                    System.out.println("消费客户数量" + allShopUserCount);
                    startActivity(intent);
                } else {
                    // xfhy_img must carry a tag here, because equals is called on it without a
                    // null check.
                    if (xfhy_img.getTag().equals("noselected")) {
                        xfhy_img.setTag("selected");
                        to_user[0] = "1";
                    } else if (xfhy_img.getTag().equals("selected")) {
                        xfhy_img.setTag("noselected");
                        to_user[0] = "0";
                    }
                    xfhy_layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    originalX = event.getX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float nowX = event.getX();
                                    float distance = originalX - nowX;
                                    if (Math.abs(distance) > 20) {
                                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                                        Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                        intent.putExtra("listtype", "xfhy");
                                        intent.putStringArrayListExtra("xfhyuserlist", allshopuselist);
                                        intent.putExtra("totalcount", allShopUserCount);
                                        startActivity(intent);
                                        originalX = Float.NaN;
                                    }
                            }
                            return false;
                        }
                    });
                }
            }
        });
        ZhsMemShow.setOnClickListener(new View.OnClickListener() {
            private float originalX;

            @Override
            public void onClick(View v) {
                // This is the same pattern for index members. An empty list opens AllUserList
                // marked zshy with alluserCount, while a filled list flips slot 1 and arms the
                // drag handler on zshy_layout.
                if (alluserlist.size() <= 0) {
                    sp.edit().putString("spmessage", message.getText().toString()).commit();
                    Intent intent = new Intent(PushMessage.this, AllUserList.class);
                    intent.putExtra("comefrome", "zshy");
                    intent.putExtra("totalcount", alluserCount);
                    startActivity(intent);
                } else {
                    if (zshy_img.getTag().equals("noselected")) {
                        zshy_img.setTag("selected");
                        to_user[1] = "1";
                    } else if (zshy_img.getTag().equals("selected")) {
                        zshy_img.setTag("noselected");
                        to_user[1] = "0";
                    }
                    // The drag handler passes the list under the zshyuserlist key along with
                    // alluserCount, and uses the same 20-pixel threshold and NaN reset as above.
                    zshy_layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    originalX = event.getX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float nowX = event.getX();
                                    float distance = originalX - nowX;
                                    if (Math.abs(distance) > 20) {
                                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                                        Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                        intent.putExtra("listtype", "zshy");
                                        intent.putStringArrayListExtra("zshyuserlist", alluserlist);
                                        intent.putExtra("totalcount", alluserCount);
                                        startActivity(intent);
                                        originalX = Float.NaN;
                                    }
                            }
                            return false;
                        }
                    });
                }
            }
        });

    }

    //找图
    private void findView() {
        // sp must exist before setView reads the draft and before any handler saves it.
        sp = getSharedPreferences("pushmessage", MODE_PRIVATE);
        topBack = (ImageView) findViewById(R.id.a_staff_topback);
        topTitle = (TextView) findViewById(R.id.a_staff_toptitle);

        /*全部会员*/
        AllChoose = findViewById(R.id.a_push_all_choose_all);//是否全选
        AllMemTitle = findViewById(R.id.a_push_allmem_rl_title);//标题+内容，点击事件，点一下展开内容。再点一下合上内容
        AllMemArrUp = (ImageView) findViewById(R.id.a_push_allmem_arrow_pink_up);//箭头朝上
        AllMemArrDown = (ImageView) findViewById(R.id.a_push_allmem_arrow_pink_down);//箭头向下
        AllCount = (TextView) findViewById(R.id.a_push_allmem_count);//标题部分客户数量
        AllChooseCou = (TextView) findViewById(R.id.a_push_allmem_choose);//已选部分客户数量
        AllMemShow = findViewById(R.id.a_push_allmem_show_or_close);//内容部分


        /*店会员*/
        ShopChoose = findViewById(R.id.a_push_shop_choose_all);//是否全选
        ShopMemTitle = findViewById(R.id.a_push_shopmem_rl_title);//标题+内容，点击事件，点一下展开内容。再点一下合上内容
        ShopMemArrUp = (ImageView) findViewById(R.id.a_push_shopmem_arrow_pink_up);//箭头朝上
        ShopMemArrDown = (ImageView) findViewById(R.id.a_push_shopmem_arrow_pink_down);//箭头向下
        ShopCount = (TextView) findViewById(R.id.a_push_shop_count);//标题部分客户数量
        ShopChooseCou = (TextView) findViewById(R.id.a_push_shop_choose);//已选部分客户数量
        ShopMemShow = findViewById(R.id.a_push_shopmem_show_or_close);//内容部分


        /*指数会员*/
        ZhsChoose = findViewById(R.id.a_push_zhs_choose_all);//是否全选
        ZhsMemTitle = findViewById(R.id.a_push_zhsmem_rl_title);//标题+内容，点击事件，点一下展开内容。再点一下合上内容
        ZhsMemArrUp = (ImageView) findViewById(R.id.a_push_zhsmem_arrow_up);//箭头朝上
        ZhsMemArrDown = (ImageView) findViewById(R.id.a_push_zhsmem_arrow_down);//箭头向下
        ZhsCount = (TextView) findViewById(R.id.a_push_zhishu_count);//标题部分客户数量
        ZhsChooseCou = (TextView) findViewById(R.id.a_push_zhishu_choose);//已选部分客户数量
        ZhsMemShow = findViewById(R.id.a_push_zhsmem_show_or_close);//内容部分
    }

    //初始化监听器
    private void initLayout() {
        SendTuiSong = (LinearLayout) findViewById(R.id.a_push_push_message);
        SendTuiSong.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // An empty text box stops here. Otherwise slots 0, 1 and 3 are taken from the
                // checkboxes, which overrides any tag toggling, while slot 2 keeps what getData
                // set.
                if (message.getText().toString().equals("")) {
                    MyToast.makeText(PushMessage.this, "请填写发送内容！", 5).show();
                } else {
                    if (xfhy_img.isChecked()) {
                        to_user[0] = "1";// 消费会员 (isShop)
                    } else {
                        to_user[0] = "0";
                    }
                    if (zshy_img.isChecked()) {
                        to_user[1] = "1";// 智数会员 (isInviter)
                    } else {
                        to_user[1] = "0";
                    }

                    if (zdy_img.isChecked()) {
                        to_user[3] = "1";//自定义
                    } else {
                        to_user[3] = "0";
                    }

                    // Sending is refused only when no slot is 1 and person is also empty; either
                    // one alone is enough to go on.
                    if (!checkSendWay() && Util.isNull(person)) {
                        MyToast.makeText(PushMessage.this, "请选择接收对象！", 5).show();
                    } else {
                        sendData("消息推送");
                    }
                }
            }
        });

        topBack = (ImageView) findViewById(R.id.a_staff_topback);
        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This leaves for MainPage without saving the draft.
                Util.showIntent(PushMessage.this, MainPage.class);
            }
        });

        topSearch = (ImageView) findViewById(R.id.a_staff_topsearch);
        topSearch.setVisibility(View.VISIBLE);
        topSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the panel clicks, this opens a_Add_PushUser without the totalcount extra
                // and without saving the draft.
                Util.showIntent(PushMessage.this, a_Add_PushUser.class);
            }
        });

    }

    /*判断发送方式是否有一个是被选中了*/
    private boolean checkSendWay() {
        boolean b = false;
        // Returns true if any of the four slots holds 1. For example, {0,0,1,0} gives true because
        // of the recent-customer slot alone. The loop does not stop early.
        for (int i = 0; i < to_user.length; i++) {
            if (to_user[i].equals("1")) {
                b = true;
            }
        }
        return b;
    }

    private void getSendWay() {
        xfhy_layout = findViewById(R.id.xfhy_layout);
        zshy_layout = findViewById(R.id.zshy_layout);
        zjhy_layout = findViewById(R.id.zjhy_layout);
        zdy_layout = findViewById(R.id.zdy_layout);
        // Only zjhy_layout gets a layoutOnclick here. The other three layouts get touch handlers
        // later, from the panel clicks.
        zjhy_layout.setOnClickListener(new layoutOnclick());

        xfhy_img = (CheckBox) findViewById(R.id.a_push_shopmem_close);
        zshy_img = (CheckBox) findViewById(R.id.a_push_zhsmem_iv_close);
        zdy_img = (CheckBox) findViewById(R.id.a_push_allmem_nochoose_iv);

        zjhy = (TextView) findViewById(R.id.zjxf);

        message = (EditText) findViewById(R.id.push_edit_);//短信内内容
        glance = (TextView) findViewById(R.id.glance);//短信预览
        glance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview dialog is built with an empty string, not with the text of message.
                Push_message_preview_dialog dialog = new Push_message_preview_dialog(PushMessage.this, "");
                dialog.show();
            }
        });
    }

    /**
     * 开启一个Asynctask 发送
     **/
    public void sendData(final String way) {

        // Through Util.asynTask, run builds a Web and returns the string from getPlan, and
        // updateUI then handles that reply. way selects /sendMessage for 短信发送 or /sendPushMessage
        // for 消息推送, and both carry the same parameters.
        Util.asynTask(this, "正在发送中....", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                // The reply is cast to String, so run must return a String.
                String send_result = (String) runData;
                // An empty reply shows nothing. success shows a toast, clears the saved draft and
                // returns to MainPage. Any other text is shown as a toast.
                if (!send_result.equals("")) {
                    if (send_result.equals("success")) {
                        Toast.makeText(PushMessage.this, "发送成功！", Toast.LENGTH_LONG).show();
                        sp.edit().putString("spmessage", "").commit();
                        Util.showIntent(PushMessage.this, MainPage.class);
                    } else {
                        Toast.makeText(PushMessage.this, send_result, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public Serializable run() {
                Web web = null;
                // In both branches userId and content go through Util.get, while md5Pwd and person
                // are concatenated as they are.
                if (way.equals("短信发送")) {
                    web = new Web("/sendMessage",
                            "userId=" + Util.get(userId) +
                                    "&md5Pwd=" + md5Pwd +
                                    "&isAll=" + to_user[3] +//to_user[3]是标识是否发送给全部会员的 1是发送 0是不发送
                                    "&person=" + person +
                                    "&isShop=" + to_user[0] +
                                    "&isInviter=" + to_user[1] +
                                    "&content=" + Util.get(message.getText().toString()));
                } else if (way.equals("消息推送")) {
                    web = new Web("/sendPushMessage",
                            "userId=" + Util.get(userId) +
                                    "&md5Pwd=" + md5Pwd +
                                    "&isAll=" + to_user[3] +//to_user[3]是标识是否发送给全部会员的 1是发送 0是不发送
                                    "&person=" + person +
                                    "&isShop=" + to_user[0] +
                                    "&isInviter=" + to_user[1] +
                                    "&content=" + Util.get(message.getText().toString()));

                }
                String send_result = web.getPlan();
                return send_result;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PushMessage.this, "发送失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    //获取客户数量
    private void getUsersCount() {
        // Starts three independent lookups whose replies fill alluserCount, allShopUserCount and
        // allcount. Each title label is overwritten only when its list is empty, so a totalcount
        // shown by getData for a supplied list is kept. The replies can arrive in any order.
        Util.asynTask(this, "获取客户数量！", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                String result = (String) runData;
                alluserCount = result;
                // A non-empty alluserlist keeps the totalcount text that getData wrote; only the
                // stored count changes.
                if (alluserlist.size() <= 0) {
                    ZhsCount.setText(result + "个");
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web("/getAllUserCount",
                        "userid=" + Util.get(userId) +
                                "&md5Pwd=" + md5Pwd);
                String allusercount = web.getPlan();
                return allusercount;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PushMessage.this, "获取失败！", Toast.LENGTH_LONG).show();
            }
        });

        Util.asynTask(this, "获取客户数量！", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                String result = (String) runData;
                allShopUserCount = result;
                // A non-empty allshopuselist likewise keeps ShopCount as getData set it.
                if (allshopuselist.size() <= 0) {
                    ShopCount.setText(result + "个");
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web("/getAllShopUserCount",
                        "userid=" + Util.get(userId) +
                                "&md5Pwd=" + md5Pwd);
                String allusercount = web.getPlan();
                return allusercount;
            }

            @Override
            public void onError(Throwable e) {
                MyToast.makeText(PushMessage.this, "获取失败！", 5).show();
            }
        });
        Util.asynTask(this, "获取全部客户数量！", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                String result = (String) runData;
                allcount = result;
                // allcount feeds the a_Add_PushUser screen opened by the custom panel, and
                // userlist guards AllCount the same way.
                if (userlist.size() <= 0) {
                    AllCount.setText(result + "个");
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web("/getAllUserByShopAndInviterCount",
                        "userid=" + Util.get(userId) +
                                "&md5Pwd=" + md5Pwd);
                String allusercount = web.getPlan();
                return allusercount;
            }

            @Override
            public void onError(Throwable e) {
                MyToast.makeText(PushMessage.this, "获取失败！", 5).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // init and then setListener run on every resume, so the list fields, labels and listeners
        // are refreshed from the current intent each time.
        super.onResume();
        init();
        setListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ViewUtils.inject in onCreate binds this. The text-message button goes straight to sendData,
     * so the empty-text and recipient checks of the push button are not applied on that path.
     */
    @OnClick({R.id.a_push_share, R.id.a_push_send_msg})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.a_push_share:
                upContent();
                break;
            case R.id.a_push_send_msg:
                sendData("短信发送");
                break;
            default:
                break;
        }
    }

    //展示信息预览提示框
    @SuppressLint("SetJavaScriptEnabled")
    public void Dialog_With_WebView(final Context context, String userid, String content, int width, int height) {
        // Plays the push_bottom_out animation on glance, then shows a dialog that holds a WebView
        // with the preview page.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        glance.setAnimation(animation);
        glance.startAnimation(animation);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_with_webview, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window attributes are changed and its content is
        // replaced. The width becomes four fifths of the given width, so 1080 gives 864.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获取窗口布局参数
        params.width = (width * 4 / 5);//设置窗口宽度为屏幕的0.8
        dialog.getWindow().setAttributes(params);//给窗口设置参数
        dialog.getWindow().setContentView(layout);
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText("推送消息预览");
        // The title text is set but the view is hidden, so only the page and the confirm button
        // appear.
        title.setVisibility(View.GONE);
        TextView queding = (TextView) layout.findViewById(R.id.queding);

        queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WebView web = (WebView) layout.findViewById(R.id.web);
        // JavaScript, script-opened windows and database storage are enabled for the preview page.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setDatabaseEnabled(true);
        final ProgressDialog pd = Util.createLoadingDialog(context, "加载推送消息预览信息");
        // Links load inside the same WebView. The loading dialog is closed when a page finishes. A
        // load error shows a toast and closes the preview dialog.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
                pd.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyToast.makeText(context, "对不起，加载预览页面失败", 5).show();
                dialog.dismiss();
            }
        });
        // userid and content are appended to the query exactly as given.
        web.loadUrl("http://" + Web.domain_url + "/notificationPreview.aspx?userId=" + userid + "&context=" + content);
    }

    private void upContent() {
        // Posts the text to /addUserMessageBoard with files empty and forward -1. A null reply
        // asks the user to retry, a reply containing success shows a toast and closes this screen,
        // and any other reply is shown as is.
        if (message.getText().toString().equals("")) {
            MyToast.makeText(this, "请填写发送内容！", 5).show();
        } else {
            Util.asynTask(this, "", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {
                    if (Util.isNull(runData)) {
                        Util.show("网络错误，请重试！", PushMessage.this);
                    } else if ((runData + "").contains("success")) {
                        Toast.makeText(PushMessage.this, "成功分享到心情空间", Toast.LENGTH_LONG).show();
                        PushMessage.this.finish();
                    } else {
                        Util.show(runData + "", PushMessage.this);
                    }
                }

                @Override
                public Serializable run() {
                    // Uses Web.url2 as the base and sends the password as userPaw. The message
                    // text is passed through Util.get.
                    Web web = new Web(Web.url2, "/addUserMessageBoard", "userId=" + userId + "&message=" + Util.get(message.getText().toString()) + "&files=&forward=-1&userPaw=" + md5Pwd);
                    return web.getPlan();
                }

                @Override
                public void onError(Throwable e) {
                    MyToast.makeText(PushMessage.this, "分享到心情失败", 5).show();
                }
            });
        }
    }

    /**
     * Click handler for the four group rows. Its single originalX is shared by every touch handler
     * it installs. In this class it is attached only to zjhy_layout.
     */
    public class layoutOnclick implements View.OnClickListener {
        private float originalX;

        @Override
        public void onClick(View v) {
            // Every branch ends in break, so no case falls through to the next.
            switch (v.getId()) {
                case R.id.xfhy_layout://消费会员
                    if (allshopuselist.size() <= 0) {
                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                        Intent intent = new Intent(PushMessage.this, AllUserList.class);
                        intent.putExtra("comefrome", "xfhy");
                        intent.putExtra("totalcount", allShopUserCount);
                        System.out.println("消费客户数量" + allShopUserCount);
                        startActivity(intent);
                        break;
                    } else {
                        // The tag is null-checked first here, so a null tag leaves slot 0
                        // unchanged.
                        if (xfhy_img.getTag() != null && xfhy_img.getTag().equals("noselected")) {
                            xfhy_img.setTag("selected");
                            to_user[0] = "1";
                        } else if (xfhy_img.getTag() != null && xfhy_img.getTag().equals("selected")) {
                            xfhy_img.setTag("noselected");
                            to_user[0] = "0";
                        }
                        xfhy_layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        originalX = event.getX();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        float nowX = event.getX();
                                        float distance = originalX - nowX;
                                        if (Math.abs(distance) > 20) {
                                            sp.edit().putString("spmessage", message.getText().toString()).commit();
                                            Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                            intent.putExtra("listtype", "xfhy");
                                            intent.putStringArrayListExtra("xfhyuserlist", allshopuselist);
                                            intent.putExtra("totalcount", allShopUserCount);
                                            startActivity(intent);
                                            originalX = Float.NaN;
                                        }
                                }
                                return false;
                            }
                        });
                        break;
                    }
                case R.id.zshy_layout://指数
                    if (alluserlist.size() <= 0) {
                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                        Intent intent = new Intent(PushMessage.this, AllUserList.class);
                        intent.putExtra("comefrome", "zshy");
                        intent.putExtra("totalcount", alluserCount);
                        startActivity(intent);
                        break;
                    } else {
                        // Same toggle for index members on slot 1, also skipped when the tag is
                        // null.
                        if (zshy_img.getTag() != null && zshy_img.getTag().equals("noselected")) {
                            zshy_img.setTag("selected");
                            to_user[1] = "1";
                        } else if (zshy_img.getTag() != null && zshy_img.getTag().equals("selected")) {
                            zshy_img.setTag("noselected");
                            to_user[1] = "0";
                        }
                        zshy_layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        originalX = event.getX();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        float nowX = event.getX();
                                        float distance = originalX - nowX;
                                        if (Math.abs(distance) > 20) {
                                            sp.edit().putString("spmessage", message.getText().toString()).commit();
                                            Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                            intent.putExtra("listtype", "zshy");
                                            intent.putStringArrayListExtra("zshyuserlist", alluserlist);
                                            intent.putExtra("totalcount", alluserCount);
                                            startActivity(intent);
                                            originalX = Float.NaN;
                                        }
                                }
                                return false;
                            }
                        });
                        break;
                    }
                case R.id.zjhy_layout://最近会员
                    // The recent-customer row has no checkbox and no slot toggle. An empty list
                    // saves the draft and opens ZJHy, and a filled one arms the drag handler that
                    // opens PushUsersList with type zjd.
                    if (zjduserlist.size() <= 0) {
                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                        Util.showIntent(PushMessage.this,ZJHy.class);
                        break;
                    } else {
                        zjhy_layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        originalX = event.getX();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        float nowX = event.getX();
                                        float distance = originalX - nowX;

                                        if (Math.abs(distance) > 20) {
                                            sp.edit().putString("spmessage", message.getText().toString()).commit();
                                            Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                            intent.putExtra("listtype", "zjd");
                                            intent.putStringArrayListExtra("zjduserlist", zjduserlist);
                                            startActivity(intent);
                                            originalX = Float.NaN;
                                        }
                                }
                                return false;
                            }
                        });
                        break;
                    }
                case R.id.zdy_layout://自定义
                    // This mirrors the AllMemShow handler for custom users but null-checks the tag
                    // before flipping slot 3.
                    if (userlist.size() <= 0) {
                        sp.edit().putString("spmessage", message.getText().toString()).commit();
                        Intent intent = new Intent(PushMessage.this, a_Add_PushUser.class);
                        intent.putExtra("totalcount", allcount);
                        startActivity(intent);
                        break;
                    } else {
                        if (zdy_img.getTag() != null && zdy_img.getTag().equals("noselected")) {
                            zdy_img.setTag("selected");
                            to_user[3] = "1";
                        } else if (zdy_img.getTag() != null && zdy_img.getTag().equals("selected")) {
                            zdy_img.setTag("noselected");
                            to_user[3] = "0";
                        }
                        zdy_layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        originalX = event.getX();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        float nowX = event.getX();
                                        float distance = originalX - nowX;
                                        if (Math.abs(distance) > 20) {
                                            sp.edit().putString("spmessage", message.getText().toString()).commit();
                                            Intent intent = new Intent(PushMessage.this, PushUsersList.class);
                                            intent.putExtra("listtype", "zdy");
                                            intent.putStringArrayListExtra("userlist", userlist);
                                            startActivity(intent);
                                            originalX = Float.NaN;
                                        }
                                }
                                return false;
                            }
                        });
                        break;
                    }
            }
        }
    }

}
