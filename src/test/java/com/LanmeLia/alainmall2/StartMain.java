package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in, launches MainPage under Robolectric and
 * prints what the screen shows. With -Dstart.user=... -Dstart.password=... it then logs in
 * through the Login screen and prints MainPage again. Not a test (surefire runs it only when
 * named with -Dtest=StartMain).
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("mall.server");
        if (server == null || server.isEmpty()) {
            StandInServer.start(0);
            server = StandInServer.address();
            System.setProperty("mall.server", server);
        }
        System.out.println("stand-in: " + server);
        // setup() creates, starts and resumes the screen; settle() then lets its requests answer
        // before anything is printed.
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        settle();
        print("MainPage", page);

        String user = System.getProperty("start.user");
        if (user != null && !user.isEmpty()) {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            ((EditText) login.findViewById(R.id.username_tx)).setText(user);
            ((EditText) login.findViewById(R.id.pwdText)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.submit).performClick();
            // Each pass settles for at least 500 ms before asking Login's shadow for a started
            // screen, so 100 passes wait at least 50 s before giving up.
            android.content.Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                settle();
                next = shadowOf(login).getNextStartedActivity();
            }
            // When no screen was started the login failed; the latest toast text is printed and
            // the run ends.
            if (next == null) {
                System.out.println("login: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            // MainPage is built from the intent Login started, so it receives whatever extras
            // Login put there.
            page = Robolectric.buildActivity(MainPage.class, next).setup().get();
            settle();
            print("MainPage (logged in as " + user + ")", page);
            page.findViewById(R.id.my_card).performClick();
            settle();
            print("MainPage, 个人中心", page);
        }
    }

    /**
     * Ten rounds of running the main looper and sleeping 50 ms give background threads time to
     * answer and post back; the last idle runs whatever they posted during the final sleep.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String title, MainPage page) {
        System.out.println("== " + title + " ==");
        // The current tab's activity may be null, which prints as "-".
        Activity tab = page.getLocalActivityManager().getCurrentActivity();
        System.out.println("tab: " + page.mHost.getCurrentTabTag() + " -> " + (tab == null ? "-" : tab.getClass().getSimpleName()));
        StringBuilder out = new StringBuilder();
        texts(page.getWindow().getDecorView(), "  ", out);
        System.out.print(out);
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            StringBuilder d = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), "  ", d);
            System.out.print(d);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null)
            System.out.println("toast: " + toast);
    }

    /** Every shown text, one a line; lists and grids through their adapters. */
    private static void texts(View v, String indent, StringBuilder out) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are left out, and line breaks inside a text become " / ".
            if (t != null && t.toString().trim().length() > 0)
                out.append(indent).append(t.toString().replace("\n", " / ")).append('\n');
        } else if (v instanceof AdapterView) {
            // Rows come fresh from the adapter, so rows off screen are printed too. A row holding
            // "A" and "B" gathers "A\nB\n", which is trimmed and joined as "- A | B".
            Adapter a = ((AdapterView<?>) v).getAdapter();
            if (a != null) {
                for (int i = 0; i < a.getCount(); i++) {
                    StringBuilder row = new StringBuilder();
                    texts(a.getView(i, null, (ViewGroup) v), "", row);
                    out.append(indent).append("- ").append(row.toString().trim().replace("\n", " | ")).append('\n');
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                texts(g.getChildAt(i), indent, out);
        }
    }
}
