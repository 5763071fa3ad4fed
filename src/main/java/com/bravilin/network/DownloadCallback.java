/*
 * Abstract hooks for a download's outcome: subclasses implement onSuccess and onFailed.
 */
package com.bravilin.network;

public abstract class DownloadCallback {

	public abstract void onSuccess();
	public abstract void onFailed();
}
