/*
 * Stand-in for the UMeng social SDK, which no registry serves: sign-in, friends and sharing for
 * Sina/QQ/WeChat and the other platforms, with no platform reached.
 * Sign-in is a sign-in service: it answers "cancelled" unless the run (a test, or the start's
 * settings) has handed it an account with setAccount(); then it signs that account in and hands back
 * its user info and friends. Sharing records each post (getPosts()) and answers done. Listeners are
 * called on the main thread, as the SDK's are.
 */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchFriendsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.SimpleShareContent;

public class UMSocialService {

	/** One post: the platform (the share board's pick for openShare) and what was posted. */
	public static class Post {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String content;
		public final String targetUrl;
		public final String imageUrl;

		Post(SHARE_MEDIA platform, SimpleShareContent share) {
			this.platform = platform;
			this.title = share == null ? null : share.getTitle();
			this.content = share == null ? null : share.getShareContent();
			this.targetUrl = share == null ? null : share.getTargetUrl();
			this.imageUrl = (share == null || share.getShareImage() == null) ? null : share.getShareImage().toUrl();
		}
	}

	private static class Account {
		final Map<String, Object> info;
		final List<UMFriend> friends;

		Account(Map<String, Object> info, List<UMFriend> friends) {
			this.info = info;
			this.friends = friends;
		}
	}

	private static final Map<SHARE_MEDIA, Account> accounts = new HashMap<SHARE_MEDIA, Account>();
	private static final List<Post> posts = new ArrayList<Post>();

	/**
	 * For tests and the start only: the account the platform's sign-in hands back (its user info as the
	 * platform names the keys, and its friends); null info takes the account away.
	 */
	public static synchronized void setAccount(SHARE_MEDIA platform, Map<String, Object> info, List<UMFriend> friends) {
		if (info == null) {
			accounts.remove(platform);
		} else {
			accounts.put(platform, new Account(new HashMap<String, Object>(info),
					friends == null ? new ArrayList<UMFriend>() : new ArrayList<UMFriend>(friends)));
		}
	}

	/** For tests: every post made so far, oldest first. */
	public static synchronized List<Post> getPosts() {
		return new ArrayList<Post>(posts);
	}

	private static synchronized Account getAccount(SHARE_MEDIA platform) {
		return accounts.get(platform);
	}

	private static synchronized void record(Post post) {
		posts.add(post);
	}

	private final SocializeConfig config = new SocializeConfig();
	/**
	 * Sign-ins live only in this service object and this process, so a new process starts signed
	 * out; the SDK keeps platform tokens across app starts.
	 */
	private final Set<SHARE_MEDIA> authorized = new HashSet<SHARE_MEDIA>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SimpleShareContent shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public synchronized void setShareMedia(SimpleShareContent content) {
		this.shareContent = content;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final boolean signedIn = getAccount(platform) != null;
		if (signedIn) {
			synchronized (this) {
				authorized.add(platform);
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (signedIn) {
					listener.onComplete(platform);
				} else {
					listener.onCancel(platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final UMDataListener listener) {
		final Account account = isAuthorized(platform) ? getAccount(platform) : null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (account != null) {
					listener.onComplete(StatusCode.ST_CODE_SUCCESSED, new HashMap<String, Object>(account.info));
				} else {
					listener.onComplete(StatusCode.ST_CODE_ERROR, null);
				}
			}
		});
	}

	public void getFriends(Context context, final FetchFriendsListener listener, SHARE_MEDIA platform) {
		final Account account = isAuthorized(platform) ? getAccount(platform) : null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (account != null) {
					listener.onComplete(StatusCode.ST_CODE_SUCCESSED, new ArrayList<UMFriend>(account.friends));
				} else {
					listener.onComplete(StatusCode.ST_CODE_ERROR, null);
				}
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeClientListener listener) {
		synchronized (this) {
			authorized.remove(platform);
		}
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(StatusCode.ST_CODE_SUCCESSED);
				}
			});
		}
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		synchronized (this) {
			// The SDK sends the share to the platform and reports its answer; this stub only
			// records it and always reports success, signed in or not.
			record(new Post(platform, shareContent));
		}
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
				}
			});
		}
	}

	/** The share board: the stand-in's user picks the first platform the board offers. */
	public void openShare(Activity activity, boolean forceLogin) {
		// forceLogin is ignored here, though in the SDK it makes the user sign in to the platform
		// before sharing.
		List<SHARE_MEDIA> offered = config.getPlatforms();
		synchronized (this) {
			record(new Post(offered.isEmpty() ? null : offered.get(0), shareContent));
		}
	}

	private synchronized boolean isAuthorized(SHARE_MEDIA platform) {
		return authorized.contains(platform);
	}
}
