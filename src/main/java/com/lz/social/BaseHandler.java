/*
 * Serves as the base for the classes that talk to the server. request posts a Bundle to a URL
 * through AsyncHttpClient. callback then parses the response into mJsonObject, sets mErrorMsg and
 * mErrorCode, calls the handleMessage hook on success, and finally notifies the caller's
 * IRequestCallBack. Results live in instance fields, so each instance holds one request's outcome
 * at a time, and a new request overwrites the previous one. isRequesting lets only one request per
 * instance be in flight.
 */
package com.lz.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lz.social.mine.ui.RegisterActivity;
import com.bravilin.network.AsyncHttpClient;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 所有后台请求类的基类
 * 
 */
public class BaseHandler {

	/** *******未登录错误码* */
	public static int NO_LOGIN_ERROR = 1003;
	/** ******* 登录/注册接口* */
	// 微信和社交账号登陆
	public final static String LOGIN_SNS_API = "http://api.service.example:6060/user/login_sns.json";
	// Tudur登陆
	public final static String LOGIN_BRAVILIN_API = "http://api.service.example:6060/user/login_bravilin.json";
	// 注销
	public final static String LOGOUT_API = "http://api.service.example:6060/user/logout.json";
	// 注册/账号绑定
	public final static String REGISTER_BRAVILIN_API = "http://api.service.example:6060/user/register_bravilin.json";
	// 注册/账号绑定
	public final static String REGISTER_SNS_API = "http://api.service.example:6060/user/register_sns.json";
	// 手机号码发送验证码(注册/找回密码通用)
	public final static String VERIFY_MOBILE = "http://api.service.example:6060/mobile/verify.json";
	// 修改手机号
	public final static String CHANGE_MOBILE = "http://api.service.example:6060/mobile/change.json";

	/** ******* 公共资源接口* */
	// 首页
	public final static String PUBLIC_NEWS_API = "http://api.service.example:6060/news/list.json";
	// 热点
	public final static String HOT_API = "http://api.service.example:6060/magazine/hot.json";
	// 七牛
	public static String UPLOAD_TOKEN = "http://api.service.example:6060/upload/token.json";
	// 版本号
	public final static String VERSION_UPDATE = "http://api.service.example:6060/version/update.json";

	/** ******* 广场接口* */
	// 搜索
	public final static String SEARCH_ACTIVITY_API = "http://api.service.example:6060/activity/search.json";
	public final static String SEARCH_THEME_API = "http://api.service.example:6060/theme/search.json";
	public final static String SEARCH_MAGAZINE_API = "http://api.service.example:6060/magazine/search.json";
	// 推荐广场
	public final static String SQUARE_DAREN_API = "http://api.service.example:6060/magazine/daren.json";
	public final static String SQUARE_RANK_API = "http://api.service.example:6060/magazine/ranking.json";

	public final static String THEME_API = "http://api.service.example:6060/magazine/theme.json";
	public final static String THEME_MORE_API = "http://api.service.example:6060/theme/more.json";

	/** ******* 动态接口* */
	public final static String DYNAMIC_FEEDS_API = "http://api.service.example:6060/feeds/status.json";
	public final static String DYNAMIC_TRENDS_API = "http://api.service.example:6060/activity/status.json";
	public final static String DYNAMIC_NEWACTIVITY_API = "http://api.service.example:6060/activity/new.json";
	public final static String DYNAMIC_NEWFEED_API = "http://api.service.example:6060/feeds/new.json";

	// 活动详情
	public final static String ACTIVITY_DETAIL = "http://api.service.example:6060/activity/detail.json";
	// 最新活动列表
	public final static String ACTIVITY_NEWEST_API = "http://api.service.example:6060/activity/last_more.json";
	// 最热活动列表
	public final static String ACTIVITY_HOTEST_API = "http://api.service.example:6060/activity/hot_more.json";

	/** ******* 杂志接口* */
	// 新建专辑
	public final static String ALBUM_ADD_API = "http://api.service.example:6060/album/add.json";
	public final static String MAGAZINE_UPGRADE = "http://api.service.example:6060/ezshare/upgrade.json";
	public final static String MAGAZINE_RADIOWEIBO_UPGRADE = "http://api.service.example:6060/weibo/upgrade.json";

	// 意见反馈
	public final static String FEEDBACK_API = "http://api.service.example:6060/user/feedback.json";

	/** ******* 个人中心接口* */
	// 个人中心资料接口
	public final static String USER_PROFILE_API = "http://api.service.example:6060/user/profile.json";
	// 个人中心专辑接口
	public final static String USER_ALBUM_API = "http://api.service.example:6060/user/album.json";
	// 个人中心活动接口
	public final static String USER_ACTIVITY_API = "http://api.service.example:6060/user/activity.json";
	// 个人中心杂志接口
	public final static String USER_MAGAZINE_API = "http://api.service.example:6060/user/magazine.json";
	// 找回密码
	public final static String FIND_PASSWORD_API = "http://api.service.example:6060/password/retrieve.json";
	// 重置密码
	public final static String RESET_PASSWD = "http://api.service.example:6060/password/reset.json";
	// 更新个人信息
	public final static String UPDATE_PROFILE = "http://api.service.example:6060/profile/update.json";

	// sns账号绑定列表
	public final static String SNS_BINDLIST_API = "http://api.service.example:6060/user/sns_bindings.json";
	// sn账号绑定
	public final static String SNS_BIND_API = "http://api.service.example:6060/user/bind_sns.json";
	// 上传社交网站好友资料
	public final static String UPLOAD_FRIENDS_API = "http://api.service.example:6060/upload/sns_upload.json";
	// 检查TOKEN
	public final static String TOKEN_CHECK_API = "http://api.service.example:6060/user/status.json";
	// 个人中心收藏
	public final static String USER_FAVORITE_API = "http://api.service.example:6060/user/favorite.json";

	/**
	 * Starts as an empty object and is only ever replaced by another object, so getRequest does
	 * not return null.
	 */
	private JSONObject mJsonObject = new JSONObject();
	/**
	 * Null or blank means success. A transport failure stores the raw failure message here.
	 */
	private String mErrorMsg = null;
	/**
	 * Set only when a response parses; a transport failure or a parse failure leaves the previous
	 * value in place.
	 */
	private int mErrorCode = 0;
	/**
	 * Set in request and cleared at the start of callback.
	 */
	private boolean isRequesting = false;

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrorMsg() {
		return mErrorMsg;
	}

	/**
	 * 获取错误码
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * 获取返回的JSON对象
	 * 
	 * @return JSON对象
	 */
	public JSONObject getRequest() {
		return mJsonObject;
	}

	/**
	 * 判断返回的JSON对象是否正常
	 * 
	 * @return true or false
	 */
	public boolean isSuccess() {
		// A missing "error" key makes optString return null, which counts as blank, so a response
		// like {"data":1} succeeds. {"error":"x"} fails, and so does any transport failure.
		return StringUtils.isBlank(mErrorMsg);
	}

	/**
	 * 请求服务器
	 */
	public void request(final Context context, final String url,
			Bundle bundle, final IRequestCallBack callBack) {
		// A call made while a request is pending is dropped silently, and its callBack is never
		// invoked.
		if (isRequesting) {
			return;
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		isRequesting = true;
		// Kept in the protected field so subclasses can use it in handleMessage.
		this.context = context;
		AsyncHttpClient connectionController = AsyncHttpClient.getInstance();

		// 创建task
		AsyncHttpClient.RequestRunnable test = new AsyncHttpClient.RequestRunnable();
		// Every request is sent as POST, with the bundle as its data; a null bundle was replaced
		// with an empty one above.
		test.setBaseRequestInfo(context, "POST", url, bundle);
		test.setCallBcak(new AsyncHttpClient.FetchDataCallBack() {

			@Override
			public void onFetch(boolean status, String message) {
				// The URL, callback and context captured here are forwarded unchanged to callback
				// when the fetch completes.
				callback(url, status, message, callBack, context);
			}
		});
		connectionController.fetchData(test);
	}

	/**
	 * 请求回调方法
	 * 
	 * @param url
	 * @param status
	 *            请求状态
	 * @param message
	 *            响应信息
	 * @param callBack
	 *            回调接口
	 * @param context
	 *            当前上下文
	 */
	public void callback(String url, boolean status, String message,
			final IRequestCallBack callBack, Context context) {
		LogUtils.d(null, "request:" + url + " response:" + message);
		// Cleared before any callback runs, so a callback can start the next request on this same
		// instance.
		isRequesting = false;
		if (!status) {
			// On transport failure handleMessage is skipped and mJsonObject keeps its earlier
			// content.
			mErrorMsg = message;
			if (callBack != null) {
				callBack.doingCallBack();
			}
		} else {
			try {
				mJsonObject = new JSONObject(message);
				mErrorMsg = mJsonObject.optString("error", null);
				mErrorCode = mJsonObject.optInt("error_code", 0);
				// When the code equals NO_LOGIN_ERROR (1003), RegisterActivity opens with FROM_OBJ
				// set to this class name. FLAG_ACTIVITY_NEW_TASK is needed because the context may
				// not be an Activity. Processing then continues to handleMessage and the callback.
				if (NO_LOGIN_ERROR == mErrorCode) {
					Intent intent = new Intent();
					intent.setClass(context, RegisterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(Constants.FROM_OBJ, BaseHandler.class.getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				// A response that is not JSON is replaced by a synthetic object with error_code
				// "-9999" and an error text, and mErrorMsg is set so isSuccess returns false. The
				// finally block still notifies the caller, and the return skips handleMessage.
				mJsonObject = new JSONObject();
				try {
					mJsonObject.put("error_code", "-9999");
					mErrorMsg = "返回数据格式异常";
					mJsonObject.put("error", mErrorMsg);

				} catch (JSONException e1) {
					LogUtils.e(e1);
				} finally {
					if (callBack != null) {
						callBack.doingCallBack();
					}
				}
				return;
			}
			// Runs only after a successful parse, including error responses; subclasses read the
			// fields here.
			handleMessage(mJsonObject);
			if (callBack != null) {
				callBack.doingCallBack();
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to pull their data out of the parsed
	 * response.
	 */
	public void handleMessage(JSONObject object) {

	}

	/**
	 * Invoked once for each completed request on every path (failure, parse error or success), as
	 * long as one was given.
	 */
	public interface IRequestCallBack {
		public abstract void doingCallBack();
	}

	/** current context **/
	
	protected Context context = null;
}
