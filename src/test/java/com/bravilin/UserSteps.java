package com.bravilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.ui.activity.setting.ProfileActivity;
import com.bravilin.ui.activity.setting.SettingActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.robolectric.Robolectric;

/** Steps the user and friend tests share: the "mine" tab, the profile, user pages, list rows. */
final class UserSteps {
	private UserSteps() {
	}

	/** The code the stand-in sent to a phone by SMS (function 10 register, 30 password). */
	static String smsCode(String mobile, String function) throws Exception {
		return AppHost.backend.verificationCode(mobile, function);
	}

	/** The session the app holds (prefs "reginf"), as HTTP Basic "username:token". */
	static String appSession(Context context) {
		SharedPreferences sp = context.getSharedPreferences("reginf", Context.MODE_PRIVATE);
		return sp.getString("username", "") + ":" + sp.getString("token", "");
	}

	/** The uid a session belongs to, as the backend sees it. */
	static String uid(String session) throws Exception {
		return new JSONObject(Steps.api(session, "user/status.json")).getString("txt_msg");
	}

	/** The first shown TextView under root whose text is text, or null. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = text(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the screen shows text; returns its view. */
	static TextView await(final Activity screen, final String text) throws Exception {
		final View root = screen.getWindow().getDecorView();
		if (!AppHost.idleUntil(() -> text(root, text) != null, 10000)) {
			throw new AssertionError(screen.getClass().getSimpleName() + " does not show " + text + ":\n"
					+ AppHost.screenText(screen));
		}
		return text(root, text);
	}

	/** Waits until some text on the screen holds text; returns whether it came. */
	static boolean shows(final Activity screen, final String text) throws Exception {
		return AppHost.idleUntil(() -> AppHost.screenText(screen).contains(text), 10000);
	}

	/**
	 * Signs in with Weibo from the login screen (tab 5 while logged out), with the account the
	 * UMeng sign-in stand-in is handed; returns the login screen once it has finished.
	 */
	static RegisterActivity sinaLogin(MainActivity main, Map<String, Object> account, List<UMFriend> friends)
			throws Exception {
		UMSocialService.setAccount(SHARE_MEDIA.SINA, account, friends);
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		final RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		login.findViewById(R.id.sina_reg).performClick();
		if (!AppHost.idleUntil(login::isFinishing, 20000)) {
			throw new AssertionError("Weibo sign-in did not finish");
		}
		return login;
	}

	/** A Weibo account as the platform names its user info. */
	static Map<String, Object> weiboAccount(String uid, String nick, String avatar) {
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("uid", uid);
		account.put("screen_name", nick);
		account.put("profile_image_url", avatar);
		account.put("gender", "1");
		return account;
	}

	/** The list row that holds the view. */
	static View row(View view) {
		while (!(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Waits for the screen to start an activity, then brings it up as Android would. */
	static <T extends Activity> T started(final Activity from, Class<T> expected) throws Exception {
		AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		return Steps.next(from, expected);
	}

	/** Tab 5 ("mine") of a logged-in user → settings → the profile screen. */
	static ProfileActivity profile(MainActivity main) throws Exception {
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		main.findViewById(R.id.setting).performClick();
		SettingActivity settings = Steps.next(main, SettingActivity.class);
		settings.findViewById(R.id.layout_profile).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
	}

	/** On the square's hot list, taps the author's avatar beside a magazine's title. */
	static void tapHotAuthor(MainActivity main, String magazine) throws Exception {
		main.findViewById(R.id.main_bottom_square_layout).performClick();
		View title = await(main, magazine);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens the main screen opened before
		}
		row(title).findViewById(title.getId() == R.id.title1 ? R.id.auther_bg1 : R.id.auther_bg2).performClick();
	}
}
