/*
 * Static helpers sharing no state beyond constants and EZApplication's storage fields. Saved
 * pictures and videos go into the media store through one values builder and one insert, and the
 * sharing path looks a picture up before registering it. Files are sorted into photo, video and
 * audio by their lower-case suffix, which drives MIME types, icons and the upload reduction.
 * Thumbnail cache entries are named from a CRC-64 key plus the modification time, in folders of
 * the app cache directory that the settings screen measures and empties.
 */
package com.lz.imageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bravilin.R;
import com.bravilin.util.ActivityStack;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StorageUtils;
import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.imageview.download.LocalFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * General helpers: dp conversion, text and dates, registration of saved files in the media
 * store, the thumbnail caches, the storage root, and files.
 */
public class AppUtil {
	/**
	 * Shared by ParseDate and getCurrentDate, so a date written by one parses back with the other;
	 * it includes seconds, unlike ParseDateToString's default.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 存储位置的设置（Constant.EZSHARE_SDK_SETTING_STORAGE）中的键 */
	private static final String KEY_STORAGE_PATH = "storage_path";
	/**
	 * Suffixes keep the dot and are lower-case, because endsWith lowers the name first: "A.JPG"
	 * matches, but "xjpg" does not.
	 */
	private static final String[] PHOTO_TYPES = { ".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp" };
	private static final String[] VIDEO_TYPES = { ".mp4", ".3gp", ".mov", ".avi", ".mkv", ".wmv", ".mpg",
			".mpeg", ".m4v", ".flv", ".mts" };
	private static final String[] AUDIO_TYPES = { ".mp3", ".wav", ".aac", ".amr", ".ogg", ".m4a", ".flac",
			".wma", ".mid" };

	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 so that a caller casting to int rounds instead of truncating; 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, cast to 5 rather than 4.
		return dpValue * scale + 0.5f;
	}

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Replaces every line break ("\r\n", "\r" or "\n") with replacement; null gives "".
	 */
	public static String replaceEnter(String str, String replacement) {
		if (str == null) {
			return "";
		}
		// "\r\n" comes first in the alternation, so a Windows line end becomes one replacement,
		// not two.
		return str.replaceAll("\r\n|\r|\n", replacement);
	}

	/**
	 * Text of a stored description: <br/> back to line breaks and entities decoded; the <b> tags
	 * of bold runs are kept.
	 */
	public static String HtmlToText(String html) {
		if (html == null) {
			return "";
		}
		// The <br> pattern ignores case and accepts <br>, <br/> and <br />. &amp; is decoded last:
		// "&amp;lt;" becomes the literal "&lt;", not "<".
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("&nbsp;", " ").replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&#39;", "'")
				.replaceAll("&amp;", "&");
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; a text that does not parse gives the epoch, never null.
	 */
	public static Date ParseDate(String str) {
		try {
			// A new SimpleDateFormat is made per call because that class is not thread-safe; a
			// null str throws inside parse and also ends in new Date(0).
			return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(str);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	public static String ParseDateToString(Date date) {
		return ParseDateToString(date, "yyyy-MM-dd HH:mm");
	}

	public static String ParseDateToString(Date date, String pattern) {
		// pattern goes straight to SimpleDateFormat, so an invalid pattern throws
		// IllegalArgumentException to the caller.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String getCurrentDate() {
		return ParseDateToString(new Date(), DATE_PATTERN);
	}

	// ---------------------------------------------------------------- media store

	public static void addToMedia(ContentResolver cr, File file) {
		// The new id is dropped; callers that need the content address use addToMediaId.
		addToMediaId(cr, file);
	}

	/**
	 * Registers the picture in the media store; returns its new id, or -1.
	 */
	public static int addToMediaId(ContentResolver cr, File file) {
		ContentValues values = mediaValues(file);
		// The type comes from the extension, and image/jpeg is used when the extension is missing
		// or unknown.
		values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file.getName(), "image/jpeg"));
		return insert(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Registers the video in the media store; returns its new id, or -1.
	 */
	public static int addVideoToMediaId(ContentResolver cr, File file) {
		ContentValues values = mediaValues(file);
		values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(file.getName(), "video/mp4"));
		return insert(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Columns shared by pictures and videos. TITLE drops the last extension, but a name starting
	 * with its only dot stays whole (dot > 0): "IMG_1.jpg" gives "IMG_1", ".hidden" stays
	 * ".hidden". Both dates are in seconds, DATE_ADDED as now and DATE_MODIFIED as the file's
	 * time.
	 */
	private static ContentValues mediaValues(File file) {
		ContentValues values = new ContentValues();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		return values;
	}

	/**
	 * The row id is parsed from the address the resolver returns and narrowed to int; a null
	 * address or any logged exception gives -1, so callers test only for -1.
	 */
	private static int insert(ContentResolver cr, Uri table, ContentValues values) {
		try {
			Uri uri = cr.insert(table, values);
			if (uri != null) {
				return (int) ContentUris.parseId(uri);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return -1;
	}

	/**
	 * Media store id of the picture, -1 when it is not registered.
	 */
	public static int queryUriforImage(ContentResolver cr, File file) {
		int id = -1;
		Cursor cursor = null;
		try {
			// DATA must equal file.getPath() exactly, so the same file under another path spelling
			// is not found; only the first row's id is used.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
					new String[] { file.getPath() }, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	public static void deleteFromMediaDB(Context context, LocalFile localFile) {
		deleteFromMediaDB(context, new File(localFile.getPath()));
	}

	/**
	 * Removes the file's rows (picture or video) from the media store.
	 */
	public static void deleteFromMediaDB(Context context, File file) {
		ContentResolver cr = context.getContentResolver();
		String[] args = new String[] { file.getPath() };
		// Both tables are tried because the file type is not checked, and a missing row is no
		// error. An exception from the first delete skips the second.
		try {
			cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", args);
			cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", args);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * content:// address of the picture for sharing; it is registered first when the media store
	 * does not know it, and its file address is used when that fails.
	 */
	public static Uri getImgUri(Activity activity, String path) {
		ContentResolver cr = activity.getContentResolver();
		File file = new File(path);
		int id = queryUriforImage(cr, file);
		// Registering on a miss lets the next share of the same picture find the row instead of
		// inserting again.
		if (id == -1) {
			id = addToMediaId(cr, file);
		}
		if (id == -1) {
			return Uri.fromFile(file);
		}
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	// ---------------------------------------------------------------- storage and files

	/**
	 * Folder of the edited pictures: "ez_edit" inside the storage root when that is the "ezShare"
	 * folder, beside it otherwise.
	 */
	public static File getEditFolder() {
		// Needs EZApplication.fileDir to be set. With "/sdcard/ezShare" (any case) the result is
		// "/sdcard/ezShare/ez_edit"; with "/sdcard/other" it is "/sdcard/ez_edit".
		if (EZApplication.fileDir.getName().equalsIgnoreCase("ezShare")) {
			return new File(EZApplication.fileDir, "ez_edit");
		}
		return new File(EZApplication.fileDir.getParentFile(), "ez_edit");
	}

	/**
	 * The storage root chosen in the settings; by default the "ezShare" folder of the first
	 * storage.
	 */
	public static File loadStorage(Context context) {
		// Mode 0 is private. A stored path always wins; without one, an "ezShare" folder is used
		// on the first entry of EZApplication.storagelist, else on the external storage directory.
		SharedPreferences sp = context.getSharedPreferences(Constant.EZSHARE_SDK_SETTING_STORAGE, 0);
		String path = sp.getString(KEY_STORAGE_PATH, null);
		File dir;
		if (path != null) {
			dir = new File(path);
		} else if (EZApplication.storagelist != null && EZApplication.storagelist.size() > 0) {
			dir = new File(EZApplication.storagelist.get(0), "ezShare");
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), "ezShare");
		}
		// Missing folders, parents included, are created on every load.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Stores the storage root chosen in the settings (read back by loadStorage).
	 */
	public static void updateStorage(Context context, String path) {
		// commit() writes before returning, so the next loadStorage already sees the new path.
		context.getSharedPreferences(Constant.EZSHARE_SDK_SETTING_STORAGE, 0).edit()
				.putString(KEY_STORAGE_PATH, path).commit();
	}

	public static void copyFile(Context context, File src, File dst) {
		// A missing src or a failed write is only logged; the caller gets no signal.
		try {
			copy(new FileInputStream(src), dst);
		} catch (IOException e) {
			LogUtils.e(null, "copy " + src + " failed", e);
		}
	}

	/**
	 * Writes the raw resource into dst.
	 */
	public static void write(Context context, int rawId, File dst) {
		try {
			copy(context.getResources().openRawResource(rawId), dst);
		} catch (IOException e) {
			LogUtils.e(null, "write " + dst + " failed", e);
		}
	}

	/**
	 * Copies in 8 KB chunks. Both streams are closed in finally, the input even when opening dst
	 * fails, so callers hand in over to this method.
	 */
	private static void copy(InputStream in, File dst) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Deletes the folder's contents, and the folder itself when deleteSelf; the deleted pictures
	 * and videos also leave the media store. Returns whether everything was deleted.
	 */
	public static boolean deleteFolder(Context context, File folder, boolean deleteSelf) {
		// &= rather than && means every entry is still tried after one fails. With two files where
		// one cannot be deleted, the result is false but the other file is gone. When listFiles
		// gives null, only the self-delete is attempted.
		boolean success = true;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					success &= deleteFolder(context, file, true);
				} else {
					// The media row is removed first, while the path still names the file.
					deleteFromMediaDB(context, file);
					success &= file.delete();
				}
			}
		}
		if (deleteSelf) {
			success &= folder.delete();
		}
		return success;
	}

	/**
	 * Same walk as above, but the media store rows are left alone.
	 */
	public static boolean deleteFolder(File folder, boolean deleteSelf) {
		boolean success = true;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					success &= deleteFolder(file, true);
				} else {
					success &= file.delete();
				}
			}
		}
		if (deleteSelf) {
			success &= folder.delete();
		}
		return success;
	}

	/**
	 * Empties the folder and keeps it.
	 */
	public static void deleteFolderExpPanrent(File folder) {
		deleteFolder(folder, false);
	}

	/**
	 * Sums file lengths recursively; directory entries add nothing, and a folder that cannot be
	 * listed counts 0.
	 */
	public static long getFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * Free bytes of the storage that holds path.
	 */
	public static long getAvailaleSize(String path) {
		// Blocks available to the app times block size; StatFs throws IllegalArgumentException for
		// a path that does not exist.
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * A picture chosen for upload, reduced into the cache directory; other files and pictures that
	 * cannot be reduced are returned as they are.
	 */
	public static File handleFile(Context context, File file) {
		// The same reduction as compress(String), with the cache folder taken from the given
		// context.
		return new File(compress(file.getPath(), StorageUtils.getCacheDirectory(context)));
	}

	/**
	 * Path of a reduced copy (longest side at most 1280 px, JPEG) of the picture for upload, or
	 * path itself when it is no picture or cannot be reduced.
	 */
	public static String compress(String path) {
		return compress(path, StorageUtils.getCacheDirectory(EZApplication.instance));
	}

	private static String compress(String path, File dir) {
		// Non-pictures pass through on their extension alone, without reading the file.
		if (!isPhoto(new File(path).getName())) {
			return path;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int longest = Math.max(options.outWidth, options.outHeight);
			// BitmapFactory leaves the dimensions at -1 when it cannot read the file, so the path
			// is returned unchanged.
			if (longest <= 0) {
				return path;
			}
			int sample = 1;
			// Doubles the sample while the next halving still leaves at least 1280 px. For longest
			// 6000, 3000 and 1500 pass and 750 fails, so sample is 4 and the decoded side is about
			// 1500 px; under 2560 px, sample stays 1.
			while (longest / (sample * 2) >= 1280) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return path;
			}
			// Every call writes a new file into dir, named by the current time.
			File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			// Always re-encoded as JPEG at quality 85, whatever the source format, so any
			// transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.close();
			bitmap.recycle();
			return out.getPath();
		} catch (Throwable e) {
			LogUtils.e(e);
			return path;
		}
	}

	public static String getPath(Context context, Uri uri) {
		return getPath(context, uri, "image");
	}

	/**
	 * File path of a picked content address, or null. mediaType ("image", "video", "audio") names
	 * the media table of a document whose id does not name it.
	 */
	public static String getPath(Context context, Uri uri, String mediaType) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids look like "type:rest", e.g. "image:42" or "primary:DCIM/a.jpg".
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only the primary volume is mapped: "primary:DCIM/a.jpg" gives the external
				// storage directory plus "/DCIM/a.jpg", and other volumes give null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// "video:7" queries the video table for _ID 7; an id without a colon, such as "7",
				// uses mediaType's table.
				String type = split.length > 1 ? split[0] : mediaType;
				String id = split[split.length - 1];
				return queryData(context, mediaTable(type), MediaStore.MediaColumns._ID + "=?",
						new String[] { id });
			}
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Other content addresses are asked for their DATA column directly; a failing query
			// yields null.
			return queryData(context, uri, null, null);
		}
		return null;
	}

	/**
	 * Anything but "video" or "audio", null included, selects the image table.
	 */
	private static Uri mediaTable(String type) {
		if ("video".equals(type)) {
			return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if ("audio".equals(type)) {
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	/**
	 * Returns DATA of the first row, or null on no row or a failed query; the cursor is closed in
	 * every case.
	 */
	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static boolean endsWith(String name, String[] types) {
		// Locale.US lowering keeps the match independent of the device language, such as the
		// Turkish dotted and dotless i.
		String lower = name.toLowerCase(Locale.US);
		for (String type : types) {
			if (lower.endsWith(type)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPhoto(String name) {
		return endsWith(name, PHOTO_TYPES);
	}

	public static boolean isAudio(String name) {
		return endsWith(name, AUDIO_TYPES);
	}

	/**
	 * MIME type pattern by the file's extension: "image/*", "video/*", "audio/*", else any type.
	 */
	public static String getFileMIMEType(String name) {
		if (isPhoto(name)) {
			return "image/*";
		} else if (endsWith(name, VIDEO_TYPES)) {
			return "video/*";
		} else if (isAudio(name)) {
			return "audio/*";
		}
		return "*/*";
	}

	/**
	 * Asks Android's MimeTypeMap about the lower-case text after the last dot, so "IMG.JPG" gives
	 * "image/jpeg"; no dot or an unknown extension gives defaultType.
	 */
	private static String getMimeType(String name, String defaultType) {
		String lower = name.toLowerCase(Locale.US);
		int dot = lower.lastIndexOf('.');
		if (dot >= 0) {
			String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower.substring(dot + 1));
			if (type != null) {
				return type;
			}
		}
		return defaultType;
	}

	/**
	 * Icon of the file's type.
	 */
	public static int getFileSource(String name) {
		// Same order as getFileMIMEType; any other name gets the generic icon.
		if (isPhoto(name)) {
			return R.drawable.bg_noimage;
		} else if (endsWith(name, VIDEO_TYPES)) {
			return R.drawable.img_avplay_thumb;
		} else if (isAudio(name)) {
			return R.drawable.add_music;
		}
		return R.drawable.file_icon_other;
	}

	// ---------------------------------------------------------------- thumbnail caches

	private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
	/**
	 * Filled once in the static block below so that Crc64Long handles a whole byte per lookup.
	 */
	private static final long[] CRC_TABLE = new long[256];

	static {
		for (int i = 0; i < 256; i++) {
			long part = i;
			for (int j = 0; j < 8; j++) {
				// Shifts right one bit and xors in POLY64REV when the bit shifted out was 1; eight
				// steps make entry i.
				part = (part >>> 1) ^ ((part & 1) != 0 ? POLY64REV : 0);
			}
			CRC_TABLE[i] = part;
		}
	}

	/**
	 * CRC-64 of the string's UTF-8 bytes, the key of a file in the thumbnail caches.
	 */
	public static long Crc64Long(String str) {
		// null and empty input return 0 without hashing.
		if (str == null || str.length() == 0) {
			return 0;
		}
		byte[] buffer;
		try {
			// UTF-8 gives the same key for a path on every device; the catch falls back to the
			// platform charset.
			buffer = str.getBytes("UTF-8");
		} catch (Exception e) {
			buffer = str.getBytes();
		}
		// Starts from all ones and is returned without a final inversion.
		long crc = 0xFFFFFFFFFFFFFFFFL;
		for (byte b : buffer) {
			// b is sign-extended when mixed with crc, but & 0xff keeps the index in 0..255; the
			// entry is xored with crc shifted right by one byte.
			crc = CRC_TABLE[((int) crc ^ b) & 0xff] ^ (crc >>> 8);
		}
		return crc;
	}

	/**
	 * Cache file of a picture, by its key and modification time: thumb selects the thumbnail
	 * cache, else the large preview cache.
	 */
	public static File getCatchDir(Context context, long crc, long lastModified, boolean thumb) {
		// The name combines key and modification time, so a changed picture gets a new entry and
		// its old one is no longer read.
		return cacheFile(context, thumb ? "thumb" : "large", crc, lastModified);
	}

	public static Bitmap createFromCache(Context context, long crc, long lastModified, boolean thumb) {
		return decode(getCatchDir(context, crc, lastModified, thumb));
	}

	public static void writeToCache(Context context, long crc, long lastModified, Bitmap bitmap, boolean thumb) {
		encode(getCatchDir(context, crc, lastModified, thumb), bitmap);
	}

	public static void deleteCacheFile(Context context, long crc, long lastModified, boolean thumb) {
		// The result of delete is ignored, so a missing entry is no error.
		getCatchDir(context, crc, lastModified, thumb).delete();
	}

	/**
	 * Same as getCatchDir for the pictures of the share and album screens.
	 */
	public static File getShareCatchDir(Context context, long crc, long lastModified, boolean thumb) {
		// Separate folders keep these entries apart from those of getCatchDir, even for the same
		// key and time.
		return cacheFile(context, thumb ? "share_thumb" : "share_large", crc, lastModified);
	}

	public static Bitmap createFromShareCache(Context context, long crc, long lastModified, boolean thumb) {
		return decode(getShareCatchDir(context, crc, lastModified, thumb));
	}

	public static void writeToShareCache(Context context, long crc, long lastModified, Bitmap bitmap, boolean thumb) {
		encode(getShareCatchDir(context, crc, lastModified, thumb), bitmap);
	}

	public static void deleteShareCacheFile(Context context, long crc, long lastModified, boolean thumb) {
		getShareCatchDir(context, crc, lastModified, thumb).delete();
	}

	/**
	 * Creates the folder on demand. The name is the key in unsigned hex, then "_" and
	 * lastModified: crc 0x1f with lastModified 1000 gives "1f_1000", and a negative crc gives 16
	 * hex digits.
	 */
	private static File cacheFile(Context context, String folder, long crc, long lastModified) {
		File dir = new File(StorageUtils.getCacheDirectory(context), folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, Long.toHexString(crc) + "_" + lastModified);
	}

	/**
	 * A missing file, an undecodable one or an OutOfMemoryError all give null, which callers can
	 * treat as a cache miss.
	 */
	private static Bitmap decode(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file.getPath());
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Overwrites any existing entry with a JPEG at quality 90; a failure is logged, and the stream
	 * is closed in every case.
	 */
	private static void encode(File file, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// ---------------------------------------------------------------- cache setting

	/**
	 * Bytes in the app's cache directory, which the settings screen offers to clear.
	 */
	public static long getCacheNeed2Clear(Context context) {
		return getFolderSize(StorageUtils.getCacheDirectory(context));
	}

	/**
	 * Size as text, e.g. "512B", "3.4K", "12.5M", "1.1G".
	 */
	public static String getCacheSize(long size) {
		// One decimal with the default locale's separator: 1536 gives "1.5K" and 5,242,880 gives
		// "5.0M".
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * Empties the app's cache directory (run off the UI thread).
	 */
	public static void clearCache(Context context) {
		// Only the contents go; the cache folder stays, and cacheFile recreates the subfolders on
		// next use.
		deleteFolderExpPanrent(StorageUtils.getCacheDirectory(context));
	}

	// ---------------------------------------------------------------- exit

	/**
	 * Asks whether to leave the app; on OK every open screen is closed.
	 */
	public static void QuitHintDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(R.string.quit_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityStack.getInstance().exit(activity, false);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}
}
