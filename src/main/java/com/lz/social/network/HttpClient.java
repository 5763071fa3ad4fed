package com.lz.social.network;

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

import com.lz.imageview.share.NetworkChecked;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.lz.magazine.StringUtils;
import com.lz.util.EZLog;
import com.bravilin.R;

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

@SuppressWarnings("deprecation")
public class HttpClient {

	private HttpURLConnection conn = null;
	private byte[] bytes = null;
	private URL url = null;
	private int sendFlag = 0;
	private String error = null;
	public static Hashtable<String, Object> USERINFO;
	public static NetworkChecked network;
	public static final int NETWORK_OFF = 0;
	public static final int NETWORK_WIFI = 10;
	public static final int NETWORK_MOBILE = 11;
	public static final int NETWORK_MOBILE_HOST = 12;
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	public static boolean ISLOGIN = false;
	private static final int CONNECT_TIME_OUT = 60000;
	private static final int READ_TIME_OUT = 30000;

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
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					sb.append("&").append(key).append("=")
							.append(mBundle.get(key));
				}
			}
			if (!mUrl.startsWith("http")) {
				mUrl = "http://api.service.example:6060/" + mUrl;
			}
			url = new URL(mUrl + "?"
					+ (sb.toString().startsWith("&") ? sb.toString().substring(1) : sb.toString()));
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
						conn.setDoOutput(true);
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
			while(sendFlag==0){
				try{
				Thread.sleep(50);
				}catch(Exception e){
					
				}
			}
			if(sendFlag==1){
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
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				EZLog.e("Httpclient", e);
			}
		}

		return result;
	}

	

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
	
	private byte[] getBytes(InputStream inStream) throws IOException{  
        ByteArrayOutputStream bops = new ByteArrayOutputStream();  
        byte[] data = new byte[512];  
        int count = -1;  
        while((count = inStream.read(data,0,512)) > 0)  
            bops.write(data, 0, count);  
        data = bops.toByteArray();  
        return data;  
    }  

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
		editor.commit();
		HttpUtil.ISLOGIN = true;
		initUserInfo(context);
	}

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
						URL url = new URL((String) USERINFO.get("avatar"));
						conn = (HttpURLConnection) url
								.openConnection();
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
						USERINFO.put("icon", null);
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	@SuppressWarnings("static-access")
	public static Hashtable<String, Object> getUserInfo() {
		if (USERINFO != null)
			return USERINFO;
		else
			return null;
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean checkInternet(Context context) {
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
