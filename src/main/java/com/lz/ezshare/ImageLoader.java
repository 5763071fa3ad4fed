/*
 * Shows down-sampled local pictures: a cache hit is shown at once, and a miss is decoded on one of
 * two worker threads and posted back to the main thread. The cache holds soft references, so the
 * collector may drop bitmaps and a later call decodes them again. imageViews remembers the latest
 * path for each view, so a view reused for another path ignores the older result.
 */
package com.lz.ezshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows small, quickly decoded versions of local photos in image views (used while the album
 * pager is flung). Decoded bitmaps are kept in a memory cache by path.
 */
public class ImageLoader {
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/** The path each view should show last; a late decode for an older path is dropped. */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most two decodes run at a time; other requests queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Posts results to the main thread, where views may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int requiredSize;

	/**
	 * The floor of 1 on requiredSize keeps the sampling loop in decodeFile finite.
	 */
	public ImageLoader(Context context) {
		// A quarter of the screen width is enough for a preview that is replaced later.
		requiredSize = Math.max(context.getResources().getDisplayMetrics().widthPixels / 4, 1);
	}

	/**
	 * Shows the cached picture of filePath at once; otherwise, unless isLoadOnlyFromCache, decodes
	 * it on a worker thread and shows it when done.
	 */
	public void DisplayImage(final String filePath, final ImageView imageView, boolean isLoadOnlyFromCache) {
		// Recorded before the cache check, so even a cache hit makes an older pending decode for
		// this view drop its result.
		imageViews.put(imageView, filePath);
		SoftReference<Bitmap> ref = cache.get(filePath);
		Bitmap cached = ref == null ? null : ref.get();
		// A bitmap recycled elsewhere is not shown; it is decoded again.
		if (cached != null && !cached.isRecycled()) {
			imageView.setImageBitmap(cached);
			return;
		}
		// On a miss with cache-only loading, the view keeps whatever it showed.
		if (isLoadOnlyFromCache) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeFile(filePath);
				if (bitmap == null) {
					return;
				}
				cache.put(filePath, new SoftReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Sets the bitmap only if the view still wants this path.
						if (filePath.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeFile(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Reads only the size; an unreadable file leaves negative sizes, so scale stays 1 and
			// the second decode returns null.
			BitmapFactory.decodeFile(filePath, options);
			int scale = 1;
			// Doubles the sample size while both halves stay at least requiredSize: with 270 and a
			// 4000 x 3000 photo, 2, 4 and 8 pass, 16 gives 250 and stops, so the picture decodes
			// at 500 x 375.
			while (options.outWidth / (scale * 2) >= requiredSize
					&& options.outHeight / (scale * 2) >= requiredSize) {
				scale *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			// Out of memory gives null, so nothing is cached or shown.
			return null;
		}
	}
}
