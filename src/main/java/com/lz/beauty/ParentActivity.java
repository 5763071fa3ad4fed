/*
 * Base activity for the picker screens, holding static loading flags and folder range shared by
 * all subclass instances, plus hook methods a subclass may override. The defaults do nothing or
 * return false, 0, null or -1, and MeituFolderSelectActivity overrides four of them.
 */
package com.lz.beauty;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.Vector;

public class ParentActivity extends Activity {

	/**
	 * Static, so one value is shared by every instance; the picker sets it false during a fling
	 * and true otherwise.
	 */
	public static boolean FOLDDOWLODING = true;
	public static boolean IMGDOWLODING = true;
	public static int foldStartPosition, foldEndPosition;
	int columnWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One third of the screen width, in whole pixels.
		columnWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
	}

	public boolean getBottomVisible() {
		return false;
	}

	public void addShareImageView(Images image) {

	}

	public int getCurrentFoldPosition() {
		return 0;
	}

	public void startFeather(Uri uri, String path) {

	}

	public void startWish(String local) {

	}

	public boolean isContainImage(String url) {
		return false;
	}

	public void removeShareImage(Images images) {

	}

	public Vector<String> getSharefilesName() {
		return null;
	}

	/**
	 * -1 is the default when a subclass sets no limit.
	 */
	public int getMaxImageCounts() {
		return -1;
	}
}
