/*
 * Queries MediaStore for every external image, newest modified first, and groups the rows into
 * Bucket objects keyed by folder path. A map finds the bucket for a path, while a list keeps
 * buckets in the order first met. The result is also stored in the static bucketList.
 */
package com.lz.beauty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 从系统媒体库读出全部图片，按文件夹分组
 */
public class ImageManager {

	/** 全部相册文件夹，按最新图片排序 */
	public static List<Bucket> bucketList;

	private static final String[] PROJECTION = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	/**
	 * 读取媒体库中的全部图片，最新的在前；结果同时存入bucketList
	 */
	public static List<Bucket> loadAllBucketList(Context context) {
		List<Bucket> list = new ArrayList<Bucket>();
		Map<String, Bucket> map = new HashMap<String, Bucket>();
		// Because rows come newest first, each bucket's list is newest first, and buckets are
		// ordered by their newest picture.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields an empty list, which still replaces bucketList.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Column indexes follow PROJECTION: 0 id, 1 data, 2 display name, 3 size, 4
					// and 5 the dates, 6 bucket name. Rows with no data path are skipped.
					String data = cursor.getString(1);
					if (data == null)
						continue;
					String displayName = cursor.getString(2);
					Images image = new Images();
					image.set_id(cursor.getInt(0));
					image.set_data(data);
					image.set_display_name(displayName);
					image.set_size(cursor.getInt(3));
					image.setDate_added(cursor.getLong(4));
					image.setDate_modified(cursor.getLong(5));

					// 文件夹路径以"/"结尾（取不到文件名时为父目录）
					String path = StringUtils.getBucketPath(data, displayName);
					Bucket bucket = map.get(path);
					if (bucket == null) {
						// The bucket takes its name from the first, and so newest, row seen for
						// that path.
						bucket = new Bucket(cursor.getString(6), path);
						map.put(path, bucket);
						list.add(bucket);
					}
					bucket.getImages().add(image);
					bucket.setImageCount(bucket.getImages().size());
				}
			} finally {
				// Closed in finally, even if reading a row throws.
				cursor.close();
			}
		}
		bucketList = list;
		return list;
	}
}
