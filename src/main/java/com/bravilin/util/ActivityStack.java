/*
 * Keeps weak references to the app's activities in opening order, oldest first, so that leaving
 * the app can finish them all without the list keeping any activity alive. Activities add
 * themselves with pushActivity and remove themselves with popActivity. top reads the newest live
 * one, and exit drains the whole list. Every method works under one lock on the singleton.
 */
package com.bravilin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open activities of the app, so that leaving the app can close them all.
 */
public class ActivityStack {
	private static ActivityStack instance;
	/**
	 * Weak references let a destroyed activity be collected even if popActivity was never called
	 * for it. Its entry then reads null and is pruned on the next push or pop.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	private ActivityStack() {
	}

	public synchronized void pushActivity(Activity activity) {
		// Entries of collected or finished activities are dropped on the way.
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next().get();
			// Removing the same activity before adding it again keeps one entry per activity and
			// moves it to the newest end.
			if (a == null || a.isFinishing() || a == activity) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	public synchronized void popActivity(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next().get();
			if (a == null || a == activity) {
				it.remove();
			}
		}
	}

	/** The newest open activity, or null. */
	public synchronized Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (a != null && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Finishes every open activity, newest first. With killProcess (after a crash) the process
	 * ends as well.
	 */
	public void exit(Context context, boolean killProcess) {
		List<WeakReference<Activity>> list;
		// The list is copied and cleared under the lock and finished outside it. Pops triggered
		// while finishing then find nothing to remove and cannot change the list being walked.
		synchronized (this) {
			list = new ArrayList<WeakReference<Activity>>(activities);
			activities.clear();
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			Activity a = list.get(i).get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		if (killProcess) {
			// Analytics keeps its data only when told before the process is killed.
			MobclickAgent.onKillProcess(context);
			Process.killProcess(Process.myPid());
		}
	}
}
