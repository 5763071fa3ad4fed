/*
 * Performs HTTP requests that block the caller by running the network work on a new background
 * thread and polling the shared volatile sendFlag every 100 ms until it leaves 0 or a deadline
 * passes. getData turns a Bundle into form-encoded parameters, adds a user-agent and, when stored
 * credentials exist, a Basic Authorization header, then returns the response body or a JSON error
 * from getError. downloadFile streams a URL into a file the same way and returns the final flag.
 * The fields conn, bytes, error, url and sendFlag are written by the worker thread and read by the
 * caller once the wait ends.
 */
package com.bravilin.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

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
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONStringer;

/**
 * HTTP Client to request data synchronously.
 */
public class SyncHttpClient {
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

	private static final int CONNECT_TIME_OUT=60000;
	private static final int READ_TIME_OUT=30000;
	private HttpURLConnection conn = null;
	private byte[] bytes = null;
	/**
	 * The worker sets this to 1 on success and -1 on failure; 0 means still pending. It is
	 * volatile so the polling thread sees the worker's write.
	 */
	private volatile int sendFlag = 0;
	private String 	error = null;
	private URL 	url = null;

	/**
	 * Blocks the calling thread until the response arrives or about 30 s pass. Bundle entries are
	 * joined as "&key=value", each URL-encoded as UTF-8; the leading "&" is dropped. POST sends
	 * them as the body, GET appends them after "?". Any other method leaves url unchanged.
	 */
	public byte[] getData(final Context mContext,final String method, final String mUrl, Bundle mBundle) {
		long start = System.currentTimeMillis();
		InputStream is = null;
		BufferedReader br = null;

		StringBuffer sb = new StringBuffer();
		byte[] bytes = null;
		try {
			if (mBundle != null) {
				Set<String> set = mBundle.keySet();
				Iterator<String> it = set.iterator();
				String key = null;
				while (it.hasNext()) {
					key = it.next();
					// Each entry becomes "&key=value", so keys a=1 and b="x y" give "&a=1&b=x+y".
					// String.valueOf turns a null value into the text "null".
					sb.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=")
							.append(URLEncoder.encode(String.valueOf(mBundle.get(key)), "UTF-8"));
				}
			}
			if( method.equals(SyncHttpClient.METHOD_POST)) {
				url = new URL(mUrl);
			} else if( method.equals(SyncHttpClient.METHOD_GET)) {
				// With an empty or null Bundle the GET URL still ends with a bare "?".
				url = new URL(mUrl+"?"+(sb.toString().startsWith("&")?sb.toString().substring(1):sb.toString()));
			}
			// Clears the previous call's result before the worker starts, so the wait below reacts
			// only to this request.
			this.bytes = null;
			sendFlag = 0;

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Credentials come from the "reginf" preferences. The header is added only
						// when both username and token are non-empty, and NO_WRAP keeps the Base64
						// text on one header line.
						SharedPreferences sp = mContext.getSharedPreferences("reginf", Context.MODE_PRIVATE);
						String username = sp.getString("username","");
						String auth_token = sp.getString("token","");
						if( method.equals(SyncHttpClient.METHOD_POST)) {
							conn = (HttpURLConnection) url.openConnection();
							conn.addRequestProperty("user-agent", PhoneInfoUtils.getUserAgent(mContext));
							
							if( username!=null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(auth_token) ){
								String credentials = username + ":" + auth_token;
								conn.addRequestProperty("Authorization", "Basic "+ Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
							}
							conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							conn.setConnectTimeout(CONNECT_TIME_OUT);
							conn.setReadTimeout(READ_TIME_OUT);
							BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
							writer.write(sb.toString().startsWith("&")?sb.toString().substring(1):sb.toString());
							writer.close();
						} else if( method.equals(SyncHttpClient.METHOD_GET)) {
							conn = (HttpURLConnection) url.openConnection();
							conn.addRequestProperty("user-agent", PhoneInfoUtils.getUserAgent(mContext));
							
							if( username!=null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(auth_token) ){
								String credentials = username + ":" + auth_token;
								conn.addRequestProperty("Authorization", "Basic "+ Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
							}
							conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
							conn.setRequestMethod("GET");
							conn.setDoOutput(false);
							conn.setConnectTimeout(CONNECT_TIME_OUT);
							conn.setReadTimeout(READ_TIME_OUT);
						}
						// Reading the input stream is what sends a GET request. Because bytes is
						// assigned before the volatile flag is set to 1, the waiting thread sees
						// the body once it sees the flag.
						SyncHttpClient.this.bytes = getBytes(conn.getInputStream());
						sendFlag = 1;
					} catch (Exception e) {
						LogUtils.e(null, "http request failed", e);
						sendFlag = -1;
						error = e.getMessage();
					}
				}
			}).start();

			// The deadline counts from the start of getData, so encoding time is included. If 30 s
			// pass with the flag still 0, the else branch below reports an error.
			while (sendFlag == 0 && System.currentTimeMillis() - start < READ_TIME_OUT) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}

			if (sendFlag == 1) {
				bytes = this.bytes;
			} else {
				bytes = getError(mUrl, error);
			}
		} catch (Exception e) {
			LogUtils.e(e);
			// An exception thrown while building the URL or starting the thread returns its
			// message text as the result.
			bytes = e.getMessage().getBytes();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (br != null) {
					br.close();
				}

				// This is the connection the worker stored in the field. It is disconnected here
				// once the wait has ended.
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
		return bytes;
	}

	/**
	 * Builds {"request":url,"error_code":"1000","error":error}. If building the JSON throws, it
	 * falls back to the raw error text.
	 */
	private byte[] getError(String url, String error) {
		byte[] bytes = null;
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();

			jsonText.key("request").value(url);

			jsonText.key("error_code").value("1000");

			jsonText.key("error").value(error);

			jsonText.endObject();

			bytes = jsonText.toString().getBytes();
		} catch (Exception e) {
			LogUtils.e(e);
			bytes = error.getBytes();
		}
		return bytes;
	}

	private byte[] getBytes(InputStream inStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int rc = 0;
		byte[] buff = new byte[512];
		// Copies the stream in 512-byte chunks until read returns 0 or -1, so the whole body ends
		// up in memory.
		while ((rc = inStream.read(buff, 0, 512)) > 0) {
			baos.write(buff, 0, rc);
		}
		byte[] in2b = baos.toByteArray();
		return in2b;
	}

	/**
	 * Returns 1 when the file was written, -1 on an IOException, or 0 if 10 s pass first. The
	 * worker uses its own local connection, not the conn field.
	 */
	public int downloadFile(final String url, final String path) {
		long start = System.currentTimeMillis();
		sendFlag = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos=null;
				HttpURLConnection conn = null;
				File file=new File(path);
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(20000);
					conn.setConnectTimeout(30000);
					conn.connect();

					// The file is created only after connect() succeeds, so a failed connection
					// leaves no new file at path.
					fos = new FileOutputStream(file);
					is=conn.getInputStream();

					byte[] buffer = new byte[1024];
					int size = -1; 
					while((size = is.read(buffer)) > 0 ) {   
						fos.write(buffer, 0, size);
					}  
					fos.flush();
					sendFlag = 1;
				} catch (IOException e) {
					LogUtils.e(e);
					sendFlag = -1;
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
						LogUtils.e(e);
					}
				}
			}
		}).start();

		while (sendFlag == 0 && System.currentTimeMillis() - start < 10000) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return sendFlag;
	}
}
