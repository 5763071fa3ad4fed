/*
 * Stand-in for the UMeng self-update SDK, which no registry serves: the answer of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
