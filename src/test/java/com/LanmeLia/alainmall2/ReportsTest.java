/*
 * Drives the store report screens under Robolectric and checks what they display against totals
 * computed from the same record store the screens load from. Each test opens a report screen,
 * either from a StoreReport button or from the report tab, and follows the activity it starts. It
 * then waits for the asynchronously filled lists to reach an expected row count and compares the
 * shown totals with sums(...) over the store for a holder, account and period. FAMILIES ties each
 * button to its screen and ledger account, and the id arrays choose which total fields a ledger or
 * a sales screen is checked on. Some tests change the store partway through (removing today's
 * records or the branches), so the steps inside a test must keep their order.
 */
package com.LanmeLia.alainmall2;

import static com.LanmeLia.alainmall2.ReportSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mall.businesschart.BusinessChart;
import com.mall.businesschart.BusinessMontChart;
import com.mall.businesschart.BusinessSignalDay;
import com.mall.chart.Chart;
import com.mall.pointchart.PointsChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ReportRoutes;

/** The report families from the report tab (ZhongZiChart, or StoreReport before 2017). */
public class ReportsTest extends StandInTestBase {
    /** StoreReport button, main screen, ledger account (null = sales). */
    static final Object[][] FAMILIES = {
        {R.id.sr_btn_hongbaochart, ZhongZiChart.class, "red_b"},
        {R.id.sr_btn_pockets, Chart.class, "sb"},
        {R.id.sr_btn_points, PointsChart.class, "jf"},
        {R.id.sr_btn_business, BusinessChart.class, null},
    };
    /**
     * View ids of the day-page total fields handed to assertTotals together with a sums array;
     * ledger pages have only the in and out fields, while sales pages add two more.
     */
    static final int[] LEDGER_DAY = {R.id.day_in, R.id.day_out};
    static final int[] SALES_DAY = {R.id.day_in, R.id.day_out, R.id.day_out_con, R.id.day_out_zz};
    /**
     * Month-page counterparts of the day arrays, reused for the month screens reached by
     * drill-down and for the year search result.
     */
    static final int[] LEDGER_MONTH = {R.id.month_in, R.id.month_out};
    static final int[] SALES_MONTH = {R.id.month_in, R.id.month_out, R.id.month_out_con, R.id.month_out_zz};
    /**
     * Year-page total fields, with the same ledger/sales split as the day and month arrays.
     */
    static final int[] LEDGER_YEAR = {R.id.count_year_in, R.id.count_year_out};
    static final int[] SALES_YEAR = {R.id.count_year_in, R.id.count_year_out, R.id.count_year_out_con, R.id.count_year_out_zz};

    /**
     * Clicks the family's StoreReport button and follows the activity it starts; the cast is
     * unchecked because FAMILIES stores the screen class as a plain Object.
     */
    private Activity openFamily(StoreReport sr, Object[] f) {
        sr.findViewById((Integer) f[0]).performClick();
        @SuppressWarnings("unchecked")
        Activity a = follow(this, (Class<Activity>) f[1]);
        return a;
    }

    private ListView list(Activity a, int id, int rows) {
        ListView lv = (ListView) a.findViewById(id);
        // The list is looked up again on every poll and once more for the return value, so a list
        // view set up after loading is the one counted and returned; the wait ends only on an
        // exact count.
        waitFor(() -> count((ListView) a.findViewById(id)) == rows);
        return (ListView) a.findViewById(id);
    }

    /** Each family's today page lists today's records with their totals; an empty day says so. */
    @Test
    public void todayPagesListTodaysRecords() {
        StoreReport sr = storeReport(this);
        // Confirms the StoreReport screen itself came up before any family button is clicked.
        assertEquals("店铺报表", text(sr, R.id.toptitle));
        for (Object[] f : FAMILIES) {
            Activity a = openFamily(sr, f);
            String acc = (String) f[2];
            // The first element of sums is the record count, which is cast to int as the expected
            // row count; the index 1 value is compared with the income fields in later tests.
            double[] s = sums(store(), MERCHANT, acc, today());
            // At least two records are needed today, so the list check covers more than one row.
            assertTrue(s[0] >= 2);
            ListView lv = list(a, R.id.chart_day_list, (int) s[0]);
            // A null account means the sales family, which shows the four-field sales totals
            // instead of the two ledger ones.
            assertTotals(a.getWindow().getDecorView(), s, acc == null ? SALES_DAY : LEDGER_DAY);
            // Only ledger rows are checked for the holder text shown in the row's date view.
            if (acc != null) assertEquals("member01", text(row(lv, 0), R.id.date));
        }

        // Deletes today's red_b ledger rows, so reopening the first family (the red_b one) must
        // show its empty-day notice rather than a list.
        store().table("ledger").removeIf(r -> r.getString("date").startsWith(today()) && "red_b".equals(r.getString("account")));
        // The family is reopened from the same StoreReport so that a new screen loads the emptied
        // table.
        Activity z = openFamily(sr, FAMILIES[0]);
        waitFor(() -> text(z, R.id.currentTime).contains("您今日并没有消费记录"));
        // Date parts are pasted in exactly as today() gives them, so any leading zeros stay,
        // unlike the detail-dialog title, which parses them to int.
        String[] d = today().split("-");
        assertEquals("您查看的是" + d[0] + "年" + d[1] + "月" + d[2] + "日的报表\n您今日并没有消费记录......", text(z, R.id.currentTime));
    }

    /** Each family's month page (by day) and year page (by month) add up the stored records. */
    @Test
    public void monthAndYearPagesSumTheRecords() {
        StoreReport sr = storeReport(this);
        for (Object[] f : FAMILIES) {
            Activity a = openFamily(sr, f);
            String acc = (String) f[2];
            // Switches the open family screen to its month page, whose list has one row per day
            // that has records.
            a.findViewById(R.id.chart_month).performClick();
            list(a, R.id.listview, periods(store(), MERCHANT, acc, thisMonth(), 10));
            assertTotals(a.getWindow().getDecorView(), sums(store(), MERCHANT, acc, thisMonth()), acc == null ? SALES_MONTH : LEDGER_MONTH);

            // Switches to the year page; its rows are months, held as the children of group 0 in
            // an expandable list.
            a.findViewById(R.id.chart_year).performClick();
            int months = periods(store(), MERCHANT, acc, thisYear(), 7);
            // Both the view and its adapter are checked for null because the year page fills them
            // only after its load finishes.
            waitFor(() -> {
                ExpandableListView e = (ExpandableListView) a.findViewById(R.id.expandablelist);
                return e != null && e.getExpandableListAdapter() != null && e.getExpandableListAdapter().getChildrenCount(0) == months;
            });
            // yearShown supplies the year totals that assertTotals compares with the year fields.
            double[] y = yearShown(this, a, MERCHANT, acc, thisYear());
            assertTotals(a.getWindow().getDecorView(), y, acc == null ? SALES_YEAR : LEDGER_YEAR);
        }
    }

    /** Year row -> month screen -> day row -> one-day screen (seeds from the report tab, and sales). */
    @Test
    public void drillDownFromYearToMonthToDay() {
        // The report tab opens the red_b family screen directly, without going through a
        // StoreReport button.
        ZhongZiChart z = (ZhongZiChart) reportTab(this);
        z.findViewById(R.id.chart_year).performClick();
        ExpandableListView[] e = new ExpandableListView[1];
        // A one-element array lets the lambda store the found list for use after the wait.
        waitFor(() -> (e[0] = (ExpandableListView) z.findViewById(R.id.expandablelist)) != null && e[0].getExpandableListAdapter() != null);
        int last = e[0].getExpandableListAdapter().getChildrenCount(0) - 1;   // months in order: the last is this month
        // In the flat positions of an expanded group, 0 is the group row and child i sits at 1 +
        // i, so 1 + last selects the last month row.
        e[0].performItemClick(null, 1 + last, 0);
        DayChartZhongZi m = follow(this, DayChartZhongZi.class);
        // The month screen is expected to list one row per day that has red_b records this month.
        ListView days = list(m, R.id.chart_list, periods(store(), MERCHANT, "red_b", thisMonth(), 10));
        assertTotals(m.getWindow().getDecorView(), sums(store(), MERCHANT, "red_b", thisMonth()), LEDGER_MONTH);
        // parseInt on the month part drops a leading zero, so a month string ending in 03 gives a
        // title starting with 3.
        assertEquals(Integer.parseInt(thisMonth().substring(5)) + "月红包种子报表", text(m, R.id.toptitle));

        row(days, days.getAdapter().getCount() - 1).performClick();   // today, the last day with records
        SignalDayZhongZi d = follow(this, SignalDayZhongZi.class);
        double[] s = sums(store(), MERCHANT, "red_b", today());
        // The one-day screen's list must hold one row per record of today.
        list(d, R.id.listview, (int) s[0]);
        // The one-day screen has just the two fields in and out, passed as varargs instead of an
        // id array.
        assertTotals(d.getWindow().getDecorView(), s, R.id.in, R.id.out);

        // The sales drill-down repeats the same path from a new StoreReport, because the report
        // tab only opens the red_b family.
        BusinessChart b = openSales();
        b.findViewById(R.id.chart_year).performClick();
        waitFor(() -> { ExpandableListView x = (ExpandableListView) b.findViewById(R.id.expandablelist); return x != null && x.getExpandableListAdapter() != null; });
        ExpandableListView x = (ExpandableListView) b.findViewById(R.id.expandablelist);
        // Passing getChildrenCount(0) as the position equals 1 + (count - 1), so this clicks the
        // last month row, as above.
        x.performItemClick(null, x.getExpandableListAdapter().getChildrenCount(0), 0);
        BusinessMontChart bm = follow(this, BusinessMontChart.class);
        ListView bdays = list(bm, R.id.listview, periods(store(), MERCHANT, null, thisMonth(), 10));
        assertTotals(bm.getWindow().getDecorView(), sums(store(), MERCHANT, null, thisMonth()), SALES_MONTH);
        // The last day row is clicked, matching the red_b drill-down, where it is today.
        row(bdays, bdays.getAdapter().getCount() - 1).performClick();
        BusinessSignalDay bd = follow(this, BusinessSignalDay.class);
        double[] bs = sums(store(), MERCHANT, null, today());
        list(bd, R.id.listview, (int) bs[0]);
        // The sales one-day screen is checked against the sales month field ids.
        assertTotals(bd.getWindow().getDecorView(), bs, SALES_MONTH);
    }

    /**
     * Builds a new StoreReport with Robolectric and opens the sales family (the fourth FAMILIES
     * entry) from it.
     */
    private BusinessChart openSales() {
        StoreReport sr = (StoreReport) Robolectric.buildActivity(StoreReport.class).setup().get();
        return (BusinessChart) openFamily(sr, FAMILIES[3]);
    }

    /** Typing another year reloads the year page; the search opens that year's months. */
    @Test
    public void yearSearchOpensThatYearsMonths() {
        ZhongZiChart z = (ZhongZiChart) reportTab(this);
        z.findViewById(R.id.chart_year).performClick();
        // the year page has shown this year before another is typed (a late answer would overwrite it)
        yearShown(this, z, MERCHANT, "red_b", thisYear());
        EditText year = (EditText) z.findViewById(R.id.searchYear);
        // The year is typed in two steps, so the field first holds an incomplete year and then the
        // full one, and the page must reload on the complete text.
        year.setText(lastYear().substring(0, 3));
        year.append(lastYear().substring(3));
        // Expected month rows and totals for last year, computed before waiting on the page.
        int months = periods(store(), MERCHANT, "red_b", lastYear(), 7);
        double[] s = sums(store(), MERCHANT, "red_b", lastYear());
        // The wait checks the income total as well as the month count, because a matching count
        // alone could still be this year's page.
        waitFor(() -> ((ExpandableListView) z.findViewById(R.id.expandablelist)).getExpandableListAdapter().getChildrenCount(0) == months
                && whole(z.getWindow().getDecorView(), R.id.count_year_in) == (int) s[1]);

        // The search button opens the typed year's month list in SearchYearZhongZi.
        z.findViewById(R.id.chart_search_btn).performClick();
        SearchYearZhongZi y = follow(this, SearchYearZhongZi.class);
        list(y, R.id.listview, months);
        assertTotals(y.getWindow().getDecorView(), s, LEDGER_MONTH);
        assertEquals(lastYear() + "年红包种子报表", text(y, R.id.toptitle));
    }

    /** A branch picked from the popup is what the page and its drill-down show; no branches, a notice. */
    @Test
    public void branchPopupFiltersThePages() {
        ZhongZiChart z = (ZhongZiChart) reportTab(this);
        z.findViewById(R.id.chart_month).performClick();
        // the month page has shown the merchant's own days before a branch is picked (a late answer would overwrite the branch's)
        list(z, R.id.listview, periods(store(), MERCHANT, "red_b", thisMonth(), 10));
        z.findViewById(R.id.topright1).performClick();
        // popupList fails with an AssertionError while no popup exists yet, so the error is caught
        // and counted as "not ready" to keep polling.
        waitFor(() -> { try { return count(popupList()) == 2; } catch (AssertionError e) { return false; } });
        ListView branches = popupList();
        assertEquals("一号联盟商家(天河店)", text(row(branches, 0), R.id.branch_name));
        // Picks the first branch, whose holder id in the store is fd001, as the sums below use.
        branches.performItemClick(row(branches, 0), 0, 0);
        double[] month = sums(store(), "fd001", "red_b", thisMonth());
        // the branch's income total tells its page from the merchant's, whose day count can be the same
        totalShown(this, z, R.id.month_in, month[1]);
        ListView days = list(z, R.id.listview, periods(store(), "fd001", "red_b", thisMonth(), 10));
        assertTotals(z.getWindow().getDecorView(), month, LEDGER_MONTH);

        // Opens the branch's last listed day, which the one-day screen below must show for today.
        row(days, days.getAdapter().getCount() - 1).performClick();
        SignalDayZhongZi d = follow(this, SignalDayZhongZi.class);
        // The one-day title starts with the branch name followed by a line break.
        assertTrue(text(d, R.id.toptitle).startsWith("一号联盟商家(天河店)\n"));
        double[] s = sums(store(), "fd001", "red_b", today());
        list(d, R.id.listview, (int) s[0]);
        assertTotals(d.getWindow().getDecorView(), s, R.id.in, R.id.out);

        // With the merchant's branch rows removed, the sales page's branch button can only show
        // its no-branches toast.
        store().remove("branches", "parent", MERCHANT);
        BusinessChart b = openSales();
        b.findViewById(R.id.topright1).performClick();
        waitFor(() -> "暂无分店信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A record's detail dialog shows its account, amount, time and detail. */
    @Test
    public void recordDetailDialog() {
        ZhongZiChart z = (ZhongZiChart) reportTab(this);
        double[] s = sums(store(), MERCHANT, "red_b", today());
        ListView lv = list(z, R.id.chart_day_list, (int) s[0]);
        // Clicking the first today row opens the record's detail dialog, which Robolectric records
        // as the latest dialog.
        row(lv, 0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The first row is expected to be the earliest of today's red_b records, found by first().
        com.alibaba.fastjson.JSONObject r = first(MERCHANT, "red_b", today());
        // The amount is formatted to two decimals, and the time is the full stored date string.
        assertEquals("当前账户：" + r.getString("toUserId") + "\n消费金额：" + String.format("%.2f", r.getDoubleValue("income"))
                + "\n交易时间：" + r.getString("date") + "\n详细：" + r.getString("detail"), text(d.getWindow().getDecorView(), R.id.chart_info));
        String[] t = today().split("-");
        // Month and day are parsed to int, so leading zeros are dropped, and a space comes before
        // the day number.
        assertEquals(t[0] + "年" + Integer.parseInt(t[1]) + "月 " + Integer.parseInt(t[2]) + "日红包种子报表详细信息",
                text(d.getWindow().getDecorView(), R.id.title));
    }

    /** The earliest stored record of a holder's account on a day. */
    private com.alibaba.fastjson.JSONObject first(String holder, String acc, String day) {
        // Calls ReportRoutes.seed on the store before its ledger table is scanned.
        ReportRoutes.seed(store());
        com.alibaba.fastjson.JSONObject best = null;
        // Date strings are compared as text, which orders same-format timestamps in time order;
        // the strict less-than keeps the earlier table entry on a tie, and the method returns null
        // if nothing matches.
        for (com.alibaba.fastjson.JSONObject r : store().table("ledger"))
            if (holder.equals(r.getString("userId")) && acc.equals(r.getString("account")) && r.getString("date").startsWith(day)
                    && (best == null || r.getString("date").compareTo(best.getString("date")) < 0)) best = r;
        return best;
    }
}
