/*
 * Covers the account flows against the test server: phone registration with an SMS code and the
 * recommended-friends step, password reset, Weibo sign-in, logout, and a session the server ends
 * while the editor uploads music. Each test drives the app's activities with clicks and typed
 * text, waits with AppHost.idleUntil, then checks the server through Steps.api with a fresh
 * session and the app's own login through UserSteps.appSession. loginScreen builds the login
 * activity from the intent MainActivity starts for a result when logged out, type fills an
 * EditText, and mark tells which drawable a check box currently shows.
 */
package com.bravilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;
import com.bravilin.ui.activity.mine.FocusListActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.activity.mine.RecomFriendActivity;
import com.bravilin.ui.activity.setting.ProfileActivity;
import com.lz.social.mine.ui.BravilinUserActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Registering, logging in by phone or by Weibo, resetting a password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** A new user registers by phone and follows the recommended friends left ticked. */
	@Test
	public void registersByPhoneAndFollowsTheFriendsLeftTicked() throws Exception {
		MainActivity main = Steps.main();
		RegisterActivity login = loginScreen(main);
		// other_reg comes before reg_click, the same first step the reset test takes before
		// forget_sec.
		login.findViewById(R.id.other_reg).performClick();
		login.findViewById(R.id.reg_click).performClick();
		final BravilinUserActivity form = Steps.next(login, BravilinUserActivity.class);
		// Each field is filled through type, which sets the EditText's text directly.
		type(form, R.id.tel_id, "13900000009");
		form.findViewById(R.id.get_yanz).performClick();
		// the SMS brings the code the stand-in made
		AppHost.idleUntil(() -> UserSteps.smsCode("13900000009", "10") != null, 10000);
		// The code is read again after the wait and typed as the user would.
		type(form, R.id.yanz_id, UserSteps.smsCode("13900000009", "10"));
		type(form, R.id.scr_id, "abc123");
		type(form, R.id.agian_scr_id, "abc123");
		type(form, R.id.nick_id, "新朋友");
		form.findViewById(R.id.reg_bt).performClick();
		// A successful registration finishes the form, within 10 s.
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));

		// the recommended friends, all ticked: untick 陈摄影
		final RecomFriendActivity recom = Steps.next(form, RecomFriendActivity.class);
		// row gives the list row that holds the awaited name, so its own check box can be found.
		View chen = UserSteps.row(UserSteps.await(recom, "陈摄影"));
		CheckBox box = (CheckBox) chen.findViewById(R.id.checkbox);
		// a user to be followed shows the "selected" mark (the box is drawn inverted), unticked the empty one
		assertEquals(android.R.drawable.checkbox_on_background, mark(box));
		// One click unticks the user and swaps the mark to the empty drawable.
		box.performClick();
		assertEquals(android.R.drawable.checkbox_off_background, mark(box));
		// scrolling away and back: the list draws 陈摄影 again in the row that showed 周末旅人
		ListView list = (ListView) chen.getParent();
		// Rebinding this position into the view of another row mimics list recycling; the
		// following check below shows whether the untick survived it.
		list.getAdapter().getView(list.getPositionForView(chen), UserSteps.row(UserSteps.await(recom, "周末旅人")), list);
		// next follows every user still ticked and then finishes the screen.
		recom.findViewById(R.id.next).performClick();
		assertTrue(AppHost.idleUntil(recom::isFinishing, 10000));

		String session = Steps.session("13900000009", "abc123");
		// The following list must hold the four users left ticked but not the unticked one.
		String following = Steps.api(session, "user/focus.json");
		assertTrue(following, following.contains("微杂志官方") && following.contains("林小夏")
				&& following.contains("周末旅人") && following.contains("光影品牌"));
		assertFalse(following, following.contains("陈摄影"));
		// the app is logged in as the new user
		assertEquals(UserSteps.uid(session), UserSteps.uid(UserSteps.appSession(main)));
		// ISLOGIN is the app's static logged-in flag.
		assertTrue(HttpUtil.ISLOGIN);
	}

	/** A forgotten password is reset with an SMS code, then the user logs in with the new one. */
	@Test
	public void resetsAForgottenPasswordAndLogsInWithTheNewOne() throws Exception {
		MainActivity main = Steps.main();
		final RegisterActivity login = loginScreen(main);
		login.findViewById(R.id.other_reg).performClick();
		login.findViewById(R.id.forget_sec).performClick();
		final BravilinUserActivity form = Steps.next(login, BravilinUserActivity.class);
		type(form, R.id.tel_id, "13800000002");
		form.findViewById(R.id.get_yanz).performClick();
		// Waits for the code sent to this number before typing it.
		AppHost.idleUntil(() -> UserSteps.smsCode("13800000002", "30") != null, 10000);
		type(form, R.id.yanz_id, UserSteps.smsCode("13800000002", "30"));
		type(form, R.id.scr_id, "newpass1");
		type(form, R.id.agian_scr_id, "newpass1");
		form.findViewById(R.id.reg_bt).performClick();
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));

		// Back on the login screen, the new password is entered and the login must finish the
		// screen.
		type(login, R.id.bravilin_id, "13800000002");
		type(login, R.id.bravilin_ser, "newpass1");
		login.findViewById(R.id.reg_bt).performClick();
		assertTrue(AppHost.idleUntil(login::isFinishing, 10000));
		// 1000002 is the uid the app's session must now hold for this number.
		assertEquals("1000002", UserSteps.uid(UserSteps.appSession(main)));
		// A separate login with the new password, outside the app.
		Steps.session("13800000002", "newpass1");
		// The old password must be refused, the server's answer carrying an error field.
		assertTrue(new JSONObject(Steps.api(null, "user/login_bravilin.json", "mobile", "13800000002",
				"password", "123456")).has("error"));
	}

	/** A Weibo sign-in registers the account with its avatar uploaded, and its friends. */
	@Test
	public void signsInWithWeiboAndUploadsTheAvatar() throws Exception {
		// The picture the Weibo account reports; its bytes are later compared with the uploaded
		// avatar.
		String platformAvatar = "http://cdn.photomag.example/avatar_zhou.png";
		try {
			MainActivity main = Steps.main();
			// the Weibo account the user signs in with, and its friends (陈摄影 has an account here)
			UserSteps.sinaLogin(main, UserSteps.weiboAccount("2000009", "微博新人", platformAvatar), Arrays.asList(
					new UMFriend("2000003", "陈摄影", "http://cdn.photomag.example/avatar_chen.png")));

			// The app's own session after the Weibo sign-in, used for the server checks below.
			final String session = UserSteps.appSession(main);
			JSONObject user = new JSONObject(Steps.api(session, "user/profile.json")).getJSONObject("user");
			String avatar = user.getString("avatar");
			assertEquals("微博新人", user.getString("nick"));
			// the avatar is the app's upload of the Weibo picture, not a link to Weibo's
			assertTrue(avatar, avatar.startsWith("http://cdn.photomag.example/") && avatar.endsWith(".jpg"));
			// Downloading both must give identical bytes, so the upload holds the same image.
			assertArrayEquals(Steps.get(platformAvatar), Steps.get(avatar));
			// the Weibo friends went up with the sign-in
			assertTrue(AppHost.idleUntil(() -> Steps.api(session, "user/sinapair.json").contains("陈摄影"), 10000));
		} finally {
			// Clears the Weibo account even when an assertion fails.
			UMSocialService.setAccount(SHARE_MEDIA.SINA, null, null);
		}
	}

	/** After a logout, a user's following list opens. */
	@Test
	public void logsOutThenOpensAFollowingList() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		String session = UserSteps.appSession(main);
		final ProfileActivity profile = UserSteps.profile(main);
		profile.findViewById(R.id.btn_logout).performClick();
		// Logging out finishes the profile screen within 10 s.
		assertTrue(AppHost.idleUntil(profile::isFinishing, 10000));
		assertEquals(":", UserSteps.appSession(main));
		// The old session's status reply from the server must contain 1003.
		assertTrue(Steps.api(session, "user/status.json").contains("1003"));

		// While logged out, the square still opens a user's page and that user's following list.
		UserSteps.tapHotAuthor(main, "街角的春天");
		GuestActivity guest = UserSteps.started(main, GuestActivity.class);
		UserSteps.await(guest, "陈摄影");
		guest.findViewById(R.id.guanzhu).performClick();
		FocusListActivity following = Steps.next(guest, FocusListActivity.class);
		UserSteps.await(following, "林小夏");
	}

	/** The editor's music upload, after the session ended, asks once for a login. */
	@Test
	public void anEndedSessionAsksOnceForALoginFromTheEditor() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		// Two 320 by 240 pictures give the picker something to tick.
		Steps.photos(2, 320, 240);
		File track = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		track.getParentFile().mkdirs();
		// A 2048-byte file of zeros is enough for the picker result; its content is never read
		// here.
		Files.write(track.toPath(), new byte[2048]);

		// create → classic magazine → two photos → the editor
		main.findViewById(R.id.main_bottom_vmook_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		// Drains activities started earlier, so Steps.next returns the picture picker.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened before
		}
		main.findViewById(R.id.vmook_classic).performClick();
		PictureSelectActivity pick = Steps.next(main, PictureSelectActivity.class);
		// Waits until the second photo cell exists before both are ticked.
		AppHost.idleUntil(() -> pick.findViewById(R.id.share_select_photo1) != null, 5000);
		pick.findViewById(R.id.share_select_photo).performClick();
		pick.findViewById(R.id.share_select_photo1).performClick();

		pick.findViewById(R.id.next_ll).performClick();
		final WebpageEditActivity editor = Steps.next(pick, WebpageEditActivity.class);
		// the server ends the app's session
		Steps.api(UserSteps.appSession(main), "user/logout.json");

		// music → a local track, picked as the file picker would hand it back
		editor.findViewById(R.id.share_webpage_add_music_rl).performClick();
		// The music choices sit in the latest popup window.
		View music = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		music.findViewById(R.id.magazine_addmusic_local).performClick();
		// The local-music click starts a picker for a result; the test returns the track's file
		// Uri to the editor by hand.
		ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
		// Confirming the music starts the upload that meets the ended session.
		music.findViewById(R.id.magazine_addmusic_ok).performClick();

		// Collected over the whole wait, since every started RegisterActivity counts, not just the
		// last.
		final List<Intent> started = new ArrayList<Intent>();
		// the upload ends when the editor's progress closes
		AppHost.idleUntil(() -> {
			// Each poll drains all intents started since the last one.
			for (Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null;) {
				started.add(i);
			}
			// The wait ends once the latest dialog, the editor's progress, is no longer showing.
			return !ShadowDialog.getLatestDialog().isShowing();
		}, 10000);
		int logins = 0;
		for (Intent i : started) {
			// Intents without a component are skipped; only explicit ones naming RegisterActivity
			// count as logins.
			if (i.getComponent() != null && RegisterActivity.class.getName().equals(i.getComponent().getClassName())) {
				logins++;
			}
		}
		// Exactly one login screen, however many of the upload's requests met the ended session.
		assertEquals(1, logins);
	}

	/** Tab 5 while logged out opens the login screen. */
	private static RegisterActivity loginScreen(MainActivity main) throws Exception {
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		// Logged out, the mine tab starts the login screen for a result; the test builds that
		// activity itself from the started intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The picture a check box shows now. */
	private static int mark(CheckBox box) {
		// getCurrent is the state drawable chosen now, and the shadow tells which resource it was
		// made from, for comparison with the platform's checkbox drawables.
		return shadowOf(box.getButtonDrawable().getCurrent()).getCreatedFromResId();
	}
}
