/*
 * Drives the events screens under Robolectric: each test starts the main activity through Steps,
 * reaches one event's detail screen through openEvent, then acts on its views. The first test logs
 * in with aid cleared, joins, and checks that control returns to the main activity's create tab
 * with the event set. The second publishes fifteen extra magazines into event 1 through the API
 * before opening the detail, so that hot and newest each fill two pages, then checks that
 * switching lists restarts paging.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lz.EZApplication;
import com.lz.social.data.ActivityMagazine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events tab, an event's detail with its hot and newest magazines, and joining it. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void joiningAnEventWithoutAPageOpensTheCreateTabWithTheEventSet() throws Exception {
		// aid is a static field; it is cleared first so the later check for "1" can only pass if
		// the join itself set it.
		EZApplication.aid = null;
		final MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		HuoDongDetailActivity detail = openEvent(main, "春日摄影大赛");

		detail.findViewById(R.id.join).performClick();
		// A condition that holds at once and a zero wait give queued work a turn before the finish
		// and the tab are checked.
		AppHost.idleUntil(() -> true, 0);

		assertTrue(detail.isFinishing());
		// 1 is this event's id, the same id the second test publishes into and queries.
		assertEquals("1", EZApplication.aid);
		// the create tab is shown, and it says the next magazine goes to the event
		assertEquals(View.VISIBLE, main.findViewById(R.id.vmook_event_hint).getVisibility());
	}

	@Test
	public void theHotAndNewestListsArePagedEachFromItsOwnPage() throws Exception {
		MainActivity main = Steps.main();
		// 15 more magazines in the event: with the seed's 2, each list has a page of 10 and one of 7
		String session = Steps.session("13800000002", "123456");
		for (int i = 1; i <= 15; i++) {
			// The activity array with aid 1 ties each magazine to the event; titles differ only by
			// the counter i.
			Steps.api(session, "publish/dynamic.json", "flag", "1", "magazine", "{\"style\":\"dynamic\",\"title\":\"春游"
					+ i + "\",\"activity\":[{\"aid\":\"1\",\"aname\":\"春日摄影大赛\"}],\"cover\":\"\",\"pages\":[]}");
		}
		final HuoDongDetailActivity detail = openEvent(main, "春日摄影大赛");
		// One adapter object serves both lists, so this reference always counts whichever list the
		// screen currently shows.
		final Adapter shown = ((GridView) detail.findViewById(R.id.magazine_list)).getAdapter();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById(R.id.activity_scrollview);
		assertEquals(10, shown.getCount());

		// pull up on "hot": its second page
		assertTrue(scroll.simulatePullUp());
		// Waits for 10 + 7 = 17 rows and for the refresh to end, so the pull-up has fully finished
		// before lists are switched.
		assertTrue(AppHost.idleUntil(() -> shown.getCount() == 17 && !scroll.isRefreshing(), 10000));

		// then "newest": its own second page, not a third
		detail.findViewById(R.id.rl_newest).performClick();
		// Newest starts again at its own first page of 10, not the 17 the hot list reached.
		assertEquals(10, shown.getCount());
		assertTrue(scroll.simulatePullUp());
		// The wait's result is not asserted; the count is asserted after the server query below.
		AppHost.idleUntil(() -> shown.getCount() == 17, 5000);
		// Asks the server directly for page 2 of event 1's newest list, the page the pull-up
		// should have loaded.
		JSONArray newest = new JSONObject(Steps.api(null, "activity/last_more.json", "activityid", "1", "page", "2"))
				.getJSONArray("list");
		assertEquals(17, shown.getCount());
		// Row 10 is the first row after the first page of 10, so its mid must match entry 0 of the
		// server's page 2.
		assertEquals(newest.getJSONObject(0).getString("mid"), ((ActivityMagazine) shown.getItem(10)).mid);
	}

	/** The events tab, then the event of that name in its list. */
	private static HuoDongDetailActivity openEvent(final MainActivity main, final String subject) throws Exception {
		main.findViewById(R.id.main_bottom_activity_layout).performClick();
		// The events tab is ready once the subject's text appears, waiting up to 10 s.
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(main).contains(subject), 10000));
		Taps.tap(main.getWindow().getDecorView(), subject);
		final HuoDongDetailActivity detail = Steps.next(main, HuoDongDetailActivity.class);
		// The detail is ready once its header shows the subject after the 活动主题 label.
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(detail).contains("活动主题: " + subject), 10000));
		return detail;
	}
}
