/*
 * Holds the steps the card tests share, all working on static state of the app and of Robolectric.
 * cardScreen resets the app statics an earlier test in the same JVM left behind and stops the
 * service threads that were recorded. It then sets up a stub card through AppHost and taps from
 * the main screen through login to the card screen. tab and startService build the activities and
 * services Android would start but Robolectric does not. startService also records each service's
 * polling thread, so the next freshServices can stop it. The wait helpers poll through
 * AppHost.idleUntil under a time limit; saved returns even on timeout and leaves the check to the
 * caller.
 */
package com.bravilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;
import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.imageview.CardSwitchHost;
import com.lz.imageview.PhotoHostActive;
import com.lz.imageview.ThumbGridActive;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.download.FileService;
import com.lz.service.UpdatePhotoService;
import com.solrebex.pull.lib.PullToRefreshGridView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps the card tests share: from the launcher to the card screen, its tabs, its services. */
final class CardSteps {
	/** How many broadcast receivers the app had registered when "connect card" was tapped. */
	static int receiversBeforeCardScreen;

	private CardSteps() {
	}

	/**
	 * From the launcher, on the Wi-Fi of a card of the type (0 firmware, 1 /pdclient.cgi): tab 5
	 * (logged out) opens the login screen, whose "connect card" opens the card screen.
	 */
	static PhotoHostActive cardScreen(int cardType) throws Exception {
		// the phone's storage is this test's (the app's static list of volumes may still name an
		// earlier test's), and the save folder on it
		EZApplication.storagelist = new ArrayList<File>(Arrays.asList(Environment.getExternalStorageDirectory()));
		// Runs after storagelist is replaced, so the save folder is derived with this test's
		// volume in place.
		EZApplication.fileDir = AppUtil.loadStorage(RuntimeEnvironment.getApplication());
		MainActivity main = Steps.main();
		// the main screen's own start-up (its Wi-Fi receiver after 2 s) is over before the card's
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Counted after the 3 s idle, so the main screen's delayed receiver is already included. A
		// later count can then tell what the card screen added.
		receiversBeforeCardScreen = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		// Runs before the card is created and connected, so no thread left from an earlier test is
		// still polling when the new card appears.
		freshServices();
		AppHost.newCard(cardType);
		AppHost.connectCard();
		main.findViewById(R.id.main_bottom_manager_layout).performClick();
		// Called with a condition that holds at once and a zero limit, as a settle step for the
		// work the tap posted.
		AppHost.idleUntil(() -> true, 0);
		// The bottom manager tab starts login for a result. Robolectric only records that request,
		// so its intent is taken and RegisterActivity is built from it by hand.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		login.findViewById(R.id.connect_ezshare).performClick();
		return Steps.next(login, PhotoHostActive.class);
	}

	/**
	 * The card screen's state kept in statics from an earlier test of this JVM: its services are
	 * marked not started, the download lists emptied, ezshare.db opened for this test's app.
	 */
	private static void freshServices() throws Exception {
		// the service threads of an earlier test end, as they would with their app's process
		DownloadService.active = false;
		// Clearing these flags comes before the interrupts, so each loop sees it should end when
		// it wakes.
		UpdatePhotoService.action = false;
		// Each recorded thread gets up to three interrupt-and-join rounds of one second each. A
		// thread still alive after about 3 s is dropped from the list anyway.
		for (Thread t : serviceThreads) {
			for (int i = 0; i < 3 && t.isAlive(); i++) {
				t.interrupt();
				t.join(1000);
			}
		}
		serviceThreads.clear();
		// Forgets the service intents started in an earlier test, so startService only finds this
		// test's.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		EZApplication.downloadService = null;
		EZApplication.autoPushService = null;
		EZApplication.receiver = null;
		// Replaced because the previous instance was built with an earlier test's application.
		EZApplication.fileService = new FileService(RuntimeEnvironment.getApplication());
		DownloadService.tasklists.clear();
		DownloadService.dirLists.clear();
		DownloadService.downloads.clear();
		DownloadService.newTaskList.clear();
		// Set back to true only after the old threads have been stopped, ready for the service
		// this test starts.
		DownloadService.active = true;
		UpdatePhotoService.action = false;
		UpdatePhotoService.autoDownAction = false;
		UpdatePhotoService.latestFileCTime = 0;
		UpdatePhotoService.latestFileName = "";
		UpdatePhotoService.isInit = false;
		// The service's remembered card identity and newest-file markers start empty or zero, so
		// nothing from an earlier card carries over.
		UpdatePhotoService.currentMac = "";
	}

	/** A tab's activity: Robolectric creates none, so it is built from the tab's intent inside its host. */
	static <T extends Activity> T tab(Activity host, Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(host, cls));
		// The parent is set before setup, so the tab's lifecycle callbacks already see host as
		// their parent.
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	/** The Album tab, which holds Media View and Files View. */
	static CardSwitchHost albumViews(PhotoHostActive host) throws Exception {
		host.findViewById(R.id.net_album).performClick();
		AppHost.idleUntil(() -> true, 0);
		return tab(host, CardSwitchHost.class);
	}

	/** The Album tab, Media View: the card's folders. */
	static ThumbGridActive album(PhotoHostActive host) throws Exception {
		ThumbGridActive grid = tab(albumViews(host), ThumbGridActive.class);
		waitLoaded(grid);
		return grid;
	}

	/** Opens a folder of the card album and waits for its pictures. */
	static void openFolder(ThumbGridActive grid, int position) throws Exception {
		// Clicked by position with a null view, and the position doubles as the row id.
		gridView(grid).performItemClick(null, position, position);
		waitLoaded(grid);
	}

	static GridView gridView(ThumbGridActive grid) {
		return ((PullToRefreshGridView) grid.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** Waits until the grid's load has finished: its progress bar hidden, its items shown. */
	static void waitLoaded(ThumbGridActive grid) throws Exception {
		View progress = grid.findViewById(R.id.load_progress);
		GridView view = gridView(grid);
		// All three must hold. A hidden bar alone could also be a load not yet begun; an adapter
		// with items shows that results arrived. Up to 15 s is allowed.
		assertTrue(AppHost.idleUntil(() -> progress.getVisibility() != View.VISIBLE && view.getAdapter() != null
				&& view.getAdapter().getCount() > 0, 15000));
	}

	/** Downloads a whole folder of the card album (see startDownload) and waits for the files. */
	static File[] downloadFolder(ThumbGridActive grid, int position, String... names) throws Exception {
		startDownload(grid, position);
		return saved(20000, names);
	}

	/**
	 * Starts downloading a whole folder of the card album as a user does: open it, "select",
	 * "select all", "download"; then runs the download service the card screen started.
	 */
	static void startDownload(ThumbGridActive grid, int position) throws Exception {
		openFolder(grid, position);
		// Two taps on the same button: the first enters selection, the second selects all.
		grid.findViewById(R.id.btn_choose).performClick();
		grid.findViewById(R.id.btn_choose).performClick();
		grid.findViewById(R.id.downImgs).performClick();
		// The card screen only recorded the service start. Creating it here is what lets the
		// queued downloads run.
		startService(DownloadService.class);
	}

	/** The polling threads of the services started, by their fields. */
	private static final List<Thread> serviceThreads = new ArrayList<Thread>();

	/** Creates the service the app started of that class, as Android would (Robolectric starts none). */
	static <T extends Service> T startService(Class<T> cls) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Started-service intents are consumed in order, and any of other classes before the match
		// are discarded.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				// startCommand with no flags and start id 1, then the work it posted is let run
				// before its thread field is read.
				T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
				AppHost.idleUntil(() -> true, 0);
				// Each class is probed for both field names. The name a class lacks throws
				// NoSuchFieldException and is skipped.
				for (String name : new String[] {"downloadThread", "updateThread"}) {
					try {
						Field f = cls.getDeclaredField(name);
						f.setAccessible(true);
						serviceThreads.add((Thread) f.get(service));
					} catch (NoSuchFieldException notThisOne) {
						// the other service's
					}
				}
				return service;
			}
		}
		// Reached when the recorded starts run out without one of this class.
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** The files of the save folder once all exist (or after the time is up). */
	static File[] saved(long millis, String... names) throws Exception {
		// Paths are built from fileDir at call time, so a save folder the test changed earlier is
		// followed.
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(EZApplication.fileDir, names[i]);
		}
		Callable<Boolean> all = () -> {
			for (File f : files) {
				if (!f.isFile()) {
					return false;
				}
			}
			return true;
		};
		// idleUntil's result is ignored. Missing files are returned as they are and fail later in
		// assertCardBytes.
		AppHost.idleUntil(all, millis);
		return files;
	}

	/** The first view of the class (with that text, when given) in the tree. */
	static <T extends View> T find(View view, Class<T> cls, String text) {
		// The TextView cast only runs when text is given, so cls must then be a TextView type. The
		// search is depth-first, so the first match in child order wins; null means none.
		if (cls.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The file holds the bytes of the card's picture (path below the card's DCIM). */
	static void assertCardBytes(String cardPath, File file) throws Exception {
		assertTrue(file + " downloaded", file.isFile());
		// The expected bytes come from the stub card's files under AppHost.CARD_FOLDER/DCIM, so
		// what the card serves and what was saved must match exactly.
		assertArrayEquals(Files.readAllBytes(new File(AppHost.CARD_FOLDER, "DCIM/" + cardPath).toPath()),
				Files.readAllBytes(file.toPath()));
	}
}
