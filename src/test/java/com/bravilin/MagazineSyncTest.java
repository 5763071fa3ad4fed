/*
 * Checks that magazines saved by an older app version reach the server. The test writes rows into
 * the webpage table of the app's SQLite database, logs in, then starts the app again through
 * AppHost.launch and waits until the syncmagazine table lists each url with the user's id. It then
 * checks the preference flag and asks the backend for the account's count. synced opens the
 * database read-only on every call, so each poll sees the app's latest writes.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravilin.ui.MainActivity;
import com.bravilin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Magazines an older version kept on the phone (ezshare.db's webpage table) are sent to
 * the account at the first start after a login, and noted in syncmagazine.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineSyncTest {
	/**
	 * Two urls, so the wait expects exactly two synced rows.
	 */
	private static final String[] OLD = {"http://api.photomag.example:6060/pages/old_1/magazine.html",
			"http://api.photomag.example:6060/pages/old_2/magazine.html"};

	@Test
	public void sendsTheOldLocalMagazinesAtTheStartAfterALogin() throws Exception {
		MainActivity main = Steps.main();
		final File db = new File(StorageUtils.getDatabaseDirectory(RuntimeEnvironment.getApplication()), "ezshare.db");
		// the rows an older version of the app left in its database
		SQLiteDatabase old = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String url : OLD) {
			ContentValues row = new ContentValues();
			row.put("url", url);
			row.put("title", "旧杂志");
			row.put("date", "2014-05-01");
			old.insert("webpage", null, row);
		}
		old.close();
		Steps.login(main, "13800000001", "123456");

		// the next start of the app
		AppHost.launch();
		assertTrue(AppHost.idleUntil(() -> synced(db).size() == OLD.length, 10000));
		for (String row : synced(db)) {
			// 1000001 is the id of the 13800000001 account; a row with any other id or none fails
			// here.
			assertTrue(row, row.endsWith(" 1000001"));
		}
		assertTrue(synced(db).contains(OLD[0] + " 1000001") && synced(db).contains(OLD[1] + " 1000001"));
		Application app = RuntimeEnvironment.getApplication();
		// The flag is read with false as default, so a missing key fails the check just as a false
		// one does.
		assertTrue(app.getSharedPreferences("reginf", 0).getBoolean("synchronize", false));
		// the account holds both: one more url makes three
		String reply = Steps.api(Steps.session("13800000001", "123456"), "ezshare/upgrade.json", "url", "http://probe.example/");
		// If either old url had not reached the account, the count would read 2.
		assertEquals("3", new JSONObject(reply).getString("txt_msg"));
	}

	/** The rows of syncmagazine as "url uid". */
	private static List<String> synced(File db) {
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = d.rawQuery("select url, uid from syncmagazine", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + " " + c.getString(1));
		}
		c.close();
		d.close();
		return rows;
	}
}
