/*
 * Drives the member management screen, opened from its Home tile under Robolectric, and checks the
 * results both on screen and in the records kept by store(). Each test starts from members(), then
 * types into fields, clicks tabs (fi2 for direct members, fi3 for shop users) and waits for
 * toasts, list rows, dialogs or started activities. Most expected values are computed from the
 * same store the screen reads, through Purchases.of and Purchases.sum. The assertions therefore
 * follow the seeded data rather than fixed amounts.
 */
package com.mall.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.MoneyTestBase;
import com.LanmeLia.alainmall2.Purchases;
import com.LanmeLia.alainmall2.R;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mall.countmanage.ShopUserDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Member management (Home tile 会员管理): register, invite, members, shop users, search. */
public class MemberManageTest extends MoneyTestBase {
	/**
	 * The invite link for shop001. Both the text decoded from the QR image and the url passed to
	 * the share call must equal it, so a change to the shop id or host fails both assertions.
	 */
	private static final String INVITE = "http://test.mall.example/phone/registe.aspx?inviter=shop001";

	/**
	 * Opens the screen through its Home tile and calls settle() before returning, so every test
	 * begins after that call rather than mid-load.
	 */
	private MemberManage members() {
		MemberManage m = homeTile("会员管理", MemberManage.class);
		settle();
		return m;
	}

	/**
	 * Root view handed to leave(). In the tests, leaving the phone field is what starts the number
	 * check.
	 */
	private View root(MemberManage m) {
		return m.getWindow().getDecorView();
	}

	@Test
	public void aTakenNumberIsReportedAndAFreeOneIsRegisteredAsADirectMember() {
		MemberManage m = members();
		// 13800000002 already belongs to a seeded member (the search test finds it as 李小红's), so
		// leaving the field must report it as taken.
		type(m, R.id.phoneNumber_register_input, "13800000002");
		leave(root(m), R.id.phoneNumber_register_input);
		waitFor(() -> "您输入的手机号码已存在，请重新输入！".equals(toast()));

		// A free number makes the resigerornot section visible, and the confirm and name fields
		// are filled only after that.
		type(m, R.id.phoneNumber_register_input, "13900000011");
		leave(root(m), R.id.phoneNumber_register_input);
		waitFor(() -> m.findViewById(R.id.resigerornot).getVisibility() == View.VISIBLE);
		type(m, R.id.confrum_phone, "13900000011");
		type(m, R.id.name, "周新");
		click(m, R.id.submit);
		waitFor(() -> "注册成功".equals(toast()));
		// A successful registration moves on to MainPage. The stored user has shop001 as inviter,
		// which is what makes it a direct member.
		nextIntent(m, MainPage.class);
		JSONObject u = store().user("13900000011");
		assertEquals("shop001", u.getString("inviter"));
		assertEquals("周新", u.getString("name"));

		// The fi2 tab lists direct members, and the just-registered user is expected in the first
		// row.
		click(m, R.id.fi2);
		ListView lv = (ListView) m.findViewById(R.id.member_list);
		waitFor(() -> count(lv) > 0);
		assertEquals("13900000011", column(lv, R.id.memberl_t1).get(0));
		assertEquals("周新", column(lv, R.id.memberl_t3).get(0));
	}

	@Test
	public void registrationIsRefusedForATakenNumberOrUnequalNumbers() {
		MemberManage m = members();
		type(m, R.id.phoneNumber_register_input, "13900000012");
		type(m, R.id.confrum_phone, "13900000013");
		type(m, R.id.name, "周新");
		// Unequal numbers are refused without a server answer: the toast is read at once, with no
		// waitFor.
		click(m, R.id.submit);
		assertEquals("请确认您两次输入的手机号一致和填写了真实姓名", toast());
		type(m, R.id.phoneNumber_register_input, "13800000003");
		type(m, R.id.confrum_phone, "13800000003");
		// Matching numbers pass the local check, but the server answers that the number is
		// registered. The final assertion shows member02 still owns it, so nothing was
		// overwritten.
		click(m, R.id.submit);
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertEquals("member02", store().findIgnoreCase("users", "mobilePhone", "13800000003").getString("userId"));
	}

	@Test
	public void theInviteQrCodeAndTheLinksAreShared() throws Exception {
		MemberManage m = members();
		// The QR drawable's pixels are read as ARGB ints. HybridBinarizer turns their luminance
		// into black and white, and QRCodeReader then decodes the text.
		Bitmap qr = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.share_erweima)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
		assertEquals(INVITE, new QRCodeReader().decode(bb).getText());

		// Clearing SHARED makes lastShared() reflect only the clicks that follow.
		OnekeyShare.SHARED.clear();
		click(m, R.id.share_yd_link);
		assertEquals(INVITE, OnekeyShare.lastShared().get("url"));
		assertTrue(((String) OnekeyShare.lastShared().get("text")).contains(INVITE));
		// The copy-link button shares the download page url, not the invite link.
		click(m, R.id.share_copy_link);
		assertEquals("http://test.mall.example/phone/download.html", OnekeyShare.lastShared().get("url"));

		// Saving the QR image goes through external storage. The shadow therefore reports the
		// storage as mounted and registers free blocks for its directory before the click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		click(m, R.id.share_copy_eweima);
		// The image is sent through a chooser whose wrapped intent is typed image/png and whose
		// EXTRA_STREAM Uri points to a non-empty file.
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void directMembersAndShopUsersWithTheirConsumption() throws Exception {
		// Seeds 21 more direct members of shop001, with regdates on days 10 to 30. Together with
		// the two seeded direct members this gives 23: a first page of 20, all 23 after one
		// scroll, then the no-more-data toast.
		for (int i = 0; i < 21; i++) {
			JSONObject u = new JSONObject();
			u.put("userId", "m" + (100 + i));
			u.put("inviter", "shop001");
			u.put("name", "会员" + i);
			u.put("level", "1");
			u.put("regdate", "2016-01-" + (10 + i) + " 10:00:00");
			store().table("users").add(u);
		}
		MemberManage m = members();
		click(m, R.id.fi2);
		ListView lv = (ListView) m.findViewById(R.id.member_list);
		waitFor(() -> count(lv) == 20);
		// member02, a seeded member, is expected ahead of all 21 added ones.
		assertEquals("member02", column(lv, R.id.memberl_t1).get(0));
		scrollToEnd(lv);
		waitFor(() -> count(lv) == 23);
		scrollToEnd(lv);
		waitFor(() -> "没有更多的数据了！".equals(toast()));

		// Clicking the id text of row 1 (member01) opens a detail dialog. ProgressDialog extends
		// AlertDialog, so the wait excludes it and gets the loaded detail, not the loading
		// indicator.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.memberl_t1).performClick();
		waitFor(() -> dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog));
		// The expected message uses member01's purchases from shop001: the first record's date,
		// the record count and the Purchases total.
		List<JSONObject> bought = Purchases.of(store(), "shop001", "member01");
		assertEquals("会员类别：1\n会员姓名：李小红\n手机号码：13800000002\n首次消费：" + bought.get(0).getString("date")
				+ "\n已累计消费次数：" + bought.size() + "次\n已累计消费金额：￥" + Purchases.sum(store(), "shop001", "member01"),
				shadowOf((AlertDialog) dialog()).getMessage().toString());

		// The fi3 total is the sum of all shop001 sales, computed with a null member argument and
		// formatted by money().
		click(m, R.id.fi3);
		waitFor(() -> text(m, R.id.total).startsWith("合计总金额"));
		assertEquals("合计总金额：" + money(Purchases.sum(store(), "shop001", null)), text(m, R.id.total));
		ListView shop = (ListView) m.findViewById(R.id.shopuser_list);
		waitFor(() -> count(shop) > 0);
		// Three shop users are expected, member01 first, and each row's money column must equal
		// that user's total at shop001.
		List<String> ids = column(shop, R.id.shop_item_id);
		assertEquals(3, ids.size());
		assertEquals("member01", ids.get(0));   // the first to buy
		for (int i = 0; i < 3; i++)
			assertEquals(money(Purchases.sum(store(), "shop001", ids.get(i))), column(shop, R.id.shop_item_money_).get(i));
		// Tapping row 0 opens ShopUserDetail, whose total and row count must match member01's
		// purchases.
		shop.performItemClick(null, 0, 0);
		ShopUserDetail detail = next(m, ShopUserDetail.class);
		waitFor(() -> count((ListView) detail.findViewById(R.id.shopuserdetail)) > 0);
		assertEquals("总金额：" + money(Purchases.sum(store(), "shop001", "member01")), text(detail, R.id.total));
		assertEquals(Purchases.of(store(), "shop001", "member01").size(), count((ListView) detail.findViewById(R.id.shopuserdetail)));
	}

	@Test
	public void aShopUserWithAPhoneAccountOpensItsOwnRecords() {
		// A user whose id ends in _P and has a mobilePhone, plus one early-dated sale to it so
		// that it comes first. The list must show the phone, while the intent still carries the
		// full id and the sale total.
		JSONObject u = new JSONObject();
		u.put("userId", "13900000077_P");
		u.put("mobilePhone", "13900000077");
		store().table("users").add(u);
		JSONObject sale = new JSONObject();
		sale.put("userId", "shop001");
		sale.put("toUser", "13900000077_P");
		sale.put("money", "10.00");
		sale.put("date", "2000-01-01 10:00:00");
		store().table("sales").add(sale);
		MemberManage m = members();
		click(m, R.id.fi3);
		ListView shop = (ListView) m.findViewById(R.id.shopuser_list);
		waitFor(() -> count(shop) > 0);
		assertEquals("13900000077", column(shop, R.id.shop_item_id).get(0));
		shop.performItemClick(null, 0, 0);
		Intent i = nextIntent(m, ShopUserDetail.class);
		assertEquals("13900000077_P", i.getStringExtra("toUserid"));
		assertEquals("10.00", i.getStringExtra("total"));
	}

	@Test
	public void membersAreSearchedByKeyword() {
		MemberManage m = members();
		// topright opens GetUserByPhone. A one-character name keyword matches only 李小红, shown with
		// her phone.
		m.findViewById(R.id.topright).performClick();
		GetUserByPhone search = next(m, GetUserByPhone.class);
		type(search, R.id.serch_member_phone_input, "李");
		click(search, R.id.search_member_phone_btn_);
		ListView lv = (ListView) search.findViewById(R.id.searched_user_list);
		waitFor(() -> count(lv) > 0);
		assertEquals("[李小红]", column(lv, R.id.getuser_name).toString());
		assertEquals("13800000002", column(lv, R.id.getuser_phone).get(0));

		// A second search screen is opened from topright. An unknown number must show the
		// no_result view with its message.
		GetUserByPhone again = next(m.findViewById(R.id.topright), m, GetUserByPhone.class);
		type(again, R.id.serch_member_phone_input, "13800009999");
		click(again, R.id.search_member_phone_btn_);
		waitFor(() -> again.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		assertEquals("查找“无结果” ，请试试其他搜索方式！", text(again, R.id.no_result));
	}

	/**
	 * Clicks the given view, then returns the GetUserByPhone that m started, through the base
	 * class's next.
	 */
	private GetUserByPhone next(View button, MemberManage m, Class<GetUserByPhone> cls) {
		button.performClick();
		return next(m, cls);
	}
}
