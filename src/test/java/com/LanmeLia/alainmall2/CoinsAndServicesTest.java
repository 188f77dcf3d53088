/*
 * Robolectric tests of the merchant's coin and point screens and the convenience-service top-ups.
 * Each drives the UI, then checks toasts, labels and server balances. coins() opens CountManage1
 * from its home tile and keeps its form in a shared field that later steps read. select mimics a
 * spinner choice. The other tests open AddVaule and its entries and follow each started screen.
 */
package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.LanmeLia.alipay.Alixpay;
import com.LanmeLia.util.Util;
import com.mall.chargegame.ChargeGames;
import com.mall.chargegame.ChargeGamesStub;
import com.mall.chargephone.ChargeCalls;
import com.mall.chargephone.ChargePhone;
import com.mall.filmticket.FilmList;
import com.mall.order.PhoneOrders;
import com.mall.orderplane.OrderPlaneIndex;
import com.mall.resturant.PayRoomFee;
import com.mall.resturant.ResturantIndex;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Coins and points (CountManage1), recharge vouchers, the convenience hub and its phone and game top-ups. */
public class CoinsAndServicesTest extends MoneyTestBase {

	/**
	 * Set by coins(): the scroll view that holds CountManage1's inputs.
	 */
	private View form;

	private CountManage1 coins() {
		CountManage1 cm = homeTile("商币积分管理", CountManage1.class);
		settle();
		form = cm.findViewById(R.id.handsel_scrollview_);
		return cm;
	}

	/** Picks a spinner row as the user does (the row's selection handler runs). */
	private void select(Spinner s, int position) {
		// The listener is called directly after setSelection so the row's handler surely runs;
		// settle before and after lets pending and triggered work finish.
		settle();
		s.setSelection(position);
		s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
		settle();
	}

	@Test
	public void coinsAndPointsTheGiftRatioAndATransfer() {
		CountManage1 cm = coins();
		// Starting balances: 1250.50 coins and 860.00 points.
		assertText("1250.50", form, R.id.count_leave_number);
		assertText("860.00", form, R.id.points_leave_number);
		form.findViewById(R.id.cao).performClick();
		Dialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.dialog_set_sb, "0.2");
		type(d.getWindow().getDecorView(), R.id.dialog_set_jf, "0.3");
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The dialog saves the gift ratios for shop001. With 0.2 and 0.3, an amount of 100 gives
		// 100×0.2 = 20 coins and 100×0.3 = 30 points.
		assertEquals("0.2", store().find("shopsets", "userId", "shop001").getString("sb"));
		type(form, R.id.money_shopMoney, "100");
		leave(form, R.id.money_shopMoney);
		assertText("商币：20.00", form, R.id.handsel_sb_show);
		assertText("积分：30.00", form, R.id.handsel_jf_show);

		type(form, R.id.userCount_input3, "member02");
		leave(form, R.id.userCount_input3);
		type(form, R.id.second_pwd__tx3, "000000");
		form.findViewById(R.id.handsel_btn).performClick();
		settle();
		// A wrong trade password is rejected first; the transfer then goes through with the right
		// one.
		assertToast("交易密码错误");
		type(form, R.id.second_pwd__tx3, MERCHANT_TRADE_PASSWORD);
		form.findViewById(R.id.handsel_btn).performClick();
		settle();
		assertAlert("转账成功，是否继续转账?");
		// The merchant pays both gifts: 1250.50−20 = 1230.50 coins and 860−30 = 830 points, and
		// member02 ends with 20 coins.
		assertEquals(1230.50, balance("shop001", "sb"), 0.001);
		assertEquals(830.0, balance("shop001", "jf"), 0.001);
		assertEquals(20.0, balance("member02", "sb"), 0.001);
		assertEquals(75.5, balance("member02", "jf"), 0.001);
	}

	@Test
	public void vouchersAreRechargedFromTheAccountOrByPaymentsThatStayUnpaid() {
		CountManage1 cm = coins();
		form.findViewById(R.id.sb_cz).performClick();
		ShangBiChongzhi1 buy = next(cm, ShangBiChongzhi1.class);
		// The recharge account holds 2000.00.
		assertText("账户余额:2000.00", buy, R.id.cz_yue);
		type(buy, R.id.money_tx, "50");
		click(buy, R.id.lin2);
		click(buy, R.id.submit);   // Alipay opens Alixpay, which answers unpaid
		Alixpay ali = next(buy, Alixpay.class);
		click(ali, R.id.alixpay_submit);
		// The Alixpay screen reports status 6001, and the payment stays unpaid.
		assertText("支付失败：支付宝状态码6001", ali, R.id.alixpay_result);

		click(buy, R.id.lin1);
		click(buy, R.id.submit);
		Intent pay = nextIntent(buy, PayRoomFee.class);
		assertEquals("50", pay.getStringExtra("price"));
		// The bank path hands the amount "50" to PayRoomFee and leaves one unpaid order.
		assertEquals(1, unpaidOrders());

		click(buy, R.id.pay_by_account);
		click(buy, R.id.submit);
		// Paying from the account takes 50 from the recharge balance (2000→1950) and adds 50 coins
		// (1250.50→1300.50).
		enterTradePassword(MERCHANT_TRADE_PASSWORD);
		assertEquals(1950.0, balance("shop001", "rec"), 0.001);
		assertEquals(1300.50, balance("shop001", "sb"), 0.001);
	}

	@Test
	public void theRechargeAndGameOrderScreensSayWhenTheBackEndCannotBeReached() {
		CountManage1 cm = coins();
		form.findViewById(R.id.sb_cz).performClick();
		ShangBiChongzhi1 buy = next(cm, ShangBiChongzhi1.class);
		type(buy, R.id.money_tx, "50");
		// Points the app at a port nothing answers on, so the default payment's order request
		// fails with the network-error toast.
		System.setProperty("mall.server", "http://127.0.0.1:1");
		click(buy, R.id.submit);   // UnionPay, the default
		assertToast("网络错误，请重试！");

		// The game payment screen, built straight from extras, finds no server either: the balance
		// stays empty and the area row stays hidden.
		ChargeGamesStub pay = Robolectric.buildActivity(ChargeGamesStub.class, new Intent().putExtra("name", "魔兽世界30元点卡")
				.putExtra("mz", "30").putExtra("num", "2").putExtra("price", "28.50").putExtra("cardId", "c11").putExtra("total", "57.0"))
				.setup().get();
		settle();   // neither the balances nor the areas come
		assertEquals("", text(pay, R.id.zhanghu_money));
		assertEquals(View.GONE, pay.findViewById(R.id.games_stud_area_layout).getVisibility());
	}

	/**
	 * Opens the phone top-up from the convenience hub.
	 */
	private ChargeCalls chargeCalls() {
		AddVaule hub = homeTile("便民服务", AddVaule.class);
		click(hub, R.id.pay_phone_fee);
		return next(hub, ChargeCalls.class);
	}

	@Test
	public void aTopUpSubmittedBeforeTheNumbersAreaCameLooksItUpFirst() {
		ChargeCalls calls = chargeCalls();
		type(calls, R.id.confirum_phone, "13800001234");
		// Typing into the number field last leaves the focus there, so the number's area has not
		// been looked up yet.
		type(calls, R.id.phone, "13800001234");   // the number field keeps the focus
		click(calls, R.id.fifty);
		assertText("49.80元", calls, R.id.realmoney);
		// The first submit only does the lookup and shows number, province, city and carrier; the
		// second goes on to ChargePhone.
		click(calls, R.id.submit);
		assertText("13800001234|广东|广州|中国移动", calls, R.id.guishudi);
		click(calls, R.id.submit);
		// The area extra joins the three parts, each passed through Util.get, with underscores.
		assertEquals(Util.get("广东") + "_" + Util.get("广州") + "_" + Util.get("中国移动"),
				nextIntent(calls, ChargePhone.class).getStringExtra("lblarea"));
	}

	@Test
	public void phoneTopUpGetsCarrierAndPriceAndPaysFromTheAccount() {
		ChargeCalls calls = chargeCalls();
		type(calls, R.id.phone, "12345");
		type(calls, R.id.confirum_phone, "12345");
		// A five-digit number fails the format check.
		calls.findViewById(R.id.submit).performClick();
		assertToast("手机号格式不正确");
		settle();

		type(calls, R.id.phone, "13800001234");
		// Here the lookup runs because the focus leaves the number field.
		leave(calls.getWindow().getDecorView(), R.id.phone);
		assertText("13800001234|广东|广州|中国移动", calls, R.id.guishudi);
		type(calls, R.id.confirum_phone, "13800001234");
		// The 50 face value costs 49.80.
		click(calls, R.id.fifty);
		assertText("49.80元", calls, R.id.realmoney);
		click(calls, R.id.submit);
		ChargePhone pay = next(calls, ChargePhone.class);
		settle();
		click(pay, R.id.submit);   // UnionPay (the default): an order for PayRoomFee
		Intent bank = nextIntent(pay, PayRoomFee.class);
		assertEquals("49.80", bank.getStringExtra("price"));
		// Choosing this method and submitting gives a toast instead of falling back to another
		// method.
		click(pay, R.id.pay_by_weixin);   // not offered for top-ups: refused, not paid another way
		click(pay, R.id.submit);
		assertToast("暂不支持该支付方式");
		click(pay, R.id.lin3);
		click(pay, R.id.submit);
		// Paying from the account takes 49.80: 2000 − 49.80 = 1950.20.
		enterTradePassword(MERCHANT_TRADE_PASSWORD);
		assertToast("充值成功");
		assertEquals(1950.20, balance("shop001", "rec"), 0.001);
	}

	@Test
	public void gameTopUpChoosesGameFaceValueAreaAccountAndPayment() {
		AddVaule hub = homeTile("便民服务", AddVaule.class);
		click(hub, R.id.pay_game_fee);
		ChargeGames games = next(hub, ChargeGames.class);
		Spinner name = (Spinner) games.findViewById(R.id.games_name), type = (Spinner) games.findViewById(R.id.games_type),
				amount = (Spinner) games.findViewById(R.id.games_amount);
		// Each spinner fills asynchronously, so the test waits for two games, then two card types,
		// before choosing.
		waitFor(() -> name.getAdapter() != null && name.getAdapter().getCount() == 2);
		select(name, 0);
		waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
		select(type, 0);
		assertText("30元", games, R.id.games_t1);
		assertText("28.50元", games, R.id.games_t2);
		// An amount rule of "1-3,5" gives four choices: 1, 2, 3 and 5. Index 1 is 2 cards, so 2 ×
		// 28.50 = 57.0.
		assertEquals(4, amount.getAdapter().getCount());   // "1-3,5"
		select(amount, 1);
		assertText("57.0元", games, R.id.games_t3);
		click(games, R.id.games_btn);
		ChargeGamesStub pay = next(games, ChargeGamesStub.class);
		settle();
		// The payment screen shows the recharge balance and an area choice for this game.
		assertText("余额：2000.00", pay, R.id.zhanghu_money);   // the recharge account, as the login answers it
		assertVisible(pay.findViewById(R.id.games_stud_area_layout));
		select((Spinner) pay.findViewById(R.id.games_stud_area), 1);
		type(pay, R.id.game_account, "hero01");
		type(pay, R.id.confirum_game_account, "hero02");
		click(pay, R.id.submit);
		assertToast("您两次输入的游戏账号不一致！");
		type(pay, R.id.confirum_game_account, "hero01");
		click(pay, R.id.pay_by_account);
		// A second tap deselects the account method, so submitting reports an unsupported method
		// and the balance stays at 2000.
		click(pay, R.id.pay_by_account);   // tapped again: no method chosen, nothing is paid
		click(pay, R.id.submit);
		assertToast("暂不支持该支付方式");
		assertEquals(2000.0, balance("shop001", "rec"), 0.001);
		click(pay, R.id.pay_by_account);
		click(pay, R.id.submit);
		enterTradePassword(MERCHANT_TRADE_PASSWORD);
		assertToast("充值成功");
		// The paid order takes 57: 2000 − 57 = 1943.
		assertEquals(1943.0, balance("shop001", "rec"), 0.001);
	}

	@Test
	public void theHubOpensItsOtherEntriesAndTheOrderMenu() throws Exception {
		AddVaule hub = homeTile("便民服务", AddVaule.class);
		// Each row holds the hub button, the screen it should open and that screen's title.
		Object[][] entries = { { R.id.plane_order, OrderPlaneIndex.class, "机票预订" }, { R.id.order_resutrant, ResturantIndex.class, "酒店预订" },
				{ R.id.order_film_ticket, FilmList.class, "电影票" }, { R.id.exchangeGift, AddValueWeb.class, "礼品兑换" } };
		for (Object[] e : entries) {
			click(hub, (Integer) e[0]);
			android.app.Activity a = next(hub, (Class<? extends android.app.Activity>) e[1]);
			assertEquals(e[2], ((TextView) a.findViewById(R.id.toptitle)).getText().toString());
		}
		click(hub, R.id.orderlist);
		// The order menu popup is kept in a private field; reflection reads it so the test can tap
		// its phone-orders entry.
		java.lang.reflect.Field f = AddVaule.class.getDeclaredField("distancePopup");
		f.setAccessible(true);
		PopupWindow menu = (PopupWindow) f.get(hub);
		menu.getContentView().findViewById(R.id.phoneorders).performClick();
		nextIntent(hub, PhoneOrders.class);

		ResturantIndex booking = Robolectric.buildActivity(ResturantIndex.class).setup().get();
		booking.findViewById(R.id.resturant_dates).performClick();
		// The date picker's result (code 200) carries check-in and check-out joined by "-x", and
		// the booking screen shows them split.
		shadowOf(booking).receiveResult(shadowOf(booking).getNextStartedActivityForResult().intent, 200,
				new Intent().putExtra("time", "2027-01-02-x2027-01-05"));
		assertText("入住：2027-01-02  离店：2027-01-05", booking, R.id.resturant_dates);
	}
}
