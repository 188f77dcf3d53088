package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.LanmeLia.View.SearchActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A store's customers (我的数据, a branch) and my branches (分店). */
public class StoreCustomersTest extends MoneyTestBase {

	private MemberOneBanrch myData() {
		Configuration c = personalCentre();
		click(c, R.id.checkmydata);
		MemberOneBanrch b = next(c, MemberOneBanrch.class);
		loaded(b, "所有客户(");
		return b;
	}

	/** Waits for the list and the totals of the store; a chosen type reads "(0)" until its answer comes. */
	private void loaded(MemberOneBanrch b, String title) {
		// The wait succeeds only once the title has the prefix, the count is not "(0)" and the
		// total is not "0.00". A store with no customers or no purchases therefore never satisfies
		// it.
		waitFor(() -> text(b, R.id.toptitle).startsWith(title) && !text(b, R.id.toptitle).endsWith("(0)") && !text(b, R.id.all_money).equals("0.00"));
	}

	private ListView list(MemberOneBanrch b) {
		return (ListView) b.findViewById(R.id.member_list);
	}

	/** Chooses 所有客户, 直属客户 or 消费客户 (0-2) in the list-type popup. */
	private void show(MemberOneBanrch b, int kind) throws Exception {
		b.findViewById(R.id.member_liebiao).performClick();
		// After member_liebiao shows the popup, the popup is read from the private field
		// distancePopup to reach its type list.
		Field f = MemberOneBanrch.class.getDeclaredField("distancePopup");
		f.setAccessible(true);
		ListView types = (ListView) ((PopupWindow) f.get(b)).getContentView().findViewById(R.id.show_all_branchs);
		// No row view is passed; position and id are both the kind, so kind 1 is the second row.
		types.performItemClick(null, kind, kind);
		// The kind indexes the title prefix, so kind 2 waits for "消费客户(".
		loaded(b, new String[] { "所有", "直属", "消费" }[kind] + "客户(");
	}

	private void sort(MemberOneBanrch b, int option) {
		click(b, R.id.client_sort);
		dialog().findViewById(option).performClick();
		settle();
	}

	@Test
	public void myDataShowsAllDirectAndConsumingCustomersWithTheirTotals() throws Exception {
		// 陈明 registered with his phone: his id carries the "_P" suffix, which his detail leaves out
		store().user("member03").put("userId", "13512349999_P");
		standin.ReportRoutes.seed(store());
		// The purchases sold to member03 are moved to the new id, so the totals still include 陈明's
		// spending.
		for (JSONObject o : store().table("sales"))
			if ("member03".equals(o.getString("toUser"))) o.put("toUser", "13512349999_P");
		MemberOneBanrch b = myData();
		assertEquals("所有客户(3)", text(b, R.id.toptitle));
		assertEquals(money(Purchases.sum(store(), "shop001", null)), text(b, R.id.all_money));
		// The first id reads 13512349999, without the "_P" the store holds.
		assertEquals("[13512349999, member02, member01]", column(list(b), R.id.shop_item_id).toString());
		show(b, 1);
		assertEquals("直属客户(2)", text(b, R.id.toptitle));
		// The direct customers' total leaves out member03, the third customer.
		assertEquals(money(Purchases.sum(store(), "shop001", "member01") + Purchases.sum(store(), "shop001", "member02")), text(b, R.id.all_money));
		assertEquals("[member02, member01]", column(list(b), R.id.shop_item_id).toString());
		show(b, 2);
		assertEquals("消费客户(3)", text(b, R.id.toptitle));
		assertEquals(money(Purchases.sum(store(), "shop001", null)), text(b, R.id.all_money));

		list(b).performItemClick(null, 0, 0);
		String msg = shadowOf((AlertDialog) dialog()).getMessage().toString();
		assertTrue(msg, msg.startsWith("会员账户：13512349999\n会员姓名：陈明"));
	}

	@Test
	public void customersAreSortedByMoneyOrLetterAndTheLetterBarJumps() {
		// Thirty customers z0 to z29 with no purchases are added. In money order they follow the
		// three buyers, so row 3 reads "0.00".
		for (int i = 0; i < 30; i++) {
			JSONObject u = new JSONObject();
			u.put("userId", "z" + i);
			u.put("inviter", "shop001");
			u.put("name", "赵" + i);
			u.put("regdate", "2016-02-01 10:00:00");
			store().table("users").add(u);
		}
		MemberOneBanrch b = myData();
		sort(b, R.id.dialog_client_sort_money);
		List<String> money = column(list(b), R.id.shop_item_money_);
		List<Double> spent = new ArrayList<Double>();
		for (String id : new String[] { "member01", "member02", "member03" })
			spent.add(Purchases.sum(store(), "shop001", id));
		spent.sort(Collections.reverseOrder());
		assertEquals(money(spent.get(0)), money.get(0));
		assertEquals(money(spent.get(2)), money.get(2));
		assertEquals("0.00", money.get(3));
		assertEquals("￥", text(b, R.id.client_letter));

		sort(b, R.id.dialog_client_sort_letter);
		List<String> names = column(list(b), R.id.shop_item_id);
		assertEquals("陈明", names.get(0));
		assertEquals("李小红", names.get(1));
		View bar = b.findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		ListView lv = list(b);
		// The list and bar are measured and laid out by hand so that rows get positions and the
		// bar gets a height to map touches against.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		bar.layout(0, 0, 30, 2700);
		long t = SystemClock.uptimeMillis();
		// 2700 px spread over 27 letters gives 100 px per letter, so y 1150 falls in index 11.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1150, 0));   // the 12th of 27 letters: L
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// After the jump the list is laid out again; 李小红, the first L name, is row 1 after 陈明.
		assertEquals(1, lv.getFirstVisiblePosition());
	}

	@Test
	public void myBranchesAreSearchedAndABranchOpensItsCustomers() {
		Configuration c = personalCentre();
		click(c, R.id.checkmyshop);
		MyShopActivity shops = next(c, MyShopActivity.class);
		RecyclerView rv = (RecyclerView) shops.findViewById(R.id.shoplist);
		waitFor(() -> rv.getAdapter().getItemCount() == 2);
		assertEquals("分店", text(shops, R.id.toptitle));
		View card = card(rv, 0);
		assertEquals("一号联盟商家(天河店)", text(card, R.id.shopname));
		assertEquals("2017-04-01", text(card, R.id.time));
		assertEquals("020-88880001", text(card, R.id.phone));
		assertEquals("天河路1号", text(card, R.id.area));
		// The picture must be 64 x 48 as fetched, before any resizing.
		waitForPicture((ImageView) card.findViewById(R.id.shopic), 64, 48);   // the branch's picture

		click(shops, R.id.member_search);
		// The search intent is kept so that results can be handed back against it.
		Intent ask = nextIntent(shops, SearchActivity.class);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, ask).setup().get();
		assertEquals("店铺查询", text(search, R.id.tvHeaderTitle));
		type(search, R.id.serch_member_phone_input, "越秀");
		click(search, R.id.search_member_phone_btn_);
		assertTrue(search.isFinishing());
		shadowOf(shops).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitFor(() -> rv.getAdapter().getItemCount() == 1);
		assertEquals("一号联盟商家(越秀店)", text(card(rv, 0), R.id.shopname));

		// A hand-built result with code 2 and a keyword extra narrows the list again, this time to
		// 天河.
		shadowOf(shops).receiveResult(ask, 2, new Intent().putExtra("keyword", "天河"));
		waitFor(() -> rv.getAdapter().getItemCount() == 1 && "一号联盟商家(天河店)".equals(text(card(rv, 0), R.id.shopname)));
		card(rv, 0).performClick();
		MemberOneBanrch b = next(shops, MemberOneBanrch.class);
		loaded(b, "所有客户(");
		assertEquals("所有客户(2)", text(b, R.id.toptitle));
		assertEquals(money(Purchases.sum(store(), "fd001", null)), text(b, R.id.all_money));
		assertEquals("[member02, member01]", column(list(b), R.id.shop_item_id).toString());
	}

	@Test
	public void aStoreThatIsNotOneOfMineShowsNothing() {
		loginAsMerchant();
		// fd999 is not one of shop001's branches. loaded() is not used here because it waits for a
		// total other than "0.00".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MemberOneBanrch.class).putExtra("title", "别家").putExtra("branchid", "fd999");
		MemberOneBanrch b = Robolectric.buildActivity(MemberOneBanrch.class, i).setup().get();
		waitFor(() -> "没有该店铺的权限".equals(toast()));
		assertEquals("0.00", text(b, R.id.all_money));
		assertEquals(0, count(list(b)));
	}

	private View card(RecyclerView rv, int i) {
		// Rows exist as children only after measure and layout, and getChildAt(i) counts visible
		// children from the top.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 1600);
		return rv.getChildAt(i);
	}
}
