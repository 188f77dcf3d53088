/*
 * Checks the personal centre tab: the merchant's figures, the screen each entry starts, the update
 * dialog, the placeholder face when there is no logo, the prompt when logged out, and the personal
 * information screen.
 */
package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The personal centre tab and the personal information it opens. */
public class PersonalCentreTest extends CentreTestBase {

	@Test
	public void theCentreShowsTheAccountAndEachEntryOpensItsScreen() {
		newVersion();
		Configuration c = centreTab();
		waitFor(() -> "2".equals(text(c, R.id.new_message)));   // two unread push replies are stored
		assertEquals("用户账户：shop001", text(c, R.id.home_name));
		assertEquals("手机号码：13800000001", text(c, R.id.home_shouji));
		assertEquals("充值点：300.00", text(c, R.id.home_shangbi));
		assertEquals("红包种子库：520.75", text(c, R.id.home_jifen));
		waitFor(() -> c.findViewById(R.id.checkmyshop).getVisibility() == View.VISIBLE);   // two branch shops
		waitForPicture((ImageView) c.findViewById(R.id.user_face), 120, 120);   // the logo, as the thumbnail service sizes it

		// Each pair is an entry's view id and the screen it must start. nextIntent passes over
		// other starts and fails after 10 s if that class never appears.
		Object[][] entries = {
				{R.id.checkInfo, CheckUserInfo.class}, {R.id.wanshan_zil, PerfectInformationFrame.class},
				{R.id.messager, com.mall.pushmessage2.PushMessage2.class}, {R.id.system_notice, MessageFrame.class},
				{R.id.red, RedPackageActivity.class}, {R.id.yaoyiyao, NewShockToShock.class},
				{R.id.checkmydata, MemberOneBanrch.class}, {R.id.checkmyshop, MyShopActivity.class},
				{R.id.checkmyshopcomment, LMSJCommentActivity.class}, {R.id.xj, AccountListFrame1.class},
				{R.id.account, AccountListFrame2.class}, {R.id.data, AccountListFrame3.class},
				{R.id.czsb_, ShangBiChongzhi.class}, {R.id.sbjf, SbAccountActivity.class},
				{R.id.update_login_t, com.mall.view.account.AccountListFrame.class},
				{R.id.checkcontract, CommonUseWeb.class}, {R.id.config, com.mall.configuration.SettingFrame.class},
				{R.id.midifyBili, com.LanmeLia.BankCardPackage.AddBankCardActivity.class}};   // no bank card bound yet
		for (Object[] e : entries) {
			c.findViewById((Integer) e[0]).performClick();
			settle();
			nextIntent(c, (Class<?>) e[1]);
		}

		// After newVersion, the version entry shows the update dialog. Its button opens a View
		// intent for the APK's download path rather than starting a service.
		c.findViewById(R.id.config_version).performClick();
		settle();
		com.LanmeLia.UpDataVersionDialog d = (com.LanmeLia.UpDataVersionDialog) dialog();
		assertTrue(d.isShowing());
		d.getButton_title().performClick();
		Intent browser = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/phone/download/alainmall2_3.0.2.apk"));
	}

	@Test
	public void aMerchantWithoutALogoKeepsThePlaceholderFace() {
		// With an empty logo, the image must keep the user_face resource, and no request under
		// /v2/thumb/ may reach the server.
		store().user(MERCHANT).put("logo", "");
		Configuration c = centreTab();
		waitFor(() -> "2".equals(text(c, R.id.new_message)));
		ImageView face = c.findViewById(R.id.user_face);
		assertEquals(R.drawable.user_face, shadowOf(face.getDrawable()).getCreatedFromResId());
		for (String request : standin.StandInServer.asked())
			assertFalse(request, request.startsWith("/v2/thumb/"));
	}

	@Test
	public void loggedOutTheCentreTabAsksToLogIn() {
		MainPage m = Robolectric.buildActivity(MainPage.class).setup().get();
		m.findViewById(R.id.my_card).performClick();
		assertEquals("您还没有登录，请先登录", alertMessage());
		// The prompt's negative button is the one that leads to Login.
		answer(false);   // 商家登录
		nextIntent(m, Login.class);
	}

	@Test
	public void personalInformationShowsTheStoredDetails() {
		Configuration c = centreTab();
		// The QQ value is changed after login, so the QQ line shows it only if the screen fetches
		// the details again. The test waits for that line before checking the others.
		store().user(MERCHANT).put("qq", "888888");   // changed on the server since the login
		CheckUserInfo info = open(c, R.id.checkInfo, CheckUserInfo.class);
		waitFor(() -> "QQ：888888".equals(text(info, R.id.info_qq)));
		assertEquals("个人信息", text(info, R.id.toptitle));
		assertEquals("用户账号：shop001", text(info, R.id.info_userid));
		assertEquals("真实姓名：王老板", text(info, R.id.info_name));
		assertEquals("手机号码：13800000001", text(info, R.id.info_phone));
		assertEquals("所在地区：广东省 广州市 天河区", text(info, R.id.info_zone));
		assertEquals("注册时间：2017-03-15 10:00:00", text(info, R.id.info_regdate));
		// The password entry must open PasswordManage.
		open(info, R.id.info_password, PasswordManage.class);
	}
}
