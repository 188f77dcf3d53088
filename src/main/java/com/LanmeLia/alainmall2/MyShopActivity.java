/*
 * Lists the branch stores linked to the logged-in user and lets the user refresh, search and open
 * them. onCreate injects the views and then calls init, which sets the title from the intent,
 * wires the pull-to-refresh layout, builds the adapter over the shared shoplist and starts an
 * automatic refresh. Each refresh clears the search key and calls showBranch, and a result coming
 * back from SearchActivity sets the key and calls it too. showBranch fetches the stores in the
 * background and replaces the contents of shoplist in place, so the adapter, which holds that same
 * list, shows them after notifyDataSetChanged.
 */
package com.LanmeLia.alainmall2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.View.RecyclerViewSpacesItemDecoration;
import com.LanmeLia.View.SearchActivity;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.UI.SelectorFactory;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.BranchStore;
import com.mall.model.UserInfo;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

@ContentView(R.layout.activity_my_shop)
public class MyShopActivity extends AppCompatActivity {


    private Context context;
    @ViewInject(R.id.smoothRefreshLayout_with_recyclerView)
    public MaterialSmoothRefreshLayout mRefreshLayout;
    private MyShopAdapter myShopAdapter;

    @ViewInject(R.id.shoplist)
    private RecyclerView recyclerViewShop;


    @ViewInject(R.id.top_back)
    private TextView top_back;

    @ViewInject(R.id.toptitle)
    private TextView toptitle;

    @ViewInject(R.id.member_liebiao)
    private ImageView member_liebiao;
    /**
     * Backing list shared with MyShopAdapter; it is only cleared and refilled, never reassigned,
     * so the adapter keeps pointing at the current data.
     */
    List<BranchStore> shoplist = new ArrayList<>();
    /**
     * Search keyword sent as the keyword request parameter; a pull refresh resets it to empty.
     */
    String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;
        member_liebiao.setVisibility(View.GONE);
        init();
    }

    /**
     * Handles both header buttons; the search button starts SearchActivity with request code 1000,
     * which onActivityResult matches.
     */
    @OnClick({R.id.top_back, R.id.member_search})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.member_search:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra(SearchActivity.TITLE, "店铺查询");
                startActivityForResult(intent,1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 for request 1000 is handled, so any other result leaves the current
        // key and list unchanged.
        if (requestCode==1000&&resultCode==2){
            key  = data.getStringExtra("keyword");
            Log.e("key","key"+key);
            showBranch();
        }
    }

    /**
     * Order matters: initAdapter must create myShopAdapter before autoRefresh starts a refresh,
     * because showBranch's updateUI calls notifyDataSetChanged on it.
     */
    private void init() {
        initdata();
        initView();
        initAdapter();
        mRefreshLayout.autoRefresh(true);
    }

    private void initView() {
        mRefreshLayout.setEnableLoadMoreNoMoreData(false);
        mRefreshLayout.materialStyle();
        mRefreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshBegin(boolean isRefresh) {
                // Clearing the key makes a pull refresh reload the full list and drop any earlier
                // search filter.
                key="";
                showBranch();
                mRefreshLayout.refreshComplete();
            }
        });
    }

    private void initdata() {
        String title = "";
        try {
            title = getIntent().getStringExtra("title");
        } catch (Exception e) {

        }
        toptitle.setText(title);
    }

    private void initAdapter() {
        // Spacing of 50 on the top, left and right of each item, passed by key to
        // RecyclerViewSpacesItemDecoration; no bottom entry is given.
        HashMap<String, Integer> decorationSizes = new HashMap<>();
        decorationSizes.put("top_decoration", 50);
        decorationSizes.put("left_decoration", 50);
        decorationSizes.put("right_decoration", 50);
        recyclerViewShop.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewShop.addItemDecoration(new RecyclerViewSpacesItemDecoration(decorationSizes));
        // The adapter receives shoplist itself, so later clear and addAll calls on shoplist change
        // what it displays.
        myShopAdapter = new MyShopAdapter(R.layout.myshopitem, shoplist);


        recyclerViewShop.setAdapter(myShopAdapter);

        myShopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.e("点击ble1","position"+position);
                Intent intent = new Intent(context, MemberOneBanrch.class);
                // The click position indexes shoplist directly, which matches the adapter's rows
                // because both use the same list; the store's user id goes to MemberOneBanrch as
                // branchid.
                intent.putExtra("title", shoplist.get(position).getName());
                intent.putExtra("branchid", shoplist.get(position).getUserId());
                startActivity(intent);
            }
        });

    }


    private void showBranch() {


        Util.asynTask2(this, "正在获得分店信息...", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                // updateUI expects the same map shape that run builds, with the store list under
                // the key "list".
                HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
                if (runData == null) {
                    Util.show("网络错误，请重试！", context);
                } else {
                    List<BranchStore> list = map.get("list");

                    // An empty result still replaces the old rows, so the list is emptied after
                    // the no-branch message appears.
                    if (list.size() == 0) {
                        Util.show("该商家没有分店！", context);
                    }
                    shoplist.clear();
                    shoplist.addAll(list);
                    myShopAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public Serializable run() {
                Web web = null;
                try {
                    // The user id and keyword are URL-encoded as UTF-8, while the stored MD5
                    // password and the lmsj id are appended as they are; an empty key sends
                    // "keyword=".
                    web = new Web("/getAllAssociateShop",
                            "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") +
                                    "&md5Pwd=" + UserInfo.getMd5Pwd()+"&id="+UserInfo.getUser().getLmsjId()+"&keyword="+URLEncoder.encode(String.valueOf(key), "UTF-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                List<BranchStore> list = web.getList(BranchStore.class);
                // The list is wrapped in a HashMap because run must return a Serializable, and
                // HashMap is declared as one while List is not.
                HashMap<String, List<BranchStore>> map = new HashMap<>();
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                Util.show("网络错误，请重试！", context);
            }
        });
    }



    /**
     * Declared as an inner class so that convert can use the activity's context for dp conversion
     * and Picasso.
     */
    public class MyShopAdapter extends BaseQuickAdapter<BranchStore, BaseViewHolder> {


        public MyShopAdapter(@LayoutRes int layoutResId, @Nullable List<BranchStore> shoplist) {
            super(layoutResId, shoplist);
        }

        @Override
        protected void convert(BaseViewHolder helper, BranchStore item) {
            // Each bind rebuilds the white background with a 1dp grey border and 5dp rounded
            // corners.
            View root = helper.getView(R.id.root);
            ImageView shopic = helper.getView(R.id.shopic);
            root.setBackground(SelectorFactory.newShapeSelector()
                    .setDefaultBgColor(Color.parseColor("#ffffff"))
                    .setStrokeWidth(Util.dpToPx(context, 1))
                    .setCornerRadius(Util.dpToPx(context, 5))
                    .setDefaultStrokeColor(Color.parseColor("#E9E9E9"))
                    .create());
            TextView shopname = helper.getView(R.id.shopname);
            TextView time = helper.getView(R.id.time);
            TextView phone = helper.getView(R.id.phone);
            TextView area = helper.getView(R.id.area);
            ImageView view = helper.getView(R.id.todata);
            shopname.setText(item.getName());
            try {

                // Keeps only the text before the first space, so "A B" shows as "A"; a null hdate
                // makes split throw, and the catch then sets the raw value.
                time.setText(item.getHdate().split(" ")[0]);
            } catch (Exception e) {
                time.setText(item.getHdate());
            }

            phone.setText(item.getShopcphone());

            area.setText(item.getShopchand1());
            // A recycled row may still have a Picasso load pending, so that request is cancelled
            // before the placeholder is set, which keeps a late image from replacing it.
            if(!Util.isNull(item.getPic())) {
                Picasso.with(context).load(item.getPic()).into(shopic);
            } else {
                Picasso.with(context).cancelRequest(shopic);
                shopic.setImageResource(R.drawable.f_shop_pic);
            }
        }
    }


}
