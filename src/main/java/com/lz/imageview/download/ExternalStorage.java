/*
 * Builds a fresh list on every call, so a volume mounted or removed since the last call shows up
 * on the next one.
 */
package com.lz.imageview.download;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the storage roots the app can save to: the primary external storage and the secondary
 * volumes the system lists in SECONDARY_STORAGE. Only existing, writable directories are kept,
 * the primary one first.
 */
public class ExternalStorage {

	public static ArrayList<File> getAllStorageLocations() {
		ArrayList<File> list = new ArrayList<File>();
		add(list, Environment.getExternalStorageDirectory());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			// SECONDARY_STORAGE holds paths joined by ':'; empty pieces, such as from a trailing
			// colon, are skipped.
			for (String path : secondary.split(":")) {
				if (path.length() > 0) {
					add(list, new File(path));
				}
			}
		}
		return list;
	}

	private static void add(ArrayList<File> list, File dir) {
		// File equality compares paths, so a volume listed both as primary and in
		// SECONDARY_STORAGE is kept only once.
		if (dir != null && dir.exists() && dir.isDirectory() && dir.canWrite()
				&& !list.contains(dir)) {
			list.add(dir);
		}
	}
}
