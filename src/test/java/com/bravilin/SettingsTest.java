/*
 * Drives the logged-in settings screens end to end under Robolectric: each test starts from
 * Steps.main(), reaches SettingActivity through openSettings, acts on views by id, then checks
 * both the screen and the backend's state through Steps.api. Robolectric does not launch
 * activities started for a result. Each test therefore takes the recorded intent from the shadow
 * and either builds the next activity itself or answers with receiveResult, playing the gallery,
 * crop and login screens. Asynchronous work is waited for with AppHost.idleUntil and a condition
 * on a view, a dialog or isFinishing.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.setting.AboutActivity;
import com.bravilin.ui.activity.setting.ProfileActivity;
import com.bravilin.ui.activity.setting.SettingActivity;
import com.bravilin.ui.activity.setting.SimpleWebView;
import com.bravilin.ui.activity.setting.SocialActivity;
import com.bravilin.util.StorageUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The profile, the account's security and SNS bindings, the settings screen, feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Test
	public void editsTheProfileWithANewAvatar() throws Exception {
		SettingActivity settings = openSettings(Steps.main());
		// One 640x480 JPEG on the phone, listed by the media provider under _ID 1; it is the photo
		// the gallery pick below refers to and the source of the cropped avatar.
		List<File> photos = Steps.photos(1, 640, 480);
		settings.findViewById(R.id.layout_profile).performClick();
		// The profile screen is opened for a result, so the test takes that request and builds
		// ProfileActivity from its intent itself.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, request.intent).setup().get();
		((EditText) profile.findViewById(R.id.nick)).setText("夏天的林");
		((EditText) profile.findViewById(R.id.signature)).setText("记录每一个夏天");
		profile.findViewById(R.id.layout_sex).performClick();
		// The sex choice is a popup menu; the server later stores the chosen entry as 10 in the
		// user's sex field.
		Taps.tap(latestPopup(), "男");

		// the avatar: "album" in the menu, the gallery hands back the photo, the crop app writes its square
		profile.findViewById(R.id.layout_profile).performClick();
		Taps.tap(latestPopup(), "相册图片");
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Id 1 is the single photo from Steps.photos, so the URI points at a row the media
		// provider can answer.
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Only after the pick result does the app ask for a crop, passing the picked URI as data
		// and naming the file to write in EXTRA_OUTPUT.
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// The crop app's part: the 640x480 photo is scaled to 128x128 and written as JPEG to the
		// path the app asked for, so the width checked after upload can only come from this file.
		Bitmap square = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photos.get(0).getPath()), 128, 128, true);
		FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The crop result carries no data; the app has to read the file it named in EXTRA_OUTPUT.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// uploaded, then the profile saved on the server
		assertTrue(AppHost.idleUntil(profile::isFinishing, 10000));
		// Read back without a session, by the user id of the logged-in account; the settings
		// screen shows the same number.
		JSONObject user = new JSONObject(Steps.api(null, "user/profile.json", "userid", "1000001")).getJSONObject("user");
		assertEquals("夏天的林", user.getString("nick"));
		assertEquals("记录每一个夏天", user.getString("signature"));
		assertEquals(10, user.getInt("sex"));
		// The avatar field is a URL the backend serves; decoding it proves the upload was the
		// 128-pixel square, not the 640-pixel original.
		InputStream avatar = new URL(user.getString("avatar")).openStream();
		Bitmap uploaded = BitmapFactory.decodeStream(avatar);
		avatar.close();
		assertEquals(128, uploaded.getWidth());
	}

	@Test
	public void bindsAndUnbindsQQAndChangesThePassword() throws Exception {
		SettingActivity settings = openSettings(Steps.main());
		settings.findViewById(R.id.layout_account).performClick();
		final SocialActivity social = Steps.next(settings, SocialActivity.class);
		final TextView qq = (TextView) social.findViewById(R.id.status_qq);
		// The bindings load after the screen opens, so the test waits for the not-bound text
		// before tapping.
		assertTrue(AppHost.idleUntil(() -> "未绑定".contentEquals(qq.getText()), 10000));
		// A separate API session for the same account, used only to read the server's binding
		// rows.
		String me = Steps.session("13800000001", "123456");

		// QQ's sign-in (the SDK stand-in) answers with this QQ account
		UMSocialService.setAccount(SHARE_MEDIA.QQ, Collections.<String, Object>singletonMap("openid", "QQ-7001"), null);
		try {
			social.findViewById(R.id.layout_qq).performClick();
			assertTrue(AppHost.idleUntil(() -> "已绑定".contentEquals(qq.getText()), 10000));
		} finally {
			UMSocialService.setAccount(SHARE_MEDIA.QQ, null, null);
		}
		// Type 30 is the row the QQ binding writes; its sns_id must be the openid set above.
		assertEquals("QQ-7001", binding(me, 30).getString("sns_id"));

		social.findViewById(R.id.layout_qq).performClick();
		// Tapping a bound row asks for confirmation first; the dialog's ok button starts the
		// unbinding.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
		assertTrue(AppHost.idleUntil(() -> "未绑定".contentEquals(qq.getText()), 10000));
		// The row stays on the server with bind set to 0; binding() would throw if it had been
		// removed.
		assertEquals(0, binding(me, 30).getInt("bind"));

		social.findViewById(R.id.layout_passwd).performClick();
		final Dialog passwd = ShadowDialog.getLatestDialog();
		((EditText) passwd.findViewById(R.id.old_scr)).setText("123456");
		((EditText) passwd.findViewById(R.id.new_scr)).setText("654321");
		((EditText) passwd.findViewById(R.id.again_new)).setText("654321");
		passwd.findViewById(R.id.ok).performClick();
		// The dialog closes only after the change is sent; the login with the new password below
		// proves the server took it.
		assertTrue(AppHost.idleUntil(() -> !passwd.isShowing(), 10000));
		// the new password logs in
		Steps.session("13800000001", "654321");
	}

	@Test
	public void showsHelpRecommendedAppsAboutAndClearsTheCache() throws Exception {
		MainActivity main = Steps.main();
		// Written before the settings screen opens, so the screen's size reading includes it: 300
		// * 1024 = 307200 bytes show as 300.0K.
		File cached = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "uil-images/1.jpg");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[300 * 1024]);
		out.close();
		final SettingActivity settings = openSettings(main);
		final TextView size = (TextView) settings.findViewById(R.id.cache_size);
		assertEquals("300.0K", size.getText().toString());
		// The account number shown is the user id of the logged-in account.
		assertTrue(AppHost.screenText(settings).contains("图朵号：1000001"));

		settings.findViewById(R.id.layout_help).performClick();
		// Each entry starts its page; Steps.next consumes that start, so the next tap's start is
		// the one read next.
		assertPage(Steps.next(settings, SimpleWebView.class), "使用帮助", "system/help.action?os=android");
		settings.findViewById(R.id.layout_recommend).performClick();
		assertPage(Steps.next(settings, SimpleWebView.class), "应用推荐", "system/recommend.action?os=android");
		settings.findViewById(R.id.layout_about).performClick();
		AboutActivity about = Steps.next(settings, AboutActivity.class);
		assertTrue(AppHost.screenText(about).contains("版本 3.0"));

		settings.findViewById(R.id.layout_cache).performClick();
		// Clearing waits for the confirm dialog's positive button; afterwards the size reads 0MB
		// and the file written above is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.idleUntil(() -> "0MB".contentEquals(size.getText()), 10000));
		assertFalse(cached.exists());
	}

	@Test
	public void feedbackWritesAMailToTheServiceWithTheVersions() throws Exception {
		SettingActivity settings = openSettings(Steps.main());
		settings.findViewById(R.id.layout_feedback).performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@settingsapp.example", mail.getDataString());
		assertEquals("意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// the mail's text tells the service which app and phone it comes from
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each value must end its line, so the checks also prove the line breaks in the mail's
		// text.
		assertTrue(text.contains("客户端版本：3.0\n"));
		assertTrue(text.contains("设备型号：" + Build.MODEL + "\n"));
	}

	/** Logs 13800000001 in and opens the settings from tab 5. */
	private static SettingActivity openSettings(MainActivity main) throws Exception {
		// Every settings test runs as 13800000001 with password 123456, the account whose server
		// data the tests read back.
		Steps.login(main, "13800000001", "123456");
		main.findViewById(R.id.setting).performClick();
		return Steps.next(main, SettingActivity.class);
	}

	private static View latestPopup() {
		// A popup is not a dialog; the latest PopupWindow is fetched from the application's shadow
		// and its content view handed to Taps.tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The server's binding row of one SNS type for a session. */
	private static JSONObject binding(String session, int type) throws Exception {
		// Rows come from user/sns_bindings.json for the session; the first row with a matching
		// type is returned, and a missing type fails the test.
		JSONArray rows = new JSONObject(Steps.api(session, "user/sns_bindings.json")).getJSONArray("list");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("type") == type) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("no binding of type " + type);
	}

	/** A web page screen with its title, loading the backend's page. */
	private static void assertPage(SimpleWebView page, String title, String path) {
		assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The WebView's shadow records the last URL it was asked to load, so the check needs no
		// network.
		assertEquals("http://api.settingsapp.example:6060/" + path,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
