/*
 * Installs and upgrades a bundled SQLite database. On first run it copies the raw ezshare resource
 * into the app's database directory as ezshare.db and stamps the file with the app version. When
 * the caller flags a new version, it adds missing tables according to the stored version. For old
 * databases it also moves the webpage history rows from a fresh copy of the bundled file into the
 * existing one. copyToSdcard is the entry point and drives the other methods, and failures along
 * its path are caught and dropped.
 */
package com.lz.imageview.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravilin.R;
import com.bravilin.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CopyDatabase {
	Context context;
	File dbFolder;
	File dbFile;
	/**
	 * Set by the caller; when false, an existing database file is left untouched.
	 */
	boolean newVersion = false;
	/**
	 * Written as the SQLite user version after an install or an upgrade; the thresholds 220 and
	 * 300 are checked against this stored value.
	 */
	int appVersion;

	public CopyDatabase(Context context, int appVersion, boolean newVers) {
		this.context = context;
		this.dbFolder = StorageUtils.getDatabaseDirectory(context);
		this.dbFile = new File(dbFolder, "ezshare.db");
		this.appVersion = appVersion;
		this.newVersion = newVers;
	}

	public void copyToSdcard() {
		try {
			if (!dbFile.exists()) {
				// 写入db
				write2Sdcard(dbFile);
				/** 设置版本号 */
				SQLiteDatabase db = getDb();
				db.setVersion(appVersion);
				db.close();
			} else if (newVersion) {
				/** 更新 */
				SQLiteDatabase db = getDb();
				// Stored version decides the steps: below 220 runs all of them, 220 to 299 only
				// adds infoversion, and 300 or more goes straight to syncmagazine, e.g. 250 gets
				// infoversion and syncmagazine.
				if (db.getVersion() < 300) {// 兼容低版本存储网页文件
					if (db.getVersion() < 220) {
						db.execSQL("CREATE TABLE IF NOT EXISTS drafts (id integer primary key autoincrement, time varchar(50), title varchar(200), content varchar(200), summary varchar(200), author varchar(50), cover varchar(200), date varchar(50),changeid varchar(50),position varchar(50),bgmusic varchar(200))");
						db.execSQL("CREATE TABLE IF NOT EXISTS webpage (id integer primary key autoincrement, url varchar(200), title varchar(200), content varchar(200), cover bolb, date varchar(50))");
						db.execSQL("CREATE TABLE IF NOT EXISTS datatable (id integer primary key autoincrement, newid varchar(50), hot varchar(50), expert varchar(50), tour varchar(50), beauty varchar(50), myindex varchar(50))");
						// 将文件写入数据库
						updateDb(db);
					}
					db.execSQL("CREATE TABLE IF NOT EXISTS infoversion (id integer primary key autoincrement, loading integer, hotsoft integer, message integer)");
				}
				// Runs on every flagged upgrade; IF NOT EXISTS makes repeated runs harmless.
				db.execSQL("CREATE TABLE IF NOT EXISTS syncmagazine (id integer primary key autoincrement, url varchar(200), uid varchar(50))");
				db.setVersion(appVersion);
				db.close();
			}
		} catch (Exception e) {

		}
	}

	private void updateDb(SQLiteDatabase dbOld) throws Exception {
		try {
			File temp = new File(dbFolder.getPath(), "temp.db");
			// 写入临时db
			write2Sdcard(temp);
			SQLiteDatabase dbTmp = getTempDb(temp.getPath());
			// getWebpageItems also closes dbTmp, so the temp file can be deleted right after.
			ArrayList<HistoryItem> webpageItems = getWebpageItems(dbTmp);

			// 删除temp
			temp.delete();
			// 以负数id写回原数据库
			int step = 1;
			for (int i = 0; i < webpageItems.size(); i++) {
				saveWebpageItems(dbOld, webpageItems.get(i), step * -1);
				step++;
			}
		} catch (Exception e) {
		}
	}

	public static class HistoryItem {
		public String title = "";
		public String content = "";
		public String url = "";
		public String date = "";
		public byte[] cover;
	}

	/**
	 * 得到网页浏览记录
	 */
	public ArrayList<HistoryItem> getWebpageItems(SQLiteDatabase db) {
		ArrayList<HistoryItem> webpageItems = new ArrayList<HistoryItem>();
		try {
			Cursor cursor = db.rawQuery("select * from webpage", null);
			while (cursor.moveToNext()) {
				HistoryItem item = new HistoryItem();
				item.url = cursor.getString(1);
				item.title = cursor.getString(2);
				item.content = cursor.getString(3);
				item.cover = cursor.getBlob(4);
				item.date = cursor.getString(5);
				// Inserting at the front reverses the query order, so the last row read is first.
				webpageItems.add(0, item);
			}
			cursor.close();
			// Closes the database it was given, not only the cursor.
			db.close();
		} catch (Exception e) {
		}
		return webpageItems;
	}

	public void saveWebpageItems(SQLiteDatabase db, HistoryItem item, int i) {
		// Each row has its own transaction, which commits only if setTransactionSuccessful is
		// reached.
		db.beginTransaction(); // 手动设置开始事务
		try {
			ContentValues values = new ContentValues();
			values.put("id", i);
			values.put("url", item.url);
			values.put("title", item.title);
			values.put("content", item.content);
			values.put("cover", item.cover);
			values.put("date", item.date);
			db.insert("webpage", null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	private boolean write2Sdcard(File file) {
		boolean result = false;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			InputStream inputStream = context.getResources().openRawResource(R.raw.ezshare);
			// The whole resource is read into one buffer sized by available(), and
			// FileOutputStream then truncates and overwrites any existing file.
			int lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			inputStream.close();
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(buffer);
			outputStream.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	private SQLiteDatabase getDb() {
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private SQLiteDatabase getTempDb(String path) {
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
