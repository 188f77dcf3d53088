/*
 * Shows staff ranked by their blessing value in a ListView, with data fetched from the
 * staff-manager web service. On creation the activity loads the group list in the background and
 * loads all staff with an empty group id. getData filters the staff, sorts them with BleComparator
 * and refills the one shared adapter. The department button opens a dialog of the loaded groups,
 * and picking one reloads staff for that group's id. A second path, getRanking, fetches a top list
 * and then asks for each entry's user by id; the handler attaches each reply to its
 * UserBlessingTop until every entry has one, then resets the list view.
 */
package com.mall.happlylot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.adapter.BaseMallAdapter;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Description:福分排行,界面
 *
 */
public class HapplyRanking extends Activity {
    /**
     * Right-hand header icon, made visible with the ranking image by initTop.
     */
    @ViewInject(R.id.topright)
    private ImageView topright;
    /**
     * Groups from getGroups. It is null until that request returns, or after it fails, and
     * depClick treats null the same as an empty list.
     */
    private List<Rw_Sys_Group> groupsList;
    /**
     * Built by handlerGa; it receives message 100 from getUserMessage, carrying each user fetched
     * by id.
     */
    private Handler handler;
    /**
     * The single adapter that getData clears and refills; setList creates it only once, so later
     * refills reach the view already attached.
     */
    private HapplyRankingAdapter adapter;
    /**
     * Ranking entries from getRanking's response; each entry gets its Rw_Sys_User from the
     * handler.
     */
    private List<UserBlessingTop> userBlessingTops = new ArrayList<UserBlessingTop>();
    @ViewInject(R.id.listView1)
    private ListView listView1;
    /**
     * Holds the list object from the last getData response, so it is null after a failed request.
     */
    private List<Rw_Sys_User> staffList = new ArrayList<Rw_Sys_User>();
    /**
     * The filtered and sorted copy of staffList that is handed to the adapter.
     */
    private List<Rw_Sys_User> listByBle = new ArrayList<Rw_Sys_User>();
    /**
     * Users received so far for the current ranking. When its size equals that of
     * userBlessingTops, loading is complete. depClick clears it before each new group.
     */
    private List<Rw_Sys_User> users = new ArrayList<Rw_Sys_User>();
    /**
     * Loading dialog opened by getRanking and closed by the handler or by getRanking's empty and
     * null branches.
     */
    private ProgressDialog pd = null;
    /**
     * Sort direction sent to getStaffUserBlessingTop. It starts as "desc" and becomes "asc" once a
     * group is picked.
     */
    private String ascOrDesc = "desc";
    /**
     * Records the last orderType passed to getRanking.
     */
    private String backClickGroup = "";
    private PopupWindow pw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happly_ranklist);
        ViewUtils.inject(this);
        init();
    }
    /**
     * 初始化
     */
    private void init(){
        initTop();
        getGroups();
        // setList runs before getData so that adapter exists when getData's updateUI calls
        // adapter.clear().
        setList();
        getData("");
        handlerGa();
    }
    /**
     * 设置listview的显示
     */
    private void setList(){
        if (adapter==null){
            adapter = new HapplyRankingAdapter();
        }
        listView1.setAdapter(adapter);
    }

    /**
     * 设置handler的消息接收
     */
    private void handlerGa(){
        handler = new Handler() {
            @SuppressWarnings({ "unchecked" })
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 100 is handled; other what values fall through the switch.
                switch (msg.what) {
                    case 100:
                        Rw_Sys_User user = (Rw_Sys_User) msg.obj;
                        // Matches by id rather than by position because the per-entry requests can
                        // finish in any order. If an id appears in two entries, the user is
                        // attached to both and added to users twice.
                        for (int i = 0; i < userBlessingTops.size(); i++) {
                            if (user.getId().equals(userBlessingTops.get(i).getId())) {
                                userBlessingTops.get(i).setUser(user);
                                users.add(user);
                            }
                        }
                        // Runs once the number of users received equals the number of entries,
                        // which means every getUserMessage reply has arrived. The loading dialog
                        // then closes and the list view gets a new HapplyRankingAdapter instance.
                        if (users.size() == userBlessingTops.size()) {
                            pd.dismiss();
                            pd.cancel();
                            listView1.setAdapter(new HapplyRankingAdapter());
                        }
                        break;
                }
            }
        };
    }
    /**
     * Loads staff for one group, where an empty groupId means no group. It sends page=1&size=99999
     * to get everyone in a single page, and updateUI reads the list under the key "list". A null
     * list shows a network error and leaves the adapter unchanged. An empty list clears the rows.
     * A non-empty list is filtered, sorted and shown.
     */
    private void getData(final String groupId){
        staffList.clear();
        Util.asynTask(this,"正在获取您的职员...", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                HashMap<String, List<Rw_Sys_User>> map = (HashMap<String, List<Rw_Sys_User>>) runData;
                // staffList now refers to the response list, not to the list it was cleared into.
                staffList = map.get("list");
                if (staffList==null){
                    Util.show("网络错误，请重试！", HapplyRanking.this);
                }else if (staffList.size() >0){
                    listByBle.clear();
                    // With a group id, every staff member is kept, including those with zero or
                    // non-numeric blessing, and BleComparator ranks those as zero.
                    if (Util.isNull(groupId)){
                        for (int i=0;i<staffList.size();i++){
                            // With no group chosen, only staff whose blessing is a number
                            // above zero are listed. Only the fields copied below reach the
                            // list.
                            if (Util.isDouble(staffList.get(i).getBlessing()) && Double.parseDouble(staffList.get(i).getBlessing().trim())>0){
                                Rw_Sys_User user = new Rw_Sys_User();
                                user.setRealName(staffList.get(i).getRealName());
                                user.setgName(staffList.get(i).getgName());
                                user.setJob(staffList.get(i).getJob());
                                user.setUserGroup(staffList.get(i).getUserGroup());
                                user.setBlessing(staffList.get(i).getBlessing());
                                user.setScore(staffList.get(i).getScore());
                                user.setJoinUserId(staffList.get(i).getJoinUserId());
                                user.setPassWord(staffList.get(i).getPassWord());
                                listByBle.add(user);
                            }
                        }
                    }else {
                        listByBle.addAll(staffList);
                    }
                    // For example, blessings "12", "5" and "abc" sort as 12, 5 and then abc,
                    // because abc counts as 0.
                    if (listByBle.size() >0) {
                        BleComparator comparator = new BleComparator();
                        Collections.sort(listByBle, comparator);
                        // clear must come first because setList appends with addAll; without it,
                        // the rows from earlier loads would pile up.
                        adapter.clear();
                        adapter.setList(listByBle);
                        adapter.UpData();
                    }else {
                        adapter.clear();
                        adapter.UpData();
                        Util.show("该部门职员没有福分",HapplyRanking.this);
                    }

                }else {
                    adapter.clear();
                    adapter.UpData();
                    Util.show("该部门还没有职员",HapplyRanking.this);
                }


            }

            @Override
            public Serializable run() {
                // The request carries the signed-in user's id and MD5 password from UserInfo
                // together with the group id.
                User user = UserInfo.getUser();
                Web web = new Web(Web.staffManager_service,"/getAllUser","userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&groupId=" + groupId + "&page=1&size=99999");
                HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
                List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
                map.put("list", list);
                return map;
            }
            @Override
            public void onError(Throwable ex) {
                // Only socket timeouts produce a message here; other failures show nothing.
                if (ex instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", HapplyRanking.this);
                }
            }
        });

    }
    /**
     * 初始化头部控件
     */
    private void initTop(){
        topright.setVisibility(View.VISIBLE);
        topright.setImageResource(R.drawable.happy_lot_rand);
    }
    @OnClick(R.id.back)
    public void toBack(View view){
        finish();
    }
    /**
     * 获取部门信息
     */
    private void getGroups() {
        // Stores the result for depClick. updateUI only reports a null list and does not refresh
        // any view.
        Util.asynTask(new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                HashMap<String, List<Rw_Sys_Group>> map = (HashMap<String, List<Rw_Sys_Group>>)runData;
                groupsList = map.get("list");
                if (groupsList ==  null){
                    Util.show("网络错误，请重试！",HapplyRanking.this);
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.staffManager_service, "/getAllGroup",
                        "userId=" + Util.get(UserInfo.getUser().getUserid())+"&md5Pwd="+UserInfo.getMd5Pwd());
                HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
                map.put("list", web.getList(Rw_Sys_Group.class));
                return map;
            }

            @Override
            public void onError(Throwable ex) {
                if (ex instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", HapplyRanking.this);
                }
            }
        });
    }


    @OnClick(R.id.departmentBtn)
    @SuppressLint("NewApi")
    public void depClick(View v){
        // Shows a notice and opens no dialog when groups have not loaded or none exist.
        if (groupsList== null ||groupsList.size()==0){
            Util.show("对不起，没有更多部门",this);
            return;
        }
        final Dialog dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(R.layout.fufen_list);

        /* 根据设备设置分类泡包大小 */
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.dialog_client_sort_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog width is four fifths of the screen width, and its height is four fifths of
        // that width. For example, a 1080 px wide screen gives 864 px wide and 864/5*4 = 688 px
        // high, with integer division.
        int width = dm.widthPixels * 4 / 5;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width,
                width / 5 * 4);
        layout.setLayoutParams(llp);

        ListView listView = (ListView) dialog.findViewById(R.id.fufen_pw_list);
        listView.setAdapter(new BaseMallAdapter<Rw_Sys_Group>(R.layout.list_item, HapplyRanking.this, groupsList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent, Rw_Sys_Group t) {
                // The group id is stored as the row's tag so that the click listener can read it
                // back and pass ""+tag to getData.
                setText(R.id.Info_List_Item, t.getGroupName()).setTag(t.getId());
                final TextView tv = (TextView) getCacheView(R.id.Info_List_Item);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                tv.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("ResourceType")
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears the received users and switches ascOrDesc to "asc" before loading
                        // the chosen group's staff.
                        users.clear();
                        ascOrDesc = "asc";
                        LogUtils.e("getRanking("+ v.getTag() +");");
                        tv.setBackgroundColor(R.color.white);
                        tv.setTextColor(R.color.white);
                        getData(""+ v.getTag());
                    }
                });
                return convertView;
            }
        });
        dialog.show();
    }
    /**
     * Fetches a ranked list for orderType and stores it under key 0 in the result map. For each
     * entry it starts a getUserMessage request, and the handler collects the replies. An empty
     * list or a null result cancels the loading dialog, puts a new adapter on the list view and
     * shows a toast.
     */
    private void getRanking(final String orderType) {
        backClickGroup = orderType;
        final User user = UserInfo.getUser();
        pd = Util.createLoadingDialog(this, "载入中");
        Util.asynTask(new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                if (runData != null) {
                    List<UserBlessingTop> list = new ArrayList<UserBlessingTop>();
                    @SuppressWarnings("unchecked")
                    HashMap<Integer, List<UserBlessingTop>> map = (HashMap<Integer, List<UserBlessingTop>>)runData;
                    list = map.get(0);
                    userBlessingTops = list;

                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Starts one background request per entry; the entry's user is filled
                            // in later through the handler, not here.
                            getUserMessage(userBlessingTops.get(i).getId());
                        }
                    } else {
                        pd.cancel();
                        listView1.setAdapter(new HapplyRankingAdapter());
                        ((HapplyRankingAdapter)listView1.getAdapter()).notifyDataSetChanged();
                        Toast.makeText(HapplyRanking.this, "没有更多福分规则信息", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pd.cancel();
                    ((HapplyRankingAdapter)listView1.getAdapter()).notifyDataSetChanged();
                    listView1.setAdapter(new HapplyRankingAdapter());
                    Toast.makeText(HapplyRanking.this, "网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            @SuppressLint("UseSparseArrays")
            public Serializable run() {
                // The request sends typeid and zyuserid with no value, along with orderType and
                // the current ascOrDesc.
                Web web = new Web(Web.staffManager_service,
                        "/getStaffUserBlessingTop", "userId="
                        + Util.get(user.getUserid())+"&md5Pwd="+UserInfo.getMd5Pwd()
                        + "&typeid="
                        + "&zyuserid="
                        + "&orderType="+orderType+"&ascOrDesc=" + ascOrDesc);
                List<UserBlessingTop> list = web.getList(UserBlessingTop.class);
                HashMap<Integer, List<UserBlessingTop>> map = new HashMap<Integer, List<UserBlessingTop>>();
                map.put(0, list);
                return map;
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * Fetches one user by id, sending the signed-in user's id URL-encoded as UTF-8. A non-null
     * reply is posted to the handler as message 100, so all matching and the completion check
     * happen on the handler side.
     */
    private void getUserMessage(final String id) {
        Util.asynTask(new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("网络错误，请重试！", HapplyRanking.this);
                } else {
                    Rw_Sys_User user = (Rw_Sys_User) runData;
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = user;
                    HapplyRanking.this.handler.sendMessage(msg);
                }
            }

            @Override
            public Serializable run() {
                Web web = null;
                try {
                    web = new Web(Web.staffManager_service,
                            "/getStaffUserById", "id=" + id + "&userId="
                            + URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8")+"&md5Pwd="+UserInfo.getMd5Pwd());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Rw_Sys_User rw_Sys_User = web.getObject(Rw_Sys_User.class);
                return rw_Sys_User;
            }

            @Override
            public void onError(Throwable ex) {
                if (ex instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", HapplyRanking.this);
                }
            }
        });
    }
    /**
     * Keeps its own row list. setList appends to it and clear empties it, so the caller controls
     * whether new data replaces or extends the rows. Each row shows the real name, the group name,
     * the blessing and a rank.
     */
    public class HapplyRankingAdapter extends BaseAdapter{
        private List<Rw_Sys_User> list = new ArrayList<Rw_Sys_User>();
        private LayoutInflater inflater;
        public HapplyRankingAdapter(){
            inflater = LayoutInflater.from(HapplyRanking.this);
        }
        public void clear(){
            if (list !=null &&list.size() >0){
                list.clear();
            }
        }
        public void setList(List<Rw_Sys_User> list){
            this.list.addAll(list);
        }
        public void UpData(){
            this.notifyDataSetChanged();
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
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses a recycled row view when ListView supplies one and inflates a new row only
            // otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.happly_ranklist_item, null);
            }
            View layout = view.findViewById(R.id.item_ll_happlylot_sort);
            TextView name = (TextView)view.findViewById(R.id.name);
            TextView bumen = (TextView)view.findViewById(R.id.bumen);
            TextView fenshu = (TextView)view.findViewById(R.id.fenshu);
            TextView paihang = (TextView)view.findViewById(R.id.paihang);

            name.setText(list.get(position).getRealName());
            bumen.setText(list.get(position).getgName());
            fenshu.setText(list.get(position).getBlessing());
            // The rank is position+1, so it follows the order of list, which getData has already
            // sorted by blessing.
            paihang.setText(""+(position+1));

            // Alternates the row backgrounds: even positions are white and odd positions use
            // item_yellow_bg.
            if (position % 2 == 0){
                layout.setBackgroundColor(getResources().getColor(R.color.white));
            }else {
                layout.setBackgroundColor(getResources().getColor(R.color.item_yellow_bg));
            }
            return view;
        }
    }

    /**
     * Sorts by blessing from highest to lowest, for example "12" before "5". A blank, missing or
     * non-numeric value counts as zero.
     */
    public class BleComparator implements Comparator<Rw_Sys_User> {
        @Override
        public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
            Double b1 = 0.0000;
            Double b2 =0.0000;
            if(Util.isDouble(o1.getBlessing())){
                b1 = Double.parseDouble(o1.getBlessing().trim());
            }
            if(Util.isDouble(o2.getBlessing())){
                b2 = Double.parseDouble(o2.getBlessing().trim());
            }
            // The arguments are reversed so that the higher blessing comes first; equal values
            // return 0.
            return Double.compare(b2, b1);
        }


    }
}
