/*
 * Builds the on-disk layout for downloaded templates under EZApplication.fileDir/downloadmodel: a
 * thumbnail folder and one folder for each photo count from one to four. The per-count paths end
 * in a separator, so a file name can be appended directly.
 */
package com.lz.pintu;

import com.lz.EZApplication;

import java.io.File;

public interface PintuConstant {
	public static final String downloadParentPath = EZApplication.fileDir
			+ File.separator + "downloadmodel";
	public static final String thumbnailPath = downloadParentPath
			+ File.separator + "thumbnail";

	public static final String onePicString = downloadParentPath
			+ File.separator + "onePic" + File.separator;
	public static final String twoPicString = downloadParentPath
			+ File.separator + "twoPic" + File.separator;
	public static final String threePicString = downloadParentPath
			+ File.separator + "threePic" + File.separator;
	public static final String fourPicString = downloadParentPath
			+ File.separator + "fourPic" + File.separator;
}
