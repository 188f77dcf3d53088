/*
 * Tests the push message composer opened from the merchant's Home grid. It checks the three
 * recipient group counts, refusal of empty text, the preview, sending to groups or picks, SMS and
 * sharing to the message board. Each test logs in and reaches PushMessage2 through open() or an
 * explicit intent, then follows each started screen with started(). Results are read back from the
 * pushes and message_board tables and from the intents the screen fired. The assertions therefore
 * check recipient ids, flags and phone numbers, not only screen text.
 */
package com.mall.pushmessage2;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.Home;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.Purchases;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.alibaba.fastjson.JSONObject;
import com.mall.pushmessage.AllUserList;
import com.mall.pushmessage.PushUsersList;
import com.mall.pushmessage.ZJHy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.LanmeLia.alainmall2.StaffSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, from Home's 消息推送 tile. The merchant's members: 李小红 and 张强 (invited, 智数), 陈明 (a consumer only). */
public class PushMessageTest extends StandInTestBase {

    /**
     * Clicks the 消息推送 tile on a fresh Home and waits for the all-members count to show 3, so every
     * test starts with the counts loaded.
     */
    private PushMessage2 open() {
        loginAsMerchant();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if ("消息推送".equals(text(tile, R.id.zhuti))) tile.findViewById(R.id.main_page).performClick();
        }
        PushMessage2 p = started(this, PushMessage2.class);
        waitFor(() -> "3个".equals(text(p.getWindow().getDecorView(), R.id.a_push_allmem_count)));
        return p;
    }

    private static void type(PushMessage2 p, String s) {
        ((EditText) p.findViewById(R.id.push_edit_)).setText(s);
    }

    private JSONObject sent() {
        // Waits for the success toast, then returns the last stored push, which this send added.
        waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> pushes = store().table("pushes");
        return pushes.get(pushes.size() - 1);
    }

    private static HashSet<Object> recipients(JSONObject push) {
        // Recipients as a set, so the checks ignore order and repeated ids.
        return new HashSet<Object>(push.getJSONArray("recipients"));
    }

    private static View row(ListView lv, String name) {
        // Finds the row by trimmed name and throws when none matches, so a missing row fails here
        // instead of passing on as null.
        for (View r : rows(lv)) if (text(r, R.id.search_t1).trim().equals(name)) return r;
        throw new AssertionError("no row " + name);
    }

    /** Counts of the groups, the notice, an empty message refused, the preview, a push to the shop's consumers. */
    @Test
    public void composePreviewAndSendToAGroup() {
        // isFirstOpen is static and set before open(), and the test then expects the pushprompt
        // notice dialog and confirms it.
        PushMessage2.isFirstOpen = true;
        PushMessage2 p = open();
        // Shop consumers count all three members, and the invited (智数) group two.
        assertEquals("3个", text(p.getWindow().getDecorView(), R.id.a_push_shop_count));
        assertEquals("2个", text(p.getWindow().getDecorView(), R.id.a_push_zhishu_count));
        assertEquals(p.getString(R.string.pushprompt), dialogText(this, R.id.video_audio_content));
        click(this, R.id.video_audio_sure);

        // With empty text the send is refused at once, and nothing reaches the pushes table.
        p.findViewById(R.id.a_push_push_message).performClick();
        assertEquals("请填写发送内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(store().table("pushes").isEmpty());

        type(p, "周末全场八折");
        // glance shows the text in a dialog with the shop name and contact phone.
        p.findViewById(R.id.glance).performClick();
        assertEquals("周末全场八折", dialogText(this, R.id.video_audio_content));
        assertEquals("商家名称 : 一号联盟商家", dialogText(this, R.id.video_audio_lin1));
        assertEquals("联系方式 : 13800000001", dialogText(this, R.id.video_audio_lin2));
        click(this, R.id.video_audio_sure);

        ((CheckBox) p.findViewById(R.id.a_push_shopmem_close)).setChecked(true);
        // With the shop consumers box checked, the push goes to all three members with isShop 1
        // and isInviter 0, and MainPage is started afterwards.
        p.findViewById(R.id.a_push_push_message).performClick();
        JSONObject push = sent();
        assertEquals("周末全场八折", push.getString("content"));
        assertEquals("1", push.getString("isShop"));
        assertEquals("0", push.getString("isInviter"));
        assertEquals(new HashSet<Object>(Arrays.asList("member01", "member02", "member03")), recipients(push));
        assertEquals("一号联盟商家", push.getString("shopName"));
        assertNotNull(waitForStart(this, MainPage.class));
    }

    /** The index (智数) group is the members the merchant invited: the consumer 陈明 gets nothing. */
    @Test
    public void indexGroupIsTheInvitedMembers() {
        PushMessage2 p = open();
        type(p, "新品上架");
        ((CheckBox) p.findViewById(R.id.a_push_zhsmem_iv_close)).setChecked(true);
        // Checking the 智数 box sets isInviter 1, and the push reaches only member01 and member02.
        p.findViewById(R.id.a_push_push_message).performClick();
        JSONObject push = sent();
        assertEquals("1", push.getString("isInviter"));
        assertEquals(new HashSet<Object>(Arrays.asList("member01", "member02")), recipients(push));
    }

    /** Without an answer the send says 发送失败 and the screen stays. */
    @Test
    public void failedSendIsReported() {
        PushMessage2 p = open();
        type(p, "新品上架");
        ((CheckBox) p.findViewById(R.id.a_push_allmem_nochoose_iv)).setChecked(true);
        // Stopping the server makes the send fail, and the typed text stays in the field.
        standin.StandInServer.stop();
        p.findViewById(R.id.a_push_push_message).performClick();
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新品上架", ((EditText) p.findViewById(R.id.push_edit_)).getText().toString());
    }

    /** Custom picks (sorted by letter, select all), reviewed and one unchecked, plus a recent consumer found by search; the push goes to exactly those. */
    @Test
    public void chooseReviewAndSendToExactlyThose() {
        PushMessage2 p = open();
        type(p, "会员日");
        // Opens the custom pick list. Sorting by letter orders by pinyin initial: 陈 (C), 李 (L), 张
        // (Z).
        p.findViewById(R.id.a_push_allmem_show_or_close).performClick();
        a_Add_PushUser custom = started(this, a_Add_PushUser.class);
        ListView list = (ListView) custom.findViewById(R.id.add_user_list);
        waitFor(() -> count(list) == 3);
        custom.findViewById(R.id.client_sort).performClick();
        click(this, R.id.dialog_client_sort_letter);
        assertEquals(Arrays.asList("陈明", "李小红", "张强"), names(list));
        // Select all sets the confirm button to 3, and confirming returns PushMessage2 with 3
        // chosen.
        custom.findViewById(R.id.a_push_adduser_select_all_rl).performClick();
        assertEquals("确 定(3)", text(custom.getWindow().getDecorView(), R.id.a_push_adduser_quding));
        custom.findViewById(R.id.a_push_adduser_quding).performClick();
        p = started(this, PushMessage2.class);
        assertEquals("3个", text(p.getWindow().getDecorView(), R.id.a_push_allmem_choose));

        // review: a swipe on the row opens the chosen list; 陈明 is unchecked
        View zdy = p.findViewById(R.id.zdy_layout);
        // A click, then a down at x=100 and a move to x=40, is the leftward swipe that opens
        // PushUsersList.
        zdy.performClick();
        long t = SystemClock.uptimeMillis();
        zdy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        zdy.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
        PushUsersList review = started(this, PushUsersList.class);
        ListView chosen = (ListView) review.findViewById(R.id.push_listview);
        // The 陈明 row shows 13800000004. Unchecking it and saving leaves 2 chosen.
        assertEquals("13800000004", text(row(chosen, "陈明"), R.id.search_t2));
        ((CheckBox) row(chosen, "陈明").findViewById(R.id.search_c1)).performClick();
        review.findViewById(R.id.topright1).performClick();
        p = started(this, PushMessage2.class);
        assertEquals("2个", text(p.getWindow().getDecorView(), R.id.a_push_allmem_choose));

        // recent consumers: search 李 and pick her
        p.findViewById(R.id.zjhy_layout).performClick();
        ZJHy recent = started(this, ZJHy.class);
        ListView rl = (ListView) recent.findViewById(R.id.add_user_list);
        waitFor(() -> count(rl) == 3);
        ((EditText) recent.findViewById(R.id.search_push_user_edit)).setText("李");
        // Searching 李 filters the recent list to 李小红. Picking and confirming her sets the recent
        // group to 1, and the custom count stays 2.
        recent.findViewById(R.id.search_push_user).performClick();
        assertEquals(Arrays.asList("李小红"), names(rl));
        row(rl, "李小红").performClick();
        recent.findViewById(R.id.a_push_adduser_quding).performClick();
        p = started(this, PushMessage2.class);
        assertEquals("最近消费客户  (1个)", text(p.getWindow().getDecorView(), R.id.zjxf));
        assertEquals("2个", text(p.getWindow().getDecorView(), R.id.a_push_allmem_choose));   // kept

        // After the uncheck both groups hold only member01 and member02. The push goes to those
        // two with isAll 0, and the SMS composer gets both phones.
        p.findViewById(R.id.a_push_push_message).performClick();
        JSONObject push = sent();
        assertEquals(new HashSet<Object>(Arrays.asList("member01", "member02")), recipients(push));
        assertEquals("0", push.getString("isAll"));
        assertEquals(new HashSet<String>(Arrays.asList("13800000002", "13800000003")), smsTo(p));   // both groups' phones
    }

    /** Recent consumers sorted by money: the biggest spender first. */
    @Test
    public void recentConsumersAreSortedByMoney() {
        PushMessage2 p = open();
        p.findViewById(R.id.zjhy_layout).performClick();
        ZJHy recent = started(this, ZJHy.class);
        ListView rl = (ListView) recent.findViewById(R.id.add_user_list);
        waitFor(() -> count(rl) == 3);
        recent.findViewById(R.id.client_sort).performClick();
        click(this, R.id.dialog_client_sort_money);
        String[][] members = { { "member01", "李小红" }, { "member02", "张强" }, { "member03", "陈明" } };
        // The expected order sorts by each member's total at the merchant, biggest first (b before
        // a), so it follows whatever the store holds.
        Arrays.sort(members, (a, b) -> Double.compare(Purchases.sum(store(), MERCHANT, b[0]), Purchases.sum(store(), MERCHANT, a[0])));
        assertEquals(Arrays.asList(members[0][1], members[1][1], members[2][1]), names(rl));
    }

    /** One swipe over a chosen group opens its list once, however many move events it brings; saving that list twice keeps each pick once. */
    @Test
    public void aSwipeOpensTheChosenListOnceAndASecondSaveAddsNoOne() {
        loginAsMerchant();
        // Opens PushMessage2 directly with one custom pick, passed as a record of name, phone,
        // time and id joined by three commas.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PushMessage2.class)
                .putStringArrayListExtra("userlist", new java.util.ArrayList<String>(Arrays.asList("李小红,,,13800000002,,,2017/3/1 10:00:00,,,member01")));
        PushMessage2 p = Robolectric.buildActivity(PushMessage2.class, in).setup().get();
        View zdy = p.findViewById(R.id.zdy_layout);
        zdy.performClick();
        // One swipe with two move events. The started queue is drained, and exactly one
        // PushUsersList intent may be in it.
        long t = SystemClock.uptimeMillis();
        zdy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        zdy.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 10, 0));
        zdy.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, 10, 0));
        int lists = 0;
        Intent i, list = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (PushUsersList.class.getName().equals(i.getComponent().getClassName())) { lists++; list = i; }
        assertEquals(1, lists);

        PushUsersList review = Robolectric.buildActivity(PushUsersList.class, list).setup().get();
        // Saving the same review twice must keep the single pick, so the count stays 1.
        review.findViewById(R.id.topright1).performClick();
        review.findViewById(R.id.topright1).performClick();
        p = started(this, PushMessage2.class);
        assertEquals("1个", text(p.getWindow().getDecorView(), R.id.a_push_allmem_choose));
    }

    /** Taps SMS, confirms the cost notice and gives the numbers the system composer was started with. */
    private HashSet<String> smsTo(PushMessage2 p) {
        // Taps SMS and confirms the cost dialog, then keeps the last ACTION_VIEW intent started.
        // Its address joins numbers with ';', so "13800000002;13800000003" gives two entries.
        p.findViewById(R.id.a_push_send_msg).performClick();
        click(this, R.id.dialog_del_button_ok);
        Intent sms = null;
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (Intent.ACTION_VIEW.equals(i.getAction())) sms = i;
        assertNotNull(sms);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(((EditText) p.findViewById(R.id.push_edit_)).getText().toString(), sms.getStringExtra("sms_body"));
        return new HashSet<String>(Arrays.asList(sms.getStringExtra("address").split(";")));
    }

    private static List<String> names(ListView lv) {
        // Trimmed names of the rendered rows, in list order.
        List<String> out = new java.util.ArrayList<String>();
        for (View r : rows(lv)) out.add(text(r, R.id.search_t1).trim());
        return out;
    }

    /** All shop consumers picked in their list, then SMS: the cost notice, then the composer with their numbers. */
    @Test
    public void smsToChosenPhones() {
        PushMessage2 p = open();
        // SMS with empty text is refused with its own toast, worded differently from the push one.
        p.findViewById(R.id.a_push_send_msg).performClick();
        assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.a_push_shopmem_show_or_close).performClick();
        AllUserList shop = started(this, AllUserList.class);
        ListView lv = (ListView) shop.findViewById(R.id.add_user_list);
        waitFor(() -> count(lv) == 3);
        // Select all and confirm in the shop list tick the shop group box on return, and all three
        // phones go to the composer.
        shop.findViewById(R.id.a_push_adduser_select_all_rl).performClick();
        shop.findViewById(R.id.a_push_adduser_quding).performClick();
        p = started(this, PushMessage2.class);
        assertEquals("3个", text(p.getWindow().getDecorView(), R.id.a_push_shop_choose));
        assertTrue(((CheckBox) p.findViewById(R.id.a_push_shopmem_close)).isChecked());

        type(p, "今晚八点闭店");
        assertEquals(new HashSet<String>(Arrays.asList("13800000002", "13800000003", "13800000004")), smsTo(p));
    }

    /** Sharing the text to the 心情空间 stores it on the merchant's message board. */
    @Test
    public void shareToMoodSpace() {
        PushMessage2 p = open();
        // Share with no text is refused. With text, the message is stored for shop001 on
        // message_board and the screen finishes.
        p.findViewById(R.id.a_push_share).performClick();
        assertEquals("请填写发送内容！", ShadowToast.getTextOfLatestToast());
        type(p, "感谢大家的支持");
        p.findViewById(R.id.a_push_share).performClick();
        waitFor(() -> "成功分享到心情空间".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject m = store().table("message_board").get(0);
        assertEquals("shop001", m.getString("userId"));
        assertEquals("感谢大家的支持", m.getString("message"));
        assertTrue(p.isFinishing());
    }

    /** A text with an ampersand reaches the message board whole. */
    @Test
    public void aSharedTextKeepsItsAmpersand() {
        PushMessage2 p = open();
        // The ampersand must reach the stored message whole, so the value is read back from the
        // message_board table.
        type(p, "满100减20&包邮");
        p.findViewById(R.id.a_push_share).performClick();
        waitFor(() -> "成功分享到心情空间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("满100减20&包邮", store().table("message_board").get(0).getString("message"));
    }
}
