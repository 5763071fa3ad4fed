/*
 * One end-to-end run of auto-upload against the local card. It opens the card screen, checks its
 * Wi-Fi receiver registrations, turns auto-upload on for JPG through the setting tab's dialogs,
 * and puts a new photo on the card. It then starts the two services and waits for the photo in the
 * save folder. CardSteps and AppHost drive the screens and wait on the main looper.
 */
package com.bravilin;

import static com.bravilin.CardSteps.assertCardBytes;
import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.find;
import static com.bravilin.CardSteps.saved;
import static com.bravilin.CardSteps.startService;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.bravilin.ui.activity.setting.EZShareSetting;
import com.lz.EZApplication;
import com.lz.imageview.PhotoHostActive;
import com.lz.imageview.download.DownloadService;
import com.lz.service.UpdatePhotoService;
import com.lz.service.WifiReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Auto-upload: with it on, a new photo on the card comes into the save folder by itself. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest {

	@Test
	public void fetchesANewCardPhotoIntoTheSaveFolder() throws Exception {
		PhotoHostActive host = cardScreen(0);
		// the card was found at once: the card screen registers one Wi-Fi receiver, for its four
		// kinds of broadcast
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds of looper time let card detection finish. Only registrations made after
		// the card screen opened are counted, and earlier ones are skipped.
		List<ShadowApplication.Wrapper> all = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
		Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();
		int registrations = 0;
		for (ShadowApplication.Wrapper w : all.subList(CardSteps.receiversBeforeCardScreen, all.size())) {
			if (w.broadcastReceiver instanceof WifiReceiver) {
				receivers.add(w.broadcastReceiver);
				registrations++;
			}
		}
		// One receiver instance registered four times. A second instance would mean the card
		// screen registered receivers twice.
		assertEquals(1, receivers.size());
		assertEquals(4, registrations);

		// Setting tab → auto-upload: the card's admin password, then push on for JPG, back, save
		host.findViewById(R.id.ezshare_setting).performClick();
		EZShareSetting setting = tab(host, EZShareSetting.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		setting.findViewById(R.id.st_auto_push).performClick();
		AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The first EditText in the login dialog takes the password.
		find(login.getWindow().getDecorView(), EditText.class, null).setText("admin");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to ten seconds for the password check to replace the login dialog with the
		// auto-push dialog.
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != login
				&& ShadowDialog.getLatestDialog().findViewById(R.id.auto_push_open_setting) != null, 10000));
		Dialog push = ShadowDialog.getLatestDialog();
		push.findViewById(R.id.auto_push_open_setting).performClick();
		push.findViewById(R.id.auto_jpg_setting).performClick();
		push.findViewById(R.id.auto_push_go_back).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Going back raised a confirmation, and its positive button saves. Idling then runs the
		// work that the save posted.
		shadowOf(Looper.getMainLooper()).idle();

		// a photo taken now lands on the card
		File photo = new File(AppHost.CARD_FOLDER, "DCIM/100CANON/IMG_0004.JPG");
		// The new photo copies a picture from another folder, so the bytes it should arrive with
		// are known.
		Files.copy(new File(AppHost.CARD_FOLDER, "DCIM/101CANON/IMG_0101.JPG").toPath(), photo.toPath());
		// Dated ten seconds after now, later than every picture copied onto the card at setup.
		photo.setLastModified(System.currentTimeMillis() + 10000);
		// the upload and download services run as Android would run the app's requests
		startService(DownloadService.class);
		startService(UpdatePhotoService.class);
		// The saved copy is looked up with a lowercase .jpg extension.
		File[] got = saved(30000, "IMG_0004.jpg");
		assertCardBytes("100CANON/IMG_0004.JPG", got[0]);
		// Exactly one JPG, matched without regard to case: only the new photo was fetched, not the
		// older card pictures.
		assertEquals(1, EZApplication.fileDir.list((dir, name) -> name.toLowerCase().endsWith(".jpg")).length);
	}
}
