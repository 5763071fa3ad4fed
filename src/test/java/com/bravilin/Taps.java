package com.bravilin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Taps on a screen as a user does: on the shown text, which reaches the row or button that holds it.
 */
final class Taps {
	private Taps() {
	}

	/** Clicks the nearest clickable view that holds the visible text. */
	static void tap(View root, String text) {
		holder(root, text, false).performClick();
	}

	/** Long-clicks the nearest long-clickable view that holds the visible text. */
	static void longTap(View root, String text) {
		holder(root, text, true).performLongClick();
	}

	private static View holder(View root, String text, boolean longClick) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen");
		}
		while (!(longClick ? view.isLongClickable() : view.hasOnClickListeners())) {
			if (!(view.getParent() instanceof View)) {
				throw new AssertionError("\"" + text + "\" is in nothing " + (longClick ? "long-" : "") + "clickable");
			}
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
