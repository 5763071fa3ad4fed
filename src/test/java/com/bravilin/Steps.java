/*
 * Holds static helpers the job tests share, with no state of its own beyond the API constant.
 * main() and login() move the app through its screens. photos() puts files on the phone and
 * registers a ContentProvider under MediaStore's authority, and session() and api() talk to the
 * backend over HTTP outside the app. next() turns the last start recorded on an activity's shadow
 * into a running activity. A test calls main() first, since it starts AppHost, then login(), and
 * reads results through api() with a session.
 */
package com.bravilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.lz.beauty.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Steps that many job tests share: the start to the main screen, a login by phone through tab 5,
 * the phone's photos, and the backend's API as another client (or the test) sees it.
 */
public final class Steps {
	/** The API base of the app's backend (the hosts file points it at the stand-in). */
	public static final String API = "http://api.photomag.example:6060/";

	private Steps() {
	}

	/** Starts the stand-ins and brings the app from its launcher through the guide to the main screen. */
	public static MainActivity main() throws Exception {
		AppHost.start();
		Activity first = AppHost.launch();
		// Once the guide has been seen for this version the launcher opens MainActivity directly,
		// so passGuide runs only when the first screen is something else.
		return (MainActivity) (first instanceof MainActivity ? first : AppHost.passGuide(first));
	}

	/**
	 * Logs in by phone as a user would: tab 5 ("mine") while logged out opens RegisterActivity, its
	 * phone panel takes the number and password, and its result goes back to the main screen.
	 * Returns the login screen (finished).
	 */
	public static RegisterActivity login(MainActivity main, String mobile, String password) throws Exception {
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		AppHost.idleUntil(() -> true, 0);
		RegisterActivity login = loginFrom(main, mobile, password);
		AppHost.idleUntil(() -> true, 0);
		return login;
	}

	/** Answers the login screen a screen opened (moveToLogin) with a phone login, as the user does. */
	public static RegisterActivity loginFrom(Activity from, String mobile, String password) throws Exception {
		// RegisterActivity is started for a result, so it is built from the recorded request
		// rather than started by Robolectric.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		final RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
		login.findViewById(R.id.other_reg).performClick();
		((EditText) login.findViewById(R.id.bravilin_id)).setText(mobile);
		((EditText) login.findViewById(R.id.bravilin_ser)).setText(password);
		login.findViewById(R.id.reg_bt).performClick();
		// The screen finishes on a successful login; a failed one stays open and the step fails
		// here.
		if (!AppHost.idleUntil(login::isFinishing, 10000)) {
			throw new AssertionError("login of " + mobile + " did not finish");
		}
		// Its result code and intent go back to the opening screen's onActivityResult, as the
		// system would deliver them.
		shadowOf(from).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	/**
	 * Puts pictures on the phone: makes the files (solid colours, the given size) under the
	 * external storage's DCIM/Camera and lists them in a "media" provider that answers
	 * MediaStore queries with the columns ImageManager reads, newest first.
	 */
	public static List<File> photos(int count, int width, int height) throws Exception {
		// The files live on external storage, so the DATA column gives paths the app can open.
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		final List<File> files = new ArrayList<File>();
		int[] colours = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN};
		for (int i = 0; i < count; i++) {
			// Names run IMG_1.jpg upward; the colours cycle, so a seventh photo is red again.
			File f = new File(dir, "IMG_" + (i + 1) + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colours[i % colours.length]); // real pixels in either graphics mode
			OutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			files.add(f);
		}
		ImageManager.bucketList = null;
		ContentProvider media = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
				// Honours the projection the caller asked for, or all seven columns when it passes
				// null.
				MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
				// Newest first: for three photos the rows come out with _ID 3, 2, 1.
				for (int i = files.size() - 1; i >= 0; i--) {
					File f = files.get(i);
					Object[] row = new Object[cursor.getColumnCount()];
					for (int c = 0; c < row.length; c++) {
						String name = cursor.getColumnName(c);
						// The date columns and any other requested column fall to the last branch:
						// a number growing with the photo's index, so later photos sort as newer.
						row[c] = MediaStore.Images.Media._ID.equals(name) ? (Object) (i + 1)
								: MediaStore.Images.Media.DATA.equals(name) ? f.getAbsolutePath()
								: MediaStore.Images.Media.DISPLAY_NAME.equals(name) ? f.getName()
								: MediaStore.Images.Media.SIZE.equals(name) ? (Object) f.length()
								: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(name) ? "Camera"
								: (Object) (1700000000L + i);
					}
					cursor.addRow(row);
				}
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return "image/jpeg";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		// attachInfo gives the provider its context and runs onCreate before it is registered.
		media.attachInfo(RuntimeEnvironment.getApplication(), null);
		// Registered under MediaStore's authority, so every media query through the
		// ContentResolver reaches this provider, whatever its URI.
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		return files;
	}

	/** The session of a user (HTTP Basic "username:token"), logged in through the API as the app does. */
	public static String session(String mobile, String password) throws Exception {
		JSONObject reply = new JSONObject(api(null, "user/login_bravilin.json", "mobile", mobile, "password", password));
		// E.g. username u and token t give u:t, which api() sends as the header Basic dTp0.
		return reply.getJSONObject("profile").getString("username") + ":" + reply.getString("auth_token");
	}

	/**
	 * Calls the backend's API as another client would (a POST form), with a session from
	 * {@link #session} or none; returns the reply's body.
	 */
	public static String api(String session, String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Name and value pairs; an odd last argument is ignored. E.g. page, 1, searchkey, a b
		// gives page=1&searchkey=a+b.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Without a session the request carries no Authorization header.
		if (session != null) {
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(session.getBytes(StandardCharsets.UTF_8)));
		}
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// getInputStream throws on an HTTP error status, so a failing call fails the test instead
		// of returning the error body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until the end of the stream, where read returns -1.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** The body at this address (a page, a picture the backend serves), as the app's loaders get it. */
	public static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] body = in.readAllBytes();
		in.close();
		return body;
	}

	/** The activity a screen started last, brought up with the intent it gave. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent is consumed either way; no start, or a start of another class, fails with the
		// intent in the message.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(from.getClass().getSimpleName() + " did not start " + expected.getSimpleName()
					+ ": " + intent);
		}
		// setup() brings the activity up to resumed with the intent it was started with.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
