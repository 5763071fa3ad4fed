/*
 * Decides on start whether to show the guide, prepares the database, then forwards to the next
 * screen and closes itself.
 */
package com.lz.ezshare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bravilin.ui.MainActivity;
import com.lz.EZApplication;
import com.lz.imageview.download.CopyDatabase;
import com.lz.imageview.download.FileService;

/**
 * 启动界面：创建数据库，新版本先显示引导页（WelcomeActivity "welcome"），否则直接进入主界面，
 * 启动时的extras都转给下一个界面。
 */
public class EZShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A first start has no stored "version", so it counts as a new version.
		boolean newVersion = !EZApplication.nowGuide.equals(prefs.getString("version", ""));
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new CopyDatabase(this, versionCode, newVersion).copyToSdcard();
		// FileService opened the database before it existed on a first start
		EZApplication.fileService = new FileService(this);

		Intent intent;
		if (newVersion) {
			// Stored before the guide starts, so later starts go straight to the main screen.
			prefs.edit().putString("version", EZApplication.nowGuide).commit();
			intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("webpage", "welcome");
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		// Forwards all launch extras, so data given at launch reaches the guide or the main
		// screen.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		// Finished at once, so Back from the next screen does not return here.
		finish();
	}
}
