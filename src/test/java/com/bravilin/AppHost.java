/*
 * A helper with only static members. Each test must call start() first: it brings up the backend
 * and card servers once per JVM, shares their reset hooks through System properties, resets both,
 * clears app-wide login and upload state and reports Wi-Fi with a home gateway. Tests then launch
 * activities, switch networks with joinWifi or connectCard, swap the card with newCard, and poll
 * with idleUntil, which runs queued main-looper work between checks. screenText and screenshot
 * read the screen back.
 */
package com.bravilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilin.network.HttpUtil;
import com.bravilin.util.UploadUtils;
import com.lz.EZApplication;
import com.lz.ezshare.MyScrollLayout;
import com.lz.share.EZShare;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's host here: starts the backend and card stand-ins on this machine, points the app at
 * them (Qiniu zone, EZShare.shareHost; a home Wi-Fi with internet, or the card's Wi-Fi) and launches
 * activities as Android would, idling the main looper while background work runs. Host names
 * reach the backend through -Djdk.net.hosts.file=stubs/hosts, and the card's SAX replies parse
 * through the namespace-aware factory (both set by the pom).
 */
public final class AppHost {
	/**
	 * Card address given to EZShare.shareHost, and the same address that CARD_GATEWAY holds.
	 */
	public static final String CARD_HOST = "127.0.0.1";
	/** Gateways as DhcpInfo holds them, low byte first: the card's (127.0.0.1) and a home router's. */
	public static final int CARD_GATEWAY = 0x0100007F;
	public static final int HOME_GATEWAY = 0x0300007F;
	/**
	 * Null in a class loader that found the ports already bound. That loader works through the
	 * reset hooks in System properties instead.
	 */
	public static standin.backend.Main.Handle backend;
	public static standin.card.CardServer card;
	private static final String BACKEND_RESET = "standin.backend.reset";
	private static final String CARD_RESET = "standin.card.reset";
	/** The card's storage: a copy of stubs/standin/card/pictures, made anew at each start. */
	public static final File CARD_FOLDER = new File("target/card");
	/** Far above the longest test class here (about one and a half minutes). */
	private static final int HANG_MINUTES = 8;

	private AppHost() {
	}

	/**
	 * Starts the stand-ins (once per JVM) and points the running Application at them. The backend
	 * goes back to its seed, and the app's static login flag to logged out, so each test begins
	 * as a new start of the app on a new phone.
	 */
	@SuppressWarnings("unchecked")
	public static Application start() throws Exception {
		// This lock only orders threads of one class loader, since each loader has its own AppHost
		// class.
		synchronized (AppHost.class) {
			if (backend == null) {
				try {
					backend = standin.backend.Main.start();
					watch();
					// the other test class loaders of this JVM reach this backend through here
					System.getProperties().put(BACKEND_RESET, (Callable<Object>) () -> {
						backend.reset();
						return null;
					});
				} catch (BindException alreadyUp) {
					// another test class loader of this JVM holds them
				}
			}
			if (card == null) {
				try {
					card = standin.card.CardServer.start(CARD_FOLDER, 80);
					// System properties are one object per JVM, and Callable and IntConsumer are
					// JDK types, so the casts that read these hooks work in every loader.
					System.getProperties().put(CARD_RESET, (IntConsumer) card::reset);
				} catch (BindException alreadyUp) {
					// as above
				}
			}
		}
		((Callable<Object>) System.getProperties().get(BACKEND_RESET)).call();
		// The reset runs on every start, also in loaders that did not start the servers, and the
		// card is always replaced as type 0.
		newCard(0);
		HttpUtil.ISLOGIN = false;
		setStatic(UploadUtils.class, "uploadToken", null); // the app keeps its last upload token app-wide
		// Both upload addresses of the SDK's zone0 are pointed at the local backend, so uploads go
		// there.
		setFinal(Zone.zone0, "up", new ServiceAddress("http://" + standin.backend.Main.ADDRESS));
		setFinal(Zone.zone0, "upBackup", new ServiceAddress("http://" + standin.backend.Main.ADDRESS));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Application app = RuntimeEnvironment.getApplication();
		// Set after the resets, so each test starts on the home network with the card at
		// CARD_HOST.
		EZShare.shareHost = CARD_HOST;
		joinWifi(HOME_GATEWAY);
		return app;
	}

	/**
	 * A test class that hangs would hold up the whole build: after {@link #HANG_MINUTES} in one JVM
	 * (one test class), every thread's stack and locks are printed and the JVM ends, so the build
	 * reports that class and goes on.
	 */
	private static void watch() {
		Thread watchdog = new Thread(() -> {
			try {
				// An interrupt during the wait ends the watchdog without a dump.
				Thread.sleep(HANG_MINUTES * 60000L);
			} catch (InterruptedException e) {
				return;
			}
			System.out.println("Test class still running after " + HANG_MINUTES + " minutes; threads:");
			for (java.lang.management.ThreadInfo info : java.lang.management.ManagementFactory.getThreadMXBean()
					.dumpAllThreads(true, true)) {
				System.out.print("\"" + info.getThreadName() + "\" " + info.getThreadState()
						+ (info.getLockName() != null ? " on " + info.getLockName() : "")
						+ (info.getLockOwnerName() != null ? " owned by " + info.getLockOwnerName() : "") + "\n");
				for (StackTraceElement frame : info.getStackTrace()) {
					System.out.println("\tat " + frame);
				}
				for (java.lang.management.MonitorInfo held : info.getLockedMonitors()) {
					System.out.println("\tholds " + held + " (frame " + held.getLockedStackDepth() + ")");
				}
			}
			System.out.flush();
			// halt skips shutdown hooks, so neither they nor a stuck thread holding a lock can
			// keep the JVM from ending.
			Runtime.getRuntime().halt(1);
		}, "hang watchdog");
		// As a daemon, the watchdog never keeps a finished JVM alive.
		watchdog.setDaemon(true);
		watchdog.start();
	}

	/**
	 * Puts in a new card of the type (0 firmware, 1 /pdclient.cgi): its first settings, and the
	 * pictures of stubs/standin/card/pictures on it.
	 */
	public static void newCard(int type) throws IOException {
		Path from = Paths.get("stubs/standin/card/pictures");
		Path to = CARD_FOLDER.toPath();
		// Reverse path order deletes each file before its folder, since a folder can only be
		// removed once it is empty.
		if (Files.exists(to)) {
			try (Stream<Path> old = Files.walk(to)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> files = Files.walk(from)) {
			// The walk visits a folder before its contents, starting with the root, so each
			// directory is created before its files arrive. COPY_ATTRIBUTES keeps each picture's
			// modification time.
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		((IntConsumer) System.getProperties().get(CARD_RESET)).accept(type);
	}

	/** Joins the card's Wi-Fi: the card is the gateway, as the app's card detection expects. */
	public static void connectCard() {
		joinWifi(CARD_GATEWAY);
	}

	/** Joins a Wi-Fi network with the given gateway (and DNS), as the app's network checks read it. */
	public static void joinWifi(int gateway) {
		Application app = RuntimeEnvironment.getApplication();
		// Raises the app's Wi-Fi change flags and clears EZShare.mac before the new network is
		// reported.
		EZShare.wifichange2 = true;
		EZShare.wifiChange = true;
		EZShare.mac = null;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		setFinal(wifi, "mSubtypeName", ""); // as Android reports it for Wi-Fi
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		// Gateway and DNS hold the same address. With CARD_GATEWAY that address is the card
		// itself.
		dhcp.gateway = dhcp.dns1 = gateway;
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	/** Starts the manifest's launcher activity, then follows the activities it starts. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start, resume and visible.
		return follow(Robolectric.buildActivity(activityClass(intent), intent).setup().get());
	}

	/** While the activity finished after starting another, brings that one up in its place. */
	public static Activity follow(Activity activity) {
		Intent next;
		// A screen that finishes after starting the next one is replaced by it. The loop stops at
		// an activity that stays open or started nothing.
		while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		return activity;
	}

	/** Pages through the launcher's guide to its last page, which opens the main screen. */
	public static Activity passGuide(Activity guide) {
		int pages = ((ViewGroup) guide.findViewById(R.id.ScrollLayout)).getChildCount();
		// Each page from 1 to the last is reported as shown, so with three pages the guide sees 1
		// and 2.
		for (int page = 1; page < pages; page++) {
			((MyScrollLayout.OnViewChangeListener) guide).OnViewChange(page);
		}
		return follow(guide);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Only intents that name a component can be launched this way.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling before each check runs the results posted so far, and the condition is
			// checked at least once even when millis is zero.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The sleep gives background threads time to post more work.
			Thread.sleep(50);
		}
	}

	/** The texts of the visible views of a screen, one a line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden or gone views are left out, along with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so no blank lines appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen into target/screenshots/NAME.png (needs native graphics mode). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects zero sizes, so a view that is not laid out still gives a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void setFinal(Object target, String name, Object value) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones, and
			// failures become unchecked.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
