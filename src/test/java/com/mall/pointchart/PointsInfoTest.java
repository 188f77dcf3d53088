/*
 * Opens the points account list from the merchant's Home grid and checks its paging, its newest
 * row and that row's detail dialog against the ledger table in store(). The expected records are
 * the merchant's entries whose account is jf, sorted by date string, newest first. Every shown
 * value is then derived from the newest record.
 */
package com.mall.pointchart;

import static com.LanmeLia.alainmall2.ReportSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.LanmeLia.alainmall2.Home;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.ReportRoutes;

/** The points account list from Home's 积分账户 tile. */
public class PointsInfoTest extends StandInTestBase {

    /** Scrolls the list to its end and lets it come to rest, as a finger would. */
    private void scrollToEnd(ListView lv) {
        // Takes the listener from AbsListView's private field and reports all n rows visible from
        // 0, then idle, which asks for the next page.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesThroughThePointsRecordsAndOpensOne() {
        loginAsMerchant();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        Home home = (Home) main.getLocalActivityManager().getActivity("tab_home");
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        // Each grid tile is rendered, and the tile titled 积分账户 is clicked. follow then picks up
        // the PointsInfo it started.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View tile = grid.getAdapter().getView(i, null, grid);
            if ("积分账户".equals(text(tile, R.id.zhuti))) tile.findViewById(R.id.main_page).performClick();
        }
        PointsInfo p = follow(this, PointsInfo.class);

        ReportRoutes.seed(store());
        List<JSONObject> recs = new ArrayList<JSONObject>();
        for (JSONObject r : store().table("ledger"))
            if (MERCHANT.equals(r.getString("userId")) && "jf".equals(r.getString("account"))) recs.add(r);
        // Dates are compared as text, which orders them by time only because the format is
        // fixed-width with the year first.
        recs.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        ListView lv = (ListView) p.findViewById(R.id.supplier_points_list_member);
        // The first page holds 10 rows and one scroll adds up to 10 more. With 14 records, for
        // example, it goes 10, then 14, then the no-more-data toast, which is only checked for 20
        // or fewer.
        waitFor(() -> count(lv) == 10);
        scrollToEnd(lv);
        waitFor(() -> count(lv) == Math.min(20, recs.size()));
        if (recs.size() <= 20) {
            scrollToEnd(lv);
            waitFor(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(recs.size(), count(lv));
        }

        JSONObject newest = recs.get(0);
        android.view.View first = row(lv, 0);
        assertEquals(newest.getString("type"), text(first, R.id.sp_t1));
        // The time column splits the date after its tenth character with two spaces between the
        // parts.
        assertEquals(newest.getString("date").substring(0, 10) + "  " + newest.getString("date").substring(10), text(first, R.id.sp_t3));
        first.performClick();
        // A missing dialog leaves message null, so the comparison below fails instead of throwing.
        String message = ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Amounts are rounded to two places: 3.456 gives Math.round(345.6) = 346, then 3.46.
        double income = newest.getDoubleValue("income");
        assertEquals("账户：shop001\n商家：" + store().user(MERCHANT).getString("shopName") + "\n类型：" + newest.getString("type")
                + "\n金额：" + Math.round(income * 100) / 100.0 + "\n余额：" + Math.round(newest.getDoubleValue("balance") * 100) / 100.0
                + "\n时间：" + newest.getString("date") + "\n详情：" + newest.getString("detail"), message);
        assertEquals("积分消费信息", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
