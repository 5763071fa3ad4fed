/*
 * Stand-in for the UMeng push SDK, which no registry serves: no push server is reached; the agent
 * keeps the aliases the app binds to this device (getAliases(), for a run).
 */
package com.umeng.message;

import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private final Set<String> aliases = new LinkedHashSet<String>();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Opens the push channel; the stand-in has none, nothing is ever pushed. */
	public void enable() {
	}

	/** Counts an app start for the push statistics; the stand-in keeps none. */
	public void onAppStart() {
	}

	public synchronized boolean addAlias(String alias, String type) {
		aliases.add(type + ":" + alias);
		// The SDK reports whether its push server took the alias; this stub always returns true.
		return true;
	}

	public synchronized boolean removeAlias(String alias, String type) {
		aliases.remove(type + ":" + alias);
		return true;
	}

	/** The bound aliases as "type:alias". */
	public synchronized Set<String> getAliases() {
		return new LinkedHashSet<String>(aliases);
	}
}
