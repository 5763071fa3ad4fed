/*
 * Starts the camera, gallery and crop activities for a result, and helps with the bitmaps that
 * come back. It also builds query suffixes that ask the image server for a resized copy. A photo
 * usually goes from the camera into getCropUri's file, then through startActionCrop. The crop
 * result arrives either as a bitmap extra or in the file at getProtraitPath, depending on the
 * Android version. Both files live in one hidden folder on the external storage and are reused, so
 * each new capture or crop replaces the last.
 */
package com.bravilin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Camera, gallery and crop intents for avatars, covers and page pictures, bitmap helpers, and the
 * resize suffixes of the image server.
 */
public class ImageUtils {
	/** Request codes of the forms without one: 0 crop, 1 camera, 2 gallery. */
	public static final int REQUEST_CODE_CROP = 0;
	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int REQUEST_CODE_PICK = 2;

	/**
	 * Sits under the external storage root, and getCropDir creates it on first use.
	 */
	private static final String CROP_DIR = "ezShare/.crop";
	private static final String CAMERA_FILE = "camera.jpg";
	private static final String PROTRAIT_FILE = "protrait.jpg";

	private static File getCropDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), CROP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * File the camera writes its photo to, which is then handed to the crop; null when the
	 * storage cannot hold it.
	 */
	public static Uri getCropUri() {
		File dir = getCropDir();
		// mkdirs in getCropDir can fail, for example when no external storage can be written. The
		// directory is then missing and null is returned.
		if (!dir.exists()) {
			return null;
		}
		return Uri.fromFile(new File(dir, CAMERA_FILE));
	}

	/**
	 * File the crop writes its result to (Android 3.0 and later).
	 */
	public static String getProtraitPath() {
		return new File(getCropDir(), PROTRAIT_FILE).getPath();
	}

	public static void startActionCamera(Activity activity) {
		startActionCamera(activity, REQUEST_CODE_CAMERA);
	}

	public static void startActionCamera(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size photo to this file rather than returning only a small
		// preview. A null Uri is passed on as it is.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startImagePick(Activity activity) {
		startImagePick(activity, REQUEST_CODE_PICK);
	}

	public static void startImagePick(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActionCrop(Activity activity, Uri data, int outputX, int outputY, int aspectX, int aspectY) {
		startActionCrop(activity, REQUEST_CODE_CROP, data, outputX, outputY, aspectX, aspectY);
	}

	/**
	 * Before Android 3.0 the cropped bitmap comes back in the "data" extra; from 3.0 on it is
	 * written to getProtraitPath().
	 */
	public static void startActionCrop(Activity activity, int requestCode, Uri data, int outputX, int outputY,
			int aspectX, int aspectY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		if (VersionUtils.hasHoneycomb()) {
			File protrait = new File(getProtraitPath());
			if (protrait.exists()) {
				// The old result is deleted first, so a file left by an earlier crop is not read
				// as the result of a cancelled one.
				protrait.delete();
			}
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(protrait));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		} else {
			intent.putExtra("return-data", true);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Asks the media scanner to index the file.
	 */
	public static void scanPhoto(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail, and JPEG drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio follows the target size. For
		// example, 400x300 to 200x200 scales by 0.5 and by about 0.667.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Decodes the image subsampled to about width x height and crops it centred to that size;
	 * null when it cannot be decoded.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// For example, 4000x3000 to 200x200 gives min(20, 15) = 15. The decoder uses the power of
		// two not above it, 8, giving 500x375. extractThumbnail then crops that centred to 200x200
		// and recycles the larger bitmap. Math.max(…, 1) keeps a zero target from dividing by
		// zero.
		int be = Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1));
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 图片服务器缩放参数：裁剪为 w x h */
	public static String getCustomImageUrl(int width, int height) {
		// Appended to an image url as its query. For example, 640 x 384 gives
		// "?imageView2/1/w/640/h/384".
		return "?imageView2/1/w/" + width + "/h/" + height;
	}

	/** 横版封面 */
	public static String getHorizontalImageUrl() {
		return getCustomImageUrl(640, 384);
	}

	/** 竖版封面 */
	public static String getVerticalImageUrl() {
		return getCustomImageUrl(320, 504);
	}

	/** 头像 */
	public static String getAvatarImageUrl() {
		return getCustomImageUrl(100, 100);
	}
}
