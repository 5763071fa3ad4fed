/*
 * Robolectric tests of the main screen's my-center area: the header and tabs, the buttons leading
 * to other screens, and deleting own magazines, drafts, albums and album entries. Each test logs
 * in through ScreenSteps.login, drives the views under center_content and waits on them with
 * until, because lists and header fill asynchronously. Screens started for a result are built by
 * hand with Robolectric, and their result is passed back with receiveResult, because Robolectric
 * does not run a started activity by itself. At the end, most tests open an API session with
 * Steps.session and check what the backend now holds.
 */
package com.bravilin;

import static com.bravilin.ScreenSteps.login;
import static com.bravilin.ScreenSteps.row;
import static com.bravilin.ScreenSteps.rowOf;
import static com.bravilin.ScreenSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.mine.AddFriendActivity;
import com.bravilin.ui.activity.mine.AddMagazineActivity;
import com.bravilin.ui.activity.mine.AlbumsDialogActivity;
import com.bravilin.ui.activity.mine.FocusListActivity;
import com.bravilin.ui.activity.message.MessageActivity;
import com.bravilin.ui.activity.setting.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** My center: deleting own magazines, drafts and albums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the lists show all rows the tests look for
public class MyCenterTest {

	/**
	 * Checks the header, both tabs, and which activity each header button starts.
	 */
	@Test
	public void showsTheUserTheTabsAndTheScreensOfItsButtons() throws Exception {
		MainActivity main = Steps.main();
		login(main, "13800000001");
		View center = main.findViewById(R.id.center_content);
		// the header: who is logged in, with the follow counts the backend holds
		final View header = main.findViewById(R.id.guest_info);
		// Polled because the header is filled from the backend after login; the other header
		// fields are read once the name is shown.
		until(() -> "林小夏".equals(text(header, R.id.name)));
		assertEquals("记录每一个春天", text(header, R.id.qianming));
		assertEquals("关注3", text(header, R.id.guanzhu));
		assertEquals("粉丝2", text(header, R.id.fans));
		// the tabs: own magazines, then own albums
		row(center, R.id.title, "春天来了");
		main.findViewById(R.id.guestaccess_special).performClick();
		row(center, R.id.title_text, "我的春天");
		// the buttons open their screens
		int[] buttons = {R.id.guanzhu, R.id.fans, R.id.add_friend, R.id.setting, R.id.to_message};
		Class<?>[] screens = {FocusListActivity.class, FocusListActivity.class, AddFriendActivity.class,
				SettingActivity.class, MessageActivity.class};
		// getNextStartedActivity removes the started intent, so each pass checks only the screen
		// its own button opened; the follow and fan buttons both lead to FocusListActivity.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * User 13800000003 deletes a magazine from the magazine tab and a draft from the drafts tab,
	 * and each is then checked on the backend.
	 */
	@Test
	public void deletesAnOwnMagazineAndADraft() throws Exception {
		MainActivity main = Steps.main();
		login(main, "13800000003");
		View center = main.findViewById(R.id.center_content);
		// The delete button sits inside the magazine's row and only opens the confirmation dialog.
		row(center, R.id.title, "城市夜色").findViewById(R.id.delete).performClick();
		confirmDelete();
		// rowOf returns null when no row matches, so this waits until the row has left the list.
		until(() -> rowOf(center, R.id.title, "城市夜色") == null);
		main.findViewById(R.id.guestaccess_draft).performClick();
		row(center, R.id.webpage_history_title, "未完成的草稿").findViewById(R.id.webpage_history_delete).performClick();
		confirmDelete();
		until(() -> rowOf(center, R.id.webpage_history_title, "未完成的草稿") == null);

		// the backend no longer holds either
		String me = Steps.session("13800000003", "123456");
		String magazines = Steps.api(me, "user/magazine.json", "userid", "1000003");
		assertFalse(magazines.contains("城市夜色"));
		// The other own magazine is still listed, which shows that only the chosen one was
		// deleted.
		assertTrue(magazines.contains("街角的春天"));
		assertFalse(Steps.api(me, "draft/get.json").contains("未完成的草稿"));
	}

	/**
	 * Creates an album with the add cell, adds a magazine to "我的春天" and renames it, then deletes
	 * the new album and checks the backend.
	 */
	@Test
	public void createsAnAlbumFillsAndRenamesOneAndDeletesOne() throws Exception {
		MainActivity main = Steps.main();
		login(main, "13800000001");
		View center = main.findViewById(R.id.center_content);
		main.findViewById(R.id.guestaccess_special).performClick();
		// create: the add cell makes a new album with a default name
		View spring = row(center, R.id.title_text, "我的春天");
		ViewGroup grid = (ViewGroup) spring.getParent();
		// The grid's first cell is the add cell, not an album.
		grid.getChildAt(0).findViewById(R.id.add).performClick();
		View created = row(center, R.id.title_text, "新建专辑1");

		// open "my spring", add the own magazine to it and rename it
		spring = row(center, R.id.title_text, "我的春天");
		spring.performClick();
		// The album screen was started for a result, so its intent is taken here and the activity
		// is built by hand.
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		AlbumsDialogActivity album = Robolectric.buildActivity(AlbumsDialogActivity.class, open.intent).setup().get();
		// the first cell of the album's first page adds magazines
		final ViewGroup pages = (ViewGroup) album.findViewById(R.id.ScrollLayoutTest);
		// The first page fills asynchronously; its first cell is the add cell.
		until(() -> pages.getChildCount() > 0 && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 0);
		((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult add = shadowOf(album).getNextStartedActivityForResult();
		AddMagazineActivity pick = Robolectric.buildActivity(AddMagazineActivity.class, add.intent).setup().get();
		// Tapping the row's image selects that magazine; queding confirms the choice and finishes
		// the picker.
		row(pick.getWindow().getDecorView(), R.id.title, "春天来了").findViewById(R.id.image_view).performClick();
		pick.findViewById(R.id.queding).performClick();
		until(pick::isFinishing);
		// The picker's result goes back to the album screen so that it shows the added magazine.
		shadowOf(album).receiveResult(add.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		row(album.getWindow().getDecorView(), R.id.descrip, "春天来了");
		((EditText) album.findViewById(R.id.title)).setText("春天合集");
		// Tapping the background closes the album screen, and the main screen then shows the new
		// title.
		album.findViewById(R.id.dialog_background).performClick();
		until(album::isFinishing);
		shadowOf(main).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		row(center, R.id.title_text, "春天合集");

		// delete the new album: a long press shows its delete button
		created = row(center, R.id.title_text, "新建专辑1");
		// The long press reveals the delete button, which is not clickable in the row before.
		created.performLongClick();
		created.findViewById(R.id.delete_speclia).performClick();
		confirmDelete();
		until(() -> rowOf(center, R.id.title_text, "新建专辑1") == null);

		// the backend holds the renamed album with the magazine, and not the deleted one
		String me = Steps.session("13800000001", "123456");
		JSONArray albums = new JSONObject(Steps.api(me, "user/album.json", "userid", "1000001")).getJSONArray("list");
		// One album is left: the renamed one, holding the single magazine that was added.
		assertEquals(1, albums.length());
		assertEquals("春天合集", albums.getJSONObject(0).getString("album"));
		assertEquals(1, albums.getJSONObject(0).getInt("count"));
	}

	/**
	 * Fills "我的春天" through the API so that its first page is full, then deletes two magazines from
	 * that page on screen.
	 */
	@Test
	public void deletesTwoMagazinesFromTheFullFirstPageOfAnAlbum() throws Exception {
		MainActivity main = Steps.main();
		login(main, "13800000001");
		// "my spring" holds nine magazines: page 1 shows the add cell and eight, page 2 one
		String me = Steps.session("13800000001", "123456");
		// The ids are joined with a trailing comma, e.g. "m1,m2,…,m9,", and sent that way.
		String mids = "";
		for (int i = 1; i <= 9; i++) {
			// flag 1 publishes a dynamic magazine with no pages; the reply holds the new mid.
			mids += new JSONObject(Steps.api(me, "publish/dynamic.json", "flag", "1", "magazine",
					"{\"style\":\"dynamic\",\"title\":\"第" + i + "本\",\"pages\":[]}")).getString("mid") + ",";
		}
		// The API's first album gets the nine magazines, and the screen opens "我的春天", so both must
		// be the same album for the counts below.
		String albumid = new JSONObject(Steps.api(me, "user/album.json", "userid", "1000001"))
				.getJSONArray("list").getJSONObject(0).getString("albumid");
		Steps.api(me, "album/add_magazine.json", "albumid", albumid, "mids", mids);
		View center = main.findViewById(R.id.center_content);
		main.findViewById(R.id.guestaccess_special).performClick();
		row(center, R.id.title_text, "我的春天").performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		AlbumsDialogActivity album = Robolectric.buildActivity(AlbumsDialogActivity.class, open.intent).setup().get();
		final ViewGroup pages = (ViewGroup) album.findViewById(R.id.ScrollLayoutTest);
		// Two pages: the add cell plus eight magazines on the first, the ninth on the second.
		until(() -> pages.getChildCount() == 2 && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 1);
		final GridView first = (GridView) pages.getChildAt(0);

		// a long press and the delete button, twice on the first magazine: the rest move up
		for (int i = 0; i < 2; i++) {
			// Child 1 is the first magazine, because child 0 is the add cell.
			final String title = text(first.getChildAt(1), R.id.descrip);
			first.getChildAt(1).findViewById(R.id.dialog_item).performLongClick();
			first.getChildAt(1).findViewById(R.id.delete_speclia).performClick();
			// Done when another magazine has moved up into that cell.
			until(() -> !title.equals(text(first.getChildAt(1), R.id.descrip)));
		}
		// 9 − 2 = 7 magazines remain, all on page one with the add cell, giving 8 items, and page
		// two is empty.
		assertEquals(8, first.getAdapter().getCount());
		assertEquals(0, ((GridView) pages.getChildAt(1)).getAdapter().getCount());
		// The backend holds 7, so the album held no magazine before these nine.
		assertEquals(7, new JSONObject(Steps.api(me, "user/album.json", "userid", "1000001"))
				.getJSONArray("list").getJSONObject(0).getInt("count"));
	}

	/**
	 * Text of the TextView with that id inside parent.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Confirms the delete dialog. */
	private static void confirmDelete() throws Exception {
		// The dialog opens asynchronously after the row's delete tap.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's confirm button shares the id delete with the row buttons, but is looked up
		// inside the dialog.
		dialog.findViewById(R.id.delete).performClick();
	}
}
