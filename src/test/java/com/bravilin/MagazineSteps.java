/*
 * Takes a magazine from the square into WebpagePreview and plays the part of the page's scripts.
 * openFromSquare finds the title on the square, taps the cover beside it and builds the started
 * preview from its intent. loadPage then fetches the HTML the preview's WebView was told to load,
 * reads the calls in window.onload and replays each on the Java object the app registered under
 * that name through callBridge, before reporting the page finished. magazine reads the backend's
 * own record, which the tests compare with what the screen shows.
 */
package com.bravilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Steps of the magazine jobs: open one from the square, its page loading, a login asked for on the way. */
final class MagazineSteps {
	private MagazineSteps() {
	}

	/** Taps the cover of the square's hot magazine with this title; returns the preview it opens. */
	static ActivityController<WebpagePreview> openFromSquare(final MainActivity main, final String title)
			throws Exception {
		// The square fills from the network, so the title is polled for up to ten seconds before
		// the tree is searched again for the view itself.
		if (!AppHost.idleUntil(() -> findText(main.getWindow().getDecorView(), title) != null, 10000)) {
			throw new AssertionError("the square does not show " + title);
		}
		TextView shown = findText(main.getWindow().getDecorView(), title);
		View row = (View) shown.getParent();
		// Square rows hold two magazines: title1 pairs with image_view1 and title2 with
		// image_view2. The walk climbs parents from the title until an ancestor holds the matching
		// image.
		while (row.findViewById(shown.getId() == R.id.title1 ? R.id.image_view1 : R.id.image_view2) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(shown.getId() == R.id.title1 ? R.id.image_view1 : R.id.image_view2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The tap only records the intent; the preview is built and taken through its lifecycle
		// here from that intent.
		return Robolectric.buildActivity(WebpagePreview.class, intent).setup();
	}

	private static TextView findText(View view, String text) {
		// Only the square's two title views are compared; any other TextView with the same text is
		// ignored.
		if ((view.getId() == R.id.title1 || view.getId() == R.id.title2)
				&& text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The page the preview loaded, played as a WebView would (Robolectric's runs no script): the
	 * page's window.onload calls into the objects the app registered with addJavascriptInterface,
	 * with the values the page passes, then the WebView reports the page finished.
	 */
	static String loadPage(Activity preview) throws Exception {
		WebView webView = webView(preview.getWindow().getDecorView());
		ShadowWebView web = shadowOf(webView);
		String url = web.getLastLoadedUrl();
		String html = fetch(url);
		// Only the body of a window.onload assigned a plain function is read; a page without one
		// is reported finished with no bridge calls.
		Matcher onload = Pattern.compile("window\\.onload=function\\(\\)\\{(.*?)\\};").matcher(html);
		if (onload.find()) {
			// Matches window.obj.method(args), where args may hold quoted strings containing ')'
			// since those are consumed whole. For window.like.setCount('3',2) the groups are like,
			// setCount and '3',2.
			Matcher call = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(((?:'[^']*'|[^)'])*)\\)").matcher(onload.group(1));
			while (call.find()) {
				callBridge(web.getJavascriptInterface(call.group(1)), call.group(2), call.group(3));
			}
		}
		// Finished is reported only after every bridge call, and 300 ms of main-looper time then
		// runs what those calls and the client posted.
		web.getWebViewClient().onPageFinished(webView, url);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return html;
	}

	/** The WebView of a screen. */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The page at this address, as the WebView would get it. */
	static String fetch(String url) throws Exception {
		// Steps.get returns bytes; decoding them as UTF-8 keeps the Chinese titles matchable by
		// later contains checks.
		return new String(Steps.get(url), "UTF-8");
	}

	/** Calls a bridge method with the page's arguments: JS numbers and strings only. */
	static void callBridge(Object bridge, String name, String args) throws Exception {
		// A null object means the app registered nothing under the name the page uses.
		if (bridge == null) {
			throw new AssertionError("the page calls " + name + " on an object the app did not register");
		}
		List<String> values = new ArrayList<String>();
		// Each match takes one argument: a quoted string whole, or a run up to the next comma. For
		// "'a', 5" the values are 'a' and 5.
		Matcher arg = Pattern.compile("\\s*('[^']*'|[^,]+)\\s*(,|$)").matcher(args);
		// A blank args string yields no values, so a zero-argument method is looked for.
		while (args.trim().length() > 0 && arg.find() && arg.group(1).length() > 0) {
			// Only single-quoted strings and integers are passed on; an expression or variable
			// fails the test instead of being guessed at.
			if (!arg.group(1).matches("'.*'|-?\\d+")) {
				throw new AssertionError("the page passes " + arg.group(1) + " to " + name + ", not a value");
			}
			values.add(arg.group(1));
		}
		// The first public method with that name and argument count is called; a parameter type
		// other than String or int fails the test.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == values.size()) {
				Object[] javaArgs = new Object[values.size()];
				for (int i = 0; i < javaArgs.length; i++) {
					String v = values.get(i);
					Class<?> type = m.getParameterTypes()[i];
					if (type == String.class && v.startsWith("'")) {
						// Strips the quotes, then undoes \' and \\ escapes in that order.
						javaArgs[i] = v.substring(1, v.length() - 1).replace("\\'", "'").replace("\\\\", "\\");
					} else if (type == int.class && v.matches("-?\\d+")) {
						javaArgs[i] = Integer.parseInt(v);
					} else {
						throw new AssertionError("the page passes " + v + " to " + name + " where it takes " + type);
					}
				}
				m.setAccessible(true);
				m.invoke(bridge, javaArgs);
				// Bridge methods may post to the main thread; idling here applies that work before
				// the next call.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no bridge method " + name + " with " + values.size() + " arguments");
	}

	/** The magazine as the backend holds it (magazine/info.json, read as another client). */
	static JSONObject magazine(String mid) throws Exception {
		// A null session reads the magazine without a logged-in user.
		return new JSONObject(Steps.api(null, "magazine/info.json", "mid", mid)).getJSONObject("magazine");
	}
}
