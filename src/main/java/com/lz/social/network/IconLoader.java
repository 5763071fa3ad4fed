/*
 * Loads icon drawables for list positions, from an in-memory cache of soft references, else from
 * the file at the save path, else by downloading the URL into that file. loadDrawable answers
 * cache hits at once. Misses go to a worker thread that loads, caches and posts the icon to a
 * Handler, which calls the callback on the requesting thread.
 */
package com.lz.social.network;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.bravilin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IconLoader {

	private HashMap<String, SoftReference<Drawable>> iconCache;
	private BlockingQueue queue;
	private ThreadPoolExecutor executor;

	public interface IconCallback {
		public void iconLoaded(Drawable image, String imageUrl, int position);
	}

	public IconLoader() {
		iconCache = new HashMap<String, SoftReference<Drawable>>();
		queue = new LinkedBlockingQueue();
		// With an unbounded queue the pool never grows past its one core thread, so loads run one
		// at a time in request order.
		executor = new ThreadPoolExecutor(1, 5, 180, TimeUnit.SECONDS, queue);
	}

	public void loadDrawable(final Context context, final String imageUrl, final String savePath,
			final IconCallback iconCallback, final int position) {

		if (iconCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = iconCache.get(imageUrl);
			// A cleared soft reference leaves its key in the map, so the code falls through and
			// reloads.
			Drawable drawable = softReference.get();
			if (drawable != null) {
				iconCallback.iconLoaded(drawable, imageUrl, position);
				return;
			}
		}

		// It is created on the calling thread, so that thread must have a Looper, and it receives
		// the callback.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				iconCallback.iconLoaded((Drawable) message.obj, imageUrl, position);
			}
		};

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadIcomFromUrl(context, imageUrl, savePath);
				// A failed load sends no message, so the callback is never called for it.
				if (drawable != null) {
					iconCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		});

	}

	public static Drawable loadIcomFromUrl(Context context, String imageUrl, String savePath) {
		FileOutputStream fos = null;
		InputStream is = null;
		Drawable drawable = null;
		if (imageUrl == null) {
			return null;
		}
		File file = new File(savePath);
		try {
			// A directory path gives the bundled face image instead of a download.
			if (file != null && file.isDirectory()) {
				drawable = new BitmapDrawable(
						BitmapFactory.decodeResource(context.getResources(), R.drawable.face));
			} else if (file.exists() || file.isDirectory()) {
				drawable = Drawable.createFromPath(file.toString());
			} else {
				fos = new FileOutputStream(file);
				is = new URL(imageUrl).openStream();
				int i = is.read();
				while (i != -1) {
					fos.write(i);
					i = is.read();
				}
				fos.close();
				is.close();
				drawable = Drawable.createFromPath(file.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only a file opened for writing is closed and deleted, so no partial download is read
			// as cached next time.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				file.delete();
			}
		}
		return drawable;
	}
}
