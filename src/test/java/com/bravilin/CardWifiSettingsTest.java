/*
 * Changes the card's Wi-Fi name, password and channel from the app, then reads them back from the
 * stub card over HTTP, once for each card type. login answers the admin password dialog. started
 * waits for the settings activity that the tab launches and builds it. change fills the three
 * dialogs and saves through the screen's back view. Every dialog is confirmed through ok, which
 * advances the clock just past the screen's delay. card fetches the config text directly from the
 * card, and tag pulls one element's text out of it with a regex.
 */
package com.bravilin;

import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.find;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bravilin.ui.activity.setting.CardSettingActivity;
import com.bravilin.ui.activity.setting.EZShareSetting;
import com.bravilin.ui.activity.setting.PandoraSetting;
import com.bravilin.view.GobackView;
import com.lz.imageview.PhotoHostActive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The card's Wi-Fi settings (Setting tab → "your card"), on both kinds of card. */
@RunWith(RobolectricTestRunner.class)
public class CardWifiSettingsTest {

	@Test
	public void newSsidPasswordAndChannelReachEitherCard() throws Exception {
		// a firmware card: a wrong admin password is refused once, then its settings are changed
		EZShareSetting setting = settingTab(cardScreen(0));
		login(setting, "wrong");
		// The refusal shows only as a toast, so its text is polled for up to 10 s before the right
		// password is tried.
		assertTrue(AppHost.idleUntil(() -> setting.getString(R.string.host_login_failed)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
		login(setting, "admin");
		// A firmware card's settings open in CardSettingActivity; the type 1 card below opens
		// PandoraSetting instead.
		change(started(setting, CardSettingActivity.class), "HOMECARD", "secret99", 11);
		// Polled because the save reaches the card asynchronously. Once the ssid has changed, the
		// rest is read in one fetch.
		assertTrue(AppHost.idleUntil(() -> card("/config?client=1").contains("<ssid>HOMECARD</ssid>"), 10000));
		String conf = card("/config?client=1");
		assertEquals("secret99", tag(conf, "password"));
		assertEquals("11", tag(conf, "chanel"));

		// a type 1 card
		EZShareSetting setting1 = settingTab(cardScreen(1));
		login(setting1, "admin");
		// Same flow as above, with different values, so a stale config from the first card cannot
		// pass.
		change(started(setting1, PandoraSetting.class), "CARD_TWO", "secret77", 3);
		assertTrue(AppHost.idleUntil(() -> card("/pdclient.cgi?command=gconfig").contains("<ssid>CARD_TWO</ssid>"),
				10000));
		conf = card("/pdclient.cgi?command=gconfig");
		assertEquals("secret77", tag(conf, "password"));
		assertEquals("3", tag(conf, "chanel"));
	}

	private static EZShareSetting settingTab(PhotoHostActive host) {
		host.findViewById(R.id.ezshare_setting).performClick();
		return tab(host, EZShareSetting.class);
	}

	/** "Your card" row, then the card's admin password in the dialog it asks for. */
	private static void login(EZShareSetting setting, String password) {
		setting.findViewById(R.id.st_your_ezshare_setting).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText(password);
		ok(dialog);
	}

	/** The card's settings screen: new SSID, Wi-Fi password and channel, then back and save. */
	private static void change(Activity screen, String ssid, String password, int channel) throws Exception {
		// STUBCARD on screen shows that the card's current settings have loaded before any field
		// is changed.
		assertTrue(AppHost.idleUntil(() -> AppHost.screenText(screen).contains("STUBCARD"), 10000));
		screen.findViewById(R.id.ssid_name_setting).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(ssid);
		ok(dialog);
		screen.findViewById(R.id.wifi_pass_setting).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(password);
		ok(dialog);
		screen.findViewById(R.id.wifi_channal_setting).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The channel button is looked up by resource name: channel 11 gives the id named
		// button11, so every channel used needs a matching button.
		dialog.findViewById(screen.getResources().getIdentifier("button" + channel, "id", screen.getPackageName()))
				.performClick();
		ok(dialog);
		// The first GobackView in the window leaves the screen, and the dialog it raises is
		// confirmed, which saves.
		find(screen.getWindow().getDecorView(), GobackView.class, null).performClick();
		ok((AlertDialog) ShadowAlertDialog.getLatestDialog());
	}

	/** OK; the screen takes the next tap once its dialog has been up a second. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 1100 ms is just past one second, so the screen accepts the following tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** The activity the screen starts once the card's login has answered. */
	private static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
		// A one-element array lets the lambda keep the match between polls.
		Intent[] found = new Intent[1];
		assertTrue(AppHost.idleUntil(() -> {
			Intent i;
			// Intents before the match are consumed and dropped, intents with no component are
			// skipped, and the loop stops once one is found.
			while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, 10000));
		// Built by hand from the recorded intent, since Robolectric starts no activity on its own.
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** The card's settings as another client reads them. */
	private static String card(String path) throws Exception {
		// Read directly from the card rather than through the app, so the values are the card's
		// own.
		try (InputStream in = new URL("http://" + AppHost.CARD_HOST + path).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	private static String tag(String xml, String name) {
		// The name goes into the pattern unquoted, so it must be plain letters. The first
		// element's text, up to the next '<', is returned, or null when absent.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
