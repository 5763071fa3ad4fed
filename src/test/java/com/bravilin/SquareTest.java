/*
 * Runs the square's tabs on MainActivity and checks what they show against the backend's own
 * replies, read through Steps.api. Views are found by walking the tree: text() finds a visible
 * TextView by its exact text, and texts() joins all visible texts. rowOf() climbs from a found
 * view to its list row, so a test can tap the image or row that belongs to a title. Started
 * screens are read from the activity's shadow, with lastStarted() keeping only the newest intent.
 * Lists fill asynchronously, so each check first waits with AppHost.idleUntil.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.adapter.HotViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.SquareHot;
import com.lz.social.square.ui.MorThemeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs of the square: the marquee and hot list, themes, rankings and search, and the hot list's
 * last row.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	/** The marquee and the hot list show the backend's magazines; a tap opens the magazine. */
	@Test
	public void theSquareShowsTheMarqueeAndHotListAndOpensAMagazine() throws Exception {
		MainActivity main = Steps.main();
		ListView hot = list(main, R.id.hot_pull_refresh_list);
		// The hot list fills from the network after the tab comes up, so the test waits for a
		// title before reading rows.
		assertTrue(AppHost.idleUntil(() -> texts(hot).contains("街角的春天"), 10000));
		// the seed's marquee picks
		String marquee = texts(main.findViewById(R.id.whatsnew_viewpager));
		assertTrue(marquee, marquee.contains("春天来了") && marquee.contains("城市夜色"));

		TextView title = text(hot, "街角的春天");
		View row = rowOf(title);
		// A hot row holds two magazines side by side; the title's id tells which slot it is in,
		// and the image of that same slot is tapped.
		row.findViewById(title.getId() == R.id.title1 ? R.id.image_view1 : R.id.image_view2).performClick();
		Intent open = lastStarted(main);
		assertEquals(WebpagePreview.class.getName(), open.getComponent().getClassName());
		// The extra must equal the magazine's click field in page 1 of magazine/hot.json.
		assertEquals(path("magazine/hot.json", "街角的春天"), open.getStringExtra("path"));
	}

	/** A theme's "more" opens MorThemeActivity with that theme's magazines. */
	@Test
	public void aThemeListsItsMagazines() throws Exception {
		MainActivity main = Steps.main();
		main.findViewById(R.id.theme).performClick();
		ListView themes = list(main, R.id.pull_refresh_list);
		// themeRow looks only at the list's laid-out children, so the wait also covers the theme's
		// row being on screen.
		assertTrue(AppHost.idleUntil(() -> themeRow(themes, "春天") != null, 10000));
		themeRow(themes, "春天").findViewById(R.id.topbar).performClick();
		Activity more = Steps.next(main, MorThemeActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(more).contains("街角的春天"), 10000));
		String shown = AppHost.screenText(more);
		assertTrue(shown, shown.contains("春天来了"));
		// Only that theme's magazines: titles the seed gives other themes must be absent.
		assertFalse(shown, shown.contains("城市夜色") || shown.contains("海边的周末"));
	}

	/** The rankings list the magazines as the backend ranks them, under the top author. */
	@Test
	public void theRankingsShowTheTopAuthorAndTheRankedMagazines() throws Exception {
		MainActivity main = Steps.main();
		main.findViewById(R.id.rank).performClick();
		ListView rank = list(main, R.id.rank_list);
		// NO.1 marks the first ranked row; its presence means the ranking reply has been shown.
		assertTrue(AppHost.idleUntil(() -> text(rank, "NO.1") != null, 10000));
		JSONArray ranked = new JSONObject(Steps.api(null, "magazine/ranking.json", "page", "1")).getJSONArray("list");
		String daren = new JSONObject(Steps.api(null, "magazine/daren_new.json")).getString("nick");
		// the first row: the top author above the first-ranked magazine; the list holds them all
		View first = rowOf(text(rank, "NO.1"));
		assertEquals(daren, ((TextView) first.findViewById(R.id.daren_nick)).getText().toString());
		assertEquals(ranked.getJSONObject(0).getString("title"),
				((TextView) first.findViewById(R.id.title1)).getText().toString());
		// One list entry per ranked magazine of page 1.
		assertEquals(ranked.length(), rank.getCount());
	}

	/** Search finds works, authors, tags and events, and a tap on a result opens its screen. */
	@Test
	public void searchFindsEachKindAndOpensTheResult() throws Exception {
		MainActivity main = Steps.main();
		main.findViewById(R.id.search).performClick();
		AppHost.idleUntil(() -> true, 0);
		// kind, what is typed, the result's text, the screen it opens, and the extra that names it
		Object[][] searches = {
				{R.id.search_works, "夜色", "城市夜色", WebpagePreview.class, "path", path("magazine/search.json", "城市夜色")},
				{R.id.search_author, "陈", "陈摄影", GuestActivity.class, "attentionUid", "1000003"},
				{R.id.search_tag, "城市", "城市", MorThemeActivity.class, "theme", "城市"},
				{R.id.search_activity, "城市", "城市印象", HuoDongDetailActivity.class, "activityid", "2"}};
		// Each kind runs in turn on the same screen: its tab, the typed key, the search button,
		// then a wait for the result's exact text.
		for (Object[] s : searches) {
			main.findViewById((Integer) s[0]).performClick();
			((EditText) main.findViewById(R.id.search_input)).setText((String) s[1]);
			main.findViewById(R.id.search_detail).performClick();
			View results = main.findViewById(R.id.search_result_list);
			assertTrue(s[2] + " found", AppHost.idleUntil(() -> text(results, (String) s[2]) != null, 10000));
			View row = rowOf(text(results, (String) s[2]));
			// A work is opened through its cover image and every other kind through the whole row;
			// the cover lookup matters only for works.
			View cover = row.findViewById(R.id.item_search_work_image);
			(s[3] == WebpagePreview.class ? cover : row).performClick();
			// Waits until something is started; the result is not checked here, because the class
			// check below fails anyway if nothing was.
			AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
			// Earlier starts, if any, are dropped, so only the screen the tap opened is compared.
			Intent open = lastStarted(main);
			assertEquals(((Class<?>) s[3]).getName(), open.getComponent().getClassName());
			// The extra named by s[4] must carry the id, theme or link in s[5]; e.g. the author
			// result must pass attentionUid 1000003.
			assertEquals(s[5], open.getStringExtra((String) s[4]));
		}
	}

	/**
	 * The hot list's last row holding one magazine shows no other in its second slot. The stand-in
	 * pairs the items of every page it sends; a real server's page can end on an odd one, so the
	 * test plays such a page: the list shown, its last magazine gone, given to the list as
	 * HotFragment gives a reply.
	 */
	@Test
	public void aHalfRowOfTheHotListShowsNoOtherMagazine() throws Exception {
		MainActivity main = Steps.main();
		ListView hot = list(main, R.id.hot_pull_refresh_list);
		assertTrue(AppHost.idleUntil(() -> texts(hot).contains("街角的春天"), 10000));
		// The adapter's items are rows, each a list of up to two SquareHot.
		HotViewAdapter adapter = (HotViewAdapter) hot.getAdapter();
		ArrayList<ArrayList<SquareHot>> rows = new ArrayList<ArrayList<SquareHot>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is copied, so the removal below changes only this copy until it is handed
			// to the adapter.
			rows.add(new ArrayList<SquareHot>(adapter.getItem(i)));
		}
		// remove(1) drops the second slot of the last row, leaving a one-item row, and the check
		// confirms that slot held the expected title.
		assertEquals("街角的春天", rows.get(rows.size() - 1).remove(1).title);
		// setDataChanged swaps in the data and notifyDataSetChanged makes the list rebind its rows
		// from it.
		adapter.setDataChanged(rows);
		adapter.notifyDataSetChanged();
		AppHost.idleUntil(() -> true, 0);
		String shown = texts(hot);
		assertTrue(shown, shown.contains("欢迎来到微杂志"));
		// The removed title must not reappear in the empty second slot, e.g. left over from the
		// view that showed it before.
		assertFalse(shown, shown.contains("街角的春天"));
	}

	/** The list inside a pull-to-refresh list of the screen, once its tab has come up. */
	private static ListView list(Activity activity, int id) throws Exception {
		// The view may not exist until its tab has come up; once it does, the ListView wrapped
		// inside the PullToRefreshListView is returned.
		AppHost.idleUntil(() -> activity.findViewById(id) != null, 10000);
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The row of the theme list that heads that theme, or null. */
	private static View themeRow(ListView themes, String theme) {
		for (int i = 0; i < themes.getChildCount(); i++) {
			// Rows without a theme_id view are skipped by the null check.
			TextView name = (TextView) themes.getChildAt(i).findViewById(R.id.theme_id);
			if (name != null && theme.equals(name.getText().toString())) {
				return themes.getChildAt(i);
			}
		}
		return null;
	}

	/** The extra "path" the app gives a magazine: its link in the backend's reply to the API path. */
	private static String path(String api, String title) throws Exception {
		// Search replies are keyed by searchkey, here the full title; every other API is read at
		// page 1, e.g. magazine/hot.json gets page=1.
		String[] query = api.contains("search") ? new String[] {"searchkey", title} : new String[] {"page", "1"};
		JSONArray list = new JSONObject(Steps.api(null, api, query)).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (title.equals(list.getJSONObject(i).getString("title"))) {
				// click is the link the app puts into the path extra.
				return list.getJSONObject(i).getString("click");
			}
		}
		throw new AssertionError(title + " not in " + api);
	}

	/** The last activity the app started, the earlier ones dropped. */
	private static Intent lastStarted(Activity from) {
		Intent last = null;
		// Each getNextStartedActivity call consumes one intent, so the loop empties the queue and
		// keeps the last; null if nothing was started.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** The visible TextView under root with exactly that text, or null. */
	private static TextView text(View root, String value) {
		// A view that is not VISIBLE hides its whole subtree, so INVISIBLE and GONE branches are
		// pruned.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && value.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth-first in child order; the first match wins.
				TextView found = text(((ViewGroup) root).getChildAt(i), value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible views under root, one a line. */
	private static String texts(View root) {
		if (root.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Buttons and other TextView subclasses count too; each text gets its own line.
		if (root instanceof TextView) {
			sb.append(((TextView) root).getText()).append('\n');
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The list row (a child of a ListView or GridView) that holds the view. */
	private static View rowOf(View view) {
		// Stops at the direct child of the nearest AbsListView; the view must lie inside such a
		// list, or the climb leaves the view tree.
		while (!(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
