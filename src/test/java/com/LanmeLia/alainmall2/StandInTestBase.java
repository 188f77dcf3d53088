package com.LanmeLia.alainmall2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.mall.happlylot.HapplyLotUtil;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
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
		HapplyLotUtil.jichuFF = "0";
		HapplyLotUtil.allStations = new ArrayList<Rw_Sys_Station>();
	}

	@After
	public void stopStandIn() {
		endCountdowns();
		waitFor(StandInTestBase::backgroundTasksDone);
		StandInServer.stop();
		System.clearProperty("mall.server");
		UserInfo.setUser(null);
	}

	/**
	 * The send-code screens count a minute down on a thread of their own (TimeThread), which sets their button's
	 * text each second. Left running, it would post into a later test's set-up, where Robolectric runs the main
	 * looper before there is an application (relaying that button out then fails), so its count is ended here.
	 */
	private static void endCountdowns() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("TimeThread")) {
				while (t.isAlive()) {
					ReflectionHelpers.setField(ReflectionHelpers.getField(t, "this$0"), "s", 0);
					try {
						t.join(100);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
	}

	/**
	 * The app's task pools (Util's, NewWebAPI's, the xUtils picture loader's) run nothing, Picasso loads
	 * nothing and holds no batch of results, no Timer has a task waiting (the staff record's loads start 500 ms
	 * after it resumes), and the main looper has run what they posted.
	 */
	private static boolean backgroundTasksDone() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.getState() != Thread.State.WAITING) {
				return false;
			}
		}
		for (Class<?> owner : new Class<?>[] { Util.class, NewWebAPI.class, com.lidroid.xutils.BitmapUtils.class }) {
			for (Field f : owner.getDeclaredFields()) {
				if (f.getType() == ExecutorService.class && ((ThreadPoolExecutor) read(f, null)).getActiveCount() > 0) {
					return false;
				}
			}
		}
		try {
			Object picasso = read(Picasso.class.getDeclaredField("singleton"), null);
			if (picasso != null) {
				Object dispatcher = read(Picasso.class.getDeclaredField("dispatcher"), picasso);
				Class<?> type = dispatcher.getClass();
				if (!((Map<?, ?>) read(type.getDeclaredField("hunterMap"), dispatcher)).isEmpty()
						|| !((List<?>) read(type.getDeclaredField("batch"), dispatcher)).isEmpty()) {
					// its dispatcher holds results for a moment on the clock, which moves only when a test moves it
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
					return false;
				}
			}
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static Object read(Field f, Object owner) {
		try {
			f.setAccessible(true);
			return f.get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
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
