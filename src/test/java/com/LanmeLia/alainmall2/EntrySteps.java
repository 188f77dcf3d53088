package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the entry tests: MainPage's tabs, its login prompt, the Login screen, started screens. */
public class EntrySteps {

    /** The activity that MainPage's current tab shows. */
    public static Activity tab(MainPage page) {
        return page.getLocalActivityManager().getCurrentActivity();
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until a screen of class cls is started; returns its intent. */
    public static Intent waitForStart(StandInTestBase t, Class<?> cls) {
        final Intent[] found = new Intent[1];
        t.waitFor(() -> {
            Intent i;
            while ((i = next()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                    found[0] = i;
            return found[0] != null;
        });
        assertNotNull("started " + cls.getSimpleName(), found[0]);
        return found[0];
    }

    /** Logged out, a bottom button shows the login prompt; its 商家登录 opens Login. */
    public static Login loginFromPrompt(StandInTestBase t, MainPage page) {
        page.findViewById(R.id.my_card).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，请先登录", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 商家登录
        return Robolectric.buildActivity(Login.class, waitForStart(t, Login.class)).setup().get();
    }

    public static void submit(Login login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.username_tx)).setText(user);
        ((EditText) login.findViewById(R.id.pwdText)).setText(pwd);
        login.findViewById(R.id.submit).performClick();
    }

    /** Starts MainPage logged out, logs the merchant in from its prompt; returns the MainPage that Login starts. */
    public static MainPage loggedInPage(StandInTestBase t) {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        Login login = loginFromPrompt(t, page);
        submit(login, StandInTestBase.MERCHANT, StandInTestBase.MERCHANT_PASSWORD);
        return Robolectric.buildActivity(MainPage.class, waitForStart(t, MainPage.class)).setup().get();
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Every text of a view tree, one a line. */
    public static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
