package com.LanmeLia.alainmall2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.LanmeLia.util.Util;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/**
 * Base of the app's tests: a fresh stand-in back end per test on a free port, the app pointed at
 * it (mall.server), the static session state reset; waitFor() and loginAsMerchant() for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	/** The seeded merchant. */
	public static final String MERCHANT = "shop001";
	public static final String MERCHANT_PASSWORD = "123456";
	public static final String MERCHANT_TRADE_PASSWORD = "654321";
	private static final String VERSION = Util.version;

	@Before
	public void startStandIn() {
		StandInServer.start(0);
		System.setProperty("mall.server", StandInServer.address());
		UserInfo.setUser(null);
		UserInfo.setMd5Pwd(null);
		UserInfo.setSecondPwd(null);
		Util.setSwitchUser(false);
		Util.version = VERSION;
		Util.info = new String[] { "success" };
		Util.netversion = "";
		Util.groups = new ArrayList<Rw_Sys_User>();
		Util.getList().clear();
	}

	@After
	public void stopStandIn() {
		StandInServer.stop();
		System.clearProperty("mall.server");
		UserInfo.setUser(null);
	}

	/** The stand-in's state. */
	protected Store store() {
		return StandInServer.store();
	}

	/** Runs the main looper and waits (up to 10 s) until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper with the clock going (Picasso hands its pictures over after a delay) until the view
	 * shows a picture that was w x h as fetched, before any resizing (up to 10 s).
	 */
	protected void waitForPicture(ImageView view, int w, int h) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (!(view.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
			while (shadowOf(b).getCreatedFromBitmap() != null) {
				b = shadowOf(b).getCreatedFromBitmap();
			}
			return b.getWidth() == w && b.getHeight() == h;
		});
	}

	/** Logs the seeded merchant in through the Login screen; returns the session user. */
	protected User loginAsMerchant() {
		return login(MERCHANT, MERCHANT_PASSWORD);
	}

	/** Logs an account in through the Login screen; returns the session user. */
	protected User login(String user, String password) {
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		Login login = controller.get();
		((EditText) login.findViewById(R.id.username_tx)).setText(user);
		((EditText) login.findViewById(R.id.pwdText)).setText(password);
		login.findViewById(R.id.submit).performClick();
		waitFor(() -> UserInfo.getUser() != null);
		return UserInfo.getUser();
	}
}
