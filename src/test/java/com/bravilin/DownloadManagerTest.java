package com.bravilin;

import static com.bravilin.CardSteps.album;
import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.downloadFolder;
import static com.bravilin.CardSteps.find;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.bravilin.util.StorageUtils;
import com.lz.imageview.DownloadActive;
import com.lz.imageview.DownloadFinish;
import com.lz.imageview.DownloadHost;
import com.lz.imageview.PhotoHostActive;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The download manager (Process tab): downloads in progress and finished, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Test
	public void listsFinishedDownloadsAndDeletesThemWithTheirFiles() throws Exception {
		PhotoHostActive host = cardScreen(0);
		File[] files = downloadFolder(album(host), 1, "IMG_0101.jpg", "IMG_0102.jpg");
		assertTrue(AppHost.idleUntil(() -> finishedRows() == 2, 10000));

		host.findViewById(R.id.process_manager).performClick();
		DownloadHost process = tab(host, DownloadHost.class);
		DownloadActive running = tab(process, DownloadActive.class);
		DownloadFinish finished = tab(process, DownloadFinish.class);
		ExpandableListView list = (ExpandableListView) finished.findViewById(R.id.download_finish);
		// nothing is left in progress; both pictures are listed as finished
		assertEquals(0, ((ExpandableListView) running.findViewById(R.id.ex_downfile)).getExpandableListAdapter()
				.getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// long press on the first picture → delete, with "also delete the local file" ticked
		String first = (String) ((com.lz.imageview.download.DownloadTask) list.getExpandableListAdapter()
				.getChild(0, 0)).getName();
		menu(list, 0);
		confirmWithFileDeleted();
		assertEquals(1, finishedRows());
		assertFalse(first + " deleted", new File(files[0].getParentFile(), first).exists());

		// long press on the other → clear all, with the files as well
		menu(list, 1);
		confirmWithFileDeleted();
		assertTrue(AppHost.idleUntil(() -> finishedRows() == 0, 10000));
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
	}

	/** Long press on the first picture of the finished list, then the popup's item. */
	private static void menu(ExpandableListView list, int item) throws Exception {
		list.getChildAt(1).performLongClick();
		AppHost.idleUntil(() -> true, 0);
		GridView popup = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.ex_popu);
		popup.performItemClick(null, item, item);
	}

	/** The confirm dialog: tick its check box ("delete the local file too") and press OK. */
	private static void confirmWithFileDeleted() throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), CheckBox.class, null).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> true, 0);
	}

	/** Rows of ezshare.db's finished downloads. */
	private static int finishedRows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(StorageUtils.getDatabaseDirectory(
				RuntimeEnvironment.getApplication()), "ezshare.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from downfinish", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}
}
