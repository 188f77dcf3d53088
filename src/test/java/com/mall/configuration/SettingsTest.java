/*
 * Steps through the settings screen opened from the centre tab: the about and return-policy pages,
 * clearing the cache, and both buttons of the logout dialog, checking what each one starts or
 * clears.
 */
package com.mall.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.LanmeLia.alainmall2.CentreTestBase;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.UserInfo;

import org.junit.Test;

/** The settings reached from the personal centre (help and feedback: CentreScreensTest). */
public class SettingsTest extends CentreTestBase {

	@Test
	public void aboutPolicyCacheLogoutAndExit() {
		SettingFrame s = open(centreTab(), R.id.config, SettingFrame.class);
		AboutMe about = open(s, R.id.setting_about_me, AboutMe.class);
		assertEquals("版本：" + Util.version, text(about, R.id.about_me_version));
		TuiHuoFrame policy = open(s, R.id.setting_tuihuanhuo, TuiHuoFrame.class);
		assertTrue(text(policy, R.id.tuohuanhuo_shuom).length() > 0);

		// Clearing the cache is confirmed only by its toast.
		click(s, R.id.setting_clear_cache);
		assertEquals("清除缓存成功", toast());

		click(s, R.id.setting_exit_login);
		// The logout dialog's buttons are looked up in its decor view. This button starts the home
		// screen rather than logging out.
		View box = dialog().getWindow().getDecorView();
		box.findViewById(R.id.no_tuichu).performClick();   // 退出客户端
		Intent home = shadowOf(s).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// The dialog is opened a second time. Confirming logout clears the stored user and leads
		// back to `MainPage`.
		click(s, R.id.setting_exit_login);
		dialog().getWindow().getDecorView().findViewById(R.id.queding_tuichu).performClick();   // 退出登录
		assertNull(UserInfo.getUser());
		nextIntent(s, MainPage.class);
	}
}
