/*
 * Exercises the local album in the card screen's Local tab. The test writes a JPEG into
 * EZApplication.fileDir, registers a mail activity that accepts sent pictures with the shadow
 * package manager, builds the folder activity under LocalSwitchHost, then opens, selects and
 * shares the picture. It checks the share intent's stream Uri against the file on disk, so both
 * the shared name and the shared bytes are verified.
 */
package com.bravilin;

import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.lz.EZApplication;
import com.lz.imageview.LocalFolderActive;
import com.lz.imageview.LocalImageView;
import com.lz.imageview.LocalSwitchHost;
import com.lz.imageview.PhotoHostActive;
import com.solrebex.pull.lib.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The local album (Local tab of the card screen): the pictures of the save folder. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

	@Test
	public void opensAPictureAndSharesItUnderItsOwnName() throws Exception {
		PhotoHostActive host = cardScreen(0);
		// a picture copied into the save folder, its name holding dots of its own
		File picture = new File(EZApplication.fileDir, "party.2015.JPG");
		// The save folder may not exist yet in a fresh test environment.
		picture.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The written bytes are kept so the shared file can later be compared exactly.
		byte[] bytes = Files.readAllBytes(picture.toPath());
		// a mail app on the phone takes pictures sent to it
		Application app = RuntimeEnvironment.getApplication();
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		// Registers the activity and a filter for ACTION_SEND with any image type, so a send
		// intent for a picture resolves to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("image/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);

		// the Local tab opens on the save folder
		LocalSwitchHost local = tab(host, LocalSwitchHost.class);
		// Built by hand with the tab host set as its parent, the way an embedded tab activity
		// runs; setup drives it through create, start and resume.
		ActivityController<LocalFolderActive> tab = Robolectric.buildActivity(LocalFolderActive.class,
				new Intent(local, LocalFolderActive.class));
		shadowOf(tab.get()).setParent(local);
		LocalFolderActive album = tab.setup().get();
		// Two seconds of looper time let posted and delayed work run so the grid holds the
		// folder's contents.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.local_pull_refresh_grid))
				.getRefreshableView();
		// The save folder holds just the one picture written above.
		assertEquals(1, grid.getAdapter().getCount());

		// a tap opens the picture in the viewer
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		LocalImageView viewer = Steps.next(album, LocalImageView.class);
		assertTrue(AppHost.screenText(viewer).contains("party.2015.JPG"));
		// Pausing and resuming stands for the return from the viewer.
		tab.pause().resume(); // back from the viewer

		// select, tick the picture, share, pick the mail app
		shadowOf(Looper.getMainLooper()).idle();
		// The choose button enters selection mode; idling before and after lets the grid redraw
		// its cells so each check view exists.
		album.findViewById(R.id.local_choose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(0).findViewById(R.id.local_checked).performClick();
		album.findViewById(R.id.local_share).performClick();
		// The share targets sit in a popup window; item 0 is clicked, and the loop below looks for
		// the intent aimed at the mail component.
		GridView targets = (GridView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_popu);
		targets.performItemClick(null, 0, 0);
		Intent sent;
		// Other activities may have been started before; intents are drained until one names the
		// mail component, or none is left.
		do {
			sent = shadowOf(album).getNextStartedActivity();
		} while (sent != null && !mail.equals(sent.getComponent()));
		assertTrue("sent to the mail app", sent != null);
		// the picture goes out renamed only in its ending's case, its bytes unchanged
		File shared = new File(EZApplication.fileDir, "party.2015.jpg");
		// The stream points at party.2015.jpg: only the ending after the last dot was lower-cased.
		assertEquals(Uri.fromFile(shared), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(bytes, Files.readAllBytes(shared.toPath()));
		// A name cut at the first dot would give party.jpg, which must not exist.
		assertFalse(new File(EZApplication.fileDir, "party.jpg").exists());
	}
}
