/*
 * Shows the signed-in user's reward and penalty records in a list, with a search bar that the host
 * activity can show or hide. When the fragment becomes visible, getData fetches every record in
 * one background request and loads them into the list's adapter. Typing in the search box filters
 * the fetched records by name and puts the matches into a new adapter. Visibility of the search
 * bar is flipped by SHOW_SEARCH messages that the host sends to the handler registered in
 * onAttach. getData's result handler works on listview, so the view must already be built by
 * onCreateView when a fetch finishes.
 */
package com.mall.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StaffManager;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.UserRewardAdapter;
import com.mall.model.Rw_Sys_Reward;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 奖惩记录界面
 */
public class f_Staff_reward extends Fragment{

    private ListView listview;
    private View searchLayout;
    private EditText searchEdit;
    private View view;
    /**
     * Full set from the last successful fetch, used as the source for filtering; updateUI replaces
     * it with a new list instead of changing it in place.
     */
    private List<Rw_Sys_Reward> reward_list = new ArrayList<Rw_Sys_Reward>();
    /**
     * Filtered rows shown while searching; cleared and rebuilt on every text change.
     */
    private List<Rw_Sys_Reward> rewards = new ArrayList<Rw_Sys_Reward>();
    /**
     * True while the search bar is visible; flipped by each SHOW_SEARCH message.
     */
    boolean show = false ;
    /**
     * Screen width in pixels, filled by findView and passed only to adapters created during a
     * search.
     */
    private int width;
    private View letView;
    private TextView Letter;
    private TextView sort;

    private UserRewardAdapter adapter = null;
    /**
     * The only message code the handler reacts to; any other code is ignored.
     */
    private final int SHOW_SEARCH = 0x6e;
    private boolean showAll = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because findView looks up the child views through
        // it.
        view = inflater.inflate(R.layout.f_staff_reward, null);
        // findView must run first, because setView and setListener use the views it looks up.
        init();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Hands the handler to the host so it can toggle the search bar; the cast throws
        // ClassCastException if the host activity is not a StaffManager.
        super.onAttach(activity);
        ((StaffManager)getActivity()).setHandler(handler);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message flips the state: the first one shows the bar, the second hides it, and
            // so on.
            if (msg.what == SHOW_SEARCH) {
                if (!show) {
                    searchLayout.setVisibility(View.VISIBLE);
                    show = true;
                } else {
                    searchLayout.setVisibility(View.GONE);
                    show = false;
                }
            }
        };
    };


    private void init(){
        findView();

        setView();

        setListener();
    }

    private void setView() {
        // Keeps an adapter that already exists, so a rebuilt view reuses it; a new one starts
        // empty until getData fills it.
        if (adapter == null) {
            adapter = new UserRewardAdapter(getActivity());
        }
        listview.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every change to visible, so records are fetched again each time the page is
        // shown, not only the first time.
        if(isVisibleToUser){
            getData();
        }
    }

    private void setListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Empty or whitespace-only text restores the full list; otherwise only matches are
                // kept, so check never sees an empty query.
                rewards.clear();
                if (Util.isNull(searchEdit.getText().toString().trim())) {
                    rewards.addAll(reward_list);
                    Log.e("reward_list1","reward_list.size"+reward_list.size());
                    showAll = true;
                }else {
                    rewards.addAll(check());
                    showAll = false;
                }
                Log.e("rewards","rewards.size"+ rewards.size());
                // A new adapter is set on each keystroke, so the list then holds a different
                // instance from the adapter field; getData picks it back up through
                // listview.getAdapter().
                listview.setAdapter(new UserRewardAdapter(rewards,getActivity(),width));
            }
        });
    }

    /**
     * 按搜索框内容过滤奖惩记录：纯英文按姓名拼音匹配，否则按姓名匹配
     */
    private List<Rw_Sys_Reward> check(){
        Log.e("reward_list2","reward_list.size"+reward_list.size());
        // This local list hides the field of the same name; the caller copies the result into the
        // field.
        List<Rw_Sys_Reward> rewards = new ArrayList<Rw_Sys_Reward>();
        // A query made only of ASCII letters is matched against the spelled form of the name,
        // while any other query is matched against the raw name.
        if (checkEN(searchEdit.getText().toString().trim())) {//按英文搜
            for(Rw_Sys_Reward reward : reward_list){//遍历数据集
                String string = PinyinComparator.converterToSpell(reward.getuName());
                // indexOf is case-sensitive and accepts a match at any position, so any substring
                // counts; a query with no match gives -1 and the record is skipped.
                int result = string.indexOf(searchEdit.getText().toString().trim());
                if (result != -1) {
                    rewards.add(reward);
                }
            }
        }else {//按中文搜
            for(Rw_Sys_Reward reward : reward_list){//遍历数据集
                String string = reward.getuName();
                // Same substring test on the raw name, so typing part of a name in characters
                // keeps every record whose name contains it.
                int result = string.indexOf(searchEdit.getText().toString().trim());
                if (result != -1) {
                    rewards.add(reward);
                }
            }
        }

        return rewards;
    }


    private boolean checkEN(String name) {
        // matches() needs the whole string to fit, so "abc" passes while "ab1" and "a b" fail; the
        // empty string also passes.
        Pattern pa = Pattern.compile("[a-zA-Z]*");
        Matcher ma = pa.matcher(name);
        return ma.matches();
    }


    public void getData() {
        // An empty list means nothing has loaded yet, so the first load uses asynTask; later loads
        // use asynTask1 with the same request and handling.
        if (reward_list.size() == 0) {
            Util.asynTask(getActivity(), "正在获得奖惩记录...", new IAsynTask() {
                @SuppressWarnings("unchecked")
                @Override
                public void updateUI(Serializable runData) {
                    @SuppressWarnings("rawtypes")
                    HashMap<String, List<Rw_Sys_Reward>> map = (HashMap) runData;
                    // Casting null is allowed, so the cast above runs safely before this null
                    // check.
                    if (runData == null) {
                        Util.show("网络错误，请重试！", getActivity());
                    } else {
                        reward_list = map.get("list");
                        // A missing key or null list becomes empty, and an empty result returns
                        // without touching the adapter, so rows already shown stay visible.
                        if (reward_list == null) {
                            reward_list = new ArrayList<Rw_Sys_Reward>();
                        }
                        if (reward_list == null || reward_list.size() <= 0) {
                            return;
                        } else {
                            // Reuses whatever adapter the list holds, which may be a search
                            // adapter, then clears it and fills it with the full set.
                            if (listview.getAdapter() != null) {
                                adapter = (UserRewardAdapter) listview
                                        .getAdapter();
                            } else {
                                adapter = new UserRewardAdapter(getActivity());
                            }
                            adapter.clear();
                            adapter.setList(reward_list);

                            adapter.updateUI();
                            // Scrolls back to the first row after a reload.
                            listview.setSelection(0);
                        }
                    }
                }

                @Override
                public Serializable run() {
                    Web web = null;
                    try {
                        // The user id is URL-encoded and the password hash is appended as is; page
                        // 1 with size 100000 asks for all records in one request. UTF-8 is a
                        // charset Java must support, so the catch is not reached in practice.
                        web = new Web(Web.staffManager_service,
                                "/getReward", "userId="
                                + URLEncoder.encode(UserInfo.getUser()
                                .getUserid(), "UTF-8") + "&md5Pwd="
                                + UserInfo.getMd5Pwd() + "&page=" + 1
                                + "&size=100000");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    @SuppressWarnings({"unchecked"})
                    List<Rw_Sys_Reward> list = web
                            .getList(Rw_Sys_Reward.class);
                    // The list is wrapped in a HashMap so that run can return a Serializable;
                    // updateUI reads it back under the same "list" key.
                    HashMap<String, List<Rw_Sys_Reward>> map = new HashMap<String, List<Rw_Sys_Reward>>();
                    map.put("list", list);
                    return map;
                }

                @Override
                public void onError(Throwable e) {
                    // Only socket timeouts show the error message; other failures give no
                    // feedback.
                    if (e instanceof SocketTimeoutException)
                        Util.show("网络错误，请重试！", getActivity());
                }

            });
        }else {
            Util.asynTask1(getActivity(), "正在获得奖惩记录...", new IAsynTask() {
                @SuppressWarnings("unchecked")
                @Override
                public void updateUI(Serializable runData) {
                    @SuppressWarnings("rawtypes")
                    HashMap<String, List<Rw_Sys_Reward>> map = (HashMap) runData;
                    if (runData == null) {
                        Util.show("网络错误，请重试！", getActivity());
                    } else {
                        // Same handling as the first-load branch: null becomes empty, and an empty
                        // result leaves the current rows in place.
                        reward_list = map.get("list");
                        if (reward_list == null) {
                            reward_list = new ArrayList<Rw_Sys_Reward>();
                        }
                        if (reward_list == null || reward_list.size() <= 0) {
                            return;
                        } else {
                            // As in the first branch, this may pick up a filtered search adapter
                            // and refill it with every record.
                            if (listview.getAdapter() != null) {
                                adapter = (UserRewardAdapter) listview
                                        .getAdapter();
                            } else {
                                adapter = new UserRewardAdapter(getActivity());
                            }
                            adapter.clear();
                            adapter.setList(reward_list);

                            adapter.updateUI();
                            listview.setSelection(0);
                        }
                    }
                }

                @Override
                public Serializable run() {
                    Web web = null;
                    try {
                        // Same request as the first load: all records in one page for the
                        // signed-in user.
                        web = new Web(Web.staffManager_service,
                                "/getReward", "userId="
                                + URLEncoder.encode(UserInfo.getUser()
                                .getUserid(), "UTF-8") + "&md5Pwd="
                                + UserInfo.getMd5Pwd() + "&page=" + 1
                                + "&size=100000");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    @SuppressWarnings({"unchecked"})
                    List<Rw_Sys_Reward> list = web
                            .getList(Rw_Sys_Reward.class);
                    HashMap<String, List<Rw_Sys_Reward>> map = new HashMap<String, List<Rw_Sys_Reward>>();
                    map.put("list", list);
                    return map;
                }

                @Override
                public void onError(Throwable e) {
                    // As above, only timeouts are reported to the user.
                    if (e instanceof SocketTimeoutException)
                        Util.show("网络错误，请重试！", getActivity());
                }

            });
        }
    }

    private void findView(){
        // The display width is measured here so that search adapters can size their rows.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // These ids must exist in the f_staff_reward layout, or the views stay null and setView
        // fails.
        listview = (ListView)view.findViewById(R.id.f_staff_reward_listview);
        searchLayout = view.findViewById(R.id.f_staff_ll_search);
        searchEdit = (EditText)view.findViewById(R.id.f_staff_reward_edit);

        letView = view.findViewById(R.id.f_staff_staff_letter_view);
        Letter = (TextView)view.findViewById(R.id.f_staff_staff_letter);
        sort = (TextView)view.findViewById(R.id.f_staff_staff_sort);
    }

}
