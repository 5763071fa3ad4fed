/*
 * Lets the test host reuse the app's Application while keeping the JVM alive after each test.
 */
package com.bravilin;

import com.lz.EZApplication;

/**
 * The app's Application as this host runs it. Robolectric calls onTerminate when a test ends,
 * which Android never does on a device; EZApplication's ends the JVM with System.exit, so here
 * it is not run.
 */
public class HostApplication extends EZApplication {
	@Override
	public void onTerminate() {
	}
}
