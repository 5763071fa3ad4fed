/*
 * Robolectric tests of the message centre for user 13800000001, opened through openMessageCentre,
 * which logs in and taps the main screen's message button. Each test drives the screens and waits
 * on their text with AppHost.idleUntil for up to ten seconds, because the data arrives from the
 * backend asynchronously. The tests then open their own API sessions with Steps.session and check
 * through Steps.api that the screens' actions reached the server: read counts cleared, messages
 * delivered, a conversation deleted.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.message.MessageActivity;
import com.bravilin.ui.activity.message.MsgChatActivity;
import com.bravilin.ui.activity.message.NotifyNewCommentActivity;
import com.bravilin.ui.activity.message.NotifyNewFriendActivity;
import com.bravilin.ui.activity.message.NotifyNewLikeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The message centre with its notices and lists of news, and private chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The wait on the comment count also covers the like and fan counts below.
	 */
	@Test
	public void theMessageCentreShowsNoticesAndTheNewCommentsLikesAndFans() throws Exception {
		final MessageActivity centre = openMessageCentre();
		// the seed's two comments, two likes and two new fans of 13800000001
		assertTrue(AppHost.idleUntil(() -> "2".contentEquals(((TextView) centre.findViewById(R.id.comment_count)).getText()), 10000));
		// Read without waiting, after the wait on the comment count has passed.
		assertEquals("2", ((TextView) centre.findViewById(R.id.like_count)).getText().toString());
		assertEquals("2", ((TextView) centre.findViewById(R.id.fans_count)).getText().toString());

		// The notice text shows on the centre itself, so its screen text is polled instead of a
		// new activity.
		centre.findViewById(R.id.btn_notice).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(centre).contains("春日摄影大赛开始了，发布作品时选择活动即可参与"), 10000));

		centre.findViewById(R.id.layout_comment).performClick();
		// Steps.next takes the activity the centre has just started, so each list must be opened
		// and taken before the next tap.
		final NotifyNewCommentActivity comments = Steps.next(centre, NotifyNewCommentActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(comments).contains("色彩很舒服"), 10000));
		centre.findViewById(R.id.layout_like).performClick();
		final NotifyNewLikeActivity likes = Steps.next(centre, NotifyNewLikeActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(likes).contains("周末旅人\n赞了你的微杂志"), 10000));
		centre.findViewById(R.id.layout_fans).performClick();
		final NotifyNewFriendActivity fans = Steps.next(centre, NotifyNewFriendActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(fans).contains("陈摄影"), 10000));
		assertTrue(AppHost.screenText(fans).contains("周末旅人"));

		// each list, once seen, is no longer news
		final String me = Steps.session("13800000001", "123456");
		// The three counts are polled until their sum is zero, so the test fails if any opened
		// list was not marked as read on the server.
		assertTrue(AppHost.idleUntil(() -> {
			JSONObject counts = new JSONObject(Steps.api(me, "notify/counts.json"));
			return counts.getInt("comments") + counts.getInt("likes") + counts.getInt("fans") == 0;
		}, 10000));
	}

	@Test
	public void aChatIsAnsweredAndItsSessionDeleted() throws Exception {
		final MessageActivity centre = openMessageCentre();
		// The conversation row must be on screen before Taps.tap can find the sender's name.
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(centre).contains("你好，春天那本做得真好"), 10000));

		Taps.tap(centre.getWindow().getDecorView(), "周末旅人");
		final MsgChatActivity chat = Steps.next(centre, MsgChatActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(chat).contains("你好，春天那本做得真好"), 10000));
		((EditText) chat.findViewById(R.id.im_send_txt_edt)).setText("谢谢，下次一起拍，周六+周日都行");
		chat.findViewById(R.id.btn_send).performClick();
		// a second message sent before the first is answered goes too
		((EditText) chat.findViewById(R.id.im_send_txt_edt)).setText("地点你来定");
		// Sent right after the first, with no wait for the first reply in between.
		chat.findViewById(R.id.btn_send).performClick();
		// the other side reads both in the conversation, the "+" kept
		final String other = Steps.session("13800000002", "123456");
		// A second session as 13800000002 reads its conversation with user 1000001, and each
		// message is polled on its own, so the order in which the two sends arrive does not
		// matter.
		assertTrue(AppHost.idleUntil(() -> Steps.api(other, "message/detail.json", "userid", "1000001")
				.contains("谢谢，下次一起拍，周六+周日都行"), 10000));
		assertTrue(AppHost.idleUntil(() -> Steps.api(other, "message/detail.json", "userid", "1000001")
				.contains("地点你来定"), 10000));

		// a long press deletes the conversation, on the server too
		Taps.longTap(centre.getWindow().getDecorView(), "周末旅人");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The row is gone locally first; the server check follows.
		assertTrue(AppHost.idleUntil(() -> !AppHost.screenText(centre).contains("周末旅人"), 10000));
		// The session list must be empty, so no other conversation may remain for this user after
		// the delete.
		String me = Steps.session("13800000001", "123456");
		assertEquals(0, new JSONObject(Steps.api(me, "message/session.json")).getJSONArray("list").length());
	}

	/** Logs 13800000001 in, and opens the message centre from tab 5. */
	private static MessageActivity openMessageCentre() throws Exception {
		// Steps.login with an explicit password, unlike ScreenSteps.login in the other test
		// classes.
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		main.findViewById(R.id.to_message).performClick();
		return Steps.next(main, MessageActivity.class);
	}
}
