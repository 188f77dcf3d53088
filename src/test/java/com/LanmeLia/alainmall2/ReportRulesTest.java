/*
 * Checks the rules the report screens reached from StoreReport must keep: the year totals fold and
 * unfold, a picked branch carries over to day and year views, a typed year sends its requests
 * once, and report screens opened while logged out close without asking anything. Each test opens
 * screens by clicking and then rebuilds the started activity with ReportSteps.follow. It waits
 * until a list size or a shown total matches what ReportSteps.sums and periods compute from the
 * same store. Requests are counted from StandInServer.asked(). The loops clear that list after
 * each family so counts start from zero, and appTasksDone checks Util's thread pool so no request
 * is still running when counting.
 */
package com.LanmeLia.alainmall2;

import static com.LanmeLia.alainmall2.ReportSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.LanmeLia.util.Util;
import com.mall.businesschart.BusinessChart;
import com.mall.businesschart.BusinessMontChart;
import com.mall.businesschart.BusinessSearchYear;
import com.mall.businesschart.BusinessSignalDay;
import com.mall.chart.Chart;
import com.mall.chart.DayChart;
import com.mall.chart.SearchYearChart;
import com.mall.chart.SignalDay;
import com.mall.pointchart.DayChartPoint;
import com.mall.pointchart.PointsChart;
import com.mall.pointchart.PointsInfo;
import com.mall.pointchart.SearchYearPoint;
import com.mall.pointchart.SignalDayPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** The rules the report jobs rest on. */
public class ReportRulesTest extends StandInTestBase {

    /** Coin year search: in and out totals each in their own field; the year page's toggle hides and shows its totals. */
    @Test
    public void coinYearSearchShowsInAndOutApartAndTheTotalsFold() {
        // storeReport backdates the merchant's registration so the report tab is StoreReport.
        StoreReport sr = storeReport(this);
        sr.findViewById(R.id.sr_btn_pockets).performClick();
        Chart c = follow(this, Chart.class);
        c.findViewById(R.id.chart_year).performClick();
        // The toggle appears only once the year view has loaded.
        waitFor(() -> c.findViewById(R.id.openorclose) != null);
        View toggle = c.findViewById(R.id.openorclose);
        // The first click hides l1 and relabels the toggle; the second click shows l1 again.
        toggle.performClick();
        assertEquals(View.GONE, c.findViewById(R.id.l1).getVisibility());
        assertEquals("展开", ((android.widget.TextView) toggle).getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.l1).getVisibility());

        ((EditText) c.findViewById(R.id.searchYear)).setText(lastYear());
        c.findViewById(R.id.chart_search_btn).performClick();
        SearchYearChart y = follow(this, SearchYearChart.class);
        // s is {count, in, out} of the merchant's "sb" ledger rows for last year; the list should
        // show one row per distinct month, since a cut of 7 keeps yyyy-MM.
        double[] s = sums(store(), MERCHANT, "sb", lastYear());
        list(y, R.id.listview, periods(store(), MERCHANT, "sb", lastYear(), 7));
        // This ensures the seeded year has records, so matching zero totals cannot pass on their
        // own.
        assertTrue(s[0] > 0);
        // s[1] is compared with month_in and s[2] with month_out, both cut to whole numbers.
        assertTotals(y.getWindow().getDecorView(), s, R.id.month_in, R.id.month_out);
    }

    /** Points: a branch picked on the month page is kept when a day of it is opened. */
    @Test
    public void pointsDayKeepsThePickedBranch() {
        StoreReport sr = storeReport(this);
        sr.findViewById(R.id.sr_btn_points).performClick();
        PointsChart p = follow(this, PointsChart.class);
        p.findViewById(R.id.chart_month).performClick();
        // the merchant's own days show before a branch is picked (a late answer would overwrite the branch's)
        list(p, R.id.listview, periods(store(), MERCHANT, "jf", thisMonth(), 10));
        p.findViewById(R.id.topright1).performClick();
        // popupList throws until the popup exists, so the wait catches that and keeps trying.
        waitFor(() -> { try { return count(popupList()) == 2; } catch (AssertionError e) { return false; } });
        popupList().performItemClick(row(popupList(), 0), 0, 0);
        // Picking row 0 switches to branch fd001, whose month income total must then show.
        totalShown(this, p, R.id.month_in, sums(store(), "fd001", "jf", thisMonth())[1]);
        ListView days = list(p, R.id.listview, periods(store(), "fd001", "jf", thisMonth(), 10));
        // The last day row is opened; its sums are compared with today's records, so that row must
        // be today.
        row(days, days.getAdapter().getCount() - 1).performClick();
        SignalDayPoint d = follow(this, SignalDayPoint.class);
        double[] s = sums(store(), "fd001", "jf", today());
        // The day list has one row per record of today.
        list(d, R.id.listview, (int) s[0]);
        assertTotals(d.getWindow().getDecorView(), s, R.id.in, R.id.out);
    }

    /** Ledger families: with a branch picked on the year page, a typed year shows that branch's year totals. */
    @Test
    @SuppressWarnings("unchecked")
    public void typedYearTotalsThePickedBranch() {
        StoreReport sr = storeReport(this);
        // FAMILIES rows hold {button id, screen class, ledger account}; rows with no account are
        // skipped here.
        for (Object[] f : ReportsTest.FAMILIES) {
            if (f[2] == null) continue;
            sr.findViewById((Integer) f[0]).performClick();
            android.app.Activity a = follow(this, (Class<android.app.Activity>) f[1]);
            a.findViewById(R.id.chart_year).performClick();
            // The test waits for the merchant's own year before picking a branch, so the branch's
            // totals are not read from an earlier load.
            yearShown(this, a, MERCHANT, (String) f[2], thisYear());
            a.findViewById(R.id.topright1).performClick();
            waitFor(() -> { try { return count(popupList()) == 2; } catch (AssertionError e) { return false; } });
            popupList().performItemClick(row(popupList(), 0), 0, 0);
            yearShown(this, a, "fd001", (String) f[2], thisYear());
            EditText year = (EditText) a.findViewById(R.id.searchYear);
            // The year is typed in two steps, three digits then the last, so only the complete
            // year should lead to requests.
            year.setText(lastYear().substring(0, 3));
            year.append(lastYear().substring(3));
            // the year's list and its totals are two requests; both ask for the branch
            waitFor(() -> typedYear().size() == 2);
            for (String request : typedYear()) assertTrue(request, request.contains("sUser="));
            assertTotals(a.getWindow().getDecorView(), yearShown(this, a, "fd001", (String) f[2], lastYear()), ReportsTest.LEDGER_YEAR);
            StandInServer.asked().clear();
        }
    }

    /** Each family's year page, shown twice: cutting a year to 2 digits asks nothing; a typed year asks for its list and totals once. */
    @Test
    @SuppressWarnings("unchecked")
    public void typedYearAsksOnceAndACutYearNothing() {
        // Each family's year page is shown twice: once on first open, and again after switching to
        // the month view and back.
        StoreReport sr = storeReport(this);
        String y = lastYear();
        for (Object[] f : ReportsTest.FAMILIES) {
            sr.findViewById((Integer) f[0]).performClick();
            android.app.Activity a = follow(this, (Class<android.app.Activity>) f[1]);
            a.findViewById(R.id.chart_year).performClick();
            yearShown(this, a, MERCHANT, (String) f[2], thisYear());
            a.findViewById(R.id.chart_month).performClick();
            a.findViewById(R.id.chart_year).performClick();
            EditText year = (EditText) a.findViewById(R.id.searchYear);
            // Typing goes, for example, 202, 20, 202, 2023; only the full year may cause requests,
            // 2 of them (list and totals), and the 2-digit cut none.
            year.setText(y.substring(0, 3));
            year.setText(y.substring(0, 2));
            year.setText(y.substring(0, 3));
            year.append(y.substring(3));
            yearShown(this, a, MERCHANT, (String) f[2], y);
            // The counts are read only when no pool task is running, so a request still on its way
            // is not missed.
            waitFor(ReportRulesTest::appTasksDone);
            // The message includes every request asked, to show what was sent when a count is off.
            assertEquals(f[1] + " " + StandInServer.asked(), 2, askedForYear(y));
            assertEquals(f[1] + " " + StandInServer.asked(), 0, askedForYear(y.substring(0, 2)));
            StandInServer.asked().clear();
        }
    }

    /** Opened while nobody is logged in, a report screen closes and asks the back end nothing. */
    @Test
    @SuppressWarnings("unchecked")
    public void reportScreensOpenedLoggedOutCloseAndAskNothing() {
        Class<?>[] screens = {SearchYearChart.class, Chart.class, PointsChart.class, BusinessChart.class, BusinessMontChart.class,
                BusinessSearchYear.class, SignalDay.class, SignalDayPoint.class, SignalDayZhongZi.class, DayChart.class,
                DayChartPoint.class, DayChartZhongZi.class, BusinessSignalDay.class, SearchYearPoint.class, SearchYearZhongZi.class,
                PointsInfo.class};
        for (Class<?> cls : screens) {
            // Date extras are given so each screen has a year, month and day to ask for; nobody
            // logs in during this test.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), cls)
                    .putExtra("year", thisYear()).putExtra("month", "1").putExtra("day", "1");
            android.app.Activity a = Robolectric.buildActivity((Class<android.app.Activity>) cls, i).setup().get();
            assertTrue(cls.getSimpleName(), a.isFinishing());
        }
        // The test waits for the pool before checking, so a request sent late would still show in
        // the list.
        waitFor(ReportRulesTest::appTasksDone);
        assertEquals(new java.util.ArrayList<String>(), StandInServer.asked());
    }

    /** No task of Util's pool runs. */
    private static boolean appTasksDone() {
        // Reads Util's private static executor by reflection; getActiveCount counts only threads
        // running a task now, not queued tasks.
        return ((ThreadPoolExecutor) ReflectionHelpers.getStaticField(Util.class, "executor")).getActiveCount() == 0;
    }

    /** The stand-in's requests whose year parameter is exactly year. */
    private static int askedForYear(String year) {
        int n = 0;
        // The year is matched as a whole parameter: "?year=2023&m=1" and "&year=2023" match
        // "2023", but "year=2023" does not match "20", so the cut-year count does not include the
        // full year's requests.
        for (String request : StandInServer.asked())
            if (request.matches(".*[?&]year=" + year + "(&.*)?")) n++;
        return n;
    }

    /**
     * Collects the getYearReport requests for last year.
     */
    private static java.util.List<String> typedYear() {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (String request : StandInServer.asked())
            if (request.contains("getYearReport") && request.contains("year=" + lastYear())) out.add(request);
        return out;
    }

    /**
     * count gives -1 while the list or its adapter is missing, so the wait keeps going until the
     * list exists and has exactly rows rows.
     */
    private ListView list(android.app.Activity a, int id, int rows) {
        waitFor(() -> count((ListView) a.findViewById(id)) == rows);
        return (ListView) a.findViewById(id);
    }
}
