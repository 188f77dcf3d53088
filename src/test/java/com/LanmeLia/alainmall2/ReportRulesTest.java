package com.LanmeLia.alainmall2;

import static com.LanmeLia.alainmall2.ReportSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mall.chart.Chart;
import com.mall.chart.SearchYearChart;
import com.mall.pointchart.PointsChart;
import com.mall.pointchart.SignalDayPoint;

import org.junit.Test;

/** Issue 3: the rules the report jobs rest on. */
public class ReportRulesTest extends StandInTestBase {

    /** Coin year search: in and out totals each in their own field; the year page's toggle hides and shows its totals. */
    @Test
    public void coinYearSearchShowsInAndOutApartAndTheTotalsFold() {
        StoreReport sr = storeReport(this);
        sr.findViewById(R.id.sr_btn_pockets).performClick();
        Chart c = follow(this, Chart.class);
        c.findViewById(R.id.chart_year).performClick();
        waitFor(() -> c.findViewById(R.id.openorclose) != null);
        View toggle = c.findViewById(R.id.openorclose);
        toggle.performClick();
        assertEquals(View.GONE, c.findViewById(R.id.l1).getVisibility());
        assertEquals("展开", ((android.widget.TextView) toggle).getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.l1).getVisibility());

        ((EditText) c.findViewById(R.id.searchYear)).setText(lastYear());
        c.findViewById(R.id.chart_search_btn).performClick();
        SearchYearChart y = follow(this, SearchYearChart.class);
        double[] s = sums(store(), MERCHANT, "sb", lastYear());
        list(y, R.id.listview, periods(store(), MERCHANT, "sb", lastYear(), 7));
        assertTrue(s[0] > 0);
        assertTotals(y.getWindow().getDecorView(), s, R.id.month_in, R.id.month_out);
    }

    /** Points: a branch picked on the month page is kept when a day of it is opened. */
    @Test
    public void pointsDayKeepsThePickedBranch() {
        StoreReport sr = storeReport(this);
        sr.findViewById(R.id.sr_btn_points).performClick();
        PointsChart p = follow(this, PointsChart.class);
        p.findViewById(R.id.chart_month).performClick();
        p.findViewById(R.id.topright1).performClick();
        waitFor(() -> { try { return count(popupList()) == 2; } catch (AssertionError e) { return false; } });
        popupList().performItemClick(row(popupList(), 0), 0, 0);
        ListView days = list(p, R.id.listview, periods(store(), "fd001", "jf", thisMonth(), 10));
        row(days, days.getAdapter().getCount() - 1).performClick();
        SignalDayPoint d = follow(this, SignalDayPoint.class);
        double[] s = sums(store(), "fd001", "jf", today());
        list(d, R.id.listview, (int) s[0]);
        assertTotals(d.getWindow().getDecorView(), s, R.id.in, R.id.out);
    }

    private ListView list(android.app.Activity a, int id, int rows) {
        waitFor(() -> count((ListView) a.findViewById(id)) == rows);
        return (ListView) a.findViewById(id);
    }
}
