package com.LanmeLia.alainmall2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps of the account and money tests: open screens from their callers, fill, click, read, and the stand-in's balances. */
public abstract class MoneyTestBase extends StandInTestBase {

	/** Logs in and opens the personal centre (MainPage's tab_card). */
	protected Configuration personalCentre() {
		loginAsMerchant();
		return Robolectric.buildActivity(Configuration.class).setup().get();
	}

	/** Logs in and taps a Home tile; returns the screen it started. */
	protected <T extends Activity> T homeTile(String title, Class<T> cls) {
		loginAsMerchant();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (title.equals(text(tile, R.id.zhuti)))
				tile.findViewById(R.id.main_page).performClick();
		}
		return next(home, cls);
	}

	/** The screen `from` started last, which must be a `cls`, started and shown. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = nextIntent(from, cls);
		T a = Robolectric.buildActivity(cls, i).setup().get();
		settle();
		return a;
	}

	/** The next screen of class cls started (screens started on the way by others, e.g. MainPage after a login, are passed over). */
	protected Intent nextIntent(Activity from, Class<?> cls) {
		List<String> seen = new ArrayList<String>();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && cls.getName().equals(i.getComponent().getClassName()))
				return i;
			if (i != null)
				seen.add(i.getComponent().getClassName());
			else if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + cls.getSimpleName() + " started; saw " + seen);
			else
				settleBriefly();
		}
	}

	private void settleBriefly() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected void idle() {
		waitFor(() -> true);
	}

	/** Clicks a view and waits for the answers of the stand-in. */
	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Waits until the background requests are answered (the stand-in is on this machine). */
	protected void settle() {
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end)
			settleBriefly();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Fires a field's "focus lost" handler, as leaving the field does. */
	protected void leave(View root, int id) {
		View v = root.findViewById(id);
		v.getOnFocusChangeListener().onFocusChange(v, false);
		settle();
	}

	/** Waits (up to 10 s) for what the user sees to become expected, then asserts it. */
	protected void eventually(String expected, java.util.function.Supplier<String> actual) {
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(actual.get()) && System.currentTimeMillis() < end)
			settleBriefly();
		org.junit.Assert.assertEquals(expected, actual.get());
	}

	protected void assertToast(String expected) {
		eventually(expected, MoneyTestBase::toast);
	}

	protected void assertAlert(String expected) {
		eventually(expected, () -> dialog() instanceof AlertDialog ? alertMessage() : null);
	}

	protected void assertText(String expected, Activity a, int id) {
		eventually(expected, () -> text(a, id));
	}

	protected void assertText(String expected, View root, int id) {
		eventually(expected, () -> text(root, id));
	}

	protected void assertVisible(View v) {
		eventually("visible", () -> v.getVisibility() == View.VISIBLE ? "visible" : "not visible");
	}

	protected void assertCount(int expected, ListView lv) {
		eventually(String.valueOf(expected), () -> String.valueOf(count(lv)));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types the trade password into the latest password dialog (input_second_pwd) and confirms it. */
	protected void enterTradePassword(String pwd) {
		Dialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.second_pwd, pwd);
		d.findViewById(R.id.submit).performClick();
		settle();
	}

	/** Clicks the positive (or negative) button of the latest AlertDialog. */
	protected void answer(boolean positive) {
		((AlertDialog) dialog()).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
	}

	protected static String alertMessage() {
		return shadowOf((AlertDialog) dialog()).getMessage().toString();
	}

	/** Taps the list row whose text is label (the account lists). */
	protected void tapRow(Activity a, int listId, int textId, String label) {
		ListView lv = (ListView) a.findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (label.equals(text(lv.getAdapter().getView(i, null, lv), textId))) {
				lv.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The texts of one view over all rows of a list. */
	protected static List<String> column(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(text(lv.getAdapter().getView(i, null, lv), id));
		return out;
	}

	protected static int count(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** Scrolls a list to its end and lets it come to rest, as the user does to load the next page. */
	protected void scrollToEnd(ListView lv) throws Exception {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 200000);
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(lv);
		if (l == null)
			return;
		l.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), count(lv));
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	// ---- the stand-in's state ----

	protected double balance(String userId, String account) {
		double sum = 0;
		for (JSONObject r : store().findAll("ledger", "userId", userId))
			if (account.equals(r.getString("account")))
				sum += r.getDoubleValue("income");
		return Math.round(sum * 100) / 100.0;
	}

	/** The account's rows, newest first. */
	protected List<JSONObject> ledger(String userId, String account) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : store().findAll("ledger", "userId", userId))
			if (account.equals(r.getString("account")))
				out.add(r);
		out.sort((x, y) -> {
			int c = y.getString("date").compareTo(x.getString("date"));
			return c != 0 ? c : y.getIntValue("id") - x.getIntValue("id");
		});
		return out;
	}

	protected int unpaidOrders() {
		int n = 0;
		for (JSONObject o : store().table("orders"))
			if ("unpaid".equals(o.getString("state")))
				n++;
		return n;
	}

	protected static String money(double d) {
		return String.format("%.2f", d);
	}
}
