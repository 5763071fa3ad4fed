/*
 * Downloads an installable package into the cache directory and opens the system installer on it.
 * Progress is reported as whole percentages through MainActivity's handler. The singleton keeps no
 * state, and verUpdate does all its work on the calling thread. A final 100 is always sent,
 * whether the download succeeded or not.
 */
package com.bravilin.network;

import android.content.Intent;
import android.net.Uri;

import com.bravilin.ui.MainActivity;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app and hands it to the package installer.
 */
public class HttpDownload {
	private static final int CONNECT_TIME_OUT = 60000;
	private static final int READ_TIME_OUT = 30000;
	private static HttpDownload instance;

	public static synchronized HttpDownload getInstance() {
		if (instance == null) {
			instance = new HttpDownload();
		}
		return instance;
	}

	private HttpDownload() {
	}

	/**
	 * Blocks while downloading (call it off the UI thread). The percentage goes to the activity's
	 * handler as MainActivity.SPEED_NOTIFY with obj the text "0".."100"; "100" also ends the
	 * progress dialog when the download fails.
	 */
	public void verUpdate(MainActivity activity, String url) {
		// Fixed file name, so every download overwrites the previous package.
		File apk = new File(StorageUtils.getCacheDirectory(activity), "bravilin_update.apk");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			// -1 when the server sends no length; then no intermediate percentages go out, only
			// the final 100.
			int length = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			long count = 0;
			int lastPercent = -1;
			int size;
			while ((size = is.read(buf)) > 0) {
				fos.write(buf, 0, size);
				count += size;
				if (length > 0) {
					// count is a long, so count * 100 cannot overflow on large files; e.g. 2,048
					// of 4,096 bytes gives 50. Values of 100 or more are held back.
					int percent = (int) (count * 100 / length);
					// "100" is sent only once the file is complete, below.
					if (percent != lastPercent && percent < 100) {
						lastPercent = percent;
						notifySpeed(activity, percent);
					}
				}
			}
			fos.flush();
			success = true;
		} catch (IOException e) {
			LogUtils.e(null, "version update download failed", e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the streams are closed, on success and on failure alike, so the receiver can
		// always end its progress display.
		notifySpeed(activity, 100);
		if (success) {
			// Makes the file readable by all, so the installer, which runs as a different app, can
			// open it.
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed to start the installer as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	private void notifySpeed(MainActivity activity, int percent) {
		activity.getHandler().sendMessage(
				activity.getHandler().obtainMessage(MainActivity.SPEED_NOTIFY, String.valueOf(percent)));
	}
}
