/*
 * Logs in as the first account and opens the dynamic tab, then checks the screen's text: the
 * friends' feed holds a followed account's magazine post but no event posts, and the events tab
 * holds event posts under their event names but not the friends' feed item. Each expected text is
 * waited for up to 10 s, because the feeds come from network replies.
 */
package com.bravilin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.fragment.dynamic.FriendFragment;
import com.bravilin.ui.fragment.dynamic.HuodongFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dynamic tab, with the feed of the friends one follows and the feed of their event posts. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

	@Test
	public void showsTheFriendsFeedThenTheirEventPosts() throws Exception {
		// the two feeds are app-wide single instances: a new phone has none yet
		clear(FriendFragment.class);
		// Each fragment's static instance field is set to null, so none from an earlier test is
		// reused.
		clear(HuodongFragment.class);
		final MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		// The bottom bar's dongtai entry opens the tab, which shows the friends' feed first.
		main.findViewById(R.id.main_bottom_dongtai_layout).performClick();

		// the friends' feed: what the people 13800000001 follows have published, newest first
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(main).contains("欢迎来到微杂志"), 10000));
		// The author's name and the post's line are separate texts, joined by a newline in the
		// screen text.
		assertTrue(AppHost.screenText(main).contains("微杂志官方\n发布了一篇微杂志"));
		assertFalse(AppHost.screenText(main).contains("春日摄影大赛"));

		// the events feed: their magazines posted to events, under the event's name
		main.findViewById(R.id.btn_huodong).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(main).contains("春日摄影大赛"), 10000));
		assertTrue(AppHost.screenText(main).contains("城市印象"));
		assertFalse(AppHost.screenText(main).contains("欢迎来到微杂志"));
	}

	private static void clear(Class<?> single) throws Exception {
		// The field is private and static, so it is opened with setAccessible and set with a null
		// target.
		Field instance = single.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
