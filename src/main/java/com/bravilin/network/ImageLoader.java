/*
 * Loads pictures over HTTP on a pool of three threads and keeps them in a memory cache keyed by
 * address. Soft references let the system reclaim cached pictures under memory pressure, after
 * which they are downloaded again. loadDrawable answers from the cache when it can; otherwise it
 * returns null and delivers the picture later through the callback. The cache map is synchronized
 * because pool threads write it while callers read it.
 */
package com.bravilin.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.bravilin.util.LogUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the network with a memory cache. loadDrawable returns a cached picture at
 * once; otherwise it returns null, downloads on a worker thread and hands the picture to the
 * callback on the calling thread.
 */
public class ImageLoader {
	private final Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * At most three downloads run at once; further requests wait in the executor's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public ImageLoader() {
	}

	/**
	 * Must be called on a thread with a Looper, since the Handler below is created here. Two calls
	 * for the same uncached address both download it, and the later result replaces the earlier
	 * cache entry. A null address returns null without calling back.
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl == null) {
			return null;
		}
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null) {
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The handler belongs to the calling thread, so the callback runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// A failed load is not cached and the callback gets null.
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		});
		return null;
	}

	/**
	 * Returns null when the connection fails, the server answers with an error status, or the data
	 * does not decode as a bitmap. The drawable is built with the context's resources, so its
	 * density matches the screen.
	 */
	private static Drawable loadImageFromUrl(Context context, String imageUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				return new BitmapDrawable(context.getResources(), bitmap);
			}
		} catch (Exception e) {
			LogUtils.e(null, "load image failed(" + imageUrl + ")", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
