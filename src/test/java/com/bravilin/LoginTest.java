package com.bravilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.ui.activity.mine.FocusListActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.activity.mine.RecomFriendActivity;
import com.bravilin.ui.activity.setting.ProfileActivity;
import com.bravilin.util.ImageUtils;
import com.lz.social.mine.ui.BravilinUserActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Registering, logging in by phone or by Weibo, resetting a password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Job 16 (and fault 3): a new user registers by phone and follows the recommended friends left ticked. */
	@Test
	public void registersByPhoneAndFollowsTheFriendsLeftTicked() throws Exception {
		MainActivity main = Steps.main();
		RegisterActivity login = loginScreen(main);
		login.findViewById(R.id.other_reg).performClick();
		login.findViewById(R.id.reg_click).performClick();
		final BravilinUserActivity form = Steps.next(login, BravilinUserActivity.class);
		type(form, R.id.tel_id, "13900000009");
		form.findViewById(R.id.get_yanz).performClick();
		// the SMS brings the code the stand-in made
		AppHost.idleUntil(() -> UserSteps.smsCode("13900000009", "10") != null, 10000);
		type(form, R.id.yanz_id, UserSteps.smsCode("13900000009", "10"));
		type(form, R.id.scr_id, "abc123");
		type(form, R.id.agian_scr_id, "abc123");
		type(form, R.id.nick_id, "新朋友");
		form.findViewById(R.id.reg_bt).performClick();
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));

		// the recommended friends, all ticked: untick 陈摄影
		final RecomFriendActivity recom = Steps.next(form, RecomFriendActivity.class);
		View chen = UserSteps.row(UserSteps.await(recom, "陈摄影"));
		((CheckBox) chen.findViewById(R.id.checkbox)).performClick();
		// scrolling away and back: the list draws 陈摄影 again in the row that showed 周末旅人
		ListView list = (ListView) chen.getParent();
		list.getAdapter().getView(list.getPositionForView(chen), UserSteps.row(UserSteps.await(recom, "周末旅人")), list);
		recom.findViewById(R.id.next).performClick();
		assertTrue(AppHost.idleUntil(recom::isFinishing, 10000));

		String session = Steps.session("13900000009", "abc123");
		String following = Steps.api(session, "user/focus.json");
		assertTrue(following, following.contains("微杂志官方") && following.contains("林小夏")
				&& following.contains("周末旅人") && following.contains("光影品牌"));
		assertFalse(following, following.contains("陈摄影"));
		// the app is logged in as the new user
		assertEquals(UserSteps.uid(session), UserSteps.uid(UserSteps.appSession(main)));
		assertTrue(HttpUtil.ISLOGIN);
	}

	/** Job 17: a forgotten password is reset with an SMS code, then the user logs in with the new one. */
	@Test
	public void resetsAForgottenPasswordAndLogsInWithTheNewOne() throws Exception {
		MainActivity main = Steps.main();
		final RegisterActivity login = loginScreen(main);
		login.findViewById(R.id.other_reg).performClick();
		login.findViewById(R.id.forget_sec).performClick();
		final BravilinUserActivity form = Steps.next(login, BravilinUserActivity.class);
		type(form, R.id.tel_id, "13800000002");
		form.findViewById(R.id.get_yanz).performClick();
		AppHost.idleUntil(() -> UserSteps.smsCode("13800000002", "30") != null, 10000);
		type(form, R.id.yanz_id, UserSteps.smsCode("13800000002", "30"));
		type(form, R.id.scr_id, "newpass1");
		type(form, R.id.agian_scr_id, "newpass1");
		form.findViewById(R.id.reg_bt).performClick();
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));

		type(login, R.id.bravilin_id, "13800000002");
		type(login, R.id.bravilin_ser, "newpass1");
		login.findViewById(R.id.reg_bt).performClick();
		assertTrue(AppHost.idleUntil(login::isFinishing, 10000));
		assertEquals("1000002", UserSteps.uid(UserSteps.appSession(main)));
		Steps.session("13800000002", "newpass1");
		assertTrue(new JSONObject(Steps.api(null, "user/login_bravilin.json", "mobile", "13800000002",
				"password", "123456")).has("error"));
	}

	/** Job 18 (fault 2): a Weibo sign-in registers the account with its avatar uploaded, and its friends. */
	@Test
	public void signsInWithWeiboAndUploadsTheAvatar() throws Exception {
		String platformAvatar = "http://cdn.photomag.example/avatar_zhou.png";
		try {
			MainActivity main = Steps.main();
			// the Weibo account the user signs in with, and its friends (陈摄影 has an account here)
			UserSteps.sinaLogin(main, UserSteps.weiboAccount("2000009", "微博新人", platformAvatar), Arrays.asList(
					new UMFriend("2000003", "陈摄影", "http://cdn.photomag.example/avatar_chen.png")));

			final String session = UserSteps.appSession(main);
			JSONObject user = new JSONObject(Steps.api(session, "user/profile.json")).getJSONObject("user");
			String avatar = user.getString("avatar");
			assertEquals("微博新人", user.getString("nick"));
			// the avatar is the app's upload of the Weibo picture, not a link to Weibo's
			assertTrue(avatar, avatar.startsWith("http://cdn.photomag.example/") && avatar.endsWith(".jpg"));
			assertArrayEquals(read(platformAvatar), read(avatar));
			// the Weibo friends went up with the sign-in
			assertTrue(AppHost.idleUntil(() -> Steps.api(session, "user/sinapair.json").contains("陈摄影"), 10000));
		} finally {
			UMSocialService.setAccount(SHARE_MEDIA.SINA, null, null);
		}
	}

	/** Job 19 (fault 1): after a logout, a user's following list opens. */
	@Test
	public void logsOutThenOpensAFollowingList() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		String session = UserSteps.appSession(main);
		final ProfileActivity profile = UserSteps.profile(main);
		profile.findViewById(R.id.btn_logout).performClick();
		assertTrue(AppHost.idleUntil(profile::isFinishing, 10000));
		assertEquals(":", UserSteps.appSession(main));
		assertTrue(Steps.api(session, "user/status.json").contains("1003"));

		UserSteps.tapHotAuthor(main, "街角的春天");
		GuestActivity guest = UserSteps.started(main, GuestActivity.class);
		UserSteps.await(guest, "陈摄影");
		guest.findViewById(R.id.guanzhu).performClick();
		FocusListActivity following = Steps.next(guest, FocusListActivity.class);
		UserSteps.await(following, "林小夏");
	}

	/** Fault 4: an upload after the session ended elsewhere opens the login screen once. */
	@Test
	public void anEndedSessionOpensTheLoginScreenOnce() throws Exception {
		MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		File photo = Steps.photos(1, 200, 200).get(0);
		ProfileActivity profile = UserSteps.profile(main);
		// the server ends the app's session
		Steps.api(UserSteps.appSession(main), "user/logout.json");

		// a new avatar from the gallery: the gallery and the crop answer as they would
		profile.findViewById(R.id.layout_profile).performClick();
		UserSteps.text(shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView(), "相册图片").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		Files.copy(photo.toPath(), new File(ImageUtils.getProtraitPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppHost.idleUntil(() -> true, 0);

		int logins = 0;
		for (Intent i; (i = shadowOf(profile).getNextStartedActivity()) != null;) {
			if (RegisterActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
				logins++;
			}
		}
		assertEquals(1, logins);
	}

	/** Tab 5 while logged out opens the login screen. */
	private static RegisterActivity loginScreen(MainActivity main) throws Exception {
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
