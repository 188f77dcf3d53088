package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the staff and 福分 tests: open StaffManager from Home, read list rows, pass results back. */
public class StaffSteps {

    /** The controller of the StaffManager that open() started. */
    public static org.robolectric.android.controller.ActivityController<StaffManager> hub;

    /** Logs in, taps the 职员管理 tile of Home (MainPage's first tab) and starts the StaffManager it asks for. */
    public static StaffManager open(StandInTestBase t) {
        // the pages keep their "loaded" flags in statics; a new hub starts unloaded
        com.mall.fragment.f_Staff_staff.load = false;
        com.mall.fragment.f_Staff_part.load = false;
        t.loginAsMerchant();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if ("职员管理".equals(text(tile, R.id.zhuti))) tile.findViewById(R.id.main_page).performClick();
        }
        hub = Robolectric.buildActivity(StaffManager.class, waitForStart(t, StaffManager.class)).setup();
        return hub.get();
    }

    /** The last started screen of class cls (others are skipped). */
    public static Intent waitForStart(StandInTestBase t, Class<?> cls) {
        final Intent[] found = new Intent[1];
        t.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The hub comes back to the front after another screen closed. */
    public static void backToHub() {
        hub.pause().stop().restart().start().resume();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(android.support.v4.app.FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static int count(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    public static List<View> rows(ListView lv) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < count(lv); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    /** The texts of one view id over all rows. */
    public static List<String> column(ListView lv, int id) {
        List<String> out = new ArrayList<String>();
        for (View r : rows(lv)) out.add(text(r, id));
        return out;
    }

    public static <T extends Activity> T started(StandInTestBase t, Class<T> cls) {
        return Robolectric.buildActivity(cls, waitForStart(t, cls)).setup().get();
    }

    /** Starts the screen the caller just asked for a result from. */
    public static <T extends Activity> T startedForResult(Activity caller, Class<T> cls) {
        ShadowActivity.IntentForResult r = shadowOf(caller).peekNextStartedActivityForResult();
        assertNotNull("started for result " + cls.getSimpleName(), r);
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    /** Hands the finished screen's result back to the caller, as the system does. */
    public static void giveBack(Activity caller, Activity callee) {
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(r.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog (latest first) that holds the view id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    /** Waits for a dialog holding the view id and taps that view. */
    public static void click(StandInTestBase t, int id) {
        t.waitFor(() -> dialogWith(id) != null);
        dialogWith(id).findViewById(id).performClick();
    }

    /** Waits for a dialog holding the view id and reads that text. */
    public static String dialogText(StandInTestBase t, int id) {
        t.waitFor(() -> dialogWith(id) != null);
        return ((TextView) dialogWith(id).findViewById(id)).getText().toString();
    }



    /** Picks a row by its text in the latest list dialog (the staff_spinner_dialog choosers). */
    public static void pick(StandInTestBase t, String item) {
        t.waitFor(() -> dialogWith(R.id.types) != null);
        Dialog d = dialogWith(R.id.types);
        ListView lv = (ListView) d.findViewById(R.id.types);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (item.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        throw new AssertionError("no choice " + item);
    }

    /** Taps a list row of a picker screen by its text. */
    public static void tapRow(ListView lv, int textId, String text) {
        List<View> rs = rows(lv);
        for (int i = 0; i < rs.size(); i++)
            if (text.equals(text(rs.get(i), textId))) {
                lv.performItemClick(rs.get(i), i, i);
                return;
            }
        throw new AssertionError("no row " + text);
    }

    /** Edits one text row of the record screen through the Staff_info editor it opens. */
    public static void edit(Activity record, int row, String value) {
        record.findViewById(row).performClick();
        com.mall.staffmanager.Staff_info editor = startedForResult(record, com.mall.staffmanager.Staff_info.class);
        ((android.widget.EditText) editor.findViewById(R.id.a_staff_info_modify_edit)).setText(value);
        editor.findViewById(R.id.a_staff_info_modify_save).performClick();
        giveBack(record, editor);
    }

    /** Picks a region through the three region screens that the record screen's city row opens. */
    public static void pickRegion(StandInTestBase t, Activity record, String province, String city, String district) {
        record.findViewById(R.id.staff_info_ll_city).performClick();
        com.mall.staffmanager.a_SelectProvice provinces = startedForResult(record, com.mall.staffmanager.a_SelectProvice.class);
        tapRow((ListView) provinces.findViewById(R.id.modificity_pro_listview), R.id.item_province_tv, province);
        com.mall.staffmanager.a_SelectCity cities = startedForResult(provinces, com.mall.staffmanager.a_SelectCity.class);
        ListView cityList = (ListView) cities.findViewById(R.id.modificity_cityselect_listview);
        t.waitFor(() -> count(cityList) > 0);
        tapRow(cityList, R.id.item_province_tv, city);
        com.mall.staffmanager.a_SelectArea areas = startedForResult(cities, com.mall.staffmanager.a_SelectArea.class);
        ListView areaList = (ListView) areas.findViewById(R.id.modificity_cityselect_listview);
        t.waitFor(() -> count(areaList) > 0);
        tapRow(areaList, R.id.item_province_tv, district);
        giveBack(cities, areas);
        giveBack(provinces, cities);
        giveBack(record, provinces);
    }

    /** Lets background requests answer (the main looper runs for half a second). */
    public static void settle(StandInTestBase t) {
        long end = System.currentTimeMillis() + 500;
        t.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The content of the showing popup window that holds the view id. */
    public static View popupWith(int id) {
        View v = popup();
        return v.findViewById(id) != null ? v : null;
    }
}
