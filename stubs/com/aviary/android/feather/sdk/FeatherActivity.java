/*
 * Stand-in for the Aviary photo-editor SDK, which no registry serves: the editor screen, doing the
 * local work its callers rely on. It reads the source picture (intent data: a file path, file://,
 * content:// or http:// Uri), scales it to fit "max-image-size", writes it to the "output" Uri in
 * "output-format" at "output-quality", and returns RESULT_OK with the output Uri as data,
 * "bitmap-changed" = true and every extra it was started with. Back before that returns
 * RESULT_CANCELED and leaves no file. It has no editing tools: the picture is saved as it came.
 */
package com.aviary.android.feather.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

public class FeatherActivity extends Activity {
	private static final String TAG = "FeatherActivity";

	private SaveTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		mTask = new SaveTask();
		mTask.execute();
	}

	@Override
	public void onBackPressed() {
		mTask.cancel(false);
		setResult(RESULT_CANCELED);
		finish();
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		private final Intent intent = getIntent();
		private final Uri output = (Uri) intent.getParcelableExtra("output");

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (intent.getData() == null || output == null) {
					Log.e(TAG, "no source picture or no output Uri");
					return false;
				}
				byte[] source = readSource(intent.getData());
				Bitmap bitmap = decode(source, intent.getIntExtra("max-image-size", 0));
				if (bitmap == null) {
					Log.e(TAG, "cannot decode " + intent.getData());
					return false;
				}
				String format = intent.getStringExtra("output-format");
				Bitmap.CompressFormat compressFormat = format == null ? Bitmap.CompressFormat.JPEG
						: Bitmap.CompressFormat.valueOf(format);
				int quality = intent.getIntExtra("output-quality", 90);
				if (isCancelled()) {
					return false;
				}
				OutputStream out = openOutput(output);
				try {
					return bitmap.compress(compressFormat, quality, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cannot save " + intent.getData(), e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			if (saved) {
				Intent result = new Intent();
				if (intent.getExtras() != null) {
					result.putExtras(intent.getExtras());
				}
				result.setData(output);
				result.putExtra("bitmap-changed", true);
				setResult(RESULT_OK, result);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}

		/** Back came while saving: what was written goes away. */
		@Override
		protected void onCancelled(Boolean saved) {
			if (saved != null && saved && output.getPath() != null) {
				new File(output.getPath()).delete();
			}
		}
	}

	private byte[] readSource(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		InputStream in;
		if (scheme == null || "file".equals(scheme)) {
			in = new FileInputStream(uri.getPath());
		} else if ("http".equals(scheme) || "https".equals(scheme)) {
			in = new URL(uri.toString()).openStream();
		} else {
			in = getContentResolver().openInputStream(uri);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	private OutputStream openOutput(Uri uri) throws IOException {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return new FileOutputStream(uri.getPath());
		}
		return getContentResolver().openOutputStream(uri);
	}

	/** Decodes with the longer side at most maxSize pixels (no limit when maxSize is 0). */
	private static Bitmap decode(byte[] data, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		if (maxSize > 0) {
			while (longer / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || maxSize <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (Math.max(width, height) <= maxSize) {
			return bitmap;
		}
		float scale = (float) maxSize / Math.max(width, height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
