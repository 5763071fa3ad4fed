/*
 * Follows a magazine's comment flow from the square: open the preview, open its comments, write a
 * comment with an @mention picked in SearchEchoActivity, send it, and check both the screen and
 * the record the server stored, then open the likers list. The mention picker is started for a
 * result, so the test builds it from the requested intent and hands its result back to the
 * comments screen itself.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.SearchEchoActivity;
import com.bravilin.ui.activity.magazine.classic.WebpageComments;
import com.bravilin.ui.activity.mine.CommentThumbListActivity;
import com.bravilin.util.StringLetterUtils.SortGroupMember;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The comments of a magazine: the list, a new comment with an @mention, the likers list. */
@RunWith(RobolectricTestRunner.class)
public class MagazineCommentsTest {

	/** Reads the comments, adds one that mentions a followed user, opens the likers list. */
	@Test
	public void commentsWithAMentionAndListsTheLikers() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		WebpagePreview preview = MagazineSteps.openFromSquare(main, "春天来了").get();
		MagazineSteps.loadPage(preview);
		// The magazine id from the preview's intent, used for the server query below.
		String mid = preview.getIntent().getStringExtra("mid");
		preview.findViewById(R.id.layout_comments).performClick();
		final WebpageComments comments = Steps.next(preview, WebpageComments.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(comments).contains("陈摄影:色彩很舒服"), 10000));
		// the seed's comment mentions 陈摄影 at its start
		assertTrue(AppHost.screenText(comments).contains("周末旅人:@陈摄影好看！"));

		// @ picks a followed user in SearchEchoActivity
		((EditText) comments.findViewById(R.id.comment_content)).setText("好美");
		comments.findViewById(R.id.comment_echo).performClick();
		// The @ button starts the picker for a result; the request keeps the intent needed to
		// return the answer.
		ShadowActivity.IntentForResult request = shadowOf(comments).getNextStartedActivityForResult();
		final SearchEchoActivity echo = Robolectric.buildActivity(SearchEchoActivity.class, request.intent).setup().get();
		final ListView follows = (ListView) echo.findViewById(R.id.country_lvcountry);
		// The picker lists the three users this account follows.
		assertTrue(AppHost.idleUntil(() -> follows.getAdapter() != null && follows.getAdapter().getCount() == 3, 5000));
		// Clicks the row whose nick matches; that click finishes the picker with its result.
		for (int i = 0; i < follows.getAdapter().getCount(); i++) {
			if ("陈摄影".equals(((SortGroupMember) follows.getAdapter().getItem(i)).getNick())) {
				follows.performItemClick(null, i, 0);
			}
		}
		assertTrue(echo.isFinishing());
		// Delivers the picker's result code and intent to the comments screen, as Android would on
		// return.
		shadowOf(comments).receiveResult(request.intent, shadowOf(echo).getResultCode(), shadowOf(echo).getResultIntent());
		// The mention is appended after the typed text, with a trailing space.
		assertEquals("好美@陈摄影 ", ((EditText) comments.findViewById(R.id.comment_content)).getText().toString());
		comments.findViewById(R.id.comment_send).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(comments).contains("林小夏:好美@陈摄影"), 5000));
		// Comment 0 of the server's magazine info is the newest one.
		JSONObject newest = new JSONObject(Steps.api(null, "magazine/info.json", "mid", mid))
				.getJSONArray("comments").getJSONObject(0);
		assertEquals("1000001", newest.getString("uid"));
		// Only the text is stored; the mention is kept apart as the user id atid and the offset
		// atpos, 2 being the length of 好美, where the mention was inserted.
		assertEquals("好美", newest.getString("comment").trim());
		assertEquals("1000003", newest.getString("atid"));
		assertEquals("2", newest.getString("atpos"));

		// The like count opens the list of users who liked the magazine.
		comments.findViewById(R.id.thumb_count).performClick();
		final Activity likers = Steps.next(comments, CommentThumbListActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(likers).contains("周末旅人")
				&& AppHost.screenText(likers).contains("陈摄影"), 5000));
	}
}
