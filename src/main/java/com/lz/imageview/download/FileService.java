/*
 * Stores download, finished-download, auto-push, webpage history, draft and directory records in
 * one SQLite database and maps each row to the app's model objects. Every instance shares the
 * static database handle and the static lock, so each query or write runs under _writeLock and
 * calls from different instances run one at a time. Download rows live in filedown while in
 * progress and in downfinish once done, and callers identify them by source path, file name and
 * target directory. The auto-push methods also copy the current card's row into static fields, so
 * other code can read it without a query.
 */
package com.lz.imageview.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lz.EZApplication;
import com.lz.magazine.WebpageDraft;
import com.lz.magazine.WebpageHistory;
import com.lz.share.EZFile;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class FileService {
	/**
	 * Static, so each new FileService reopens the file and replaces the handle seen by all
	 * instances; if opening fails the previous handle stays, which is null before the first
	 * success.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Zero-length array used only as a monitor; because it is public and static, other classes can
	 * hold it to run in step with these queries. Java monitors are reentrant, so savePush can call
	 * updatePush while already holding it.
	 */
	public static final byte[] _writeLock = new byte[0];
	public static boolean newversion = false;
	/**
	 * Static cache of the card last loaded by initCardPush or written through updatePush;
	 * initCardPush resets pushStatus, latestTime and latestName but keeps authPassword when the
	 * stored auth is null.
	 */
	public static String authPassword = "";
	public static int pushStatus = 0;
	public static int latestTime = 0;
	public static String latestName = "";
	
	/**
	 * Per-instance caches, filled on the first call of their getters and never read from the
	 * database again afterwards.
	 */
	ArrayList<String> webpageUrls = null;
	ArrayList<String> synchronizedUrls = null;
	
	/**
	 * Holds the uid column of the first syncmagazine row read; it stays empty until
	 * getSynchronizedUrls has loaded.
	 */
	String synchronizedId = "";
	
	public FileService(Context context) {
		try{
			// The database file sits in the app's database directory; OPEN_READWRITE does not
			// create it, so a missing file lands in the catch and leaves db unchanged.
			File savefile = new File(StorageUtils.getDatabaseDirectory(context) + "/ezshare.db");
			db = SQLiteDatabase.openDatabase(savefile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch(Exception e){
			
		}
		newversion = false;
	}
	
	private void createTableFiledown() {
		try {
			// This column order fixes the cursor indexes used elsewhere: 1 downpath, 3 position, 4
			// downname, 5 downsize, 6 createtime, 7 thumburi, 8 mac, 9 status, 10 filepath.
			String sqlTmp = "CREATE TABLE IF NOT EXISTS filedown (id INTEGER PRIMARY KEY, downpath TEXT, threadid INTEGER, position INTEGER, downname TEXT,downsize INTEGER,createtime TEXT,thumburi TEXT,mac TEXT,status TEXT,filepath TEXT)";
			if(db!=null)
			{
				db.execSQL(sqlTmp);
			}
		} catch (Exception e) {
			LogUtils.e("FileService.createTableFiledown", e.toString());
		}
	}
	
	public ArrayList<String> getWebpageUrls() {
		// The check runs outside the lock, so after the first load later calls return the same
		// list without touching the database, even if the webpage table has changed.
		if(webpageUrls != null) {
			return webpageUrls;
		}
		
		synchronized (_writeLock) {
			webpageUrls = new ArrayList<String>();
			Cursor cursor = db.rawQuery("select * from webpage", null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// Only rows whose id is zero or more are kept; inserting at index 0 reverses the
				// cursor order.
				if(id > -1)
					webpageUrls.add(0, cursor.getString(1));
			}
			cursor.close();			
			return webpageUrls;
		}
	}
	
	public ArrayList<String> getSynchronizedUrls() {
		if(synchronizedUrls != null) {
			return synchronizedUrls;
		}
		
		synchronized (_writeLock) {
			synchronizedUrls = new ArrayList<String>();
			Cursor cursor = db.rawQuery("select * from syncmagazine", null);
			while (cursor.moveToNext()) {
				synchronizedUrls.add(0, cursor.getString(1));
				// Only the first row's uid is kept, because every later row sees a non-empty
				// value.
				if(synchronizedId.isEmpty())
					synchronizedId = cursor.getString(2);
			}
			cursor.close();			
			return synchronizedUrls;
		}
	}
	
	public String getSynchronizedId() {
		return synchronizedId;
	}
	
	public void saveSynchronizedUrl(String url, String uid) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.execSQL("insert into syncmagazine(url, uid) values(?,?)", new Object[]{url, uid});
				db.setTransactionSuccessful();
				// The cached list comes from getSynchronizedUrls, which must run before this. The
				// url goes to the front to match the reversed order that getter builds, and it is
				// added only when the insert did not throw.
				synchronizedUrls.add(0, url);
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 得到网页浏览记录, newest first. Columns are read by position, as in
	 * CopyDatabase.getWebpageItems: id, url, title, content, cover, date.
	 */
	public ArrayList<WebpageHistory.HistoryItem> getWebpageItems() {
		synchronized (_writeLock) {
			ArrayList<WebpageHistory.HistoryItem> webpageItems = new ArrayList<WebpageHistory.HistoryItem>();
			Cursor cursor = db.rawQuery("select * from webpage", null);
			while (cursor.moveToNext()) {
				WebpageHistory.HistoryItem item = new WebpageHistory.HistoryItem();
				item.url = cursor.getString(1);
				item.title = cursor.getString(2);
				item.content = cursor.getString(3);
				item.cover = cursor.getBlob(4);
				item.date = cursor.getString(5);
				webpageItems.add(0, item);
			}
			cursor.close();
			return webpageItems;
		}
	}

	/**
	 * 得到草稿列表, newest first. The drafts table keeps the cover path in "cover" and the
	 * effect index in "changeid".
	 */
	public ArrayList<WebpageDraft.DraftItem> getDraftItems() {
		synchronized (_writeLock) {
			ArrayList<WebpageDraft.DraftItem> draftItems = new ArrayList<WebpageDraft.DraftItem>();
			// The explicit column list makes indexes 0 to 9 follow this select rather than the
			// table's column order.
			Cursor cursor = db.rawQuery(
					"select time, title, content, summary, author, cover, date, changeid, position, bgmusic from drafts",
					null);
			while (cursor.moveToNext()) {
				WebpageDraft.DraftItem item = new WebpageDraft.DraftItem();
				item.time = notNull(cursor.getString(0));
				item.title = notNull(cursor.getString(1));
				item.content = notNull(cursor.getString(2));
				item.summary = notNull(cursor.getString(3));
				item.author = notNull(cursor.getString(4));
				item.coverPath = notNull(cursor.getString(5));
				item.date = notNull(cursor.getString(6));
				// A missing effect index or position defaults to "0", not to the empty string the
				// other columns get.
				item.index = cursor.getString(7) == null ? "0" : cursor.getString(7);
				item.position = cursor.getString(8) == null ? "0" : cursor.getString(8);
				item.bgmusic = notNull(cursor.getString(9));
				draftItems.add(0, item);
			}
			cursor.close();
			return draftItems;
		}
	}

	/**
	 * Turns null into "", so draft fields read from null columns never hold null.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 保存草稿
	 */
	public void saveDraftItems(WebpageDraft.DraftItem item) {
		synchronized (_writeLock) {
			db.execSQL(
					"insert into drafts(time, title, content, summary, author, cover, date, changeid, position, bgmusic) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { item.time, item.title, item.content, item.summary, item.author, item.coverPath,
							item.date, item.index, item.position, item.bgmusic });
		}
	}

	/**
	 * 删除草稿, by the time stamp it was saved under
	 */
	public void deleteDraftItem(String time) {
		synchronized (_writeLock) {
			// Every draft with this time value is removed, so drafts saved under the same stamp
			// are deleted together.
			db.execSQL("delete from drafts where time=?", new Object[] { time });
		}
	}

	public byte[] getWebpageCover(String url) {
		synchronized (_writeLock) {
			byte[] cover = null;
			Cursor cursor = db.rawQuery("select cover from webpage where url=?", new String[] { url });
			// When several rows share one url, the last row's cover wins; the result is null when
			// none match.
			while (cursor.moveToNext()) {
				cover = cursor.getBlob(0);
			}
			cursor.close();			
			return cover;
		}
	}
	
	public int getDownloadingData(String strpath, String strname, File filedir) {
		synchronized (_writeLock) {
			try {
				int pos = 0;
				Cursor cursor = db.rawQuery("select position from filedown where downpath=? and downname=? and filepath=?", new String[] { strpath, strname, filedir.getPath() });
				while (cursor.moveToNext()) {
					// The last matching row's position is returned; with no match it is 0, so a
					// new download starts from the beginning.
					pos = cursor.getInt(0);
				}
				cursor.close();				
				return pos;
			} catch (Exception e) {
				// A failing query, such as one against a missing filedown table, creates the table
				// and falls through to return 0.
				createTableFiledown();
			}
			
			return 0;
		}
	}
	
	public ArrayList<EZFile> getDownloading() {
		synchronized (_writeLock) {
			ArrayList<EZFile> EZFiles = new ArrayList<EZFile>();
			try {
				EZFile fileTmp;
				Cursor cursor = db.rawQuery("select * from filedown", null);
				while (cursor.moveToNext()) {
					fileTmp = new EZFile();
					fileTmp.setImgURL(cursor.getString(1));
					fileTmp.setName(cursor.getString(4));
					// Size is read as a long here but as an int in getDownloadingTasks.
					fileTmp.setSize(cursor.getLong(5));
					fileTmp.setCreateTime(cursor.getString(6));
					fileTmp.setThumbURL(cursor.getString(7));
					fileTmp.setMac(cursor.getString(8));
					EZFiles.add(fileTmp);
				}
				cursor.close();
			} catch (Exception e) {
				LogUtils.e("FileService.getDownloading", e.toString());
				createTableFiledown();
			}			
			return EZFiles;
		}
	}
	
	public ArrayList<DownloadTask> getDownloadingTasks() {
		synchronized (_writeLock) {
			ArrayList<DownloadTask> EZFiles = new ArrayList<DownloadTask>();
			try {
				DownloadTask fileTmp;
				Cursor cursor = db.rawQuery("select * from filedown", null);
				while (cursor.moveToNext()) {
					fileTmp = new DownloadTask();
					fileTmp.setImgURL(cursor.getString(1));
					fileTmp.setPosition(cursor.getInt(3));
					fileTmp.setName(cursor.getString(4));
					fileTmp.setSize(cursor.getInt(5));
					fileTmp.setCreateTime(cursor.getString(6));
					fileTmp.setThumbURL(cursor.getString(7));
					fileTmp.setMac(cursor.getString(8));
					String state = cursor.getString(9);	// status
					// The text status becomes a number: "pause" gives 2, "error" gives 3, and
					// anything else, including the "complete" that saveDownloading writes or null,
					// gives 0.
					int statu = 0;
					if("pause".equals(state)) {
						statu = 2;
					} else if("error".equals(state)) {
						statu = 3;
					}	
					fileTmp.setStatus(statu);
					// The filepath column becomes the task's target directory.
					fileTmp.setFiledir(new File(cursor.getString(10)));
					EZFiles.add(fileTmp);
				}
				cursor.close();
			} catch (Exception e) {
				LogUtils.e("FileService.getDownloadingTasks", e.toString());
				createTableFiledown();
			}			
			return EZFiles;
		}
	}
	
	public void saveDownloading(DownloadTask ezFile, int position, String filedir) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into filedown(downpath, threadid, position, downname, downsize, createtime, thumburi, mac, status, filepath) "
								+ "values(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { 
								ezFile.getImgURL(), 0, position, ezFile.getName(), ezFile.getSize(),
								ezFile.getCreateTime(), ezFile.getThumbURL(), ezFile.getMac(), "complete", filedir
						});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void updateDownloadingMac(String strpath, String strname, String mac, File filedir) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.execSQL("update filedown set mac=? where downpath=? and downname=? and filepath=?",
						new Object[] { mac, strpath, strname, filedir.getPath() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void updateDownloadingData(String strpath, String strname, int position, File filedir) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.execSQL("update filedown set position=? where downpath=? and downname=? and filepath=?",
						new Object[] { position, strpath, strname, filedir.getPath() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void updateDownloadingFilesize(String strpath, String strname, int filesize, File filedir) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.execSQL("update filedown set downsize=? where downpath=? and downname=? and filepath=?",
						new Object[] { filesize, strpath, strname, filedir.getPath() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void updateDownloadingStatus(String strpath, String strname, String status, File filedir) {
		// Unlike the other filedown updates, this write runs without an explicit transaction, as
		// does each delete below.
		synchronized (_writeLock) {
			db.execSQL("update filedown set status=? where downpath=? and downname=? and filepath=?",
					new Object[] { status, strpath, strname, filedir.getPath() });
		}
	}
	
	public ArrayList<String> getDownloadingStatus() {
		synchronized (_writeLock) {
			ArrayList<String> status = new ArrayList<String>();
			Cursor cursor = db.rawQuery("select status from filedown", null);
			while (cursor.moveToNext()) {
				status.add(cursor.getString(0));
			}
			cursor.close();			
			return status;
		}
	}
	
	public void deleteDownloading(String strpath, String strname, File filedir) {
		synchronized (_writeLock) {
			db.execSQL("delete from filedown where downpath=? and downname=? and filepath=?",
					new Object[] { strpath, strname, filedir.getPath() });
		}
	}
	
	public void clearDownloading() {
		synchronized (_writeLock) {
			// Removes every in-progress record; the downfinish table is left as it is.
			db.execSQL("delete from filedown");
		}
	}
	
	public ArrayList<EZFile> getDownFinish() {
		synchronized (_writeLock) {
			ArrayList<EZFile> EZFiles = new ArrayList<EZFile>();
			Cursor cursor = db.rawQuery("select * from downfinish", null);
			while (cursor.moveToNext()) {
				EZFile fileTmp = new EZFile();
				fileTmp.setImgURL(cursor.getString(1));
				fileTmp.setName(cursor.getString(2));
				fileTmp.setSize(cursor.getLong(3));
				fileTmp.setCreateTime(cursor.getString(4));
				fileTmp.setThumbURL(cursor.getString(5));
				// Inserting at index 0 reverses the cursor order, as in the other finished-list
				// readers.
				EZFiles.add(0, fileTmp);
			}
			cursor.close();
			return EZFiles;
		}
	}
	
	public ArrayList<DownloadTask> getFinishedTasks() {
		synchronized (_writeLock) {
			ArrayList<DownloadTask> EZFiles = new ArrayList<DownloadTask>();
			Cursor cursor = db.rawQuery("select * from downfinish", null);
			while (cursor.moveToNext()) {
				DownloadTask fileTmp = new DownloadTask();
				fileTmp.setImgURL(cursor.getString(1));
				fileTmp.setName(cursor.getString(2));
				fileTmp.setSize(cursor.getInt(3));
				fileTmp.setCreateTime(cursor.getString(4));	
				fileTmp.setThumbURL(cursor.getString(5));	
				// A nonzero issuccess gives status 5 and zero gives 4; saveDownFinish stores the
				// caller's status unchanged in this column.
				int isSuccess = cursor.getInt(6);
				int state = 4;
				if(isSuccess != 0) {
					state = 5;
				}
				fileTmp.setStatus(state);
				fileTmp.setFiledir(new File(cursor.getString(7)));
				EZFiles.add(0, fileTmp);
			}
			cursor.close();
			return EZFiles;
		}
	}
	
	public ArrayList<Boolean> getDownFinishStatus() {
		synchronized (_writeLock) {
			ArrayList<Boolean> status = new ArrayList<Boolean>();
			Cursor cursor = db.rawQuery("select issuccess from downfinish", null);
			while (cursor.moveToNext()) {
				// Here 0 maps to true and any other value to false, and the list is in reverse
				// cursor order.
				int sta = cursor.getInt(0);
				if(sta == 0)
					status.add(0, true);
				else
					status.add(0, false);
			}
			cursor.close();
			return status;
		}
	}
	
	public void saveDownFinish(DownloadTask ezFile, int status, String filedir) {
		synchronized (_writeLock) {
			db.beginTransaction();
			// status is stored as given into issuccess; getFinishedTasks and getDownFinishStatus
			// read it back with their own mappings.
			db.execSQL("insert into downfinish(downpath, downname, downsize, createtime, thumburi, issuccess, filepath) "
							+ "values(?,?,?,?,?,?,?)",
							new Object[] { ezFile.getImgURL(), ezFile.getName(), ezFile.getSize(), ezFile.getCreateTime()
								,ezFile.getThumbURL(), status, filedir});
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void deleteDownFinish(String strpath, String strname, File filedir) {
		synchronized (_writeLock) {
			db.execSQL("delete from downfinish where downpath=? and downname=? and filepath=?",
					new Object[] { strpath, strname, filedir.getPath() });
		}
	}
	
	public void clearDownFinish() {
		synchronized (_writeLock) {
			db.execSQL("delete from downfinish");
		}
	}
	
	public boolean initCardPush(String mac) {
		synchronized (_writeLock) {
			// Reset first, so an unknown or null card leaves 0 and "" in the shared fields.
			pushStatus = 0;
			latestTime = 0;
			latestName = "";
			
			if(mac == null)
				return false;
			
			boolean isok = false;
			try {
				Cursor cursor = db.rawQuery(
						"select auth, pushstatus, latesttime, latestname from autopush where cardmac=?",
						new String[] { mac });
				while (cursor.moveToNext()) {
					String auth = cursor.getString(0);
					if(auth != null)
						authPassword = auth;
					pushStatus = cursor.getInt(1);
					latestTime = cursor.getInt(2);
					latestName = cursor.getString(3);		
					// Returns true when at least one row matched; with several rows the last row's
					// values stay in the static fields. Any query failure is swallowed and the
					// current result is returned.
					isok = true;
				}
				cursor.close();	
			} catch (Exception e) {
				
			}
			return isok;
		}
	}
	
	public long getLatestTimePush(String mac) {
		synchronized (_writeLock) {
			Cursor cursor = db.rawQuery("select latesttime from autopush where cardmac=?", new String[] { mac });
			while (cursor.moveToNext()) {
				// Updates the shared latestTime; with no matching row the previously cached value
				// is returned, not 0.
				latestTime = cursor.getInt(0);
			}
			cursor.close();
			return latestTime;
		}
	}
	
	public void savePush(String mac, String auth, int status, int latestTime, String latestName) {
		if(mac == null || db == null)
			return;
		synchronized (_writeLock) {
			Cursor cursor = db.rawQuery("select auth from autopush where cardmac=?", new String[] { mac });
			// An existing row for this card goes through the five-argument updatePush; otherwise a
			// new row is inserted. Neither path changes the static cache fields.
			if(cursor != null && cursor.moveToNext()) {
				updatePush(mac, auth, status, latestTime, latestName);
				cursor.close();
			} else {
				db.beginTransaction();
				try {
					db.execSQL( "insert into autopush(cardmac, auth, pushstatus, latesttime, latestname) values(?,?,?,?,?)",
							new Object[] { mac, auth, status, latestTime, latestName});
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	
	public void updatePush(String mac, String auth, int status, int latestTime, String latestName) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.execSQL("update autopush set auth=?, pushstatus=?, latesttime=?, latestname=? where cardmac=?",
						new Object[] { auth, status, latestTime, latestName, mac });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void updatePush(String mac, String auth) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				String sql = "update autopush set auth=? where cardmac=?";
				db.execSQL(sql, new Object[] { auth, mac	});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Set in finally, so the cached password changes even when the update threw.
				authPassword = auth;
			}
		}
	}
	
	public void updatePush(String mac, int latestTime, String latestName) {
		try{
			synchronized (_writeLock) {
				db.beginTransaction();
				try {
					String sql = "update autopush set latesttime=?,latestname=? where cardmac=?";
					Object[] bindArgs = new Object[] { latestTime, latestName, mac	};
					db.execSQL(sql, bindArgs);
					db.setTransactionSuccessful();
					// The parameters shadow the static fields, hence the class prefix. The cache
					// changes only after execSQL succeeded, and any failure, including one from
					// the transaction calls, is logged and swallowed.
					FileService.latestTime = latestTime;
					FileService.latestName = latestName;
				} finally {
					db.endTransaction();
				}
			}
		}
		catch(Exception e)
		{
			LogUtils.e(null,""+e);
		}
	}
	
	public void deletePush(String mac) {
		synchronized (_writeLock) {
			db.execSQL("delete from autopush where cardmac=?", new Object[] { mac });
		}
	}
	
	public ArrayList<File> getFileDir() {
		synchronized (_writeLock) {
			ArrayList<File> filedir = new ArrayList<File>();
			Cursor cursor = db.rawQuery("select filedir from filedir", null);
			File dir = null;
			while (cursor.moveToNext()) {
				dir = new File(cursor.getString(0));
				filedir.add(dir);
			}
			cursor.close();
			
			//防止出现文件夹未创建，造成无法保存
			if (filedir.size() < 1) {
				// Keeps the list non-empty, so callers always get a target directory.
				filedir.add(EZApplication.fileDir);
			}
		
			long[] modifiedTime = new long[filedir.size()];
			//排序
			for (int i = 0; i < filedir.size(); i++) {
				modifiedTime[i] = filedir.get(i).lastModified();
			}
			File temTimeFile = null;
			long timetmp = 0;
			// Exchange sort on lastModified: each pass moves the oldest entry among positions 0 to
			// i into position i, giving newest-first order. For times [1, 3, 2], pass i=2 gives
			// [2, 3, 1] and pass i=1 gives [3, 2, 1]. Equal times also swap, so ties do not keep
			// their order, and directories that do not exist report 0 and sort last.
			for (int i = filedir.size()-1; i > 0; i--) {
				for (int j = 0; j < i; j++) {
					if (modifiedTime[i] >= modifiedTime[j]) {
						timetmp = modifiedTime[j];
						modifiedTime[j] = modifiedTime[i];
						modifiedTime[i] = timetmp;
						temTimeFile = filedir.get(j);
						filedir.set(j, filedir.get(i));
						filedir.set(i, temTimeFile);
					}
				}
			}
			
			return filedir;
		}
	}
	
	public void deleteFileDir(String filedir) {
		synchronized (_writeLock) {
			db.execSQL("delete from filedir where filedir=?", new Object[] { filedir });
		}
	}
	
	public ArrayList<File> getFileDirs() {
		synchronized (_writeLock) {
			ArrayList<File> filedir = new ArrayList<File>();
			try {
				// Only column 0 is read; any failure, such as a missing table, returns whatever
				// was read before it.
				Cursor cursor = db.rawQuery("select * from download_dir", null);
				File dir = null;
				while (cursor.moveToNext()) {
					dir = new File(cursor.getString(0));
					filedir.add(dir);
				}
				cursor.close();
			} catch (Exception e) {
			}
			return filedir;
		}
	}
	
	/**
	 * 某目录下所有任务列表
	 */
	public ArrayList<DownloadTask> getTasks(File filedir) {
		synchronized (_writeLock) {
			ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
			try {
				Cursor cursor = db.rawQuery("select * from download_tasks where filedir=?", new String[]{ filedir.getPath() });
				while (cursor.moveToNext()) {
					DownloadTask task = new DownloadTask();
					task.setCreateTime(cursor.getString(1));
					task.setImgURL(cursor.getString(2));
					task.setFiledir(new File(cursor.getString(3)));
					task.setName(cursor.getString(4));
					task.setSize(cursor.getInt(5));
					task.setMac(cursor.getString(6));
					task.setPosition(cursor.getInt(7));
					// Unlike filedown, download_tasks stores status as an integer that is used
					// directly.
					task.setStatus(cursor.getInt(8));
					task.setThumbURL(cursor.getString(9));
					tasks.add(task);
				}
				cursor.close();
			} catch (Exception e) {
			}
			return tasks;
		}
	}

	public void dbClosed() {
		synchronized (_writeLock) {
			// db is static, so closing it here closes the handle for every FileService until a new
			// instance reopens the file.
			if(db != null)
				db.close();
		}
	}

	/**
	 * 更改磁盘路径，更新下载数据库任务中的路径并保存新路径设置
	 */
	public void changeDir(Context context, String oldPath, String newPath) {
		try {
			// Empty paths change nothing, neither the database nor the stored setting.
			if(StringUtils.isEmpty(oldPath) || StringUtils.isEmpty(newPath)) {
				return;
			}
			
			db.beginTransaction();
			try {
				String sqlTmp;
				// filepath is rewritten only in downfinish and filedown rows that match oldPath
				// exactly; both updates commit together or not at all.
				sqlTmp = "update downfinish set filepath=? where filepath=?";
				db.execSQL(sqlTmp, new Object[] { newPath, oldPath });
				
				sqlTmp = "update filedown set filepath=? where filepath=?";
				db.execSQL(sqlTmp, new Object[] { newPath, oldPath });
				
				db.setTransactionSuccessful();
				
				String storageLocation = "ezshare_sdk_setting_storage";
				String KEY_SDRADE = "ezshare_sdk_setting_sdcrad_storage";
				// The new path goes into preferences only after both updates succeed, before the
				// transaction ends; apply writes asynchronously.
				SharedPreferences sp = context.getSharedPreferences(storageLocation, 0);
				if(sp != null) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(KEY_SDRADE, newPath);
					editor.apply();
				}
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
