/*
 * Checks that the card screen's settings tab stores each choice where it is read back from the
 * named SharedPreferences files. Single-choice dialogs are answered through choose. The
 * save-folder part works the folder dialog: it makes a new folder, finds it in the list by its
 * text, enters it and confirms. It then expects both EZApplication.fileDir and the stored path to
 * name the new folder under the previous one. The main looper is idled after taps because the
 * dialogs and their results are posted rather than run at once.
 */
package com.bravilin;

import static com.bravilin.CardSteps.cardScreen;
import static com.bravilin.CardSteps.find;
import static com.bravilin.CardSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilin.ui.activity.setting.EZShareSetting;
import com.lz.EZApplication;
import com.lz.imageview.PhotoHostActive;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The card screen's preferences: picture quality, sort order and the save folder. */
@RunWith(RobolectricTestRunner.class)
public class CardPreferencesTest {

	@Test
	public void keepsQualitySortOrderAndSaveFolder() throws Exception {
		PhotoHostActive host = cardScreen(0);
		host.findViewById(R.id.ezshare_setting).performClick();
		EZShareSetting setting = tab(host, EZShareSetting.class);

		// quality: low (the third choice)
		setting.findViewById(R.id.st_edit_view_setting).performClick();
		// Positions count from 0, so 2 is the third choice. It is also the stored value, as the
		// next assertion expects.
		choose(2);
		SharedPreferences storage = setting.getSharedPreferences("ezshare_sdk_setting_storage", 0);
		// The default of -1 makes a missing key fail rather than pass as 0.
		assertEquals(2, storage.getInt("edit_view_setting", -1));

		// sort order: the second choice
		setting.findViewById(R.id.st_setting_sort).performClick();
		choose(1);
		assertEquals(1, setting.getSharedPreferences("filesort", 0).getInt("type", -1));

		// save folder: a new folder "Trips" made in the current one, entered, OK
		File before = EZApplication.fileDir;
		setting.findViewById(R.id.st_setting_save).performClick();
		// Idled so the folder dialog is up before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog files = ShadowDialog.getLatestDialog();
		ListView list = (ListView) files.findViewById(R.id.file_list);
		files.findViewById(R.id.add_file_icon).performClick(); // "new folder", at the list's foot
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(name.getWindow().getDecorView(), EditText.class, null).setText("Trips");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The loop keeps the last item whose text is Trips. The value stays -1 if none is listed.
		int trips = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Trips".equals(String.valueOf(list.getAdapter().getItem(i)))) {
				trips = i;
			}
		}
		// The click is made by position with a null view, and the position doubles as the row id.
		list.performItemClick(null, trips, trips);
		files.findViewById(R.id.file_ok).performClick();
		// Both the live static and the stored string must name before/Trips.
		File chosen = new File(before, "Trips");
		assertEquals(chosen, EZApplication.fileDir);
		assertEquals(chosen.getPath(), storage.getString("storage_path", null));
	}

	/** Picks an item of the single-choice list of the dialog just shown. */
	private static void choose(int item) {
		// Idled first so the dialog the tap posted is showing before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
		// Advances the looper clock by one second, so work posted with a delay up to that long
		// runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
