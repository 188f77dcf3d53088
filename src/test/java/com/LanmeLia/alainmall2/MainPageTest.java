/*
 * Drives MainPage and the screens it starts under Robolectric against StandInServer, covering the
 * logged-out home tab, login, the tabs after login, the version check with its download, and
 * logout. A click queues an Intent; waitForStart or next reads it from the application's queue,
 * and the test builds the started activity itself, because Robolectric records starts without
 * running them. Server answers arrive in the background, so results are awaited with waitFor
 * rather than read at once.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.LanmeLia.UpDataVersionDialog;
import com.LanmeLia.util.Util;
import com.alibaba.fastjson.JSONObject;
import com.mall.configuration.SettingFrame;
import com.mall.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.LanmeLia.alainmall2.EntrySteps.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, update check, log out — from MainPage through the real screens. */
public class MainPageTest extends StandInTestBase {

    @Test
    public void startsLoggedOutOnHomeWithTilesAndAsksForLogin() {
        // Built with no extras and with no user logged in, as the home header below shows.
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        assertEquals("tab_home", page.mHost.getCurrentTabTag());
        Home home = (Home) tab(page);
        assertEquals("您还没有登录", ((TextView) home.findViewById(R.id.home_user)).getText().toString());
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        // The grid has one cell per entry of Home.tiles(). The first cell is inflated straight
        // from the adapter, with no layout pass, and its click must start CountManage1 even when
        // logged out.
        assertEquals(Home.tiles().size(), grid.getAdapter().getCount());
        android.view.View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("商币积分管理", ((TextView) tile.findViewById(R.id.zhuti)).getText().toString());
        tile.findViewById(R.id.main_page).performClick();
        assertEquals(CountManage1.class.getName(), next().getComponent().getClassName());

        // Each of the three other bottom buttons, tapped while logged out, must raise the login
        // prompt and leave the current tab on tab_home.
        for (int id : new int[]{R.id.pingjia, R.id.fenxiang, R.id.message}) {
            page.findViewById(id).performClick();
            assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("tab_home", page.mHost.getCurrentTabTag());
        }
        // loginFromPrompt taps my_card itself, so a fresh prompt is raised here.
        assertNotNull(loginFromPrompt(this, page));
    }

    @Test
    public void logInRebuildsTheTabsWithTheReportAndTheAccount() {
        // The MainPage that Login starts, not the first one, must carry the tabs for a logged-in
        // user.
        MainPage page = loggedInPage(this);
        assertEquals("shop001", UserInfo.getUser().getUserId());
        page.findViewById(R.id.pingjia).performClick();
        assertTrue(tab(page) instanceof ZhongZiChart);   // registered 2017-03-15
        page.findViewById(R.id.my_card).performClick();
        Configuration centre = (Configuration) tab(page);
        assertTrue(texts(centre).contains("用户账户：shop001"));
        page.findViewById(R.id.fenxiang).performClick();
        // The share tab's QR image is read back from its BitmapDrawable and decoded. The text must
        // be the registration address with the user's id as inviter.
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) tab(page).findViewById(R.id.share_qr)).getDrawable()).getBitmap();
        assertEquals("http://www.shop.example/PhoneRegiste.aspx?inviter=shop001", decode(qr));
    }

    /**
     * Copies the bitmap into one ARGB int per pixel, row by row with the width as stride (200 by
     * 200 gives 40000 ints), then feeds it to zxing's binarizer and QR reader. A bitmap with no
     * readable code throws, and the exception becomes an AssertionError that carries the cause.
     */
    private static String decode(android.graphics.Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void screensThatEndInThePersonalCentreOpenItsTab() {
        // Logs in, then starts MainPage with toTab set to usercenter, which must select tab_card.
        loginAsMerchant();
        MainPage page = Robolectric.buildActivity(MainPage.class,
                new Intent(RuntimeEnvironment.getApplication(), MainPage.class).putExtra("toTab", "usercenter")).setup().get();
        assertEquals("tab_card", page.mHost.getCurrentTabTag());
        assertTrue(tab(page) instanceof Configuration);
    }

    @Test
    public void loginShowsTheServersMessageOrAsksForBothFields() {
        Login login = loginFromPrompt(this, Robolectric.buildActivity(MainPage.class).setup().get());
        // An empty password is refused before any request goes out, so the toast is checked at
        // once.
        submit(login, "shop001", "");
        assertEquals("密码或者用户名不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "shop001", "wrong-password");
        // Server refusals arrive asynchronously, so each toast is awaited before it is checked.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        submit(login, "nobody99", "123456");
        waitFor(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));
        // waitForStart drained the queue up to Login, so an empty queue here shows that no
        // MainPage was started.
        assertNull(UserInfo.getUser());
        assertNull(next());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedWithProgress() {
        // This version row is newer than the app's. Its size of 120000 bytes is what the
        // downloaded file must hold at the end.
        JSONObject v = new JSONObject();
        v.put("version", "2.2.0");
        v.put("line", "发现新版本 2.2.0");
        v.put("notes", java.util.Arrays.asList("新增记事提醒", "修复报表显示"));
        v.put("size", 120000);
        StandInServer.store().table("version").add(v);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        Robolectric.buildActivity(MainPage.class).setup();
        // Starting MainPage runs the version check, and the dialog appears only after the server
        // has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataVersionDialog);
        UpDataVersionDialog dialog = (UpDataVersionDialog) ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("最新版本：2.2.0") && shown.contains("新增记事提醒") && shown.contains("修复报表显示"));

        dialog.getButton_title().performClick();
        // The dialog's button starts DownloadService, which Robolectric only records. The test
        // then runs the service itself from that Intent, with flags 0 and start id 1.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("start", start.getStringExtra("downloadtype"));
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The dialog closes when the download ends, with progress at 100.
        waitFor(() -> !dialog.isShowing());
        assertEquals(100, dialog.getSeekBar().getProgress());
        File apk = DownloadService.target(RuntimeEnvironment.getApplication(), "2.2.0");
        assertEquals(120000, apk.length());
    }

    @Test
    public void theSameVersionShowsNoDialog() {
        // No version row is added here. Because a dialog's absence cannot be awaited, the test
        // waits a fixed time and then checks that no update dialog is showing.
        Robolectric.buildActivity(MainPage.class).setup();
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpDataVersionDialog);
    }

    @Test
    public void anOlderVersionWithATwoDigitPartIsNotOffered() {
        // Compared part by part, 2.1.10 is older than 2.2.0, since 1 is less than 2 in the second
        // part. Read as numbers with the dots removed, 2110 would outrank 220.
        Util.version = "2.2.0";
        JSONObject v = new JSONObject();
        v.put("version", "2.1.10");
        v.put("line", "发现新版本 2.1.10");
        StandInServer.store().table("version").add(v);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(MainPage.class).setup();
        // Util.netversion taking the server's value shows the check has finished, so the missing
        // dialog below is a real result.
        waitFor(() -> "2.1.10".equals(Util.netversion));          // the server's answer has come
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpDataVersionDialog);
    }

    @Test
    public void theLoginScreenGoesToTheBackgroundKeepingTheRememberedAccount() {
        loginAsMerchant();                                         // 记住密码 is checked
        // Login moves on to free registration and goes to the background. The remembered name and
        // password in the userinfo preferences must survive this.
        ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
        c.get().findViewById(R.id.free_register).performClick();
        c.pause().saveInstanceState(new Bundle());                 // state saved before onStop (older platforms)
        c.stop().saveInstanceState(new Bundle());                  // and after it (API 28 and later)
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
        assertEquals(MERCHANT, sp.getString("mUsername", null));
        assertEquals(MERCHANT_PASSWORD, sp.getString("mPassword", null));
    }

    @Test
    public void logOutFromTheSettings() {
        MainPage page = loggedInPage(this);
        page.findViewById(R.id.my_card).performClick();
        // The centre's config entry starts SettingFrame. Its logout button raises a confirmation
        // dialog.
        tab(page).findViewById(R.id.config).performClick();
        SettingFrame settings = Robolectric.buildActivity(SettingFrame.class, waitForStart(this, SettingFrame.class)).setup().get();
        settings.findViewById(R.id.setting_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queding_tuichu).performClick();
        // Confirming clears the user and starts a new MainPage, on which my_card must again raise
        // the prompt.
        assertNull(UserInfo.getUser());
        MainPage again = Robolectric.buildActivity(MainPage.class, waitForStart(this, MainPage.class)).setup().get();
        again.findViewById(R.id.my_card).performClick();
        assertEquals("tab_home", again.mHost.getCurrentTabTag());
        assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The condition becomes true only after 500 ms of wall-clock time, so this call lasts about
     * that long, however waitFor paces its checks.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
