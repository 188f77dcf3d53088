package com.mall.countmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.LanmeLia.alainmall2.AccountListFrame3;
import com.LanmeLia.alainmall2.Configuration;
import com.LanmeLia.alainmall2.JFDetailFrame1;
import com.LanmeLia.alainmall2.MoneyTestBase;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.SBDetailFrame1;
import com.LanmeLia.alainmall2.ShangBiChongzhi;
import com.mall.member.GetUserByPhone;
import com.mall.resturant.PayRoomFee;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Seeds and recharge points (CountManage), the detail lists, buying seeds, a customer's purchases. */
public class SeedsTest extends MoneyTestBase {

	/**
	 * Null until the first `comeBack`, which uses that to skip the restart on the first call.
	 */
	private View form;
	/**
	 * Kept so `comeBack` can send the same activity through its lifecycle again.
	 */
	private ActivityController<CountManage> controller;

	/** Opens CountManage as GetUserByPhone (客户管理 header) does. */
	private CountManage countManage() {
		loginAsMerchant();
		GetUserByPhone search = Robolectric.buildActivity(GetUserByPhone.class).setup().get();
		search.findViewById(R.id.header9).performClick();
		// Built from the intent the header click actually started, so `CountManage` receives the
		// same extras as on a device.
		controller = Robolectric.buildActivity(CountManage.class, nextIntent(search, CountManage.class)).setup();
		return comeBack();
	}

	/** Back on CountManage from the result screen: it starts again (a fresh form). */
	private CountManage comeBack() {
		// Later calls replay pause through resume, as when returning from a result screen.
		if (form != null)
			controller.pause().stop().restart().start().resume();
		settle();
		// Looked up again after each restart so `form` refers to the views now shown.
		form = controller.get().findViewById(R.id.handsel_scrollview_);
		return controller.get();
	}

	private void gift(CountManage cm, String to, String money, String pwd) {
		type(form, R.id.userCount_input3, to);
		// Leaving the recipient field makes the screen look the account up. A known account fills
		// the tips line; an unknown one shows the register field.
		leave(form, R.id.userCount_input3);
		type(form, R.id.money_shopMoney, money);
		type(form, R.id.second_pwd__tx3, pwd);
		form.findViewById(R.id.handsel_btn).performClick();
		settle();
	}

	@Test
	public void seedsAreGivenToAnotherAccountAndBothLedgersChange() {
		CountManage cm = countManage();
		assertText("520.75", form, R.id.count_leave_number);
		assertText("300.00", form, R.id.points_leave_number);
		gift(cm, "member01", "50", "654321");
		assertText("用户资料：  李*红　138****0002", form, R.id.countmanage_tips);
		RedPackageresults result = next(cm, RedPackageresults.class);
		settle();
		assertText("赠送成功,消费金额 : 50", result, R.id.resultstext_tv);
		// Giver 520.75 − 50 = 470.75; the recipient goes from 0 to 50.
		assertEquals(470.75, balance("shop001", "red_b"), 0.001);
		assertEquals(50.0, balance("member01", "red_b"), 0.001);
		// `get(0)` is the newest ledger entry; each side records the other account.
		assertEquals("member01", ledger("shop001", "red_b").get(0).getString("toUserId"));
		assertEquals("shop001", ledger("member01", "red_b").get(0).getString("fromUserId"));
		result.findViewById(R.id.checkreddetails_tv).performClick();
		nextIntent(result, SBDetailFrame.class);
	}

	@Test
	public void aGiftIsRefusedForAWrongPasswordAnUnknownAccountOrTooFewSeeds() {
		CountManage cm = countManage();
		// 5 is under the minimum of 10, so it is refused on the form itself before any result
		// screen.
		gift(cm, "member01", "5", "654321");
		assertToast("消费金额应为正整数！并且至少10个");

		// A wrong trade password does reach the server; its refusal appears on the result screen.
		gift(cm, "member01", "20", "000000");
		RedPackageresults r = next(cm, RedPackageresults.class);
		settle();
		assertTrue(text(r, R.id.resultstext_tv).contains("交易密码错误"));

		// A fresh form before each further attempt.
		comeBack();
		type(form, R.id.userCount_input3, "nobody99");
		leave(form, R.id.userCount_input3);
		assertVisible(form.findViewById(R.id.new_register_layout));
		// For an unknown account, the new-register field is filled with the same name.
		type(form, R.id.new_register, "nobody99");
		type(form, R.id.money_shopMoney, "20");
		type(form, R.id.second_pwd__tx3, "654321");
		form.findViewById(R.id.handsel_btn).performClick();
		r = next(cm, RedPackageresults.class);
		settle();
		assertTrue(text(r, R.id.resultstext_tv).contains("对方账户不存在"));

		comeBack();
		// 600 is more than the 520.75 held. The balances asserted below show that neither account
		// changed.
		gift(cm, "member01", "600", "654321");
		r = next(cm, RedPackageresults.class);
		settle();
		assertText("赠送失败,你的红包种子不足，是否购买？", r, R.id.resultstext_tv);
		assertEquals(520.75, balance("shop001", "red_b"), 0.001);
		assertEquals(0.0, balance("member01", "red_b"), 0.001);
	}

	@Test
	public void theDetailListsArePagedNewestFirst() throws Exception {
		Configuration centre = personalCentre();
		click(centre, R.id.data);
		AccountListFrame3 data = next(centre, AccountListFrame3.class);
		// Each row gives: list label, detail screen, ledger key, expected total text, and the id
		// of the column showing the entry type.
		Object[][] lists = { { "红包种子明细", SBDetailFrame.class, "red_b", "红包种子余额：520.75", R.id.cr_t1 },
				{ "充值点明细", JFDetailFrame.class, "red_p", "充值点合计：300.0", R.id.sp_t1 },
				{ "商币明细", SBDetailFrame1.class, "sb", "合计金额：1250.5", R.id.cr_t1 },
				{ "积分明细", JFDetailFrame1.class, "jf", "合计金额：860.0", R.id.sp_t1 } };
		for (Object[] l : lists) {
			tapRow(data, R.id.accountListView, R.id.account_name, (String) l[0]);
			android.app.Activity a = next(data, (Class<? extends android.app.Activity>) l[1]);
			settle();
			ListView lv = (ListView) a.findViewById(R.id.listview);
			int n = ledger("shop001", (String) l[2]).size();
			// A first page holds at most 20 rows. For example, a ledger of 35 shows 20 rows, then
			// 35 after one scroll to the end.
			assertCount(Math.min(20, n), lv);
			// Newest first: the first row's type is the newest ledger entry's type.
			assertEquals(ledger("shop001", (String) l[2]).get(0).getString("type"), column(lv, (Integer) l[4]).get(0));
			assertEquals(l[3], text(a, R.id.total));
			// Only lists longer than a page are scrolled. Scrolling again once everything is shown
			// gives the no-more-data toast.
			if (n > 20) {
				scrollToEnd(lv);
				assertCount(n, lv);
				scrollToEnd(lv);
				assertToast("没有更多数据");
			}
		}
	}

	@Test
	public void aDetailPageThatFailedToLoadIsAskedForAgain() throws Exception {
		Configuration centre = personalCentre();
		click(centre, R.id.data);
		AccountListFrame3 data = next(centre, AccountListFrame3.class);
		// Both lists must fill a whole first page of 20 rows.
		Object[][] lists = { { "红包种子明细", SBDetailFrame.class, "red_b" }, { "商币明细", SBDetailFrame1.class, "sb" } };
		for (Object[] l : lists) {
			tapRow(data, R.id.accountListView, R.id.account_name, (String) l[0]);
			android.app.Activity a = next(data, (Class<? extends android.app.Activity>) l[1]);
			settle();
			ListView lv = (ListView) a.findViewById(R.id.listview);
			assertCount(20, lv);
			System.setProperty("mall.server", "http://127.0.0.1:1");   // the back end can't be reached
			scrollToEnd(lv);
			assertToast("获取数据失败！");
			// With the server reachable again, the next scroll asks again for the page that
			// failed, and ends with every ledger entry shown.
			System.setProperty("mall.server", standin.StandInServer.address());
			scrollToEnd(lv);
			assertCount(ledger("shop001", (String) l[2]).size(), lv);
		}
	}

	@Test
	public void seedsAreBoughtFromTheAccountOrByAnOrderThatStaysUnpaid() {
		Configuration centre = personalCentre();
		click(centre, R.id.czsb_);
		ShangBiChongzhi buy = next(centre, ShangBiChongzhi.class);
		assertText("账户余额:2000.00", buy, R.id.cz_yue);
		// Text that is not a number gets the minimum-amount toast.
		type(buy, R.id.money_tx, "abc");
		click(buy, R.id.submit);
		assertToast("充值金额最低为10元");
		type(buy, R.id.money_tx, "12345678901");   // more than an int holds: handed on, not refused
		click(buy, R.id.submit);
		// `nextIntent` also checks that `BuyRedPackage` was started.
		assertEquals("12345678901", nextIntent(buy, BuyRedPackage.class).getStringExtra("money"));

		// Paying from the account needs the trade password. Afterwards the account holds 2000 −
		// 100 = 1900 and seeds are 520.75 + 100 = 620.75.
		click(buy, R.id.pay_by_account);
		type(buy, R.id.money_tx, "100");
		click(buy, R.id.submit);
		enterTradePassword("654321");
		BuyRedPackage paid = next(buy, BuyRedPackage.class);
		settle();
		assertText("充值成功", paid, R.id.resultstext_tv);
		assertEquals(1900.0, balance("shop001", "rec"), 0.001);
		assertEquals(620.75, balance("shop001", "red_b"), 0.001);

		click(buy, R.id.lin2);   // Alipay: an order, answered unpaid
		click(buy, R.id.submit);
		BuyRedPackage ali = next(buy, BuyRedPackage.class);
		settle();
		assertText("支付失败", ali, R.id.resultstext_tv);
		click(buy, R.id.lin1);   // UnionPay: an order handed to PayRoomFee
		click(buy, R.id.submit);
		BuyRedPackage bank = next(buy, BuyRedPackage.class);
		settle();
		Intent pay = nextIntent(bank, PayRoomFee.class);
		assertEquals("银联支付", pay.getStringExtra("payWay"));
		assertEquals("100", pay.getStringExtra("price"));
		click(buy, R.id.pay_by_weixin);   // WeChat: an order; no WeChat app here
		click(buy, R.id.submit);
		next(buy, BuyRedPackage.class);
		settle();
		// `eventually` polls until the toast mentions WeChat; `String.valueOf` turns a missing
		// toast into "null" rather than throwing.
		eventually("true", () -> "" + String.valueOf(toast()).contains("微信"));
		// The three orders (Alipay, UnionPay, WeChat) stay unpaid, and the seed balance keeps the
		// 620.75 from the account payment.
		assertEquals(3, unpaidOrders());
		assertEquals(620.75, balance("shop001", "red_b"), 0.001);
	}

	@Test
	public void aCustomersPurchasesAndTheOlderMemberListShowTheirRecords() {
		loginAsMerchant();
		// Built directly with the extras the screen reads: customer id, shown total and an empty
		// bid.
		ShopUserDetail detail = Robolectric.buildActivity(ShopUserDetail.class,
				new Intent().putExtra("toUserid", "member01").putExtra("total", "205.50").putExtra("bid", "")).setup().get();
		settle();
		ListView lv = (ListView) detail.findViewById(R.id.shopuserdetail);
		assertCount(2, lv);
		assertText("总金额：205.50", detail, R.id.total);
		// The adapter builds the first row so it can be clicked without a layout pass.
		lv.getAdapter().getView(0, null, lv).performClick();
		// The dialog text is the assertion message, so a failure shows what was displayed.
		assertTrue(alertMessage(), alertMessage().contains("消费金额：85.50"));

		GetUserShopDetail old = Robolectric.buildActivity(GetUserShopDetail.class,
				new Intent().putExtra("whoUserId", "member01")).setup().get();
		settle();
		ListView rows = (ListView) old.findViewById(R.id.shopuser_detail_list);
		assertCount(2, rows);
		View first = rows.getAdapter().getView(0, null, rows);
		first.performClick();
		settle();
		// Either of the customer's two amounts is accepted, as the test does not fix which
		// purchase comes first.
		assertTrue(alertMessage(), alertMessage().contains("120.0") || alertMessage().contains("85.5"));
	}
}
