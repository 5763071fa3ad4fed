/*
 * Stand-in for the UMeng social SDK, which no registry serves: the listeners of its service calls,
 * called on the main thread.
 */
package com.umeng.socialize.controller.listener;

import java.util.List;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;

/**
 * The SDK's listeners also get onStart, and auth ones onError; these never do.
 */
public class SocializeListeners {

	public interface UMAuthListener {
		void onComplete(SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onComplete(int status, Map<String, Object> info);
	}

	public interface FetchFriendsListener {
		void onComplete(int status, List<UMFriend> friends);
	}

	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform, int eCode);
	}

	public interface SocializeClientListener {
		void onComplete(int status);
	}
}
