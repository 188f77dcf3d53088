package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.ReportRoutes;
import standin.Store;

/** Steps of the report tests: open the report tab, follow started screens, sum the stand-in's records. */
public class ReportSteps {

    public static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }
    public static String thisMonth() { return today().substring(0, 7); }
    public static String thisYear() { return today().substring(0, 4); }
    public static String lastYear() { return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1); }

    /** MainPage after login, showing its report tab; returns the activity in that tab. */
    public static Activity reportTab(StandInTestBase t) {
        t.loginAsMerchant();
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.pingjia).performClick();
        t.waitFor(() -> main.getLocalActivityManager().getActivity("tab_pingjia") != null);
        return main.getLocalActivityManager().getActivity("tab_pingjia");
    }

    /** The report tab of a merchant registered before 2017: StoreReport. */
    public static StoreReport storeReport(StandInTestBase t) {
        t.store().user(StandInTestBase.MERCHANT).put("regdate", "2016-05-01 10:00:00");
        return (StoreReport) reportTab(t);
    }

    /** The next started screen of class cls (others are skipped), created and shown. */
    public static <T extends Activity> T follow(StandInTestBase t, Class<T> cls) {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i == null) throw new AssertionError("no " + cls.getSimpleName() + " started");
        } while (!cls.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    public static int count(ListView lv) { return lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount(); }

    public static View row(ListView lv, int i) { return lv.getAdapter().getView(i, null, lv); }

    public static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    public static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** A shown amount, cut to a whole number as the screens do for some totals. */
    public static int whole(View v, int id) { return (int) Double.parseDouble(text(v, id)); }

    /** The list in the newest popup window (the branch popup). */
    public static ListView popupList() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View l = views.get(i).findViewById(R.id.show_all_branchs);
            if (l != null) return (ListView) l;
        }
        throw new AssertionError("no branch popup");
    }

    /**
     * The stand-in's records of holder whose date starts with prefix: for a ledger account
     * {count, in, out}; for account null (sales) {count, money, sb, jf, zz}.
     */
    public static double[] sums(Store store, String holder, String account, String prefix) {
        ReportRoutes.seed(store);
        double[] s = new double[5];
        for (JSONObject r : store.table(account == null ? "sales" : "ledger")) {
            if (!holder.equals(r.getString("userId")) || !r.getString("date").startsWith(prefix)) continue;
            if (account != null && !account.equals(r.getString("account"))) continue;
            s[0]++;
            if (account == null) {
                s[1] += r.getDoubleValue("money"); s[2] += r.getDoubleValue("sb"); s[3] += r.getDoubleValue("jf"); s[4] += r.getDoubleValue("zz");
            } else if (r.getDoubleValue("income") >= 0) s[1] += r.getDoubleValue("income");
            else s[2] += r.getDoubleValue("income");
        }
        return s;
    }

    /** The distinct days (or months, with cut 7) of the records matching as in sums. */
    public static int periods(Store store, String holder, String account, String prefix, int cut) {
        ReportRoutes.seed(store);
        java.util.Set<String> set = new java.util.HashSet<String>();
        for (JSONObject r : store.table(account == null ? "sales" : "ledger"))
            if (holder.equals(r.getString("userId")) && r.getString("date").startsWith(prefix)
                    && (account == null || account.equals(r.getString("account")))) set.add(r.getString("date").substring(0, cut));
        return set.size();
    }

    /** Waits until the view id of a's page shows amount, cut to a whole number as the screens show their totals. */
    public static void totalShown(StandInTestBase t, Activity a, int id, double amount) {
        t.waitFor(() -> a.findViewById(id) != null && !text(a, id).isEmpty()
                && whole(a.getWindow().getDecorView(), id) == (int) (Math.round(amount * 100) / 100.0));
    }

    /** Waits until the year page shows holder's income total of the year (a load ends before the next starts); returns the year's sums. */
    public static double[] yearShown(StandInTestBase t, Activity a, String holder, String account, String year) {
        double[] s = sums(t.store(), holder, account, year);
        totalShown(t, a, R.id.count_year_in, s[1]);
        return s;
    }

    /** Checks the totals shown by the ledger (in, out) or sales (4 amounts) views against s. */
    public static void assertTotals(View page, double[] s, int... ids) {
        for (int k = 0; k < ids.length; k++) assertEquals("total " + k, (int) (Math.round(s[k + 1] * 100) / 100.0), whole(page, ids[k]));
    }
}
