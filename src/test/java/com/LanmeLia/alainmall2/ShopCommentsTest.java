/*
 * Robolectric tests for the shop comment screens: the list opened from the personal centre, with
 * its reply screen, and the older rating screen opened from a Home tile, with its Replay activity.
 * The tests start from four comments already in the store's comments table, read back what the
 * screens post there, and use addComment to add more rows before a screen opens. Helpers from
 * MoneyTestBase drive the views and read list columns.
 */
package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mall.comment.LMSJComment;
import com.mall.comment.Replay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The shop comments (personal centre 店铺评价) and the older rating screen (Home tile 店铺评价). */
public class ShopCommentsTest extends MoneyTestBase {

	@Test
	public void commentsWithPicturesAreListedPostedAndAnswered() {
		Configuration c = personalCentre();
		click(c, R.id.checkmyshopcomment);
		LMSJCommentActivity a = next(c, LMSJCommentActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lmsj_comment_list);
		waitFor(() -> count(lv) == 4);
		assertEquals("[第二次来了，还是很满意, 上菜有点慢, 环境不错，停车方便, 菜品很新鲜，服务也热情]",
				column(lv, R.id.lmsj_comment_list_item_content).toString());
		// getView is called on the adapter directly to inspect the last listed comment's row,
		// which carries two pictures.
		View first = lv.getAdapter().getView(3, null, lv);
		GridView pictures = (GridView) first.findViewById(R.id.csg_images);
		assertEquals(2, pictures.getAdapter().getCount());
		View picture = pictures.getAdapter().getView(0, null, pictures);
		// Waits until the picture has loaded into the image view at the given pixel size.
		waitForPicture((ImageView) picture.findViewById(R.id.upImageView), 64, 48);   // comment_1a.png
		assertEquals("5.0", first.findViewById(R.id.lmsj_comment_list_item_star).getContentDescription());
		// Reply text is shown in its own column with a leading space and a label.
		assertEquals(" 商家回复:谢谢您的支持，欢迎再来！", column(lv, R.id.callbackmessage).get(2));

		type(a, R.id.lmsj_comment_comment_value, "服务一如既往的好");
		click(a, R.id.lmsj_comment_button);
		// A posted comment goes to the top of the list and is stored with the logged-in shop's
		// user id and parentID -1, the value top-level comments carry.
		waitFor(() -> count(lv) == 5);
		JSONObject posted = store().find("comments", "content", "服务一如既往的好");
		assertEquals("shop001", posted.getString("userid"));
		assertEquals("-1", posted.getString("parentID"));
		assertEquals("服务一如既往的好", column(lv, R.id.lmsj_comment_list_item_content).get(0));

		// Drains the started-activity queue, so the check below sees only what the next clicks
		// start.
		while (shadowOf(a).getNextStartedActivity() != null)
			;   // (the screens started before)
		// Row 3 already has a reply, so clicking it must start nothing.
		lv.performItemClick(null, 3, 3);   // answered already: nothing opens
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		lv.performItemClick(null, 2, 2);
		ReplyToCommentsActivity reply = next(a, ReplyToCommentsActivity.class);
		assertEquals("上菜有点慢", text(reply, R.id.reply_comment_content));
		type(reply, R.id.reply_comment_value, "抱歉，我们会改进");
		click(reply, R.id.reply_comment_button);
		waitFor(() -> "回复成功！".equals(toast()));
		assertTrue(reply.isFinishing());
		// Row 2's comment is stored with id 4, and the reply is written into that comment's exp4
		// field.
		assertEquals("抱歉，我们会改进", store().find("comments", "id", "4").getString("exp4"));
	}

	@Test
	public void theRatingScreenCountsTheStarsAndTakesAReply() {
		LMSJComment old = homeTile("店铺评价", LMSJComment.class);
		ListView lv = (ListView) old.findViewById(R.id.lmsj_comment_list);
		// The header counts are filled apart from the list, so the wait also needs the person
		// count to leave 0.
		waitFor(() -> count(lv) == 4 && !text(old, R.id.lmsj_comment_person).equals("0"));
		assertEquals("4", text(old, R.id.lmsj_comment_person));
		assertEquals("4.3", text(old, R.id.lmsj_comment_score));
		assertEquals("2", text(old, R.id.lmsj_comment_5xing_ren));
		assertEquals("1", text(old, R.id.lmsj_comment_4xing_ren));
		assertEquals("1", text(old, R.id.lmsj_comment_3xing_ren));
		assertEquals("0", text(old, R.id.lmsj_comment_1xing_ren));
		assertEquals("环境不错，停车方便", column(lv, R.id.comment_t3).get(2));

		View row = lv.getAdapter().getView(2, null, lv);
		// Clicking comment_t1 loads that comment's replies into the row's own reply container.
		row.findViewById(R.id.comment_t1).performClick();
		LinearLayout replies = (LinearLayout) row.findViewById(R.id.replay_container);
		waitFor(() -> replies.getChildCount() > 0);
		assertEquals(1, replies.getChildCount());
		assertEquals("谢谢您的支持，欢迎再来！", text(replies.getChildAt(0), R.id.replay_t3));

		// comment_t2 opens Replay for the comment; the sent reply is stored with the comment's id
		// as parentID, and its text is also written into the parent's exp4.
		row.findViewById(R.id.comment_t2).performClick();
		Replay replay = next(old, Replay.class);
		type(replay, R.id.replay_edit, "欢迎常来");
		click(replay, R.id.topright);
		waitFor(() -> "回复成功！".equals(toast()));
		JSONObject r = store().find("comments", "content", "欢迎常来");
		assertEquals("2", r.getString("parentID"));
		assertEquals("欢迎常来", store().find("comments", "id", "2").getString("exp4"));
	}

	/** A customer's comment on the merchant's shop (8001), stored with the stand-in. */
	private void addComment(String id, String content, String date, String score) {
		JSONObject c = new JSONObject();
		c.put("id", id);
		c.put("lmsj", "8001");
		c.put("user", "李小红");
		c.put("content", content);
		c.put("date", date);
		c.put("score", score);
		c.put("parentID", "-1");
		store().table("comments").add(c);
	}

	@Test
	public void aScoreAboveFourCountsAsFiveStars() {
		// A 4.5 score raises the five-star count from 2 to 3, while the shown overall score stays
		// at 4.3.
		addComment("9", "不错", "2018-06-01 10:00:00", "4.5");
		LMSJComment old = homeTile("店铺评价", LMSJComment.class);
		waitFor(() -> !text(old, R.id.lmsj_comment_person).equals("0"));
		assertEquals("5", text(old, R.id.lmsj_comment_person));
		assertEquals("3", text(old, R.id.lmsj_comment_5xing_ren));
		assertEquals("4.3", text(old, R.id.lmsj_comment_score));
	}

	@Test
	public void aFurtherPageOfCommentsKeepsTheListWhereItWas() {
		// Eight extra comments make twelve in all, ids 20 to 27; the first page lists ten, so two
		// more must load.
		for (int i = 0; i < 8; i++)
			addComment("2" + i, "第" + i + "次", "2017-01-0" + (i + 1) + " 10:00:00", "4.0");
		LMSJComment old = homeTile("店铺评价", LMSJComment.class);
		ListView lv = (ListView) old.findViewById(R.id.lmsj_comment_list);
		waitFor(() -> count(lv) == 10);
		layOut(lv);
		lv.setSelection(6);
		layOut(lv);
		int first = lv.getFirstVisiblePosition();
		assertTrue(first > 0);
		// The list's scroll listener is fetched by reflection and called directly, reporting that
		// the last row is visible and then that scrolling stopped, which should load the next
		// page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScroll(lv, first, 10 - first, 10);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> count(lv) == 12);
		layOut(lv);
		// After the next page is appended, the first visible row must be where it was before
		// loading.
		assertEquals(first, lv.getFirstVisiblePosition());
	}

	/**
	 * Measures and lays out the list at a fixed 480 by 300, so it places rows and setSelection and
	 * getFirstVisiblePosition give real positions.
	 */
	private static void layOut(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 300);
	}

	@Test
	public void aReplyOpenedLoggedOutClosesForTheLogin() {
		// Replay started with no login must finish at once and start Login.
		Replay r = Robolectric.buildActivity(Replay.class, new Intent().putExtra("parentID", "2")).setup().get();
		assertTrue(r.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}
}
