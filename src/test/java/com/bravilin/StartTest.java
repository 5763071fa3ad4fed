/*
 * Launches the app from a fresh AppHost.start() and follows it to MainActivity, printing each
 * screen's class, the main screen's texts and a screenshot path. The shown flag is asserted only
 * after everything is printed, so a failing run still leaves its output.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravilin.ui.MainActivity;
import com.lz.ezshare.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app comes up from its launcher to the main screen, whose square tab shows the
 * hot magazines the backend holds. Also the README's start command: it prints the screen's texts
 * and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsOnTheSquareWithTheHotMagazines() throws Exception {
		AppHost.start();
		Activity guide = AppHost.launch();
		System.out.println("screen: " + guide.getClass().getName());
		final Activity main = AppHost.passGuide(guide);
		System.out.println("screen: " + main.getClass().getName());
		// the hot list holds what the backend stand-in's seed published, newest first
		boolean shown = AppHost.idleUntil(() -> AppHost.screenText(main).contains("街角的春天"), 10000);
		System.out.println(AppHost.screenText(main));
		System.out.println("screenshot: " + AppHost.screenshot(main, "start").getAbsolutePath());
		assertTrue(main instanceof MainActivity);
		assertTrue(shown);
	}

	@Test
	public void showsTheGuideOnceForAVersion() throws Exception {
		AppHost.start();
		// The first launch after start shows the guide; the second goes straight to MainActivity,
		// since the guide has been seen for this version.
		assertEquals(WelcomeActivity.class, AppHost.launch().getClass());
		assertEquals(MainActivity.class, AppHost.launch().getClass());
	}
}
