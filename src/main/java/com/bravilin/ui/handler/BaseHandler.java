/*
 * Holds the server endpoint constants and the shared request flow that every handler subclass
 * uses. request posts a Bundle to an endpoint through AsyncHttpClient, and the fetch callback
 * sends the raw reply text into callback. callback parses that text as a JSON array or object and
 * records the error message and code. It opens RegisterActivity on the not-logged-in code, calls
 * the matching handleMessage overload that subclasses override, and then notifies the caller's
 * IRequestCallBack. The parsed reply, the error state and the in-flight flag are instance fields,
 * so one handler instance carries one request at a time and its getters describe the most recent
 * reply.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravilin.network.AsyncHttpClient;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses add a typed request method that fixes the endpoint, and override handleMessage to
 * build models from the parsed reply; callers read those getters once doingCallBack fires.
 */
public class BaseHandler {
    public static final String VERSION_UPDATE = "http://api.pagemag.example:6060/version/update.json";
    public static final String LOGIN_BRAVILIN_API = "http://api.pagemag.example:6060/user/login_pagemag.json";
    public static final String REGISTER_BRAVILIN_API = "http://api.pagemag.example:6060/user/register_pagemag.json";
    public static final String LOGIN_SNS_API = "http://api.pagemag.example:6060/user/login_sns.json";
    public static final String REGISTER_SNS_API = "http://api.pagemag.example:6060/user/register_sns.json";
    public static final String LOGOUT_API = "http://api.pagemag.example:6060/user/logout.json";
    public static final String SNS_BIND_API = "http://api.pagemag.example:6060/user/bind_sns.json";
    public static final String SNS_BINDLIST_API = "http://api.pagemag.example:6060/user/sns_bindings.json";
    public static final String USER_PROFILE_API = "http://api.pagemag.example:6060/user/profile.json";

    public static final String UPLOAD_FRIENDS_API = "http://api.pagemag.example:6060/upload/sns_upload.json";
    /**
     * Unlike the other endpoints this one is not final, so any code can reassign it, and the value
     * held at call time is the one used.
     */
    public static String UPLOAD_TOKEN = "http://api.pagemag.example:6060/upload/token.json";

    /**
     * Reply error_code that callback treats as not logged in, compared against mErrorCode after
     * each JSON object reply.
     */
    public static int NO_LOGIN_ERROR = 1003;
    /**
     * Last parsed object reply, or a synthetic error object built by callback when the reply
     * cannot be parsed; nothing in this class resets it to null, so it stays set across later
     * requests on the same instance until replaced.
     */
    private JSONObject mJsonObject = null;
    private JSONArray mJsonArray = null;
    /**
     * Null or blank means success for isSuccess; set from the reply's error field, or to the raw
     * reply text when the transport reports failure.
     */
    private String mErrorMsg = null;
    /**
     * Read from error_code in object replies, defaulting to 0 when the key is absent or cannot be
     * converted to an int.
     */
    private int mErrorCode = 0;

    /**
     * Guards against overlapping requests: it is set before dispatch and cleared at the top of
     * callback, so a second request on the same instance while one is in flight is dropped without
     * any callback.
     */
    private boolean isRequesting = false;
    /**
     * Context of the latest request, kept for subclasses; callback uses its own context argument
     * to start the login screen.
     */
    protected Context context = null;
    public static final String SQUARE_DAREN_API = "http://api.pagemag.example:6060/magazine/daren_new.json";
    public static final String SQUARE_RANK_API = "http://api.pagemag.example:6060/magazine/ranking.json";
    public static final String HOT_API = "http://api.pagemag.example:6060/magazine/hot.json";
    public static final String THEME_API = "http://api.pagemag.example:6060/magazine/theme.json";
    public static final String SEARCH_MAGAZINE_API = "http://api.pagemag.example:6060/magazine/search.json";
    public static final String SEARCH_AUTHOR_API = "http://api.pagemag.example:6060/author/search.json";
    public static final String SEARCH_THEME_API = "http://api.pagemag.example:6060/theme/search.json";
    public static final String SEARCH_ACTIVITY_API = "http://api.pagemag.example:6060/activity/search.json";

    public static final String ACTIVITY_HOTEST_API = "http://api.pagemag.example:6060/activity/hot_more.json";
    public static final String ACTIVITY_NEWEST_API = "http://api.pagemag.example:6060/activity/last_more.json";
    public static final String ACTIVITY_DETAIL = "http://api.pagemag.example:6060/activity/detail.json";

    public static final String PUBLISH_CLASSIC = "http://api.pagemag.example:6060/publish/classic.json";
    public static final String PUBLISH_DYNAMIC = "http://api.pagemag.example:6060/publish/dynamic.json";

    public static final String MAGAZINE_DETAIL_API = "http://api.pagemag.example:6060/magazine/detail.json";
    public static final String MAGAZINE_FONTPNG_API = "http://api.pagemag.example:6060/magazine/fontpng.json";
    public static final String MAGAZINE_MULTIPAGE_API = "http://api.pagemag.example:6060/magazine/multipage.json";
    public static final String MAGAZINE_SINGLEPAGE_API = "http://api.pagemag.example:6060/magazine/singlepage.json";
    public static final String MAGAZINE_MUSIC_API = "http://api.pagemag.example:6060/magazine/music.json";
    public static final String MAGAZINE_RESOURCE_API = "http://api.pagemag.example:6060/magazine/resource.json";
    public static final String MESSAGE_NOTICE = "http://api.pagemag.example:6060/pagemag/notify.json";
    public static final String THEME_MORE_API = "http://api.pagemag.example:6060/theme/more.json";
    public static final String MAGAZINE_RADIOWEIBO_UPGRADE = "http://api.pagemag.example:6060/weibo/upgrade.json";
    public static final String MAGAZINE_UPGRADE = "http://api.pagemag.example:6060/ezshare/upgrade.json";

    public static final String MAGAZINE_ACTION_API = "http://api.pagemag.example:6060/magazine/action.json";
    public static final String MAGAZINE_COMPLAINT_API = "http://api.pagemag.example:6060/magazine/complaint.json";
    public static final String MAGAZINE_DELETE_API = "http://api.pagemag.example:6060/magazine/delete.json";

    public static final String MAGAZINE_MARQUEE_API = "http://api.pagemag.example:6060/magazine/marquee.json";

    public static final String PUBLIC_NEWS_API = "http://api.pagemag.example:6060/news/list.json";

    public static final String DRAFT_GET_API = "http://api.pagemag.example:6060/draft/get.json";
    public static final String DRAFT_DELETE_API = "http://api.pagemag.example:6060/draft/delete.json";

    public static final String ADD_FOCUS_API = "http://api.pagemag.example:6060/focus/add.json";
    public static final String DELETE_FOCUS_API = "http://api.pagemag.example:6060/focus/delete.json";

    public static final String ADD_LIKE_API = "http://api.pagemag.example:6060/like/add.json";
    public static final String ADD_COMMENT_API = "http://api.pagemag.example:6060/comment/add.json";

    public static final String ALBUM_MAGAZINE_API = "http://api.pagemag.example:6060/album/magazine.json";
    public static final String ALBUM_ADD_API = "http://api.pagemag.example:6060/album/add.json";
    public static final String ALBUM_DELETE_API = "http://api.pagemag.example:6060/album/delete.json";
    public static final String ALBUM_UPDATE_API = "http://api.pagemag.example:6060/album/update.json";
    public static final String ADD_MAGAZINE_API = "http://api.pagemag.example:6060/album/add_magazine.json";
    public static final String DEL_MAGAZINE_API = "http://api.pagemag.example:6060/album/del_magazine.json";

    public static final String ME_COMMENTS = "http://api.pagemag.example:6060/me/comments.json";
    public static final String ME_LIKES = "http://api.pagemag.example:6060/me/likes.json";
    public static final String ME_NEWFRIENDS = "http://api.pagemag.example:6060/me/newfriends.json";

    public static final String DYNAMIC_NEWFEED_API = "http://api.pagemag.example:6060/feeds/new.json";
    public static final String DYNAMIC_FRIEND_API = "http://api.pagemag.example:6060/feeds/status.json";
    public static final String DYNAMIC_NEWACTIVITY_API = "http://api.pagemag.example:6060/activity/new.json";
    public static final String DYNAMIC_HUODONG_API = "http://api.pagemag.example:6060/activity/status.json";

    public static final String USER_MAGAZINE_API = "http://api.pagemag.example:6060/user/magazine.json";
    public static final String USER_FOCUS_API = "http://api.pagemag.example:6060/user/focus.json";
    public static final String USER_FAVORITE_API = "http://api.pagemag.example:6060/user/favorite.json";
    public static final String USER_ACTIVITY_API = "http://api.pagemag.example:6060/user/activity.json";
    public static final String USER_FANS_API = "http://api.pagemag.example:6060/user/fans.json";
    public static final String USER_ALBUM_API = "http://api.pagemag.example:6060/user/album.json";
    public static final String FAVORITE_CANCEL_API = "http://api.pagemag.example:6060/favorite/cancel.json";
    public static final String SINA_FRIENDS = "http://api.pagemag.example:6060/user/sinapair.json";
    public static final String NOTIFY_POLLING = "http://api.pagemag.example:6060/notify/polling.json";
    public static final String RECENT_MESSAGE = "http://api.pagemag.example:6060/message/session.json";
    public static final String NEW_CHAT = "http://api.pagemag.example:6060/message/newchat.json";
    public static final String MESSAGE_LIST = "http://api.pagemag.example:6060/message/detail.json";
    public static final String DELETE_MESSAGE = "http://api.pagemag.example:6060/message/delete.json";
    public static final String CLEAR_MESSAGE_SESSION = "http://api.pagemag.example:6060/message/delete.json";
    public static final String SEND_MESSAGE = "http://api.pagemag.example:6060/message/send.json";
    public static final String CHANGE_MOBILE = "http://api.pagemag.example:6060/mobile/change.json";
    public static final String VERIFY_MOBILE = "http://api.pagemag.example:6060/mobile/verify.json";
    public static final String UPDATE_PROFILE = "http://api.pagemag.example:6060/profile/update.json";
    public static final String NOTIFY_COUNTS = "http://api.pagemag.example:6060/notify/counts.json";
    public static final String NOTIFY_CLEAR = "http://api.pagemag.example:6060/notify/clear.json";
    public static final String TOKEN_CHECK_API = "http://api.pagemag.example:6060/user/status.json";
    public static final String TOAST_NOMORE_DATA = "没有更多数据了!";// 没有更多数据了

    public static final String FIND_PASSWORD_API = "http://api.pagemag.example:6060/password/retrieve.json";
    public static final String RESET_PASSWD = "http://api.pagemag.example:6060/password/reset.json";
    public static final String FEEDBACK_API = "http://api.pagemag.example:6060/user/feedback.json";
    public static final String FOCUS_RECOMMEND_API = "http://api.pagemag.example:6060/focus/recommend.json";

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Despite the name, returns the parsed reply object (or the synthetic error object), not what
     * was sent.
     */
    public JSONObject getRequest() {
        return mJsonObject;
    }

    /**
     * An object reply without an error key counts as success because optString falls back to null;
     * for example, {"error_code":5} gives isSuccess true while getErrorCode returns 5.
     */
    public boolean isSuccess() {
        return StringUtils.isBlank(mErrorMsg);
    }

    /**
     * Hook for subclasses, called by callback with the parsed object after the error fields are
     * set; the base version does nothing.
     */
    public void handleMessage(JSONObject jsonOB) {
    }

    /**
     * Array counterpart, called only when no object reply is held.
     */
    public void handleMessage(JSONArray jsonOB) {
    }

    /**
     * Posts args to url and returns at once; the result arrives later through callback. When
     * HttpUtil reports no connectivity or this instance already has a request in flight, the call
     * returns without sending, and callBack is never invoked, so a caller waiting on it gets no
     * signal.
     */
    public void request(final Context context, final String url, Bundle args, final IRequestCallBack callBack) {
        if (!HttpUtil.getInstance().checkInternet(context) || isRequesting) {
            return;
        }
        // A null Bundle is replaced with an empty one so the request always carries a parameter
        // set.
        if (null == args) {
            args = new Bundle();
        }
        // Set before the request is queued, so a repeat call made before the reply arrives is
        // rejected by the check above.
        isRequesting = true;
        this.context = context;
        AsyncHttpClient connectionController = AsyncHttpClient.getInstance();
        AsyncHttpClient.RequestRunnable requestRunnable = new AsyncHttpClient.RequestRunnable();
        // Every endpoint is called with POST, with args as its parameters.
        requestRunnable.setBaseRequestInfo(context, "POST", url, args);
        // The anonymous callback captures url, callBack and context, so the reply is handled with
        // this call's own arguments.
        requestRunnable.setCallBcak(new AsyncHttpClient.FetchDataCallBack() {
            @Override
            public void onFetch(boolean isOk, String json) {
                callback(url, isOk, json, callBack, context);
            }
        });
        // Hands the runnable to the shared client, which decides when and on which thread onFetch
        // runs.
        connectionController.fetchData(requestRunnable);
    }

    /**
     * Turns one raw reply into handler state; each branch ends by calling callBack.doingCallBack
     * once when callBack is non-null.
     */
    public void callback(String url, boolean isOk, String json, IRequestCallBack callBack, Context context) {
        LogUtils.d(null, "request:" + url + " response:" + json);
        // Cleared first so the handler accepts a new request even if parsing below fails.
        isRequesting = false;
        if (!isOk) {
            // On transport failure the reply text itself becomes the error message, so isSuccess
            // is false unless that text is blank, and handleMessage is not called.
            mErrorMsg = json;
            if (callBack != null) {
                callBack.doingCallBack();
            }
        } else {
            try {

                // The first character picks the parser, so a reply with leading whitespace, or any
                // text that is not JSON, falls to the else branch; for example, "[1,2]" parses as
                // an array but " {}" does not.
                if (json.startsWith("[")) {
                    // An array reply sets neither the error message nor the code, so both keep
                    // whatever the previous reply left.
                    mJsonArray = new JSONArray(json);
                } else if (json.startsWith("{")) {
                    mJsonObject = new JSONObject(json);
                    // Both error fields are reset on every object reply: a missing error key gives
                    // null and a missing error_code gives 0. For example,
                    // {"error":"expired","error_code":1003} sets both, so isSuccess is false and
                    // the login check below applies.
                    mErrorMsg = mJsonObject.optString("error", null);
                    mErrorCode = mJsonObject.optInt("error_code", 0);
                    // Not logged in (this reply's error code): send the user to the registration/login screen
                    if (NO_LOGIN_ERROR == mErrorCode && !url.endsWith("http://api.pagemag.example:6060/user/status.json")) {
                        // The status-check endpoint is excluded, so a 1003 from it is reported
                        // only through the error fields; for other endpoints the screen opens, and
                        // handleMessage and callBack still run afterwards.
                        Intent intent = new Intent();
                        intent.setClass(context, RegisterActivity.class);
                        Bundle extras = new Bundle();
                        // RegisterActivity receives from=other as its only extra.
                        extras.putString("from", "other");
                        // Needed because context may be any Context, and Android requires a
                        // new-task flag to start an activity from outside an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    }
                } else {
                    // Text that is not JSON is turned into a synthetic error object so getRequest
                    // and getErrorMsg still describe the failure; the return below skips
                    // handleMessage.
                    try {
                        mJsonObject = new JSONObject();
                        // In the synthetic object error_code is stored as a string, and the
                        // mErrorCode field is left unchanged here.
                        mJsonObject.put("error_code", "-9999");
                        mErrorMsg = "返回数据格式异常";
                        mJsonObject.put("error", mErrorMsg);
                        if (callBack != null) {
                            callBack.doingCallBack();
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e);
                        if (callBack != null) {
                            callBack.doingCallBack();
                        }
                    }
                    return;
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                try {
                    mJsonObject = new JSONObject();
                    mJsonObject.put("error_code", "-9999");
                    mErrorMsg = "返回数据格式异常";
                    mJsonObject.put("error", mErrorMsg);
                    if (callBack != null) {
                        callBack.doingCallBack();
                    }
                } catch (JSONException e1) {
                    LogUtils.e(e1);
                    if (callBack != null) {
                        callBack.doingCallBack();
                    }
                }
                return;
            }
            // The object overload wins whenever an object is held; the array overload runs only
            // when mJsonObject is null.
            if (mJsonObject != null) {
                handleMessage(mJsonObject);
            } else {
                handleMessage(mJsonArray);
            }
            // Callers read results through the getters only after this call, so handleMessage must
            // finish filling the handler state before it.
            if (callBack != null) {
                callBack.doingCallBack();
            }
        }
    }

    public JSONArray getmJsonArray() {
        return mJsonArray;
    }

    /**
     * Replaces the stored array directly; callback overwrites it on the next array reply.
     */
    public void setmJsonArray(JSONArray mJsonArray) {
        this.mJsonArray = mJsonArray;
    }

    /**
     * A notification with no arguments; it carries no result, so callers query isSuccess and the
     * handler's getters to learn the outcome.
     */
    public interface IRequestCallBack {
        public void doingCallBack();
    }

}
