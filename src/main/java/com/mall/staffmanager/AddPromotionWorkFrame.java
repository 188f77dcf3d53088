/*
 * Collects one reward or penalty entry (amount, cause, remark) for a staff member and posts it to
 * the staff-manager service. onCreate reads the extras, then init binds the views. If an "id"
 * extra is present it fetches that user and the group list. Otherwise the user picks a department,
 * whose staff are fetched into a second picker that sets user_id. Both pickers read shared
 * parallel caches (groups/depNames, staff_list/staffs) by list position. The submit click
 * validates the fields, negates a penalty amount, fills the promotion map and calls add(), which
 * encodes the map with addUri and returns result 1 when the server answers "success".
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.StaffSpinnerAdapter;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加奖罚
 */
public class AddPromotionWorkFrame extends Activity implements View.OnClickListener,
        View.OnFocusChangeListener {
    /**
     * 金钱 Tv
     */
    private TextView MoneyTv;
    /**
     * 关闭
     */
    private ImageView topBack;

    /**
     * 存放输入的奖惩信息（金额、原因、备注）
     */
    private Map<String, String> promotion = new HashMap<String, String>();
    /**
     * 提交
     */
    private TextView topRight;
    /**
     * Input fields for amount, cause and remark; their trimmed text is copied into promotion only
     * when submit passes validation.
     */
    private EditText add_money;
    private EditText add_cause;
    private EditText add_ramark;

    /**
     * 显示创建人
     */
    private TextView group_createUser;
    /**
     * 显示创建时间
     */
    private TextView group_createTime;
    private Intent intent;

    /**
     * Taken from the "username" extra and shown in the user label by both findView and setInfo;
     * empty means the layout's own text stays.
     */
    private String userName = "";
    /**
     * 部门s
     */
    private List<Rw_Sys_Group> groups = new ArrayList<Rw_Sys_Group>();


    /**
     * Type codes passed to show(); its item listener switches on them to decide whether a tapped
     * row picks a department or a staff member.
     */
    private static final int DEPNAME = 5;
    private static final int STATION = 10;
    private static final int STAFFS = 11;

    /**
     * Staff of the currently selected group, refilled by getStaff; row positions match the staffs
     * array, so a dialog position indexes both.
     */
    List<Rw_Sys_User> staff_list = new ArrayList<Rw_Sys_User>();

    // 职员缓存
    private Rw_Sys_User staff;
    /**
     * 部门名缓存、职员名缓存 (职员没有真实姓名就显示用户名)
     */
    private String[] depNames = null;
    /**
     * Display names for staff_list, built by getStaff: the real name, or the user id when the real
     * name is empty.
     */
    private String[] staffs = null;


    /**
     * Whichever of jiangli or chengfa is checked decides the MoneyTv prefix and whether submit
     * turns the amount negative.
     */
    private RadioGroup radioGroup;
    private RadioButton jiangli;
    private RadioButton chengfa;
    /**
     * Set from the "id" extra. When non-empty the department and user pickers ignore taps, and
     * getStaff preselects the staff row whose id matches.
     */
    private String id = "";
    // 用来存放被添加奖惩的用户ID
    private String user_id = "";

    private String[] stations = null;
    private TextView part;
    private TextView user;
    private View parts;
    private View users;
    /**
     * Id of the department chosen in the picker; the user picker asks for a department first while
     * this is empty.
     */
    private String groupId = "";
    /**
     * From the "groupName" extra; setInfo shows it in the department label.
     */
    private String partName = "";
    private List<Rw_Sys_Station> stationList = new ArrayList<Rw_Sys_Station>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_reward);
        // Read before init() so that findView and setInfo can already show the passed values.
        if (getIntent().hasExtra("userid")) {
            user_id = getIntent().getExtras().getString("userid");
        }


        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }


        if (getIntent().hasExtra("username")) {
            userName = getIntent().getStringExtra("username");
        }
        if (getIntent().hasExtra("groupName")) {
            partName = getIntent().getStringExtra("groupName");
        }
        init();
    }

    /**
     * findView must run first, because setInfo and setListener dereference the views it binds.
     */
    private void init() {
        findView();
        setInfo();
        setListener();


        // With an id, the user record is fetched first and the group list is loaded only after it
        // succeeds; without one, the groups load at once.
        if (!Util.isNull(id)) {// 如果ID不为空就加载职员信息
            Util.asynTask(this, "加载职员信息...", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {
                    if (runData == null) {
                        Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                    } else {
                        // The cached record is read nowhere else in this class; the success path
                        // then loads the groups with an empty trigger, so no dialog opens.
                        staff = (Rw_Sys_User) runData;
                        getDep("");
                    }
                }

                @Override
                public Serializable run() {
                    Web web = null;

                    try {
                        // Only the login user id is URL-encoded; id and the md5 password are
                        // appended as they are.
                        web = new Web(Web.staffManager_service,
                                "/getStaffUserById",
                                "id=" + id
                                        + "&userId="
                                        + URLEncoder.encode(
                                        UserInfo.getUser().getUserid(),
                                        "UTF-8") + "&md5Pwd="
                                        + UserInfo.getMd5Pwd());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("账户名----"
                            + UserInfo.getUser().getUserid());

                    Rw_Sys_User rw_Sys_User = web.getObject(Rw_Sys_User.class);
                    return rw_Sys_User;

                }

                @Override
                public void onError(Throwable e) {
                    // Only timeouts show the retry message; any other error is passed over without
                    // feedback.
                    if (e instanceof SocketTimeoutException) {
                        Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                    }
                }
            });
        } else {// 如果ID为空的话说明是添加用户
            getDep("");
        }

    }

    /**
     * Copies the extras into the labels, skipping empty values so the layout defaults remain.
     */
    private void setInfo() {
        if (!Util.isNull(userName)) {
            user.setText(userName);
        }
        if (!Util.isNull(partName)) {
            part.setText(partName);
        }
    }

    // 获取部门信息,并缓存
    private void getDep(final String what) {
        final User user = UserInfo.getUser();
        Util.asynTask(new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                // Unwraps the map that run builds below; the list is under the "list" key.
                HashMap<String, List<Rw_Sys_Group>> map = (HashMap<String, List<Rw_Sys_Group>>) runData;
                List<Rw_Sys_Group> list = map.get("list");
                // groups is assigned before the null check, and depNames is built from the same
                // list in the same order. That keeps a picker position valid for both arrays.
                groups = list;
                if (list == null) {
                    Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                } else {
                    depNames = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        depNames[i] = list.get(i).getGroupName();
                    }
                    // Only a load started by a tap opens the dialog, so the silent load from init
                    // never pops one up. An empty list opens nothing.
                    if ("click".equals(what)) {
                        if (depNames.length > 0) {
                            show(depNames, DEPNAME, part.getText().toString()
                                    .trim(), "部门");
                        }
                    }
                }

            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.staffManager_service, "/getAllGroup",
                        "userId=" + Util.get(user.getUserid()) + "&md5Pwd="
                                + UserInfo.getMd5Pwd());
                // The list is wrapped in a HashMap because run must return a Serializable. HashMap
                // is Serializable, while the List interface is not.
                HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
                map.put("list", web.getList(Rw_Sys_Group.class));
                return map;
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                }
            }
        });
    }

    private void setListener() {// 添加监听
        part.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 点击文本后，跳出窗口列表
                // Pickers react only when creating a new entry (id empty). When editing, the
                // department and user stay fixed.
                if (Util.isNull(id)) {
                    // A null depNames means no group load has finished yet, so it reloads with
                    // "click" to open the picker when the data arrives.
                    if (depNames == null) {// 部门未加载成功时重新加载
                        getDep("click");
                    } else if (depNames.length < 1) {
                        Toast.makeText(AddPromotionWorkFrame.this,
                                "没有部门信息，请检查网络", Toast.LENGTH_SHORT).show();
                    } else if (groups.size() < 1) {// 单击时加载群组信息
                        getDep("click");
                    } else {
                        show(depNames, DEPNAME, part.getText().toString()
                                .trim(), "部门");
                    }
                }
            }
        });

        user.setOnClickListener(new View.OnClickListener() {
            // 点击文本后，跳出窗口列表
            @Override
            public void onClick(View v) {
                if (Util.isNull(id)) {
                    // With no staff cached it only fetches the list for groupId. getStaff opens no
                    // dialog, so the picker appears on a later tap.
                    if (staff_list == null || staff_list.size() < 1) {
                        if (!Util.isNull(groupId)) {
                            getStaff(groupId);
                        } else
                            Util.show("请先选择部门！", AddPromotionWorkFrame.this);
                    } else {
                        show(staffs, STAFFS, user.getText().toString().trim(),
                                "职员");
                    }
                }
            }
        });

        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Mirrors the trimmed amount into MoneyTv on each edit. For example, typing "50" with
        // chengfa checked shows "惩罚金额: 50", and clearing the field shows "惩罚金额: 0.00". With
        // neither button checked the label is left unchanged.
        add_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (jiangli.isChecked()) {
                    if (!Util.isNull(add_money.getText().toString().trim())) {
                        MoneyTv.setText("奖励金额: "
                                + add_money.getText().toString().trim());
                    } else {
                        MoneyTv.setText("奖励金额: 0.00");
                    }
                } else if (chengfa.isChecked()) {
                    if (!Util.isNull(add_money.getText().toString().trim())) {
                        MoneyTv.setText("惩罚金额: "
                                + add_money.getText().toString().trim());
                    } else {
                        MoneyTv.setText("惩罚金额: 0.00");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Relabels MoneyTv when the type changes. Both branches treat the literal text "请输入金额"
        // like an empty field and show 0.00.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.jiangli_:
                        if (!"请输入金额".equals(add_money.getText().toString()
                                .trim())) {
                            if (Util.isNull(add_money.getText().toString()
                                    .trim())) {
                                MoneyTv.setText("奖励金额: 0.00");
                            } else {
                                MoneyTv.setText("奖励金额: "
                                        + add_money.getText().toString().trim());
                            }
                        } else {
                            MoneyTv.setText("奖励金额: 0.00");
                        }
                        break;
                    case R.id.chengfa_:
                        if (!Util.isNull(add_money.getText().toString().trim())) {
                            if ("请输入金额".equals(add_money.getText().toString()
                                    .trim())) {
                                MoneyTv.setText("惩罚金额: 0.00");
                            } else {
                                MoneyTv.setText("惩罚金额: "
                                        + add_money.getText().toString().trim());
                            }
                        } else {
                            MoneyTv.setText("惩罚金额: 0.00");
                        }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows a titled list dialog of strings, with message as the entry to highlight. The tapped
     * position is handled according to type, and the dialog closes after any tap.
     */
    private void show(final String[] strings, final int type,
                      final String message, String title) {// message代表默认显示的
        // 显示类别
        RelativeLayout layout = ((RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.staff_spinner_dialog, null));// 代表的是弹出的布局
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 获取屏幕宽度
        // The size and the content view are applied after show(), on the window the dialog has
        // just created; the content replaces the dialog's own layout.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is four fifths of the screen width. On a 1080-pixel-wide screen: 1080 * 4 / 5
        // = 864 pixels.
        params.width = width * 4 / 5;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        ListView types = (ListView) layout.findViewById(R.id.types);
        TextView Title = (TextView) layout
                .findViewById(R.id.dialog_staff_spinner_title);
        Title.setText(title);
        types.setAdapter(new StaffSpinnerAdapter(strings, message, this));
        // Scrolls to the row whose text equals message. If several rows match, the last match wins
        // because the loop does not stop early.
        for (int i = 0; i < strings.length; i++) {
            if (message.equals(strings[i])) {
                types.setSelection(i);
            }
        }

        types.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped position. It indexes groups or staff_list directly, which
                // relies on depNames and staffs being built in the same order as those lists.
                switch (type) {
                    case DEPNAME:
                        part.setText(groups.get(arg2).getGroupName());
                        // Choosing a department stores its id and refetches that department's
                        // staff, replacing staff_list and staffs.
                        groupId = groups.get(arg2).getId();// 传递参数用的
                        getStaff(groupId);
                        break;
                    case STAFFS:
                        // Falls back to the user id when the real name is empty, the same rule
                        // used to build staffs, so the label matches the tapped row.
                        String name = staff_list.get(arg2).getRealName();
                        if (Util.isNull(name)) {
                            name = staff_list.get(arg2).getUserId();
                        }
                        user.setText(name);
                        // The record id from getId, not getUserId, becomes user_id; add() sends it
                        // as the uid parameter.
                        user_id = staff_list.get(arg2).getId();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    // 获取职员信息，并缓存
    private void getStaff(final String gid) {
        Util.asynTask(this, "正在获取职员...", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                HashMap<String, List<Rw_Sys_User>> map = (HashMap<String, List<Rw_Sys_User>>) runData;
                staff_list = map.get("list");
                // A null list leaves staffs as it was and shows the network message.
                if (staff_list == null) {
                    Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                } else {
                    staffs = new String[staff_list.size()];
                    for (int i = 0; i < staff_list.size(); i++) {
                        String name = staff_list.get(i).getRealName();
                        if (Util.isNull(name)) {
                            name = staff_list.get(i).getUserId();
                        }
                        staffs[i] = name;
                        // Only in edit mode does the matching row update the label; a new entry
                        // keeps whatever the user picked.
                        if (!Util.isNull(id)) {
                            if (staff_list.get(i).getId().equals(id)) {
                                user.setText(name);
                                user_id = staff_list.get(i).getId();
                            }
                        }
                    }
                }

            }

            @Override
            public Serializable run() {
                User user = UserInfo.getUser();
                // page=1 with a very large size asks for all members in one page, because the
                // picker has no paging.
                Web web = new Web(Web.staffManager_service, "/getAllUser",
                        "userId=" + Util.get(user.getUserid()) + "&md5Pwd="
                                + UserInfo.getMd5Pwd() + "&groupId=" + gid
                                + "&page=1&size=9999999");
                HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
                List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                }
            }
        });
    }

    /**
     * Besides binding the views, this shows the logged-in user id as creator and today's date as
     * yyyy-MM-dd. It also routes submit clicks and field focus changes to this activity.
     */
    private void findView() {
        MoneyTv = (TextView) findViewById(R.id.a_addreward_money_tv);
        topBack = (ImageView) findViewById(R.id.staff_add_reward_topback);
        topRight = (TextView) findViewById(R.id.staff_manager_add_group_submit);
        add_money = (EditText) findViewById(R.id.staff_manager_add_money_);
        add_cause = (EditText) findViewById(R.id.staff_manager_add_cause);
        add_ramark = (EditText) findViewById(R.id.staff_manager_add_ramark);
        group_createTime = (TextView) findViewById(R.id.staff_manager_add_group_createTime_);
        group_createUser = (TextView) findViewById(R.id.staff_manager_add_group_createUser);
        jiangli = (RadioButton) findViewById(R.id.jiangli_);
        chengfa = (RadioButton) findViewById(R.id.chengfa_);

        parts = findViewById(R.id.staff_add_reward_ll_part);
        users = findViewById(R.id.staff_add_reward_ll_user);
        part = (TextView) findViewById(R.id.staff_add_reward_part);
        user = (TextView) findViewById(R.id.staff_add_reward_user);
        // The label is set again here because setInfo writes it only after findView returns.
        if (!Util.isNull(userName)) {
            user.setText(userName);
        }
        topRight.setOnClickListener(this);

        group_createUser.setText(UserInfo.getUser().getUserid());

        java.util.Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        group_createTime.setText(sdf.format(date));

        // Focus loss on any of the three fields is checked in onFocusChange.
        add_cause.setOnFocusChangeListener(this);
        add_money.setOnFocusChangeListener(this);
        add_ramark.setOnFocusChangeListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.add_reward_radiogroup);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Checks run in order: amount present, cause present, amount numeric. The first
            // failure shows a toast and returns, so nothing is sent.
            case R.id.staff_manager_add_group_submit:
                Log.e("完成点击了", "sds");
                if (TextUtils.isEmpty(add_money.getText().toString().trim())) {
                    Toast.makeText(AddPromotionWorkFrame.this, "请输入金额",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(add_cause.getText().toString().trim())) {
                    Toast.makeText(this, "请填写奖惩的原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects text that neither Util.isInt nor Util.isDouble accepts, before
                // parseDouble below can be reached.
                if (!Util.isInt(add_money.getText())
                        && !Util.isDouble(add_money.getText())) {
                    Toast.makeText(this, "奖惩金额错误！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A positive penalty amount is written back with a leading minus, so "50" is sent
                // as "-50". Zero or an already negative value is left alone. The write also fires
                // the text watcher, which updates MoneyTv.
                if (chengfa.isChecked()
                        && Double.parseDouble(add_money.getText().toString()
                        .trim()) > 0) {
                    add_money.setText("-"
                            + add_money.getText().toString().trim());
                }

                // These keys become the query parameters that addUri appends. The remark may be
                // empty, since it is not validated here.
                promotion
                        .put("money", add_money.getText().toString().trim());
                promotion.put("cause", add_cause.getText().toString().trim());
                promotion.put("remark", add_ramark.getText().toString().trim());
                add(view);
                break;
            default:
                break;
        }
    }

    /**
     * Disables the tapped view while the request runs, to block double submission; both updateUI
     * and onError enable it again.
     */
    private void add(final View view) {
        view.setEnabled(false);
        Util.asynTask2(this, "正在提交信息...", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                view.setEnabled(true);
                if (runData == null) {
                    Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                } else {
                    String string = (String) runData;
                    Log.e("点击返回信息", string);
                    // Only the exact reply "success" sets result code 1 and closes the screen. Any
                    // other text is shown to the user as a toast, and the form stays open.
                    if (string.equals("success")) {
                        Toast.makeText(AddPromotionWorkFrame.this, "添加成功",
                                Toast.LENGTH_SHORT).show();
                        setResult(1);
                        finish();
                    } else {
                        Toast.makeText(AddPromotionWorkFrame.this, string,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public Serializable run() {
                Web web = null;
                try {
                    // The query is userId (URL-encoded), md5Pwd, uid=user_id, and then the encoded
                    // promotion entries from addUri.
                    web = new Web(Web.staffManager_service, "/addRewardInfo",
                            "userId="
                                    + URLEncoder.encode(UserInfo.getUser()
                                    .getUserid(), "UTF-8") + "&md5Pwd="
                                    + UserInfo.getMd5Pwd() + "&uid="
                                    + user_id + "&" + addUri());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String string = web.getPlan();
                Log.e("点击返回信息", string);
                return string;
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", AddPromotionWorkFrame.this);
                }
                view.setEnabled(true);
            }

        });

    }

    /**
     * Joins promotion into key=value pairs separated by '&', URL-encoding each value in UTF-8. For
     * example {money=-50, cause=a b} gives money=-50&cause=a+b. The pair order follows HashMap
     * iteration and is not fixed.
     */
    private String addUri() {
        StringBuilder url = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : promotion.entrySet()) {
                url.append(entry.getKey() + "=");
                url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                url.append("&");
            }
            // Drops the trailing '&'. With an empty map the index is -1, the exception is caught
            // and an empty string is returned; onClick always puts three entries first.
            url.deleteCharAt(url.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url.toString();
    }

    /**
     * Warns when a field loses focus while empty. The amount field is also parsed, and text that
     * is not a number, such as "12a", is cleared after a toast.
     */
    @Override
    public void onFocusChange(View view, boolean arg1) {
        // The boolean is true on gaining focus and false on losing it, so the checks only run when
        // the user leaves a field.
        if (arg1 == false) {
            switch (view.getId()) {
                case R.id.staff_manager_add_cause:
                    if (TextUtils.isEmpty(add_cause.getText().toString().trim())) {
                        Toast.makeText(this, "请输入奖惩原因！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.staff_manager_add_ramark:
                    if (TextUtils.isEmpty(add_ramark.getText().toString()
                            .trim())) {
                        Toast.makeText(this, "请输入备注内容！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case R.id.staff_manager_add_money_:
                    if (TextUtils.isEmpty(add_money.getText().toString().trim())) {
                        Toast.makeText(this, "请输入奖惩金额！", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Double.parseDouble(add_money.getText()
                                    .toString().trim());
                        } catch (Exception e) {
                            Toast.makeText(this, "金额的格式不正确，请重新输入！",
                                    Toast.LENGTH_SHORT).show();
                            add_money.setText("");
                        }
                    }
                    break;
            }
        }
    }
}
