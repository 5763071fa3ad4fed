/*
 * Exercises WebpagePreview against the backend: the counts the page hands over, likes and
 * favourites. Each test opens a magazine from the square and replays its page, then taps the
 * preview, the page's like bridge (pageLike) or the comments screen, waiting each time until both
 * the server's numbers and the shown text agree. Logins happen between pause and resume of the
 * preview's controller, as when the login screen covers it and then closes. settled waits on the
 * app's HTTP thread pool by reflection where no visible change can be polled.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.network.AsyncHttpClient;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.WebpageComments;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Viewing a magazine from the square: its page and counts, like / unlike, favourite / unfavourite. */
@RunWith(RobolectricTestRunner.class)
public class MagazineViewTest {

	/** The square's magazine opens in the preview, and the page hands the app its counts. */
	@Test
	public void viewsAMagazineWithItsCounts() throws Exception {
		MainActivity main = Steps.main();
		WebpagePreview preview = MagazineSteps.openFromSquare(main, "城市夜色").get();
		// no bridge method carries @JavascriptInterface: from target 17 on a device would hide them all
		assertTrue(preview.getApplicationInfo().targetSdkVersion < 17);
		String page = MagazineSteps.loadPage(preview);
		assertTrue(page.contains("城市夜色"));
		JSONObject m = MagazineSteps.magazine(preview.getIntent().getStringExtra("mid"));
		// The three shown counters must equal the backend's record, which holds only once the
		// page's bridge calls have set them.
		assertEquals(m.getString("like"), text(preview, R.id.like_tv));
		assertEquals(m.getString("comment"), text(preview, R.id.comments_tv));
		assertEquals(m.getString("favorite"), text(preview, R.id.favorite_tv));
		assertEquals("1", text(preview, R.id.favorite_tv)); // not the screen's 0 before the page spoke
	}

	/**
	 * A logged-out tap on like, the preview's or the page's own, asks for the login; after
	 * it both like buttons unlike and like, in the preview and in the comments, where the likers
	 * row comes back with the user's own like.
	 */
	@Test
	public void likesAndUnlikesAfterTheLoginItAskedFor() throws Exception {
		MainActivity main = Steps.main();
		ActivityController<WebpagePreview> controller = MagazineSteps.openFromSquare(main, "城市夜色");
		final WebpagePreview preview = controller.get();
		MagazineSteps.loadPage(preview);
		final String mid = preview.getIntent().getStringExtra("mid");
		preview.findViewById(R.id.layout_like).performClick();
		pageLike(preview);
		// The preview is paused during the login and resumed after it, as when the login screen
		// covers it.
		controller.pause();
		Steps.loginFrom(preview, "13800000001", "123456");
		controller.resume();
		// 13800000001 is the one user who liked it
		assertTrue(AppHost.idleUntil(() -> image(preview, R.id.like_iv) == R.drawable.magazine_favour1, 5000));

		// The page's button now toggles the like the user already holds, taking the count from 1
		// to 0.
		pageLike(preview);
		assertTrue(AppHost.idleUntil(() -> likes(mid) == 0 && "0".equals(text(preview, R.id.like_tv)), 5000));
		preview.findViewById(R.id.layout_like).performClick();
		// The preview's own button likes again, bringing server and screen back to 1.
		assertTrue(AppHost.idleUntil(() -> likes(mid) == 1 && "1".equals(text(preview, R.id.like_tv)), 5000));

		preview.findViewById(R.id.layout_comments).performClick();
		final WebpageComments comments = Steps.next(preview, WebpageComments.class);
		final View likers = comments.findViewById(R.id.comment_author_icon);
		// The comments load over the network, so the likers count text is polled.
		assertTrue(AppHost.idleUntil(() -> "1人".equals(text(comments, R.id.thumb_count)), 5000));
		comments.findViewById(R.id.comment_favor).performClick();
		// Unliking from the comments hides the likers row once it has no likers.
		assertTrue(AppHost.idleUntil(() -> likes(mid) == 0 && likers.getVisibility() == View.GONE, 5000));
		comments.findViewById(R.id.comment_favor).performClick();
		// the server holds the like before the app has its reply: wait for the row as well
		assertTrue(AppHost.idleUntil(() -> likes(mid) == 1 && likers.getVisibility() == View.VISIBLE, 5000));
		// After the like comes back, the count reads "1人" again.
		assertEquals("1人", text(comments, R.id.thumb_count));
	}

	/** Favourite asked for the login while logged out; then favourite and unfavourite. */
	@Test
	public void favouritesAndUnfavouritesAfterTheLoginItAskedFor() throws Exception {
		MainActivity main = Steps.main();
		ActivityController<WebpagePreview> controller = MagazineSteps.openFromSquare(main, "城市夜色");
		final WebpagePreview preview = controller.get();
		MagazineSteps.loadPage(preview);
		final String mid = preview.getIntent().getStringExtra("mid");
		preview.findViewById(R.id.layout_favorite).performClick();
		controller.pause();
		Steps.loginFrom(preview, "13800000002", "123456");
		controller.resume();
		// the screen shows the user's own state (asked for on resume) before the tap, as a user sees it;
		// a reply handled after the favourite's would draw the star empty again
		settled();
		final String session = Steps.session("13800000002", "123456");

		preview.findViewById(R.id.layout_favorite).performClick();
		// A favourite raises the count from the seed's 1 to 2 and fills the star.
		assertTrue(AppHost.idleUntil(() -> favorited(session, mid) && "2".equals(text(preview, R.id.favorite_tv)), 5000));
		assertEquals(R.drawable.magazine_save1, image(preview, R.id.favorite_iv));
		preview.findViewById(R.id.layout_favorite).performClick();
		// Unfavouriting returns both the server state and the count to 1.
		assertTrue(AppHost.idleUntil(() -> !favorited(session, mid) && "1".equals(text(preview, R.id.favorite_tv)), 5000));
	}

	/** The page's own like button: it calls the "like" object the app registered (no script runs here). */
	private static void pageLike(WebpagePreview preview) throws Exception {
		MagazineSteps.callBridge(shadowOf(MagazineSteps.webView(preview.getWindow().getDecorView()))
				.getJavascriptInterface("like"), "likeClick", "");
	}

	/** Waits until the app's API requests (its AsyncHttpClient's threads) are answered and handled. */
	private static void settled() throws Exception {
		// mService is the private executor of the AsyncHttpClient singleton, read by reflection.
		Field f = AsyncHttpClient.class.getDeclaredField("mService");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(AsyncHttpClient.getInstance());
		// Both conditions must hold together: an empty queue with a task still running, or the
		// reverse, keeps the wait going.
		assertTrue(AppHost.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 10000));
		AppHost.idleUntil(() -> true, 0);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(android.app.Activity a, int id) {
		// Returns the resource id the shown drawable was created from, so tests compare it with
		// R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int likes(String mid) throws Exception {
		return MagazineSteps.magazine(mid).getInt("like");
	}

	private static boolean favorited(String session, String mid) throws Exception {
		// Only a favorited value of 1 counts; any other number reads as not favourited.
		return new JSONObject(Steps.api(session, "magazine/action.json", "mid", mid)).getInt("favorited") == 1;
	}
}
