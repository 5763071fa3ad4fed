/*
 * Opens ezshare.db through SQLiteOpenHelper at schema version 2. On first open it creates six
 * tables: downloads in progress, finished downloads, auto-push settings, saved web pages, drafts
 * and info versions.
 */
package com.lz.imageview.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "ezshare.db";
	private static final int VERSION = 2;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * 创建下载、下载完成、推送、网页收藏、草稿和信息版本的表
	 */
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again after a partial drop without failing on
		// tables that remain.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedown (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, position INTEGER, downname varchar(50), downsize INTEGER, createtime varchar(50), thumburi varchar(100), mac varchar(100), status varchar(50), filepath varchar(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS downfinish (id integer primary key autoincrement, downpath varchar(100), downname varchar(50), downsize INTEGER, createtime varchar(50), thumburi varchar(100), issuccess INTEGER, filepath varchar(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS autopush (id integer primary key autoincrement, cardmac varchar(100), auth varchar(16), pushstatus INTEGER, latesttime INTEGER, latestname varchar(20))");
		db.execSQL("CREATE TABLE IF NOT EXISTS webpage (id integer primary key autoincrement, url varchar(200), title varchar(200), content varchar(200), cover bolb, date varchar(50))");
		db.execSQL("CREATE TABLE IF NOT EXISTS drafts (id integer primary key autoincrement, time varchar(50), title varchar(200), content varchar(200), summary varchar(200), author varchar(50), cover varchar(200), date varchar(50),changeid varchar(50),position varchar(50),bgmusic varchar(200))");
		db.execSQL("CREATE TABLE IF NOT EXISTS infoversion (id integer primary key autoincrement, loading integer, hotsoft integer, message integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops five tables and recreates them empty; infoversion is not dropped, so it
		// keeps its rows through onCreate.
		db.execSQL("DROP TABLE IF EXISTS filedown");
		db.execSQL("DROP TABLE IF EXISTS downfinish");
		db.execSQL("DROP TABLE IF EXISTS autopush");
		db.execSQL("DROP TABLE IF EXISTS webpage");
		db.execSQL("DROP TABLE IF EXISTS drafts");
		onCreate(db);
	}

}
