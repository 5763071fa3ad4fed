/*
 * Drives the card album end to end under Robolectric: each test reaches the card screen for a card
 * type through CardSteps.cardScreen, then works the album's grid or its file list by clicking
 * views. Asynchronous loads are waited on with AppHost.idleUntil under a time limit, so a stalled
 * load fails an assertion rather than hanging. Downloads are checked byte for byte against the
 * stub card's own files with assertCardBytes. The file list's Back handling is checked through its
 * title and back button.
 */
package com.bravilin;

import static com.bravilin.CardSteps.album;
import static com.bravilin.CardSteps.albumViews;
import static com.bravilin.CardSteps.assertCardBytes;
import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.downloadFolder;
import static com.bravilin.CardSteps.gridView;
import static com.bravilin.CardSteps.openFolder;
import static com.bravilin.CardSteps.saved;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.imageview.FileListActive;
import com.lz.imageview.ThumbGridActive;
import com.solrebex.pull.lib.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card album: browsing the Wi-Fi card's folders and downloading pictures from it. */
@RunWith(RobolectricTestRunner.class)
public class CardAlbumTest {

	@Test
	public void downloadsTwoPicturesFromEitherCard() throws Exception {
		// a firmware (type 0) card: in its folder 101CANON select all (two pictures), download
		ThumbGridActive grid = album(cardScreen(0));
		// Position 1 is a folder in the card's top list. downloadFolder opens it, selects all,
		// downloads and waits up to 20 s for both names to appear in the save folder.
		File[] got = downloadFolder(grid, 1, "IMG_0101.jpg", "IMG_0102.jpg");
		// The saved names end in .jpg and the card paths in .JPG. Only the bytes are compared, not
		// the names.
		assertCardBytes("101CANON/IMG_0101.JPG", got[0]);
		assertCardBytes("101CANON/IMG_0102.JPG", got[1]);

		// a type 1 card, whose first folder is the whole DCIM: in 100CANON tick two pictures
		grid = album(cardScreen(1));
		openFolder(grid, 1);
		// Only one tap on the choose button, where startDownload taps twice, so only the cells
		// ticked next are chosen.
		grid.findViewById(R.id.btn_choose).performClick();
		// Cells 0 and 2 are ticked and cell 1 is skipped, so getting exactly IMG_0001 and IMG_0003
		// shows that the selection is honoured.
		gridView(grid).getChildAt(0).findViewById(R.id.checked).performClick();
		gridView(grid).getChildAt(2).findViewById(R.id.checked).performClick();
		grid.findViewById(R.id.downImgs).performClick();
		got = saved(20000, "IMG_0001.jpg", "IMG_0003.jpg");
		assertCardBytes("100CANON/IMG_0001.JPG", got[0]);
		assertCardBytes("100CANON/IMG_0003.JPG", got[1]);
	}

	@Test
	public void theFilesViewClimbsOnlyWithBackAndHidesItsBackButtonAtTheRoot() throws Exception {
		FileListActive files = tab(albumViews(cardScreen(0)), FileListActive.class);
		ListView list = ((PullToRefreshListView) files.findViewById(R.id.ez_folder_list)).getRefreshableView();
		// The list fills asynchronously, so up to 15 s is allowed for at least one entry before
		// entry 0 is opened.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() > 0, 15000));
		list.performItemClick(null, 0, 0);
		TextView title = (TextView) files.findViewById(R.id.txt_title);
		// The title after entering the folder is kept so the volume key can be shown to change
		// nothing.
		String folder = title.getText().toString();
		View back = files.findViewById(R.id.btn_back);
		assertEquals(View.VISIBLE, back.getVisibility());

		// a volume key leaves the folder open; Back climbs to the root, where the button goes
		files.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(folder, title.getText().toString());
		// A true return means the screen consumed Back itself instead of closing. The button then
		// being GONE shows that one Back from the first level reaches the root.
		assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, back.getVisibility());
	}
}
