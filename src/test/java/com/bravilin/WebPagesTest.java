package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.ui.activity.setting.SettingActivity;
import com.bravilin.ui.activity.setting.SimpleWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's web pages in SimpleWebView: the help, and an event's join page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/** Settings open the help page; event 2's join button opens its page for this user. */
	@Test
	public void opensTheHelpAndAnEventsJoinPage() throws Exception {
		final MainActivity main = Steps.main();
		Steps.login(main, "13800000001", "123456");
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.setting) != null, 5000);
		main.findViewById(R.id.setting).performClick();
		SettingActivity settings = Steps.next(main, SettingActivity.class);
		settings.findViewById(R.id.layout_help).performClick();
		SimpleWebView help = Steps.next(settings, SimpleWebView.class);
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.title)).getText().toString());
		assertTrue(shownPage(help).contains("在\"创作\"里选择经典或动态微杂志"));

		// tab 2 lists the events
		main.findViewById(R.id.main_bottom_activity_layout).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(main).contains("城市印象"), 5000));
		clickRowOf(main.getWindow().getDecorView(), "城市印象");
		final HuoDongDetailActivity event = Steps.next(main, HuoDongDetailActivity.class);
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(event).contains("城市印象"), 5000));
		event.findViewById(R.id.join).performClick();
		SimpleWebView join = Steps.next(event, SimpleWebView.class);
		String url = shadowOf(MagazineSteps.webView(join.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.contains("uid=1000001&aid=2"));
		assertTrue(shownPage(join).contains("林小夏，发布微杂志时选择本活动即可参与"));
	}

	/** The page a screen's WebView loaded (it runs no script here, so its HTML is what shows). */
	private static String shownPage(Activity screen) throws Exception {
		return MagazineSteps.fetch(shadowOf(MagazineSteps.webView(screen.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** Taps the list row that shows this text. */
	private static boolean clickRowOf(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View row = view;
			while (!row.hasOnClickListeners()) {
				row = (View) row.getParent();
			}
			return row.performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (clickRowOf(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
