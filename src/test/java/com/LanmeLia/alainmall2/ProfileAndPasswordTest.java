/*
 * Walks the profile and password screens reached from the personal centre and from Login, then
 * checks what StandInServer's store holds. That covers profile fields, region, inviter, phone, and
 * the trade and login passwords, which are compared as MD5 hashes. Codes and new passwords are
 * taken from the SMS rows the server stores, keeping their digits only.
 */
package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.RadioButton;

import com.LanmeLia.util.MD5;
import com.LanmeLia.util.VoipDialog;
import com.alibaba.fastjson.JSONObject;
import com.mall.model.UserInfo;
import com.mall.view.account.ForgetPasswordFrame;
import com.mall.view.account.ForgetTradePasswordFrame;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.CoreRoutes;

/** The detailed profile, the trade password and the login password. */
public class ProfileAndPasswordTest extends CentreTestBase {

	/**
	 * Uses the app's own MD5 helper, so expected values match the stored secondPwd and md5Pwd
	 * hashes.
	 */
	private static String md5(String s) {
		return new MD5().getMD5ofStr(s);
	}

	/** The last SMS the stand-in sent to a phone. */
	private String lastSms(String phone) {
		// Takes the last row that findAll returns. With no SMS for the phone, get(-1) throws
		// IndexOutOfBoundsException.
		List<JSONObject> sms = store().findAll("sms", "phone", phone);
		return sms.get(sms.size() - 1).getString("text");
	}

	/** member01 (no details, no trade password yet): 个人中心 → 完善资料 → 详细信息. */
	private NewInfoFrame detailsOfMember() {
		// Logs member01 in afresh and opens each screen from its caller's Intent, in the order a
		// user would.
		loginAs("member01", "111111");
		Configuration c = Robolectric.buildActivity(Configuration.class).setup().get();
		PerfectInformationFrame p = open(c, R.id.wanshan_zil, PerfectInformationFrame.class);
		return open(p, R.id.perfect_information_frame_details_info, NewInfoFrame.class);
	}

	/** Picks the first row of the region dialog on top. */
	private String pickRegion() {
		// A tap loads the next level into the same dialog, so settle runs before the next pick.
		// The row's tag is its region id, cast to String.
		android.widget.LinearLayout line = (android.widget.LinearLayout) dialog().getWindow().getDecorView().findViewById(R.id.product_detail_youfei_line);
		android.widget.TextView row = (android.widget.TextView) line.getChildAt(0);
		row.performClick();
		settle();
		return (String) row.getTag();
	}

	@Test
	public void theBasicInformationIsCompletedWithRegionInviterAndPhone() {
		loginAs("member03", "111111");   // no region yet, invited by member02
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();   // the location service it binds
		// The screen binds LocationService, and registering the binder of a Robolectric-built
		// service lets that bind connect.
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, LocationService.class),
				Robolectric.setupService(LocationService.class).onBind(null));
		Configuration c = Robolectric.buildActivity(Configuration.class).setup().get();
		PerfectInformationFrame p = open(c, R.id.wanshan_zil, PerfectInformationFrame.class);
		UpdateBasicUserInfoFrame f = open(p, R.id.perfect_information_frame_basic_info, UpdateBasicUserInfoFrame.class);
		settle();
		assertEquals("姓名：张**\t\t\t手机：138****0003", text(f, R.id.update_basic_user_info_tjrInfo));
		click(f, R.id.update_basic_user_info_address);
		// Three picks go down three levels. The tag of the last pick is the id that zoneId must
		// take.
		pickRegion();
		pickRegion();
		String district = pickRegion();
		type(f, R.id.update_basic_user_info_phone, "13800000004");
		click(f, R.id.update_basic_user_info_send_code);
		click(f, R.id.update_basic_user_info_submit);
		waitFor(() -> district.equals(userField("member03", "zoneId")));
		// The stored zone is the address text with its " - " separators turned into spaces.
		assertEquals(text(f, R.id.update_basic_user_info_address).replace(" - ", " "), userField("member03", "zone"));
		assertEquals("member02", userField("member03", "inviter"));
		assertEquals("13800000004", userField("member03", "mobilePhone"));
		nextIntent(f, SetSecondPwdFrame.class);   // no trade password yet
	}

	@Test
	public void theDetailedProfileIsSavedAndShownAfterANewLogin() {
		NewInfoFrame f = detailsOfMember();
		type(f, R.id.nickname, "小李子");
		((RadioButton) f.findViewById(R.id.sex_woman)).setChecked(true);
		type(f, R.id.mail, "li@example.com");
		type(f, R.id.qq, "123456789");
		type(f, R.id.wx, "wx_li");
		type(f, R.id.zfb, "li@example.com");
		type(f, R.id.rname, "李小红");
		type(f, R.id.ids, "11010519491231002X");
		click(f, R.id.saveChageInfo);
		// idNo is awaited as the sign that the save reached the server. The other fields are then
		// read from the stored row.
		waitFor(() -> "11010519491231002X".equals(userField("member01", "idNo")));
		JSONObject u = store().user("member01");
		assertEquals("li@example.com", u.getString("mail"));
		assertEquals("123456789", u.getString("qq"));
		assertEquals("wx_li", u.getString("weixin"));
		assertEquals("小李子", u.getString("nickName"));
		assertEquals("女", u.getString("sex"));
		assertEquals("11010519491231002X", u.getString("idNo"));

		// After a fresh login, the new NewInfoFrame must fill its fields from the saved profile.
		UserInfo.setUser(null);
		loginAs("member01", "111111");
		NewInfoFrame again = Robolectric.buildActivity(NewInfoFrame.class).setup().get();
		waitFor(() -> "小李子".equals(text(again, R.id.nickname)));
		assertEquals("wx_li", text(again, R.id.wx));
		assertTrue(((RadioButton) again.findViewById(R.id.sex_woman)).isChecked());
		assertTrue(!again.findViewById(R.id.ids).isEnabled());   // the ID number, once stored, is not edited again
	}

	@Test
	public void aMailAndAnAlipayAccountWithAPlusAreStoredAsTyped() {
		NewInfoFrame f = detailsOfMember();
		type(f, R.id.mail, "li+shop@example.com");
		type(f, R.id.zfb, "li+pay@example.com");
		click(f, R.id.saveChageInfo);
		waitFor(() -> "li+shop@example.com".equals(UserInfo.getUser().getMail()));   // read again after both saves
		assertEquals("li+shop@example.com", userField("member01", "mail"));
		assertEquals("li+pay@example.com", userField("member01", "alipay"));
	}

	@Test
	public void aBadMailOrIdNumberIsRefused() {
		NewInfoFrame f = detailsOfMember();
		// The mail is emptied so that only the ID number stops this second save, and idNo must
		// stay empty.
		type(f, R.id.mail, "li@");
		click(f, R.id.saveChageInfo);
		assertEquals("请输入正确邮箱格式", toast());
		type(f, R.id.mail, "");
		type(f, R.id.ids, "123456789012345678");
		click(f, R.id.saveChageInfo);
		assertEquals("请输入正确身份证格式", toast());
		assertEquals("", store().user("member01").getString("idNo"));
	}

	@Test
	public void theFirstTradePasswordIsSetWithTheProfile() {
		NewInfoFrame f = detailsOfMember();
		// The trade password is typed twice and saved with the profile. The screen finishing marks
		// the end of the save.
		type(f, R.id.twopwd, "112233");
		type(f, R.id.new_twopwd_queren, "112233");
		click(f, R.id.saveChageInfo);
		waitFor(f::isFinishing);
		assertEquals(md5("112233"), userField("member01", "secondPwd"));
		assertEquals(md5("112233"), UserInfo.getUser().getSecondPwd());
	}

	/** shop001: 个人中心 → 个人信息 → 密码管理. */
	private PasswordManage passwordMenu() {
		Configuration c = centreTab();
		CheckUserInfo info = open(c, R.id.checkInfo, CheckUserInfo.class);
		return open(info, R.id.info_password, PasswordManage.class);
	}

	/**
	 * Types the old password and the same new one into both new-password fields, then submits.
	 */
	private void change(UpdatePassword u, String old, String pwd) {
		type(u, R.id.upda_oldpwd_tx, old);
		type(u, R.id.newpwd_tx, pwd);
		type(u, R.id.confirum_tx, pwd);
		click(u, R.id.npwdBtn);
	}

	@Test
	public void theTradePasswordIsChangedOnlyWithTheOldOne() {
		PasswordManage m = passwordMenu();
		UpdatePassword u = open(m, R.id.perfect_information_details_info, UpdatePassword.class);
		// The trade-password option is preselected, so this screen changes secondPwd.
		assertTrue(((RadioButton) u.findViewById(R.id.update_pwd_ra1)).isChecked());
		change(u, "000000", "123123");
		// A wrong old password is refused. The right one stores the new hash, and the screen then
		// starts MainPage.
		assertEquals("修改失败", toast());
		change(u, MERCHANT_TRADE_PASSWORD, "123123");
		assertEquals("修改成功", toast());
		assertEquals(md5("123123"), userField(MERCHANT, "secondPwd"));
		nextIntent(u, MainPage.class);
	}

	@Test
	public void aForgottenTradePasswordIsResetByAPhoneCode() {
		CoreRoutes.newCode(store(), "13800000001", "bind");   // a code the phone had for another purpose (基本信息)
		PasswordManage m = passwordMenu();
		ForgetTradePasswordFrame f = open(m, R.id.perfect_information_transactions_password, ForgetTradePasswordFrame.class);
		type(f, R.id.et_phone, "13800000001");
		click(f, R.id.tv_yzm);
		// The first request sends at once, so the phone now has two SMS rows, counting the earlier
		// one.
		assertEquals(2, store().findAll("sms", "phone", "13800000001").size());
		// asked again: the picture code, read from the picture the stand-in sends
		click(f, R.id.tv_yzm);
		assertEquals("图形验证码不正确", toast());
		waitForPicture((ImageView) f.findViewById(R.id.yzmpic_view), 80, 30);
		// The picture code comes from the imgcodes row stored for the phone. With it, the third
		// request sends a new SMS.
		type(f, R.id.yzmpic_code, store().find("imgcodes", "phone", "13800000001").getString("code"));
		click(f, R.id.tv_yzm);
		assertEquals(3, store().findAll("sms", "phone", "13800000001").size());
		String code = lastSms("13800000001").replaceAll("\\D", "");
		// The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000. It must be refused and leave secondPwd unchanged.
		type(f, R.id.et_yzm, "000000".equals(code) ? "111111" : "000000");
		click(f, R.id.btn_commit);
		assertEquals("验证码不正确", toast());
		assertEquals(md5(MERCHANT_TRADE_PASSWORD), userField(MERCHANT, "secondPwd"));
		type(f, R.id.et_yzm, code);
		click(f, R.id.btn_commit);
		assertEquals("新的交易密码已发送到您的手机，请注意查收", toast());
		// The new trade password arrives by SMS, and its hash must match the stored secondPwd.
		String pwd = lastSms("13800000001").replaceAll("\\D", "");
		assertEquals(md5(pwd), userField(MERCHANT, "secondPwd"));
	}

	@Test
	public void aChangedLoginPasswordLogsInAndTheOldOneNoLonger() {
		PasswordManage m = passwordMenu();
		// This entry changes the login password, which is stored as md5Pwd.
		UpdatePassword u = open(m, R.id.perfect_information_basic_info, UpdatePassword.class);
		change(u, MERCHANT_PASSWORD, "abc123");
		assertEquals("修改成功", toast());
		assertEquals(md5("abc123"), userField(MERCHANT, "md5Pwd"));

		UserInfo.setUser(null);
		// With the user cleared, the old password must fail and the new one must succeed.
		loginAs(MERCHANT, MERCHANT_PASSWORD);
		assertNull(UserInfo.getUser());
		loginAs(MERCHANT, "abc123");
		assertNotNull(UserInfo.getUser());
	}

	@Test
	public void aForgottenLoginPasswordComesByPhone() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		ForgetPasswordFrame f = open(login, R.id.forget_login_password, ForgetPasswordFrame.class);
		type(f, R.id.et_account, MERCHANT);
		type(f, R.id.et_phone, "13800000002");
		click(f, R.id.tv_yzm);
		assertFalse(f.findViewById(R.id.tv_yzm).isEnabled());   // sent: no second code before the count ends
		type(f, R.id.et_yzm, lastSms("13800000002").replaceAll("\\D", ""));
		click(f, R.id.btn_commit);
		// A code sent to a phone that is not the account's bound phone is refused at submit.
		assertEquals("手机号与账户绑定的手机号不一致", toast());

		// The bound phone gets its own code. On success the new login password arrives by SMS,
		// Login starts again, and that password logs in.
		type(f, R.id.et_phone, "13800000001");
		click(f, R.id.tv_yzm);
		type(f, R.id.et_yzm, lastSms("13800000001").replaceAll("\\D", ""));
		click(f, R.id.btn_commit);
		assertEquals("新的登录密码已发送到您的手机，请注意查收", toast());
		nextIntent(f, Login.class);
		loginAs(MERCHANT, lastSms("13800000001").replaceAll("\\D", ""));
		assertNotNull(UserInfo.getUser());
	}
}
