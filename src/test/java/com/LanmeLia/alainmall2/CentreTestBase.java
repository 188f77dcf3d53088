package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.Robolectric;

/** Steps of the personal-centre tests: MainPage's 个人中心 tab, logging in as another account, opening a screen by a tap. */
public abstract class CentreTestBase extends MoneyTestBase {

	protected MainPage main;

	/** Logs the merchant in, starts MainPage and taps its 个人中心 tab; returns the Configuration the tab shows. */
	protected Configuration centreTab() {
		loginAsMerchant();
		main = Robolectric.buildActivity(MainPage.class).setup().get();
		main.findViewById(R.id.my_card).performClick();
		settle();
		return (Configuration) main.getLocalActivityManager().getActivity("tab_card");
	}

	/** Logs an account in through the Login screen. */
	protected void loginAs(String user, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username_tx)).setText(user);
		((EditText) login.findViewById(R.id.pwdText)).setText(password);
		org.robolectric.shadows.ShadowToast.reset();
		login.findViewById(R.id.submit).performClick();
		waitFor(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
	}

	/** Taps view id of from and returns the screen it started (a cls). */
	protected <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		settle();
		return next(from, cls);
	}

	/** The stand-in gets a version 3.0.2, newer than this app. */
	protected void newVersion() {
		store().table("version").add(com.alibaba.fastjson.JSON.parseObject(
				"{\"version\":\"3.0.2\",\"line\":\"发现新版本 3.0.2\",\"notes\":[\"修复若干问题\",\"优化报表显示速度\"],\"size\":1024}"));
	}

	protected static String userField(String user, String key) {
		return standin.StandInServer.store().user(user).getString(key);
	}
}
