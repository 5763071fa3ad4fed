/*
 * Wraps one UMeng social controller, shared by all callers through the singleton, for signing in
 * with third-party accounts, reading the Sina friend list and posting content. Every share first
 * builds a SimpleShareContent and sets it on the controller, then posts it or opens the panel. The
 * controller therefore holds the content of the latest request. The SDK's listeners are adapted to
 * the small callback interfaces here, which pass the SDK status through unchanged.
 */
package com.bravilin.util;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchFriendsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * 第三方登录与分享（友盟社会化组件）。
 * Sign-in, friend list and sharing on Sina/QQ/WeChat and the other platforms, over one UMeng social
 * service. Every callback comes on the main thread; status 200 means success.
 */
public class ShareManager {
	/**
	 * Key of the controller, and every call here uses the one controller built from it.
	 */
	private static final String DESCRIPTOR = "com.umeng.share";

	private static ShareManager instance;

	/**
	 * Built once in the constructor and shared by sign-in, friend and share calls alike.
	 * getController exposes it for settings not wrapped here.
	 */
	private final UMSocialService mController;

	public interface ShareCallback {
		/**
		 * eCode is the status the SDK reports for the post.
		 */
		void onComplete(SHARE_MEDIA platform, int eCode);
	}

	public interface AuthCallback {
		/** info is the platform's user info (null unless status is 200). */
		void onComplete(int status, Map<String, Object> info);
	}

	public interface FriendCallback {
		void onComplete(int status, List<UMFriend> friends);
	}

	private ShareManager() {
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public UMSocialService getController() {
		return mController;
	}

	public IWXAPI getWechatApi(Context context) {
		// Creates a new WeChat API object on every call, and nothing here keeps or registers it.
		return WXAPIFactory.createWXAPI(context);
	}

	/** 分享面板上的平台 */
	public void init(Activity activity) {
		// Renren and Douban are left off the panel, though shareToRenren and shareToDouban still
		// target them.
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/** 打开分享面板 */
	public void openShare(Activity activity, String text, String url, String imageUrl) {
		// Panel shares carry no title. The content must be set before openShare, which shares
		// whatever the controller holds.
		mController.setShareMedia(buildContent(activity, null, text, url, imageUrl));
		mController.openShare(activity, false);
	}

	/** 注销所有第三方授权 */
	public void logout(Context context) {
		// No listener is passed, so nothing here learns whether each removal worked.
		mController.deleteOauth(context, SHARE_MEDIA.SINA, null);
		mController.deleteOauth(context, SHARE_MEDIA.QQ, null);
		mController.deleteOauth(context, SHARE_MEDIA.WEIXIN, null);
	}

	public void sinaLogin(Context context, AuthCallback callback) {
		login(context, SHARE_MEDIA.SINA, callback);
	}

	public void qqLogin(Context context, AuthCallback callback) {
		login(context, SHARE_MEDIA.QQ, callback);
	}

	public void weixinLogin(Context context, AuthCallback callback) {
		login(context, SHARE_MEDIA.WEIXIN, callback);
	}

	/** 授权后获取用户信息 */
	private void login(final Context context, SHARE_MEDIA platform, final AuthCallback callback) {
		// Sign-in takes two steps: the OAuth authorisation, then, when it completes, a request for
		// the user's profile, whose status and map go to the caller. The callback must not be
		// null, as it is called without a check.
		mController.doOauthVerify(context, platform, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform) {
				mController.getPlatformInfo(context, platform, new UMDataListener() {
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						callback.onComplete(status, info);
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				// A cancelled authorisation is reported with the SDK's cancel status and no info,
				// and the profile is never requested.
				callback.onComplete(StatusCode.ST_CODE_ERROR_CANCEL, null);
			}
		});
	}

	/** 新浪微博好友列表（需已授权） */
	public void getFriendList(Context context, final FriendCallback callback) {
		// Needs an existing Sina authorisation, for example from sinaLogin. The SDK's status and
		// list are passed on as they come.
		mController.getFriends(context, new FetchFriendsListener() {
			@Override
			public void onComplete(int status, List<UMFriend> friends) {
				callback.onComplete(status, friends);
			}
		}, SHARE_MEDIA.SINA);
	}

	public void shareToSina(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.SINA, title, content, url, imageUrl, callback);
	}

	public void shareToTencent(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.TENCENT, title, content, url, imageUrl, callback);
	}

	public void shareToCircle(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, imageUrl, callback);
	}

	public void shareToWeixin(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.WEIXIN, title, content, url, imageUrl, callback);
	}

	public void shareToZone(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.QZONE, title, content, url, imageUrl, callback);
	}

	public void shareToQQ(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.QQ, title, content, url, imageUrl, callback);
	}

	public void shareToRenren(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.RENREN, title, content, url, imageUrl, callback);
	}

	public void shareToDouban(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.DOUBAN, title, content, url, imageUrl, callback);
	}

	/** 邀请好友 */
	public void inviteToQQ(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		// Invites are posted exactly as shareToQQ posts.
		share(activity, SHARE_MEDIA.QQ, title, content, url, imageUrl, callback);
	}

	public void inviteToWeixin(Activity activity, String title, String content, String url, String imageUrl, ShareCallback callback) {
		share(activity, SHARE_MEDIA.WEIXIN, title, content, url, imageUrl, callback);
	}

	public void inviteToSina(Activity activity, String content, String url, ShareCallback callback) {
		// Sina invites carry no title and no image.
		share(activity, SHARE_MEDIA.SINA, null, content, url, null, callback);
	}

	private void share(Activity activity, SHARE_MEDIA platform, String title, String content, String url,
			String imageUrl, final ShareCallback callback) {
		// setShareMedia must come before postShare, which sends whatever content the controller
		// currently holds.
		mController.setShareMedia(buildContent(activity, title, content, url, imageUrl));
		mController.postShare(activity, platform, new SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				callback.onComplete(platform, eCode);
			}
		});
	}

	private SimpleShareContent buildContent(Context context, String title, String content, String url, String imageUrl) {
		SimpleShareContent shareContent = new SimpleShareContent();
		shareContent.setTitle(title);
		shareContent.setShareContent(content);
		shareContent.setTargetUrl(url);
		// A null imageUrl leaves the content without an image, while title, text and url are set
		// even when null.
		if (imageUrl != null) {
			shareContent.setShareImage(new UMImage(context, imageUrl));
		}
		return shareContent;
	}
}
