/*
 * Shared steps for the center and magazine screens: a login that leaves no started screen queued,
 * a polling wait that moves the main looper's clock, and list-row lookups by a text view's id and
 * text. row builds on until and rowOf, so it fails the test after ten seconds when the row never
 * shows.
 */
package com.bravilin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps of the magazine and my-center tests: a login through tab 5, waits, rows of lists. */
final class ScreenSteps {
	private ScreenSteps() {
	}

	/** Logs in through tab 5; the login screen's request is then taken off the started screens. */
	static void login(MainActivity main, String mobile) throws Exception {
		Steps.login(main, mobile, "123456");
		// getNextStartedActivity takes one intent per call; looping until null empties the queue.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drained
		}
	}

	/** Idles the main looper, with its clock running, until the condition holds (10 s at most). */
	static void until(final Callable<Boolean> condition) throws Exception {
		assertTrue(AppHost.idleUntil(() -> {
			// Each check first runs 100 ms of main-looper time, so delayed posts move forward
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		}, 10000));
	}

	/** Waits for the row (list or grid cell) whose text view of that id shows that text. */
	static View row(final View root, final int id, final String text) throws Exception {
		// A one-slot array carries the found row out of the lambda, which can only assign through
		// it.
		final View[] row = new View[1];
		until(() -> (row[0] = rowOf(root, id, text)) != null);
		return row[0];
	}

	/** The row whose shown text view of that id holds that text, or null. */
	static View rowOf(View view, int id, String text) {
		// Hidden or gone views and their subtrees are skipped, so rows of a tab not shown are not
		// found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// Climbs to the view directly under the nearest AbsListView, which is the row; a match
			// outside any list gives null, and the search goes on with its siblings.
			while (view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
				view = (View) view.getParent();
			}
			return view.getParent() instanceof AbsListView ? view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = rowOf(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
