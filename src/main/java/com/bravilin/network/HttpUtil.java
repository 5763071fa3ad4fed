/*
 * Keeps the signed-in user's details, answers connectivity questions and performs blocking HTTP
 * requests. Saving a login writes the user's fields to the "reginf" preferences, sets ISLOGIN and
 * reloads them into the static USERINFO table; a background thread later adds the avatar bitmap
 * there. addHeader reads the same preferences to sign each request. The request methods start a
 * worker thread and block the caller until it ends. get and post pass their state through the
 * instance fields url, conn, bytes, sendFlag and error; request keeps its address local and shares
 * only bytes.
 */
package com.bravilin.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Base64;

import com.bravilin.Constants;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.util.StringUtils;
import com.lz.EZApplication;
import com.lz.imageview.share.NetworkChecked;
import com.lz.social.data.LoginData;
import com.lz.social.data.Profile;
import com.lz.util.EZLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Login state of the user (prefs "reginf", USERINFO, ISLOGIN), the connectivity check and the
 * blocking requests to the app's server. Every member the callers use is static; getInstance()
 * serves the callers that reach them through an instance.
 */
@SuppressWarnings("deprecation")
public class HttpUtil {

	/**
	 * conn, bytes, url, sendFlag and error are written by the worker thread of get/post and read
	 * by the waiting caller, so two get/post calls on one instance at the same time use the same
	 * fields.
	 */
	private HttpURLConnection conn = null;
	private byte[] bytes = null;
	private URL url = null;
	/**
	 * 0 while a get/post is running, 1 after a reply was read, -1 after a failure (its message is
	 * then in error).
	 */
	private int sendFlag = 0;
	private String error = null;
	/**
	 * Filled by initUserInfo with uid, username, token, imagebase, isload, nick, avatar,
	 * signature, sex and type as strings. It gets "icon" as a Bitmap once the avatar is
	 * downloaded, and is null until the first initUserInfo. Hashtable is synchronized, which
	 * matters because the avatar thread writes into it.
	 */
	public static Hashtable<String, Object> USERINFO;
	public static NetworkChecked network;
	/**
	 * Return codes of isNetworkAvailable.
	 */
	public static final int NETWORK_OFF = 0;
	public static final int NETWORK_WIFI = 10;
	public static final int NETWORK_MOBILE = 11;
	public static final int NETWORK_MOBILE_HOST = 12;
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	/**
	 * Set to true by both saveuserinf methods. While it is false, getLoginUserId returns "" even
	 * if USERINFO is filled.
	 */
	public static boolean ISLOGIN = false;
	/** 新注册用户（登录返回 new_register 为 "1"） */
	public static boolean new_register = false;
	private static HttpUtil instance;
	private static final int CONNECT_TIME_OUT = 60000;
	private static final int READ_TIME_OUT = 30000;

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * Adds Basic authorization only when the saved username and token are both non-blank, encoding
	 * "username:token" as Base64 without line breaks. For example, user "ann" with token "t1"
	 * gives "Basic YW5uOnQx". User-Agent is always added.
	 */
	public void addHeader(HttpURLConnection uRLConnection, Context context) {
		SharedPreferences sp = context.getSharedPreferences("reginf",
				Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String auth_token = sp.getString("token", "");
		if (username != null && !StringUtils.isBlank(username) && !StringUtils.isBlank(auth_token)) {
			String authString = username + ":" + auth_token;
			uRLConnection.addRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP));

		}
		uRLConnection.addRequestProperty("User-Agent", PhoneInfoUtils.getUserAgent(context));
	}

	/**
	 * Sends a GET and returns the parsed JSON reply. A failed request gives the getError object
	 * (error_code "1000"); a reply that is not valid JSON gives null. The URL is built before the
	 * worker starts, and the caller then polls sendFlag until the worker sets it.
	 */
	public JSONObject get(String mUrl, HashMap<String, String> mBundle,
			final Context mContext) {

		InputStream is = null;
		BufferedReader br = null;
		boolean isStreamOpen = false;
		boolean isReaderOpen = false;
		JSONObject result = null;
		StringBuffer sb = new StringBuffer();

		try {
			if (mBundle != null) {
				Set<String> keys = mBundle.keySet();
				// HashMap order is unspecified, so the parameter order in the URL can vary. Values
				// are appended without URL-encoding, so a value containing "&" or spaces changes
				// the query.
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					sb.append("&").append(key).append("=")
							.append(mBundle.get(key));
				}
			}
			if (!mUrl.startsWith("http")) {
				// A relative path gets the fixed server address in front; a path starting with
				// "http" is used as given.
				mUrl = "http://api.service.example:6060/" + mUrl;
			}
			// e.g. {a=1, b=2} joins to "&a=1&b=2", and the leading "&" is cut to give
			// path?a=1&b=2. With no parameters the URL still ends in "?".
			url = new URL(mUrl + "?"
					+ (sb.toString().startsWith("&") ? sb.toString().substring(1) : sb.toString()));
			// Reset before the worker starts, so the loop below waits for this request instead of
			// seeing the previous one's result.
			bytes = null;
			sendFlag = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						conn = (HttpURLConnection) url.openConnection();
						conn.addRequestProperty("user-agent", PhoneInfoUtils.getUserAgent(mContext));
						addHeader(conn, mContext);
						conn.addRequestProperty("Content-Type",
								"application/x-www-form-urlencoded;charset=utf-8");
						conn.setRequestMethod("GET");
						conn.setDoOutput(false);
						conn.setConnectTimeout(CONNECT_TIME_OUT);
						conn.setReadTimeout(READ_TIME_OUT);
						bytes = getBytes(conn.getInputStream());
						sendFlag = 1;
					}catch(Exception e){
						EZLog.e("Httpclient", e);
						sendFlag = -1;
						error = e.getMessage();
					}
				}
			}).start();
			// Sleeps in 50 ms steps until the worker sets the flag. The only limits are the
			// connection's timeouts: 60 s to connect and 30 s for each read.
			while(sendFlag==0){
				try{
				Thread.sleep(50);
				}catch(Exception e){
					
				}
			}
			if(sendFlag==1){
				// The reply is decoded as UTF-8; text that is not a JSON object throws and is
				// caught below, leaving result null.
				result = new JSONObject(new String(bytes,"utf-8"));
			}else{
				result = getError(mUrl,error);
			}

		} catch (Exception e) {
			EZLog.e("Httpclient", e);
		}finally {
			try {
				if (isStreamOpen) {
					is.close();
				}
				if (isReaderOpen) {
					br.close();
				}
				// Disconnects whichever connection the worker last stored in the shared conn
				// field.
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				EZLog.e("Httpclient", e);
			}
		}

		return result;
	}

	

	/**
	 * Same flow as get, but the joined parameters (k=v&..., not encoded) are written as the
	 * request body and the URL is left without a query.
	 */
	public JSONObject post(final String mUrl,
			HashMap<String, String> mBundle, final Context mContext) {
		InputStream is = null;
		BufferedReader br = null;
		boolean isStreamOpen = false;
		boolean isReaderOpen = false;
		JSONObject result = null;
		final StringBuffer sb = new StringBuffer();

		try {
			if (mBundle != null) {
				Set<String> keys = mBundle.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					sb.append("&").append(key).append("=")
							.append(mBundle.get(key));
				}
			}
			String wholeUrl = mUrl;
			if (!mUrl.startsWith("http")) {
				wholeUrl = "http://api.service.example:6060/" + mUrl;
			}
			url = new URL(wholeUrl);
			bytes = null;
			sendFlag = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						conn = (HttpURLConnection) url.openConnection();
						conn.addRequestProperty("user-agent", PhoneInfoUtils.getUserAgent(mContext));
						addHeader(conn, mContext);
						conn.addRequestProperty("Content-Type",
								"application/x-www-form-urlencoded;charset=utf-8");
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setConnectTimeout(CONNECT_TIME_OUT);
						conn.setReadTimeout(READ_TIME_OUT);
						
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(conn.getOutputStream()));
						out.write(sb.toString().startsWith("&") ? sb.toString().substring(1) : sb.toString());
						// Closing the writer flushes the body before getInputStream sends the
						// request and reads the reply.
						out.close();
						bytes = getBytes(conn.getInputStream());
						sendFlag = 1;
					}catch(Exception e){
						EZLog.e("Httpclient", e);
						sendFlag = -1;
						error = e.getMessage();
					}
				}
			}).start();
			
			while(sendFlag==0){
				try{
				Thread.sleep(50);
				}catch(Exception e){
					
				}
			}
			if(sendFlag==1){
				result = new JSONObject(new String(bytes,"utf-8"));
			}else{
				result = getError(wholeUrl,error);
			}

		} catch (Exception e) {
			EZLog.e("Httpclient", e);
		} finally {
			try {
				if (isStreamOpen) {
					is.close();
				}
				if (isReaderOpen) {
					br.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				EZLog.e("Httpclient", e);
			}
		}

		return result;
	}

	/**
	 * Builds {"request": url, "error_code": "1000", "error": message} so that callers of get/post
	 * see a failure in the same shape as a server error. The code is the string "1000", not a
	 * number. Returns null only if building the object throws.
	 */
	private JSONObject getError(String url, String error) {
		JSONObject ob = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("request").value(url);
			jsonText.key("error_code").value("1000");
			jsonText.key("error").value(error);
			jsonText.endObject();
			ob = new JSONObject(jsonText.toString());
		} catch (Exception e) {
			EZLog.e("Httpclient", e);
			ob = null;
		}
		return ob;
	}
	
	/**
	 * Reads the stream to its end in 512-byte chunks and returns all the bytes; an empty stream
	 * gives an empty array. The stream is not closed here.
	 */
	private byte[] getBytes(InputStream inStream) throws IOException{  
        ByteArrayOutputStream bops = new ByteArrayOutputStream();  
        byte[] data = new byte[512];  
        int count = -1;  
        while((count = inStream.read(data,0,512)) > 0)  
            bops.write(data, 0, count);  
        data = bops.toByteArray();  
        return data;  
    }  

	/**
	 * Returns at once. A new thread copies url into the file at path, then calls onSuccess after
	 * the flush or onFailed on an IOException. Both callbacks run on that worker thread, not the
	 * caller's. No auth header is sent.
	 */
	public void downloadFile(final String url, final String path, final DownloadCallback callback){
		new Thread(new Runnable(){

			@Override
			public void run() {
				FileOutputStream fos = null;
				InputStream is = null;
				File file = new File(path);
				HttpURLConnection conn = null;
				try {
					URL mUrl = new URL(url);
					conn = (HttpURLConnection) mUrl.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(20000);
					conn.setConnectTimeout(30000);
					// The file is opened only after connect() succeeds, so a failed connection
					// leaves an existing file untouched. An HTTP error status is thrown later by
					// getInputStream, after the file has already been truncated.
					conn.connect();
					fos = new FileOutputStream(file);
					is = conn.getInputStream();
					int size = 0;
					byte[] buf = new byte[1024];
					while ((size = is.read(buf)) > 0) {
						fos.write(buf, 0, size);
					}
					fos.flush();
					callback.onSuccess();
				} catch (IOException e) {
					EZLog.e("Httpclient", e);
					callback.onFailed();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (IOException e) {
						EZLog.e("Httpclient", e);
					}

				}
			}
			
		}).start();
		
	}

	/**
	 * POST of the parameters (joined as k=v&..., not encoded) to the server; relative paths go to
	 * Constants.SERVICE_URL. Returns the reply, or null when the request fails, so that callers
	 * can retry.
	 */
	public static String postData(String mUrl, HashMap<String, String> mBundle, Context context) {
		// e.g. {uid=7} gives the body "uid=7". A null or empty map sends an empty body.
		StringBuffer sb = new StringBuffer();
		if (mBundle != null) {
			Set<String> keys = mBundle.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				sb.append("&").append(key).append("=").append(mBundle.get(key));
			}
		}
		String params = sb.toString().startsWith("&") ? sb.toString().substring(1) : sb.toString();
		// A new instance per call keeps the bytes field private to this request, so concurrent
		// callers do not overwrite each other's reply.
		return new HttpUtil().request(METHOD_POST, mUrl, params, context);
	}

	/**
	 * GET of path with the query ("k=v&...", may be null or ""). Returns the reply, or null when
	 * the request fails.
	 */
	public static String magazineGetInfo(String path, String query, Context context) {
		return new HttpUtil().request(METHOD_GET, path, query, context);
	}

	/**
	 * POST of the pre-built body ("k=v&..."). Returns the reply, or "false" when the request fails
	 * or the server answers with an error.
	 */
	public static String magazinePost(String path, String params, Context context) {
		// Only replies starting with "{" are checked. A JSON reply with a non-blank "error" member
		// becomes "false", while plain text and unparsable JSON are returned unchanged.
		String result = new HttpUtil().request(METHOD_POST, path, params, context);
		if (result == null) {
			return "false";
		}
		try {
			if (result.trim().startsWith("{")) {
				JSONObject json = new JSONObject(result);
				if (!StringUtils.isBlank(json.optString("error", null))) {
					return "false";
				}
			}
		} catch (Exception e) {
			EZLog.e("Httpclient", e);
		}
		return result;
	}

	/**
	 * GET of url (which may already hold a query) with extra ("k=v") appended. Returns the reply,
	 * or null when the request fails.
	 */
	public static String getText(String url, String extra) {
		// Uses the application instance as context, so the auth header comes from the saved login.
		return new HttpUtil().request(METHOD_GET, url, extra, EZApplication.instance);
	}

	/**
	 * Saves the picture at url into the file savePath; waits until it is done.
	 */
	public static void DownloadBitmap(final String url, final String savePath) {
		// The copy runs on a new thread, but the caller joins it, so the call blocks like a plain
		// download. Failures are only logged and nothing tells the caller whether the file was
		// written. An interrupted wait returns early while the copy keeps running.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIME_OUT);
					conn.setReadTimeout(READ_TIME_OUT);
					is = conn.getInputStream();
					fos = new FileOutputStream(new File(savePath));
					byte[] buf = new byte[1024];
					int size;
					while ((size = is.read(buf)) > 0) {
						fos.write(buf, 0, size);
					}
					fos.flush();
				} catch (IOException e) {
					EZLog.e("Httpclient", e);
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						EZLog.e("Httpclient", e);
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * One request, run on a worker thread (as get and post do) while the caller waits. Relative
	 * paths go to Constants.SERVICE_URL; GET appends params to the query, POST sends them as the
	 * body. Returns the reply text, or null on failure or an empty reply.
	 */
	private String request(final String method, String path, final String params, final Context context) {
		// A relative path such as "user/info.json" becomes Constants.SERVICE_URL +
		// "user/info.json".
		String wholeUrl = path;
		if (!wholeUrl.startsWith("http")) {
			wholeUrl = Constants.SERVICE_URL + wholeUrl;
		}
		final boolean hasParams = params != null && params.length() > 0;
		if (METHOD_GET.equals(method) && hasParams) {
			// Appends with "&" when the URL already has a query and with "?" otherwise. e.g.
			// "list.json?page=1" plus "n=20" gives "list.json?page=1&n=20", and "list.json" plus
			// "n=20" gives "list.json?n=20".
			wholeUrl += (wholeUrl.indexOf("?") > 0 ? "&" : "?") + params;
		}
		final String requestUrl = wholeUrl;
		// Cleared so that a failed request reads as null rather than as this instance's previous
		// reply.
		bytes = null;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(requestUrl).openConnection();
					// With a null context, neither the auth header nor the user agent is sent.
					if (context != null) {
						addHeader(connection, context);
					}
					connection.setConnectTimeout(CONNECT_TIME_OUT);
					connection.setReadTimeout(READ_TIME_OUT);
					connection.setRequestMethod(method);
					if (METHOD_POST.equals(method)) {
						connection.addRequestProperty("Content-Type",
								"application/x-www-form-urlencoded;charset=utf-8");
						connection.setDoOutput(true);
						BufferedWriter out = new BufferedWriter(
								new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
						out.write(hasParams ? params : "");
						out.close();
					}
					// Any failure, including an HTTP error status (getInputStream throws for it),
					// leaves bytes null.
					bytes = getBytes(connection.getInputStream());
				} catch (Exception e) {
					EZLog.e("Httpclient", e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
		thread.start();
		try {
			// join makes the worker's write to bytes visible here. If the caller is interrupted it
			// returns null while the worker keeps going.
			thread.join();
		} catch (InterruptedException e) {
			return null;
		}
		// An empty reply is treated as a failure.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			return new String(bytes, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores the login reply's user fields and token in "reginf" and keeps the password only when
	 * it is non-empty. It then marks the user as logged in and reloads USERINFO. getString throws
	 * on a missing field before commit is reached, so a partial reply leaves the prefs and ISLOGIN
	 * unchanged.
	 */
	@SuppressWarnings("static-access")
	public static void saveuserinf(Context context, JSONObject userinf,
			String token, String imagebase, String password) throws Exception {
		SharedPreferences.Editor editor = context.getSharedPreferences("reginf",
				context.MODE_PRIVATE).edit();
		if(password != null && password.length() != 0)
			editor.putString("password", password);
		else
			editor.remove("password");
		editor.putString("uid", userinf.getString("userid"));
		editor.putString("username", userinf.getString("username"));
		editor.putString("token", token);
		editor.putString("imagebase", imagebase);
		editor.putString("isload", "1");
		editor.putString("nick", userinf.getString("nick"));
		editor.putString("avatar", userinf.getString("avatar"));
		editor.putString("signature", userinf.getString("signature"));
		editor.putString("sex", userinf.getString("sex"));
		editor.putString("type", userinf.getString("type"));
		// commit writes synchronously, so initUserInfo below reads the new values.
		editor.commit();
		HttpUtil.ISLOGIN = true;
		initUserInfo(context);
	}

	/**
	 * Rebuilds USERINFO from the prefs, using "" for each missing key. When an avatar address is
	 * known, it starts a thread that downloads the picture and stores the decoded Bitmap as
	 * "icon". The table is cleared in place rather than replaced, so callers holding it see the
	 * new values, and the old icon is gone until the new one arrives.
	 */
	@SuppressWarnings("static-access")
	public static void initUserInfo(Context context) {
		if (USERINFO != null) {
			USERINFO.clear();
		} else {
			USERINFO = new Hashtable<String, Object>();
		}
		SharedPreferences sp = context.getSharedPreferences("reginf",
				context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		String username = sp.getString("username", "");
		String token = sp.getString("token", "");
		String imagebase = sp.getString("imagebase", "");
		String isload = sp.getString("isload", "");
		
		String nick = sp.getString("nick", "");
		String avatar = sp.getString("avatar", "");
		String signature = sp.getString("signature", "");
		String sex = sp.getString("sex", "");
		String type = sp.getString("type", "");
		
		if (uid != null && token != null) {
			USERINFO.put("uid", uid);
		}
		USERINFO.put("username", username);
		USERINFO.put("token", token);
		USERINFO.put("imagebase", imagebase);
		USERINFO.put("isload", isload);
		
		USERINFO.put("nick", nick);
		USERINFO.put("avatar", avatar);
		USERINFO.put("signature", signature);
		USERINFO.put("sex", sex);
		USERINFO.put("type", type);
		if (!avatar.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection conn = null;
					InputStream ins = null;
					try {
						// The address is read from the table when the thread runs, not captured
						// from the local variable.
						URL url = new URL((String) USERINFO.get("avatar"));
						conn = (HttpURLConnection) url
								.openConnection();
						// Only the connect timeout is set here (5 s); reads use the connection's
						// default.
						conn.setConnectTimeout(5 * 1000);
						ins = conn.getInputStream();
						Bitmap bitmap = BitmapFactory
								.decodeStream(ins);
						if (bitmap != null && !bitmap.isRecycled()) {
							USERINFO.put("icon", bitmap);
						}
						ins.close();
						conn.disconnect();
					} catch (Exception e) {
						// Makes sure no icon remains after a failed download or decode.
						USERINFO.remove("icon");
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	/**
	 * Returns USERINFO, or null until initUserInfo has run; the overload that takes a Context
	 * loads it first.
	 */
	@SuppressWarnings("static-access")
	public static Hashtable<String, Object> getUserInfo() {
		if (USERINFO != null)
			return USERINFO;
		else
			return null;
	}

	/**
	 * 保存登录（注册）返回的用户信息，并置为已登录
	 */
	public static void saveuserinf(Context context, LoginData loginData) {
		// Unlike the JSON overload, this one always removes the stored password. It also records
		// new_register: "1" means true, any other value or null means false.
		Profile profile = loginData.profile;
		SharedPreferences.Editor editor = context.getSharedPreferences("reginf",
				Context.MODE_PRIVATE).edit();
		editor.remove("password");
		editor.putString("uid", profile.userid);
		editor.putString("username", profile.username);
		editor.putString("token", loginData.auth_token);
		editor.putString("imagebase", loginData.image_base);
		editor.putString("isload", "1");
		editor.putString("nick", profile.nick);
		editor.putString("avatar", profile.avatar);
		editor.putString("signature", profile.signature);
		editor.putString("sex", profile.sex);
		editor.putString("type", profile.type);
		editor.commit();
		ISLOGIN = true;
		new_register = "1".equals(loginData.new_register);
		initUserInfo(context);
	}

	/**
	 * The user information, read from the prefs first when it has not been loaded yet.
	 */
	public static Hashtable<String, Object> getUserInfo(Context context) {
		if (USERINFO == null) {
			initUserInfo(context);
		}
		return USERINFO;
	}

	/**
	 * uid of the logged-in user, "" when nobody is logged in.
	 */
	public static String getLoginUserId() {
		// Needs both ISLOGIN and a loaded table with a uid; a filled table alone gives "".
		if (ISLOGIN && USERINFO != null) {
			String uid = (String) USERINFO.get("uid");
			if (uid != null) {
				return uid;
			}
		}
		return "";
	}

	/**
	 * Whether uid is the logged-in user's.
	 */
	public static boolean isUserLoginId(String uid) {
		// A null or empty uid never matches, even when nobody is logged in and getLoginUserId also
		// returns "".
		return !StringUtils.isEmpty(uid) && uid.equals(getLoginUserId());
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean checkInternet(Context context) {
		// The NetworkChecked instance is created from the first context ever passed and reused
		// afterwards. With no connection, the network dialog is shown on the current context
		// before false is returned, so that context must be able to show a dialog.
		boolean b = true;
		if(network==null){
			network = new NetworkChecked(context);
		}
		if (!network.internetEnable()) {
			b = false;
			showWifiDialog(context);
		}
		return b;
	}
	
	/**
	 * Same check as checkInternet, without the Wi-Fi dialog.
	 */
	public static boolean checkInternet2(Context context) {
		if(network==null){
			network = new NetworkChecked(context);
		}
		return network.internetEnable();
	}

	/**
	 * Decided by the first connected entry in the list. Mobile with a default proxy host gives
	 * NETWORK_MOBILE_HOST and mobile without one gives NETWORK_MOBILE. Any other connected type
	 * gives NETWORK_WIFI, and none connected gives NETWORK_OFF. When several networks are
	 * connected, the list order decides.
	 */
	public static int isNetworkAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORK_OFF;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						if (info[i].getTypeName().equalsIgnoreCase("MOBILE")) {
							String proxyHost = Proxy.getDefaultHost();
							if (proxyHost != null && !proxyHost.equals(""))
								return NETWORK_MOBILE_HOST; // 联网方式:WAP
							else
								return NETWORK_MOBILE; // 联网方式:Mobile
						} else {
							return NETWORK_WIFI; // 联网方式:WIFI，
						}
					}
				}
			}
		}
		return NETWORK_OFF;
	}
	
	/**
	 * Looks only at the active network; with no active network it returns false.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * The positive button passes false to network.connectWiFi and opens the general settings
	 * screen. The neutral button passes true and opens the Wi-Fi settings. Both start the screen
	 * from the context given to checkInternet.
	 */
	private static void showWifiDialog(final Context context) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(R.string.setting_share_wifi_connection)
				.setPositiveButton(context.getResources().getString(R.string.setting_gprs),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								network.connectWiFi(false);
								Intent localIntent = new Intent("android.settings.SETTINGS");
								context.startActivity(localIntent);
							}
						})
				.setNeutralButton(context.getResources().getString(R.string.setting_wifi),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								network.connectWiFi(true);
								Intent localIntent = new Intent(
										"android.settings.WIFI_SETTINGS");
								context.startActivity(localIntent);
							}
						}).create();
		dialog.show();
	}

}
