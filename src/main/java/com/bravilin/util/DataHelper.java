/*
 * Opens the app's SQLite database through OrmLite, with the tables of MultiPageData and PageData.
 * One helper is shared by the whole process, and it is built on the application context. Its
 * getDao hands out DAOs whose lookup failure surfaces as an unchecked exception.
 */
package com.bravilin.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.data.magazine.PageData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Local database of the single-page and multi-page magazine templates.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "bravilin.db";
	private static final int DATABASE_VERSION = 1;

	private static DataHelper helper;

	public static synchronized DataHelper getHelper(Context context) {
		if (helper == null) {
			// The application context keeps the shared helper from holding on to whichever
			// activity asked for it first.
			helper = new DataHelper(context.getApplicationContext());
		}
		return helper;
	}

	private DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists lets onUpgrade call onCreate again after dropping, without
			// failing on a table that still exists.
			TableUtils.createTableIfNotExists(connectionSource, MultiPageData.class);
			TableUtils.createTableIfNotExists(connectionSource, PageData.class);
		} catch (SQLException e) {
			LogUtils.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Any version change drops both tables, so all stored templates are lost. ignoreErrors
			// true lets a missing table be skipped.
			TableUtils.dropTable(connectionSource, MultiPageData.class, true);
			TableUtils.dropTable(connectionSource, PageData.class, true);
		} catch (SQLException e) {
			LogUtils.e(e);
		}
		onCreate(database, connectionSource);
	}

	/**
	 * Callers use the DAO outside any try, so the SQLException of a failed lookup is rethrown
	 * unchecked.
	 */
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
		try {
			return super.getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
