/*
 * Checks the user-to-user features end to end: each test starts MainActivity through Steps, often
 * logs in by phone and password, moves through screens by clicking views, and then compares what
 * the screens show with what the server API answers. UserSteps supplies waiting and lookup helpers
 * such as await, shows and row, while addFriend and rows are local helpers shared by the
 * friend-finding tests. A separate session from Steps.session lets a test read the server's
 * following list apart from the app's own session. The Sina tests set or clear the Weibo account
 * on UMSocialService, which is static, so the first clears it in finally.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.mine.AddFriendActivity;
import com.bravilin.ui.activity.mine.BusinessActivity;
import com.bravilin.ui.activity.mine.FocusListActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.activity.mine.SearchUserActivity;
import com.lz.social.mine.RecommendFriends2NextActivity;
import com.lz.social.square.PullDownView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User and enterprise pages, following, the following and followers lists, finding friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/** From the square, a user's page and an enterprise's page, each with its tabs. */
	@Test
	public void showsAUserPageAndAnEnterprisePageWithTheirTabs() throws Exception {
		MainActivity main = Steps.main();
		// tapHotAuthor is given a text shown on the square; this one leads to a personal user's
		// page, the second one below to an enterprise's page.
		UserSteps.tapHotAuthor(main, "街角的春天");
		GuestActivity guest = UserSteps.started(main, GuestActivity.class);
		assertTrue(UserSteps.shows(guest, "陈摄影"));
		assertTrue(UserSteps.shows(guest, "城市夜色"));
		// The tab's own content appears only after this click, so the series name proves the tab
		// switched.
		guest.findViewById(R.id.guestaccess_special).performClick();
		assertTrue(UserSteps.shows(guest, "城市系列"));

		UserSteps.tapHotAuthor(main, "欢迎来到微杂志");
		BusinessActivity business = UserSteps.started(main, BusinessActivity.class);
		assertTrue(UserSteps.shows(business, "微杂志官方"));
		assertTrue(UserSteps.shows(business, "欢迎来到微杂志"));
		// The enterprise page has an activity tab of its own, checked by one of its entries.
		business.findViewById(R.id.guestaccess_activity).performClick();
		assertTrue(UserSteps.shows(business, "城市印象"));
	}

	/** Unfollow, then follow again, from a user's page. */
	@Test
	public void unfollowsAndFollowsFromAUserPage() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000002", "123456");
		// A second session for the same account reads the server's following list independently of
		// the app's view.
		String session = Steps.session("13800000002", "123456");
		UserSteps.tapHotAuthor(main, "街角的春天");
		GuestActivity guest = UserSteps.started(main, GuestActivity.class);
		// The button reads 取消关注 while the user is followed; waiting for 关注 proves the unfollow
		// finished in the UI before the server is asked.
		UserSteps.await(guest, "取消关注").performClick();
		UserSteps.await(guest, "关注");
		assertFalse(Steps.api(session, "user/focus.json").contains("陈摄影"));
		// The same attention button follows again, and its label flips back.
		guest.findViewById(R.id.guestaccess_attention).performClick();
		UserSteps.await(guest, "取消关注");
		assertTrue(Steps.api(session, "user/focus.json").contains("陈摄影"));
	}

	/** The "mine" tab's following and followers lists. */
	@Test
	public void listsFollowingAndFollowers() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		// Drains activities the mine tab started earlier, so Steps.next below returns the screen
		// opened by the following-list click.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened before
		}
		main.findViewById(R.id.guanzhu).performClick();
		FocusListActivity following = Steps.next(main, FocusListActivity.class);
		assertTrue(UserSteps.shows(following, "微杂志官方"));
		String shown = AppHost.screenText(following);
		assertTrue(shown, shown.contains("周末旅人") && shown.contains("陈摄影"));
		// A user this account does not follow must be absent, so the screen lists followings and
		// not all users.
		assertFalse(shown, shown.contains("光影品牌"));

		// The followers list reuses FocusListActivity; it shows the two-way follow mark and leaves
		// out the enterprise, which this account follows but which does not follow back.
		main.findViewById(R.id.fans).performClick();
		FocusListActivity followers = Steps.next(main, FocusListActivity.class);
		assertTrue(UserSteps.shows(followers, "互相关注"));
		shown = AppHost.screenText(followers);
		assertTrue(shown, shown.contains("周末旅人") && shown.contains("陈摄影"));
		assertFalse(shown, shown.contains("微杂志官方"));
	}

	/** Add friend → search finds an author; a recommended one is followed. */
	@Test
	public void findsAndAddsAFriend() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		AddFriendActivity add = addFriend(main);

		// The search box here only opens a separate search screen, where the query is typed and
		// sent.
		add.findViewById(R.id.search_input).performClick();
		SearchUserActivity search = Steps.next(add, SearchUserActivity.class);
		((EditText) search.findViewById(R.id.search_input)).setText("周末");
		search.findViewById(R.id.search_detail).performClick();
		assertTrue(UserSteps.shows(search, "周末旅人"));

		// Follows a recommended user from the add-friend screen through the attention button of
		// the row holding that name.
		UserSteps.row(UserSteps.await(add, "光影品牌")).findViewById(R.id.attention_id).performClick();
		String session = Steps.session("13800000001", "123456");
		// Polls the server's following list for up to 10 s until the follow is stored.
		assertTrue(AppHost.idleUntil(() -> Steps.api(session, "user/focus.json").contains("光影品牌"), 10000));
	}

	/** A Weibo user's Sina friends page lists each friend once, also after "more". */
	@Test
	public void sinaFriendsAreNotRepeatedByMore() throws Exception {
		try {
			MainActivity main = Steps.main();
			// Signs the app in through Weibo with a given account and a friends list of two.
			UserSteps.sinaLogin(main, UserSteps.weiboAccount("2000009", "微博新人", ""), Arrays.asList(
					new UMFriend("2000003", "陈摄影", ""), new UMFriend("2000011", "老同学", "")));
			AddFriendActivity add = addFriend(main);
			add.findViewById(R.id.search_sina_next).performClick();
			final RecommendFriends2NextActivity sina = Steps.next(add, RecommendFriends2NextActivity.class);
			// the server's rows (Weibo friends with an account or to invite), then Weibo's own list
			assertTrue(AppHost.idleUntil(() -> rows(sina) == 4, 10000));
			// the list's footer: "更多" loads the next page
			ListView list = ((PullDownView) sina.findViewById(R.id.recommendfriends_list)).getListView();
			// The last adapter position is the footer; HeaderViewListAdapter hands back the footer
			// view itself, the TextView that acts as the more button.
			final TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			more.performClick();
			// The label changes at once on click, showing that the load has started.
			assertEquals("加载中...", more.getText().toString());
			assertTrue(AppHost.idleUntil(() -> "更多".equals(more.getText().toString()), 10000));
			// A false result means that for 2 s the count stayed at 4: the next page added no row
			// that was already listed.
			assertFalse(AppHost.idleUntil(() -> rows(sina) != 4, 2000));
		} finally {
			// Clears the Weibo account even when an assertion fails, so later tests do not start
			// signed in.
			UMSocialService.setAccount(SHARE_MEDIA.SINA, null, null);
		}
	}

	/**
	 * Without a Weibo sign-in, the Sina friends page still shows the server's rows; its
	 * 关注 follows the friend and then reads as the server answered.
	 */
	@Test
	public void sinaFriendsShowTheServerRowsWithoutWeibo() throws Exception {
		// Starts without a Weibo account, the case this test covers.
		UMSocialService.setAccount(SHARE_MEDIA.SINA, null, null);
		MainActivity main = Steps.main();
		// the user's Weibo friends, imported earlier from another phone; 陈摄影 is not followed yet
		String before = Steps.session("13800000002", "123456");
		// Uploads one Weibo friend for this account through the API, as if imported from another
		// device.
		Steps.api(before, "upload/sns_upload.json", "platform", "3",
				"import_data", "{\"list\":[{\"snsid\":\"2000003\",\"nick\":\"陈摄影\",\"avatar\":\"\"}]}");
		// Removes any follow of that user's id so the row starts in its 关注 state.
		Steps.api(before, "focus/delete.json", "userids", "1000003");
		Steps.login(main, "13800000002", "123456");
		AddFriendActivity add = addFriend(main);
		add.findViewById(R.id.search_sina_next).performClick();
		final RecommendFriends2NextActivity sina = Steps.next(add, RecommendFriends2NextActivity.class);
		assertTrue(UserSteps.shows(sina, "陈摄影"));

		// The row's recommend view is its follow button; its text shows the follow state.
		TextView follow = (TextView) UserSteps.row(UserSteps.await(sina, "陈摄影")).findViewById(R.id.recommend);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		String session = Steps.session("13800000002", "123456");
		assertTrue(AppHost.idleUntil(() -> Steps.api(session, "user/focus.json").contains("陈摄影"), 10000));
		// 陈摄影 does not follow back: one-way
		assertTrue(AppHost.idleUntil(() -> "已关注".equals(((TextView) UserSteps.row(UserSteps.await(sina, "陈摄影"))
				.findViewById(R.id.recommend)).getText().toString()), 10000));
	}

	/** Tab 5 ("mine") → add friend. */
	private static AddFriendActivity addFriend(MainActivity main) throws Exception {
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		// Drains activities started earlier, so Steps.next returns the add-friend screen and not
		// an older one.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened before
		}
		main.findViewById(R.id.add_friend).performClick();
		return Steps.next(main, AddFriendActivity.class);
	}

	/** The rows the Sina friends page lists. */
	private static int rows(RecommendFriends2NextActivity sina) {
		ListView list = ((PullDownView) sina.findViewById(R.id.recommendfriends_list)).getListView();
		// Counts the wrapped adapter only, leaving out headers and the more footer; before an
		// adapter is set the count is 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
