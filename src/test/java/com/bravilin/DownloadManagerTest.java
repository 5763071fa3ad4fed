/*
 * Runs the Process tab's download manager against a card folder. One picture is made 8 MiB larger
 * so its download is still going when the manager opens, and a shadowed ExpandableListView pauses
 * inside setAdapter until a couple more chunks arrive. The test then waits for both files and for
 * two rows in ezshare.db's downfinish table, and deletes through a long press, the popup grid and
 * the confirm dialog with its check box ticked. Each deletion is checked in the database and on
 * disk.
 */
package com.bravilin;

import static com.bravilin.CardSteps.album;
import static com.bravilin.CardSteps.assertCardBytes;
import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.find;
import static com.bravilin.CardSteps.saved;
import static com.bravilin.CardSteps.startDownload;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.bravilin.util.StorageUtils;
import com.lz.EZApplication;
import com.lz.imageview.DownloadActive;
import com.lz.imageview.DownloadFinish;
import com.lz.imageview.DownloadHost;
import com.lz.imageview.PhotoHostActive;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The download manager (Process tab): downloads in progress and finished, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/** Bytes added to a card picture to make it large. */
	private static final int LARGE = 8 << 20;

	/**
	 * A download still running when the manager opens finishes there; the finished ones are
	 * listed, and deleted with their files.
	 */
	@Test
	@Config(shadows = SlowExpandableListView.class)
	public void listsFinishedDownloadsAndDeletesThemWithTheirFiles() throws Exception {
		// The card screen of the first card.
		PhotoHostActive host = cardScreen(0);
		// the folder's second picture is large, so it is still downloading when the manager opens
		byte[] rest = new byte[LARGE];
		// Seed 37 gives the same appended bytes on every run.
		new Random(37).nextBytes(rest);
		// The appended bytes go to the card's own copy of the file, so its download has 8 MiB more
		// to fetch.
		Files.write(new File(AppHost.CARD_FOLDER, "DCIM/101CANON/IMG_0102.JPG").toPath(), rest, StandardOpenOption.APPEND);
		// Downloads the album's item at index 1.
		startDownload(album(host), 1);
		// The running download writes a .tmp file named after the picture, with a lower-case
		// extension, in the app's file directory.
		File part = new File(EZApplication.fileDir, "IMG_0102.jpg.tmp");
		// Waits up to 20 s for the first bytes, so the download is known to be running before the
		// tab opens.
		assertTrue(AppHost.idleUntil(() -> part.length() > 0, 20000));

		host.findViewById(R.id.process_manager).performClick();
		DownloadHost process = tab(host, DownloadHost.class);
		// A one-element array, because the lambda cannot assign to a local variable.
		boolean[] wasRunning = new boolean[1];
		// The hook runs inside the list's setAdapter, while the running-downloads tab is built.
		SlowExpandableListView.beforeAdapter = () -> {
			wasRunning[0] = part.exists();
			long at = part.length();
			// A 5 s cap, so a stalled download ends the wait instead of hanging the test.
			long end = System.currentTimeMillis() + 5000;
			// a few more chunks (51200 bytes at most each) come in meanwhile
			try {
				// Waits for more than two chunks' worth, 102400 bytes, past the length seen on
				// entry.
				while (part.length() <= at + 2 * 51200 && System.currentTimeMillis() < end) {
					Thread.sleep(2);
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		};
		DownloadActive running = tab(process, DownloadActive.class);
		// beforeAdapter is static, so it is cleared before any later list gets its adapter.
		SlowExpandableListView.beforeAdapter = null;
		assertTrue("still downloading when the manager opened", wasRunning[0]);
		// Waits up to 30 s for both pictures; files[1] is IMG_0102.jpg, the large one.
		File[] files = saved(30000, "IMG_0101.jpg", "IMG_0102.jpg");
		// Both finished downloads must reach the database within 10 s.
		assertTrue(AppHost.idleUntil(() -> finishedRows() == 2, 10000));
		assertCardBytes("101CANON/IMG_0102.JPG", files[1]);
		DownloadFinish finished = tab(process, DownloadFinish.class);
		ExpandableListView list = (ExpandableListView) finished.findViewById(R.id.download_finish);
		// nothing is left in progress; both pictures are listed as finished
		assertEquals(0, ((ExpandableListView) running.findViewById(R.id.ex_downfile)).getExpandableListAdapter()
				.getGroupCount());
		// Group 0 of the finished list holds both pictures as its children.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// long press on the first picture → delete, with "also delete the local file" ticked
		String first = ((com.lz.imageview.download.DownloadTask) list.getExpandableListAdapter()
				.getChild(0, 0)).getName();
		// Popup item 0 is the single delete.
		menu(list, 0);
		confirmWithFileDeleted();
		// Exactly one finished row is left.
		assertEquals(1, finishedRows());
		assertFalse(first + " deleted", new File(files[0].getParentFile(), first).exists());

		// long press on the other → clear all, with the files as well
		menu(list, 1);
		// Clearing all removes the rows later, so the row count is polled below.
		confirmWithFileDeleted();
		assertTrue(AppHost.idleUntil(() -> finishedRows() == 0, 10000));
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
	}

	/** Long press on the first picture of the finished list, then the popup's item. */
	private static void menu(ExpandableListView list, int item) throws Exception {
		// Child 0 of the list view is the group's row, so child 1 is the first picture under it.
		list.getChildAt(1).performLongClick();
		// Lets pending main-looper work run, so the popup from the long press exists before it is
		// read.
		AppHost.idleUntil(() -> true, 0);
		GridView popup = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.ex_popu);
		// The popup item is picked by position; the null view reaches only the item listener.
		popup.performItemClick(null, item, item);
	}

	/** The confirm dialog: tick its check box ("delete the local file too") and press OK. */
	private static void confirmWithFileDeleted() throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Ticks the dialog's first check box, the one that also deletes the local file.
		find(dialog.getWindow().getDecorView(), CheckBox.class, null).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> true, 0);
	}

	/**
	 * An expandable list that takes a moment to get its adapter, so that a running download always
	 * reports progress meanwhile (without the pause, about 3 runs in 4 here).
	 */
	@Implements(ExpandableListView.class)
	public static class SlowExpandableListView extends ShadowListView {
		/** Runs as the list is given its adapter, when set. */
		static Runnable beforeAdapter;

		@RealObject
		private ExpandableListView list;

		@Implementation
		public void setAdapter(ExpandableListAdapter adapter) {
			// When no hook is set, the list gets its adapter at once.
			if (beforeAdapter != null) {
				beforeAdapter.run();
			}
			// The @Direct reflector calls the real ExpandableListView.setAdapter, not this shadow
			// method, which would call itself again.
			reflector(ListReflector.class, list).setAdapter(adapter);
		}

		@ForType(ExpandableListView.class)
		interface ListReflector {
			@Direct
			void setAdapter(ExpandableListAdapter adapter);
		}
	}

	/** Rows of ezshare.db's finished downloads. */
	private static int finishedRows() {
		// Opens the app's database read-only by path on every call, so each count sees what the
		// app has committed; it is closed in finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(StorageUtils.getDatabaseDirectory(
				RuntimeEnvironment.getApplication()), "ezshare.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from downfinish", null)) {
			// count(*) always yields one row, so moving to the first row cannot fail.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}
}
