/*
 * Sends an exception straight to the main thread's uncaught-exception handler and checks the
 * outcome: a crash log in the app's file directory holding the exception's type and message, a
 * finishing main activity, and a kill of the app's own process.
 */
package com.bravilin;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Process;

import com.bravilin.ui.MainActivity;
import com.lz.EZApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * An exception nobody catches on the main thread goes to the app's DefaultExceptionHandler,
 * which writes it to lzeal.txt in the app's folder and closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	@Test
	public void writesTheCrashLogAndClosesTheApp() throws Exception {
		MainActivity main = Steps.main();
		// Earlier kills are forgotten, so wasKilled below can only be true because of this crash.
		ShadowProcess.clearKilledProcesses();
		Thread thread = Looper.getMainLooper().getThread();
		// the runtime hands the uncaught exception to the thread's handler
		thread.getUncaughtExceptionHandler().uncaughtException(thread, new IllegalStateException("the test crash"));

		// The log is looked up in EZApplication.fileDir under the name lzeal.txt.
		File log = new File(EZApplication.fileDir, "lzeal.txt");
		assertTrue(log.exists());
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The log text is the failure message, so a mismatch shows what was written.
		assertTrue(text, text.contains("java.lang.IllegalStateException: the test crash"));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
