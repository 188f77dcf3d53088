/*
 * Exercises the notes tab of MainPage and the calendar path to a single day's notes.
 * StandInServer.store()'s notes table is both the seed and the place the assertions read back.
 * Robolectric only records started activities, so each step takes the intent the previous screen
 * started (EntrySteps.waitForStart) and builds the next activity from it by hand. Small helpers
 * wait for a row count, render adapter rows, tap the editor's save button, seed notes and flatten
 * a view tree.
 */
package com.mall.note;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.EntrySteps;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.alibaba.fastjson.JSONObject;
import com.mall.widget.DateWidget;
import com.mall.widget.DateWidgetDayCell;
import com.miui.bianqian.activity.NoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notes tab (list, add, edit, delete) and a day's notes through the calendar. */
public class NotesTest extends StandInTestBase {
    /**
     * Today in the yyyy-MM-dd form that publishTime values start with, computed once when the
     * class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * The store's notes list. Seeds are added to it directly, and the screens' adds, edits and
     * deletes are read back from it.
     */
    private static List<JSONObject> notes() {
        return StandInServer.store().table("notes");
    }

    private static JSONObject note(String content) {
        // First note whose content equals the text, or null. The delete check relies on that null.
        for (JSONObject n : notes()) if (content.equals(n.getString("content"))) return n;
        return null;
    }

    private ListView list(android.app.Activity a, int rows) {
        ListView list = (ListView) a.findViewById(R.id.notes);
        // Waits until the adapter exists and holds exactly rows items, then asserts the count
        // again so a mismatch fails here.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static String title(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.note_title)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // Renders row i with no recycled view, so clicks and touches go to that new view's own
        // listeners.
        return list.getAdapter().getView(i, null, list);
    }

    private static void save(NoteActivity note) {
        note.findViewById(R.id.topright1).performClick();
    }

    private NoteMainFrame notesTab() {
        // Logs in, taps the message tab button and casts the current tab activity to
        // NoteMainFrame.
        MainPage page = EntrySteps.loggedInPage(this);
        page.findViewById(R.id.message).performClick();
        return (NoteMainFrame) EntrySteps.tab(page);
    }

    @Test
    public void listAddEditAndSwipeToDeleteNotes() {
        NoteMainFrame tab = notesTab();
        ListView list = list(tab, 10);                            // 12 stored, 10 a page, newest first
        assertEquals("核对员工排班表", title(list, 0));
        // The scroll listener is read from AbsListView's private field and driven directly. Items
        // 4 to 9 of 10 visible, then idle, reaches the end and loads the next page, giving all 12.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 4, 6, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list(tab, 12);

        tab.findViewById(R.id.note_add).performClick();
        // The editor's intent is taken from the started queue and its activity built by hand, as
        // with each screen below.
        NoteActivity add = Robolectric.buildActivity(NoteActivity.class, EntrySteps.waitForStart(this, NoteActivity.class)).setup().get();
        // Saving empty content is refused with a toast, and the 12 stored notes stay as they were.
        save(add);
        assertEquals("记事内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(12, notes().size());
        // The colour dialog's pink choice is stored as color pink.
        add.findViewById(R.id.imagebutton_bgcolor).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pink).performClick();
        ((EditText) add.findViewById(R.id.et_content)).setText("明天上午十点和会员开会，带上本月报表和库存清单");
        // A successful save starts ImportantNote. The stored title is the content cut to its first
        // 20 characters: the 23-character text loses its last three.
        save(add);
        Intent back = EntrySteps.waitForStart(this, ImportantNote.class);
        JSONObject added = note("明天上午十点和会员开会，带上本月报表和库存清单");
        assertEquals("pink", added.getString("color"));
        assertEquals("明天上午十点和会员开会，带上本月报表和库", added.getString("title"));
        assertTrue(added.getString("publishTime").startsWith(TODAY));

        // Newest first, so the added note is row 0 of the 10-row first page, and tapping it opens
        // the editor with the full stored content.
        ImportantNote again = Robolectric.buildActivity(ImportantNote.class, back).setup().get();
        ListView rows = list(again, 10);
        assertEquals(added.getString("title"), title(rows, 0));
        row(rows, 0).performClick();
        NoteActivity edit = Robolectric.buildActivity(NoteActivity.class, EntrySteps.waitForStart(this, NoteActivity.class)).setup().get();
        EditText content = (EditText) edit.findViewById(R.id.et_content);
        assertEquals("明天上午十点和会员开会，带上本月报表和库存清单", content.getText().toString());
        // The new text contains commas and a colon. The next assertions read through the same
        // stored object, so its content changes while its colour stays pink.
        content.setText("改到下午三点开会,,议题:报表");
        save(edit);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("改到下午三点开会,,议题:报表", added.getString("content"));
        assertEquals("pink", added.getString("color"));

        ImportantNote third = Robolectric.buildActivity(ImportantNote.class, EntrySteps.waitForStart(this, ImportantNote.class)).setup().get();
        View first = row(list(third, 10), 0);
        first.performClick();                                     // the body's ",," and ":" stay in it
        NoteActivity reopened = Robolectric.buildActivity(NoteActivity.class, EntrySteps.waitForStart(this, NoteActivity.class)).setup().get();
        assertEquals("改到下午三点开会,,议题:报表", ((EditText) reopened.findViewById(R.id.et_content)).getText().toString());
        swipe(first, 300, 200);                                   // left: the delete button shows
        View delete = first.findViewById(R.id.delete_note);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting removes the edited note from the store, and the count returns to 12 because one
        // note had been added.
        delete.performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(note("改到下午三点开会,,议题:报表"));
        assertEquals(12, notes().size());
    }

    private static void swipe(View row, float from, float to) {
        // A down at x=from, then one move to x=to 50 ms later, at y=10 and with no up. From 300 to
        // 200 is a 100-pixel move to the left.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
    }

    @Test
    public void theCalendarOpensADayWithThatDaysNotes() {
        Calendar c = Calendar.getInstance();
        // One note for today and one for yesterday are seeded, and only today's may appear in the
        // day view.
        JSONObject today = row("今天要盘点库存", TODAY + " 08:30:00");
        c.add(Calendar.DAY_OF_MONTH, -1);
        row("昨天的记事", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 18:00:00");

        NoteMainFrame tab = notesTab();
        list(tab, 10);
        // select_time starts DateWidget, whose comefrom extra tells it which screen opened it.
        tab.findViewById(R.id.select_time).performClick();
        Intent open = EntrySteps.waitForStart(this, DateWidget.class);
        assertEquals("ImportantNote", open.getStringExtra("comefrom"));
        DateWidget calendar = Robolectric.buildActivity(DateWidget.class, open).setup().get();
        List<View> found = new ArrayList<View>();
        collect(calendar.findViewById(R.id.calandarContainer), found);
        // The month header shows yyyy.MM, made from the first seven characters of TODAY with the
        // dash turned into a dot.
        String month = TODAY.substring(0, 7).replace('-', '.');
        assertEquals(month, ((TextView) calendar.findViewById(R.id.nowdate)).getText().toString());
        DateWidgetDayCell cell = null;
        // The flattened calendar is searched for the first day cell whose date formats to today.
        for (View v : found)
            if (cell == null && v instanceof DateWidgetDayCell
                    && new SimpleDateFormat("yyyy-MM-dd").format(((DateWidgetDayCell) v).getDate().getTime()).equals(TODAY))
                cell = (DateWidgetDayCell) v;
        // A down and an up at the same point, 50 ms apart, make a tap on that cell.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        // The tap starts DayNote with today in the time extra. It must show one row (today's
        // seeded note), the month and the day digits from TODAY.substring(8).
        Intent day = EntrySteps.waitForStart(this, DayNote.class);
        assertEquals(TODAY, day.getStringExtra("time"));
        DayNote dayNote = Robolectric.buildActivity(DayNote.class, day).setup().get();
        ListView rows = list(dayNote, 1);
        assertEquals(today.getString("title"), title(rows, 0));
        assertEquals(month, ((TextView) dayNote.findViewById(R.id.nextday)).getText().toString());
        assertEquals(TODAY.substring(8), ((TextView) dayNote.findViewById(R.id.day_number)).getText().toString());
    }

    @Test
    public void backFromTheCalendarOpensTodayOnce() {
        // DateWidget is built directly with the same comefrom extra, then back is pressed and the
        // activity paused and stopped.
        EntrySteps.loggedInPage(this);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DateWidget.class).putExtra("comefrom", "ImportantNote");
        org.robolectric.android.controller.ActivityController<DateWidget> c = Robolectric.buildActivity(DateWidget.class, open).setup();
        c.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        c.pause().stop();
        List<String> days = new ArrayList<String>();
        // All started intents are drained. Exactly one DayNote, for today, may appear, so a second
        // start from back or from the lifecycle calls would fail.
        for (Intent i; (i = EntrySteps.next()) != null; )
            if (DayNote.class.getName().equals(i.getComponent().getClassName())) days.add(i.getStringExtra("time"));
        assertEquals(java.util.Collections.singletonList(TODAY), days);
    }

    private static JSONObject row(String content, String time) {
        // Seeds a green note for shop001 with the next id and a title equal to its content. The
        // object is returned so tests can compare its title.
        JSONObject n = new JSONObject();
        n.put("id", StandInServer.store().nextId("notes"));
        n.put("userId", "shop001");
        n.put("title", content);
        n.put("content", content);
        n.put("publishTime", time);
        n.put("color", "green");
        notes().add(n);
        return n;
    }

    private static void collect(View v, List<View> out) {
        // Pre-order walk: the view itself, then each child's subtree, so nested day cells end up
        // in out.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
