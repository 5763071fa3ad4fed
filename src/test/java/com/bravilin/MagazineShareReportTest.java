/*
 * Drives the magazine preview's overflow menu and the friends screen under Robolectric, checking
 * results against the backend's answers and the posts recorded by UMSocialService. Both tests
 * first open a magazine from the square and replay its page through MagazineSteps.loadPage, since
 * the share needs what the page hands over. Shares and invites are found by index from the post
 * count taken before the first tap, so posts left in the list by earlier work do not disturb the
 * checks. menuItem opens the popup menu and taps one entry by id.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.mine.AddFriendActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The preview's menu: report a magazine, share it; and the QQ / WeChat invites to the app. */
@RunWith(RobolectricTestRunner.class)
public class MagazineShareReportTest {

	/** The menu's report form sends the reason, description and phone; the server takes it. */
	@Test
	public void reportsAMagazine() throws Exception {
		MainActivity main = Steps.main();
		WebpagePreview preview = MagazineSteps.openFromSquare(main, "春天来了").get();
		MagazineSteps.loadPage(preview);
		menuItem(preview, R.id.magazine_menu_complaint);
		Dialog form = ShadowDialog.getLatestDialog();
		// Taps one reason row before filling the description and phone fields, so the submit
		// carries all three.
		form.findViewById(R.id.magazine_complaint_layout2).performClick();
		((EditText) form.findViewById(R.id.magazine_complaint_desc)).setText("含有广告");
		((EditText) form.findViewById(R.id.magazine_complaint_pnumber)).setText("13800000009");
		form.findViewById(R.id.magazine_complaint_submit).performClick();
		// the backend keeps reports to itself: "举报成功" shows only on its accepting answer
		assertTrue(AppHost.idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// An accepted report also closes the form.
		assertTrue(!form.isShowing());
	}

	/**
	 * The menu shares the magazine with its cover, once the page has handed the cover over;
	 * the friends screen invites through QQ and WeChat.
	 */
	@Test
	public void sharesAMagazineAndInvitesFriends() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		WebpagePreview preview = MagazineSteps.openFromSquare(main, "城市夜色").get();
		MagazineSteps.loadPage(preview);
		// The post list spans the whole run; recording its size here puts the share at index
		// before, and the two invites at before + 1 and before + 2.
		int before = UMSocialService.getPosts().size();
		menuItem(preview, R.id.magazine_menu_share);
		List<UMSocialService.Post> posts = UMSocialService.getPosts();
		assertEquals(before + 1, posts.size());
		UMSocialService.Post share = posts.get(before);
		assertEquals(preview.getIntent().getStringExtra("path"), share.targetUrl);
		String cover = MagazineSteps.magazine(preview.getIntent().getStringExtra("mid")).getString("cover");
		// The shared image is the backend's cover url with a query suffix appended, not the bare
		// cover.
		assertEquals(cover + "?imageView2/2/w/320", share.imageUrl);
		assertEquals("城市夜色", share.content);

		// the friends screen of tab 5
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.add_friend) != null, 5000);
		main.findViewById(R.id.add_friend).performClick();
		final AddFriendActivity friends = Steps.next(main, AddFriendActivity.class);
		friends.findViewById(R.id.search_qq_next).performClick();
		assertTrue(AppHost.idleUntil(() -> "发送好友邀请成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The QQ invite is confirmed by its toast; the WeChat tap shows none, so after it the test
		// makes only a zero-wait idleUntil call and then counts posts.
		friends.findViewById(R.id.search_weixin_next).performClick();
		AppHost.idleUntil(() -> true, 0);
		posts = UMSocialService.getPosts();
		assertEquals(before + 3, posts.size());
		assertEquals(SHARE_MEDIA.QQ, posts.get(before + 1).platform);
		assertEquals(SHARE_MEDIA.WEIXIN, posts.get(before + 2).platform);
		// Both invites carry the logged-in user's display name in their text and the app's address
		// as their target.
		for (UMSocialService.Post invite : posts.subList(before + 1, before + 3)) {
			assertTrue(invite.content, invite.content.contains("林小夏"));
			assertEquals("http://app.example/", invite.targetUrl);
		}
	}

	/** Opens the preview's menu and taps one of its items. */
	private static void menuItem(Activity preview, int item) {
		preview.findViewById(R.id.magazine_preview_menu).performClick();
		// The popup is read from the application's shadow, as the latest popup window shown
		// anywhere in the app.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The item is looked up in the popup's content view, not the activity, since the menu is a
		// separate window.
		menu.getContentView().findViewById(item).performClick();
	}
}
