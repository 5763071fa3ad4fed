package com.bravilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs of the start: the session kept across starts, the version check, the unread dots and the
 * local deep-link service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/** After a login, a new start of the app restores the session through user/status.json. */
	@Test
	public void aNewStartRestoresTheSession() throws Exception {
		MainActivity first = Steps.main();
		Steps.login(first, "13800000001", "123456");
		// a new start: a new process begins logged out, with the prefs the login left
		HttpUtil.ISLOGIN = false;
		final MainActivity main = (MainActivity) AppHost.launch();
		assertTrue("status.json restores the login", AppHost.idleUntil(() -> HttpUtil.ISLOGIN, 10000));
		// tab 5 now opens the user's own page instead of the login screen
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the starts so far are not the tap's
		}
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		boolean shown = AppHost.idleUntil(() -> AppHost.screenText(main).contains("林小夏"), 10000);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shown);
	}

	/** A newer version on the server brings the update dialog, whose button downloads the package. */
	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		AppHost.start();
		AppHost.backend.version("3.1", "<p>3.1：更快的相册</p>");
		final MainActivity main = (MainActivity) AppHost.passGuide(AppHost.launch());
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本升级", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("3.1：更快的相册"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the package is handed to the installer once it is downloaded
		assertTrue(AppHost.idleUntil(() -> installRequest(main) != null, 10000));
		Intent install = installRequest(main);
		assertEquals("application/vnd.android.package-archive", install.getType());
		String url = new JSONObject(Steps.api(null, "version/update.json", "version", "3.0"))
				.getJSONObject("version").getString("download");
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}

	/** After a login, notify/polling.json lights the dots of the dynamic and "mine" tabs. */
	@Test
	public void aLoginLightsTheUnreadDots() throws Exception {
		MainActivity main = Steps.main();
		final View dynamicDot = main.findViewById(R.id.unread_dongtai);
		final View mineDot = main.findViewById(R.id.unread_msg);
		assertEquals(View.GONE, dynamicDot.getVisibility());
		assertEquals(View.GONE, mineDot.getVisibility());
		// the seed has a message, comments and likes for this user, and new posts by whom she follows
		Steps.login(main, "13800000001", "123456");
		assertTrue(AppHost.idleUntil(() -> dynamicDot.getVisibility() == View.VISIBLE
				&& mineDot.getVisibility() == View.VISIBLE, 10000));
	}

	/**
	 * The local deep-link service that a screen unlock starts holds the main thread neither at its
	 * start nor at its stop.
	 */
	@Test
	public void theDeepLinkServiceStartsAndStopsWithoutHoldingTheMainThread() throws Exception {
		Application app = AppHost.start();
		new MaintainBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		Intent start = shadowOf(app).getNextStartedService();
		long began = System.currentTimeMillis();
		Robolectric.buildService(JumpMaintainService.class, start).create().startCommand(0, 1).destroy();
		assertTrue(System.currentTimeMillis() - began < 2000);
	}

	private static Intent installRequest(MainActivity main) {
		Intent i = shadowOf(main).peekNextStartedActivity();
		return i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
	}
}
