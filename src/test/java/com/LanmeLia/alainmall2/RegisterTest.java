/*
 * Drives the registration screens under Robolectric against StandInServer and checks two things:
 * what the screens show (toasts and the name field's right-hand icon) and what lands in the
 * server's user rows. The main flow runs Login, RegisterCommonUser, UpdateBasicUserInfoFrame,
 * SetSecondPwdFrame and back to MainPage. Each step picks up the intent the previous screen
 * started, through EntrySteps.waitForStart, and builds the activity from it, because Robolectric
 * only records started activities and does not run them. The other tests cover the checks one at a
 * time: name and password rules, the phone code, and the address and inviter checks. Answers
 * arrive asynchronously, so results are awaited with the inherited waitFor.
 */
package com.LanmeLia.alainmall2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.util.MD5;
import com.alibaba.fastjson.JSONObject;
import com.mall.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from Login, complete the basic information, set the first trade password. */
public class RegisterTest extends StandInTestBase {

    /**
     * Returns the resource id that the right-hand compound drawable (index 2 of left, top, right,
     * bottom) was created from, or 0 when there is none; the tests compare it with
     * R.drawable.error or R.drawable.right to read the name check's verdict.
     */
    private static int rightIcon(EditText e) {
        Drawable d = e.getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Types a name and leaves the field, as the screen checks the name on blur. */
    private void name(RegisterCommonUser reg, String text) {
        EditText name = (EditText) reg.findViewById(R.id.name);
        name.setText(text);
        // setText alone does not move focus, so the listener is called by hand with hasFocus false
        // to trigger the check the screen runs on blur.
        name.getOnFocusChangeListener().onFocusChange(name, false);
    }

    @Test
    public void registerCompleteTheBasicInformationAndSetTheTradePassword() {
        // The free-register button on Login starts RegisterCommonUser; its recorded intent is
        // fetched and the screen built from it.
        Login login = EntrySteps.loginFromPrompt(this, Robolectric.buildActivity(MainPage.class).setup().get());
        login.findViewById(R.id.free_register).performClick();
        RegisterCommonUser reg = Robolectric.buildActivity(RegisterCommonUser.class,
                EntrySteps.waitForStart(this, RegisterCommonUser.class)).setup().get();
        EditText name = (EditText) reg.findViewById(R.id.name);
        name(reg, "shop001");
        waitFor(() -> rightIcon(name) == R.drawable.error);      // taken
        name(reg, "newshop");
        // Waiting for the right icon also makes sure the answer for shop001 has been replaced
        // before registering with newshop.
        waitFor(() -> rightIcon(name) == R.drawable.right);      // free
        ((EditText) reg.findViewById(R.id.pass)).setText("abc12345");
        ((EditText) reg.findViewById(R.id.confirum)).setText("abc12345");
        reg.findViewById(R.id.reg).performClick();

        // After registering, the new user is the logged-in user and the basic-information screen
        // opens; openBasicInfo wires LocationService before setup.
        UpdateBasicUserInfoFrame info = openBasicInfo(EntrySteps.waitForStart(this, UpdateBasicUserInfoFrame.class));
        assertEquals("newshop", UserInfo.getUser().getUserId());
        JSONObject row = StandInServer.store().user("newshop");
        // The stored password is the MD5 of the typed text. This same row object is read again
        // after the later submits.
        assertEquals(new MD5().getMD5ofStr("abc12345"), row.getString("md5Pwd"));

        ((EditText) info.findViewById(R.id.update_basic_user_info_phone)).setText("13900000009");
        info.findViewById(R.id.update_basic_user_info_send_code).performClick();
        EditText code = (EditText) info.findViewById(R.id.update_basic_user_info_code);
        waitFor(() -> code.getText().length() > 0);                // the test server's code is filled in
        // Picks the first entry at each level; the shown text then holds three parts joined by " -
        // ", one per level.
        pickAddress(info);
        String zone = ((TextView) info.findViewById(R.id.update_basic_user_info_address)).getText().toString();
        // The address text itself is the assertion message, so a failure shows what was displayed.
        assertTrue(zone, zone.split(" - ").length == 3);
        EditText inviter = (EditText) info.findViewById(R.id.update_basic_user_info_inviter);
        inviter.setText("shop001");
        info.findViewById(R.id.update_basic_user_info_submit).performClick();

        // Submitting the basic information leads to the trade-password screen; only then are the
        // phone, inviter and zone checked on the row.
        SetSecondPwdFrame pwd = Robolectric.buildActivity(SetSecondPwdFrame.class,
                EntrySteps.waitForStart(this, SetSecondPwdFrame.class)).setup().get();
        assertEquals("13900000009", row.getString("mobilePhone"));
        assertEquals("shop001", row.getString("inviter"));
        assertTrue(Integer.parseInt(row.getString("zoneId")) > 0);

        ((EditText) pwd.findViewById(R.id.set_second_pwd_new)).setText("246810");
        ((EditText) pwd.findViewById(R.id.set_second_pwd_confirm)).setText("246811");
        pwd.findViewById(R.id.set_second_pwd_submit).performClick();
        // The confirm field is deliberately one digit off (246810 against 246811), so the mismatch
        // toast must appear; after the confirm is corrected, the submit ends on MainPage.
        assertEquals("密码和确认交易密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.set_second_pwd_confirm)).setText("246810");
        pwd.findViewById(R.id.set_second_pwd_submit).performClick();
        EntrySteps.waitForStart(this, MainPage.class);
        // The trade password is stored as the MD5 of the typed text, like the login password.
        assertEquals(new MD5().getMD5ofStr("246810"), row.getString("secondPwd"));
    }

    /** Picks the first province, city and district in the address dialogs. */
    private void pickAddress(UpdateBasicUserInfoFrame info) {
        info.findViewById(R.id.update_basic_user_info_address).performClick();
        // Each level is a new AlertDialog whose options are the children of
        // product_detail_youfei_line; clicking the first child picks it and opens the next level.
        for (int level = 0; level < 3; level++) {                  // province, city, district
            // The options are loaded after the dialog appears, so the wait needs both the dialog
            // and its line to exist.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.product_detail_youfei_line) != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            LinearLayout line = (LinearLayout) d.findViewById(R.id.product_detail_youfei_line);
            line.getChildAt(0).performClick();
            // For province and city, the loop waits until a different dialog is the latest, so the
            // next round does not click the same dialog again; after the district there is no next
            // level to wait for.
            if (level < 2)
                waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        }
    }

    @Test
    public void basicInformationChecksTheInviterAndTheCode() {
        // member03 logs in directly and has no address yet, so the screen is opened with a plain
        // intent instead of through registration.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EntrySteps.submit(login, "member03", "111111");               // no address yet
        waitFor(() -> UserInfo.getUser() != null);
        UpdateBasicUserInfoFrame info = openBasicInfo(new Intent(RuntimeEnvironment.getApplication(), UpdateBasicUserInfoFrame.class));
        ((EditText) info.findViewById(R.id.update_basic_user_info_phone)).setText("13900000007");
        ((EditText) info.findViewById(R.id.update_basic_user_info_code)).setText("000000");
        EditText inviter = (EditText) info.findViewById(R.id.update_basic_user_info_inviter);
        info.findViewById(R.id.update_basic_user_info_submit).performClick();
        // With the phone and code filled but no address, the address check is the first to refuse.
        assertEquals("请选择您的地址！", ShadowToast.getTextOfLatestToast());
        pickAddress(info);
        // Three inviters in turn: an unknown id, member01 (refused as invalid), and shop001, which
        // passes the inviter check so the fixed code 000000 is what fails.
        String[][] cases = {{"nobody99", "您输入的分享ID不存在！"}, {"member01", "您输入的分享ID无效！"}, {"shop001", "验证码错误！"}};
        for (String[] c : cases) {
            inviter.setText(c[0]);
            info.findViewById(R.id.update_basic_user_info_submit).performClick();
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toasts makes the next wait see only the toast for its own case.
            ShadowToast.reset();
        }
        // None of the refused submits saved a zone.
        assertEquals("", StandInServer.store().user("member03").getString("zone"));
    }

    /** The screen binds LocationService; the service answers with its binder (no fix: the address is picked by hand). */
    static UpdateBasicUserInfoFrame openBasicInfo(Intent intent) {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // The binder is registered for this intent before the activity's setup, so the screen's
        // bindService call during setup receives it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), LocationService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), service.onBind(null));
        return Robolectric.buildActivity(UpdateBasicUserInfoFrame.class, intent).setup().get();
    }

    @Test
    public void aPhoneIsRegisteredOnlyWithItsCodeAndThePasswordAsTyped() {
        // A name made only of digits is handled as a phone number, which needs a code sent to it.
        RegisterCommonUser reg = Robolectric.buildActivity(RegisterCommonUser.class).setup().get();
        EditText name = (EditText) reg.findViewById(R.id.name);
        name(reg, "13900000008");
        waitFor(() -> rightIcon(name) == R.drawable.right);      // free
        reg.findViewById(R.id.update_basic_user_info_send_code).performClick();
        EditText code = (EditText) reg.findViewById(R.id.update_basic_user_info_code);
        waitFor(() -> code.getText().length() > 0);                // the test server's code is filled in
        String sent = code.getText().toString();
        ((EditText) reg.findViewById(R.id.pass)).setText("ab&c+123");
        ((EditText) reg.findViewById(R.id.confirum)).setText("ab&c+123");
        // Enters a code other than the one sent: 000000, or 111111 if 000000 happens to be the
        // sent code.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        reg.findViewById(R.id.reg).performClick();
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
        // The wrong code is refused and no user is created.
        assertTrue(StandInServer.store().user("13900000008") == null);
        code.setText(sent);
        reg.findViewById(R.id.reg).performClick();
        waitFor(() -> StandInServer.store().user("13900000008") != null);
        // The password contains & and +; its stored MD5 must match the typed text, so these
        // characters must reach the server unchanged.
        assertEquals(new MD5().getMD5ofStr("ab&c+123"), StandInServer.store().user("13900000008").getString("md5Pwd"));
    }

    @Test
    public void namesAreCheckedBeforeRegistering() {
        RegisterCommonUser reg = Robolectric.buildActivity(RegisterCommonUser.class).setup().get();
        // Each case is {name, password, confirm, expected toast}, covering in turn: a 3-character
        // name, an all-digit name, a hyphen, a 5-character password, a confirm that differs, and a
        // phone name with no code. The name is the assertion message.
        String[][] cases = {
                {"abc", "abc12345", "abc12345", "用户名只能在4-20位字符之间！"},
                {"12345678", "abc12345", "abc12345", "您的用户名不能全为数字"},
                {"shop-9", "abc12345", "abc12345", "对不起，用户名只能是中文、数字、字母和下划线"},
                {"newshop", "abc12", "abc12", "密码不能小于6位！"},
                {"newshop", "abc12345", "abc123456", "两次密码不一致！"},
                {"13900000008", "abc12345", "abc12345", "请输入验证码！"},
        };
        for (String[] c : cases) {
            name(reg, c[0]);
            ((EditText) reg.findViewById(R.id.pass)).setText(c[1]);
            ((EditText) reg.findViewById(R.id.confirum)).setText(c[2]);
            reg.findViewById(R.id.reg).performClick();
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused cases created newshop.
        assertTrue(StandInServer.store().user("newshop") == null);
        // shop001 passes every local check, so the refusal can only come from the server's answer.
        name(reg, "shop001");                                          // the server refuses a taken name
        ((EditText) reg.findViewById(R.id.pass)).setText("abc12345");
        ((EditText) reg.findViewById(R.id.confirum)).setText("abc12345");
        ((EditText) reg.findViewById(R.id.update_basic_user_info_code)).setText("");
        reg.findViewById(R.id.reg).performClick();
        // The server's answer is asynchronous, so the toast is awaited rather than read right
        // after the click.
        waitFor(() -> "该用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
