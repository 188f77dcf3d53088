package com.mall.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.LanmeLia.BankCardPackage.AddBankCardActivity;
import com.LanmeLia.BankCardPackage.MyAccount_BankListActivity;
import com.LanmeLia.alainmall2.AccountDetailsActivity;
import com.LanmeLia.alainmall2.AccountDetailsFrame1;
import com.LanmeLia.alainmall2.AccountDetailsFrame2;
import com.LanmeLia.alainmall2.AccountListFrame1;
import com.LanmeLia.alainmall2.AccountListFrame2;
import com.LanmeLia.alainmall2.Configuration;
import com.LanmeLia.alainmall2.MoneyTestBase;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.SbAccountActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The account lists, recharge cards, coins to phone credit and the withdrawal bank card, from the personal centre. */
public class AccountsTest extends MoneyTestBase {

	/**
	 * Checks only the first page's row count and its top row. That row's type and date must equal
	 * ledger entry 0, and its balance column must equal the account's current balance, so the list
	 * shows the newest record first.
	 */
	private void assertNewestFirst(ListView lv, String userId, String account, int rows) {
		List<JSONObject> stored = ledger(userId, account);
		assertCount(rows, lv);
		assertEquals(stored.get(0).getString("type"), column(lv, R.id.type).get(0));
		assertEquals(stored.get(0).getString("date"), column(lv, R.id.date).get(0));
		assertEquals(money(balance(userId, account)), column(lv, R.id.bann).get(0));
	}

	/** Opens an account list from the personal centre, then one of its rows; the records' list. */
	private ListView records(Configuration centre, int entry, Class<? extends Activity> listClass, String row,
			Class<? extends Activity> recordsClass) {
		// Each account list opens a different records activity, so the caller names both classes,
		// and the records view is looked up by the shared id accountDetailsView.
		click(centre, entry);
		Activity list = next(centre, listClass);
		tapRow(list, R.id.accountListView, R.id.account_name, row);
		return (ListView) next(list, recordsClass).findViewById(R.id.accountDetailsView);
	}

	@Test
	public void everyAccountListShowsItsRecordsTwentyAPageAndSaysWhenThereAreNoMore() throws Exception {
		Configuration centre = personalCentre();
		// 账户 -> the recharge account: 25 records, 20 then 5, then "no more"
		ListView lv = records(centre, R.id.account, AccountListFrame2.class, "充值账户明细", AccountDetailsFrame2.class);
		// The recharge ledger has 25 records, so the first page shows 20.
		assertNewestFirst(lv, "shop001", "rec", 20);
		// Scrolling to the end asks for the second page, which holds the remaining 5.
		scrollToEnd(lv);
		assertCount(25, lv);
		// Row 24 is the 25th and last record, so its date proves the two pages were joined in
		// ledger order.
		assertEquals(ledger("shop001", "rec").get(24).getString("date"), column(lv, R.id.date).get(24));
		// A third page is empty: the list says so with a toast and keeps its 25 rows.
		scrollToEnd(lv);
		assertToast("您没有更多的充值账户明细");
		assertCount(25, lv);

		// 现金 -> the cash red packets
		assertNewestFirst(records(centre, R.id.xj, AccountListFrame1.class, "现金红包明细", AccountDetailsFrame1.class), "shop001",
				"red_cash", 3);

		// 商币积分 -> coins (AccountDetailsActivity) and points (han)
		click(centre, R.id.sbjf);
		SbAccountActivity sbjf = next(centre, SbAccountActivity.class);
		tapRow(sbjf, R.id.accountListView, R.id.account_name, "商币账户明细");
		AccountDetailsActivity coins = next(sbjf, AccountDetailsActivity.class);
		assertEquals("商币账户明细", ((android.widget.TextView) coins.findViewById(R.id.NavigateTitle)).getText().toString());
		// The coin list is expected to show the whole ledger, not a page of 20.
		assertCount(ledger("shop001", "sb").size(), (ListView) coins.findViewById(R.id.listview));

		// 用户管理 -> every kind AccountDetailsFrame takes
		click(centre, R.id.update_login_t);
		AccountListFrame all = next(centre, AccountListFrame.class);
		// Each pair is a row label and the ledger key that row's records are expected to come
		// from.
		String[][] kinds = { { "营业款明细", "bus" }, { "充值款明细", "rec" }, { "彩票款明细", "cp" }, { "分润金明细", "rai" },
				{ "手续费明细", "jf" }, { "购物卡账户1明细", "sto1" }, { "购物卡账户2明细", "sto2" }, { "盛宝款明细", "sb" },
				{ "话费账户明细", "pho" }, { "众筹宝明细", "zcb" }, { "提现款明细", "tixian" } };
		for (String[] k : kinds) {
			tapRow(all, R.id.accountListView, R.id.account_name, k[0]);
			AccountDetailsFrame d = next(all, AccountDetailsFrame.class);
			// The expected first page is capped at 20, so a ledger of 5 shows 5 and one of 25
			// shows 20.
			assertNewestFirst((ListView) d.findViewById(R.id.accountDetailsView), "shop001", k[1],
					Math.min(20, ledger("shop001", k[1]).size()));
		}
	}

	@Test
	public void aPageThatBroughtNoAnswerIsAskedForAgain() throws Exception {
		Configuration centre = personalCentre();
		// Two lists with full first pages are opened first, so their second pages can be asked for
		// while the back end is down.
		ListView rec = records(centre, R.id.account, AccountListFrame2.class, "充值账户明细", AccountDetailsFrame2.class);
		ListView kind = records(centre, R.id.update_login_t, AccountListFrame.class, "充值款明细", AccountDetailsFrame.class);
		assertCount(20, rec);
		assertCount(20, kind);
		// Port 1 on the loopback address refuses connections, so every request from here on fails.
		System.setProperty("mall.server", "http://127.0.0.1:1");   // the back end can't be reached
		ShadowToast.reset();
		// The red-packet list is opened while the back end is down, so even its first page fails.
		ListView red = records(centre, R.id.xj, AccountListFrame1.class, "现金红包明细", AccountDetailsFrame1.class);
		settle();
		assertToast("网络错误，请重试！");
		for (ListView lv : new ListView[] { rec, kind }) {
			ShadowToast.reset();
			scrollToEnd(lv);
			assertToast("网络错误，请重试！");
			// A failed page adds no rows: both lists keep their first 20.
			assertCount(20, lv);
		}
		System.setProperty("mall.server", standin.StandInServer.address());
		for (ListView lv : new ListView[] { rec, kind }) {
			scrollToEnd(lv);
			assertCount(25, lv);
		}
		scrollToEnd(red);
		// The red-packet list got nothing on opening; scrolling now loads its 3 records, so a
		// failed first page is asked for again too.
		assertCount(3, red);
	}

	@Test
	public void anUnknownKindSaysSo() {
		loginAsMerchant();
		Robolectric.buildActivity(AccountDetailsFrame.class,
				new Intent().putExtra("parentName", "用户管理").putExtra("userKey", "")).setup();
		settle();
		assertToast("无效的帐户类型...");
	}

	@Test
	public void aRechargeCardTopsUpThePhoneAccountOnce() {
		Configuration centre = personalCentre();
		click(centre, R.id.account);
		AccountListFrame2 accounts = next(centre, AccountListFrame2.class);
		tapRow(accounts, R.id.accountListView, R.id.account_name, "充值卡充值");
		VoipPhoneCardsActivity cards = next(accounts, VoipPhoneCardsActivity.class);
		type(cards, R.id.et_phonecards_cardId, "1000200030004000");
		// Moving focus off the card field looks the card up, filling in its face value and status
		// before any password is typed.
		leave(cards.getWindow().getDecorView(), R.id.et_phonecards_cardId);
		assertText("50元", cards, R.id.tv_phonecards_money);
		assertText("未使用", cards, R.id.tv_phonecards_status);
		type(cards, R.id.et_phonecards_pwd, "123456");
		click(cards, R.id.loading);
		assertAlert("充值卡充值成功,共充值50元，是否去查看充值记录？");
		assertEquals("1", store().find("cards", "cardId", "1000200030004000").getString("used"));
		// The phone account starts at 50; the 50-yuan card brings it to 100.
		assertEquals(100.0, balance("shop001", "pho"), 0.001);
		// Accepting the alert opens the record list for the phone account, passing pho as userKey.
		answer(true);
		Intent records = nextIntent(cards, AccountDetailsFrame.class);
		assertEquals("pho", records.getStringExtra("userKey"));

		// Submitting the used card again is refused, and the phone balance does not change.
		click(cards, R.id.loading);   // the same card again
		assertToast("该充值卡已使用");
		type(cards, R.id.et_phonecards_cardId, "1000200030004001");
		type(cards, R.id.et_phonecards_pwd, "000000");
		click(cards, R.id.loading);
		assertToast("卡号或密码错误！");
		// The card with the wrong password is neither marked used nor credited.
		assertEquals("0", store().find("cards", "cardId", "1000200030004001").getString("used"));
		assertEquals(100.0, balance("shop001", "pho"), 0.001);
	}

	/** Opens 商币兑换话费 and exchanges coins with a trade password. */
	private void exchange(AccountListFrame2 accounts, String coins, String pwd) {
		tapRow(accounts, R.id.accountListView, R.id.account_name, "商币兑换话费");
		Dialog d = dialog();
		// The dialog shows the coin balance before anything is typed.
		assertTrue(text(d.getWindow().getDecorView(), R.id.tv_voip_sb_balance).contains(money(balance("shop001", "sb"))));
		type(d.getWindow().getDecorView(), R.id.et_voip_sb_pay, coins);
		type(d.getWindow().getDecorView(), R.id.et_voip_sb_pwd, pwd);
		d.findViewById(R.id.voip_sb_sure).performClick();
		// The exchange request is asynchronous, so the looper is settled before the caller checks
		// toasts or balances.
		settle();
	}

	@Test
	public void coinsBecomePhoneCreditWithTheTradePassword() {
		Configuration centre = personalCentre();
		click(centre, R.id.account);
		AccountListFrame2 accounts = next(centre, AccountListFrame2.class);
		exchange(accounts, "100", "111111");
		assertToast("交易密码错误！");
		// A wrong trade password leaves the coin balance at its starting 1250.50.
		assertEquals(1250.50, balance("shop001", "sb"), 0.001);

		exchange(accounts, "100", TRADE);
		// 100 coins became 10 yuan: the coin balance drops from 1250.50 to 1150.50 and the phone
		// account rises from 50 to 60.
		assertAlert("商币兑换成功,共兑换10元，是否去查看充值记录？");
		assertEquals(1150.50, balance("shop001", "sb"), 0.001);
		assertEquals(60.0, balance("shop001", "pho"), 0.001);
	}

	@Test
	public void theWithdrawalEntryAddsABankCardThenShowsIt() {
		Configuration centre = personalCentre();
		// With no bank card kept, the withdrawal entry opens the add-card screen.
		click(centre, R.id.midifyBili);
		AddBankCardActivity add = next(centre, AddBankCardActivity.class);
		type(add, R.id.bank_name, "工商银行");
		type(add, R.id.bank_card_no, "6222020200112233445");
		type(add, R.id.bank_user_name, "王老板");
		type(add, R.id.bank_two_pwd, "000000");
		click(add, R.id.bank_submit);
		// The trade password is checked before anything is stored; the assertion on store() after
		// the next submit finds the card.
		assertToast("交易密码错误");
		type(add, R.id.bank_two_pwd, TRADE);
		click(add, R.id.bank_submit);
		assertEquals("6222020200112233445", store().find("bankcards", "userId", "shop001").getString("cardNo"));
		MyAccount_BankListActivity cards = next(add, MyAccount_BankListActivity.class);
		// The list masks the card number down to its last four digits: 6222020200112233445 shows
		// as **** **** 3445 between the bank and the holder.
		assertEquals("工商银行  **** **** 3445  王老板", column((ListView) cards.findViewById(R.id.bank_list), R.id.account_name).get(0));

		// The same entry now goes straight to the card list, because a card is kept.
		click(centre, R.id.midifyBili);   // now a card is kept: the list opens
		nextIntent(centre, MyAccount_BankListActivity.class);
	}

	static final String TRADE = MERCHANT_TRADE_PASSWORD;
}
