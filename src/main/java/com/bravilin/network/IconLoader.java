/*
 * Loads drawables by URL, backed by a soft-reference memory cache and a file on disk. loadDrawable
 * answers a memory hit synchronously; otherwise it queues a task that reads or downloads the file,
 * caches the drawable and posts it through a Handler to the caller's thread. A load yielding null
 * never calls the callback.
 */
package com.bravilin.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
	private ThreadPoolExecutor executor;
	private BlockingQueue queue;

	public interface IconCallback {
		void iconLoaded(Drawable icon, String url, int tag);
	}

	public IconLoader() {
		iconCache = new HashMap<String, SoftReference<Drawable>>();
		queue = new LinkedBlockingQueue();
		// Because the LinkedBlockingQueue is unbounded, the pool never grows past its one core
		// thread, so loads run one at a time in submission order.
		executor = new ThreadPoolExecutor(1, 5, 180, TimeUnit.SECONDS,
				queue);
	}
	
	public void loadDrawable(final Context context,
			final String imageUrl,final String imageLocalPath,
			final IconCallback iconCallback, final int tag) {
		// Hit cache to see if the drawable exists already
		if (iconCache.containsKey(imageUrl)) {
			SoftReference<Drawable> hardDrawable = iconCache.get(imageUrl);
			// The garbage collector may clear a soft reference under memory pressure; a null here
			// falls through to a fresh load.
			Drawable drawable = hardDrawable.get();
			if (drawable != null) {
				iconCallback.iconLoaded(drawable, imageUrl, tag);
				return;
			}
		}

		// Created on the calling thread, so the callback runs on that thread's looper rather than
		// on the pool thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				iconCallback.iconLoaded((Drawable) message.obj, imageUrl, tag);
			}
		};

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadIcomFromUrl(context, imageUrl,imageLocalPath);
				if (drawable != null) {
					iconCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		});
	}

	public static Drawable loadIcomFromUrl(Context context,String imageUrl,String imageLocalPath) {

		Drawable d = null;
		if (imageUrl == null) {
			return null;
		}

		File localfile = new File(imageLocalPath);
		// A directory path yields the bundled face resource and nothing is downloaded.
		if(localfile!=null && localfile.isDirectory())
		{
			Resources res = context.getResources();
			Bitmap defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.face);
			d = new BitmapDrawable(defaultBitmap);
		}
		else if (!localfile.exists() && !localfile.isDirectory()) {

			try {
				// The file is created before the download starts; if the download fails the
				// partial file is removed, so a later call fetches it again.
				FileOutputStream out = new FileOutputStream(localfile);
				InputStream in = new URL(imageUrl).openStream();

				int c;
				while ((c = in.read()) != -1)
					out.write(c);
				out.close();
				in.close();

				d = Drawable.createFromPath(localfile.toString());
			} catch (IOException e) {

				localfile.delete();
				e.printStackTrace();

			} 
		}
		else {

			// An existing file is decoded without touching the network.
			d = Drawable.createFromPath(localfile.toString());
		}

		return d;
	}


}
