/*
 * Network helpers for talking to a card over Wi-Fi, plus plain URL and stream utilities. doHttp
 * runs one GET at a time under _writeLock. Before each request it uses compareDhcpInfo to check
 * that Wi-Fi is connected and that the DHCP gateway, formatted by long2ip, matches
 * EZShare.shareHost. It takes its HttpClient from the shared EZShare object and reports failure by
 * returning null and setting EZShare.wifiChange. getImage downloads raw bytes through
 * readInputStream, and URLRequest parses query parameters with TruncateUrlPage.
 */
package com.lz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lz.share.EZShare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class EZNetUtil {
	/**
	 * Empty array used only as a monitor, so doHttp calls on one instance run one at a time.
	 */
	public final byte[] _writeLock = new byte[0];

	boolean isPandoraGetFile = false;
	EZShare ezShare;

	public EZNetUtil(EZShare ezShare) {
		this.ezShare = ezShare;
	}

	/**
	 * strFrom is a regular expression, not literal text, so a dot in it matches any character. The
	 * find check only decides whether to return the input untouched; on a match, replaceAll
	 * replaces every match. Example: pattern "a.c", replacement "X", target "abc-a9c" gives "X-X".
	 */
	public static String eregi_replace(String strFrom, String strTo,
			String strTarget) {
		String strPattern = strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		if (m.find()) {
			return strTarget.replaceAll(strFrom, strTo);
		} else {
			return strTarget;
		}
	}

	public String doHttp(String uriAPI, boolean isPandoraGetFile) {
		synchronized (_writeLock) {
			// Unless Wi-Fi is connected and its gateway matches the share host, no request is sent
			// and null is returned.
			if (!EZNetUtil.compareDhcpInfo(ezShare.getContext(), uriAPI)) {
				return null;
			}

			String strResult = null;
			HttpClient httpClient = ezShare.getHttpClient();
			if (httpClient == null) {
				return null;
			}
			try {
				/*
				 * 同步请求
				 */
				HttpGet httpRequest = new HttpGet(uriAPI);
				// 发出HTTP request
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出响应字符串
					strResult = EntityUtils.toString(httpResponse.getEntity());
					// Taking the string's ISO-8859-1 bytes recovers the raw body bytes when the
					// body was decoded as ISO-8859-1, the default when the response names no
					// charset. They are then read as UTF-8 for a non-zero card type on a new
					// version, else as GB2312; Pandora file requests keep the first decoding.
					if (!isPandoraGetFile) {
						if (0 != ezShare.getCardType()
								&& ezShare.isNewVersion()) {
							strResult = new String(strResult
									.getBytes("ISO-8859-1"), "UTF-8");
						} else {
							strResult = new String(strResult
									.getBytes("ISO-8859-1"), "GB2312");
						}
					}
					// An empty 200 body comes back as "ok", so null means failure only.
					if (strResult == null || TextUtils.isEmpty(strResult)) {
						strResult = "ok";
					}
				} else {
					// The body is read to its end, so the connection is free for the next request.
					EntityUtils.consume(httpResponse.getEntity());
					strResult = null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				strResult = null;
				// Each of the three exception kinds yields null and raises the shared wifiChange
				// flag.
				EZShare.wifiChange = true;
			} catch (IOException e) {
				e.printStackTrace();
				strResult = null;
				EZShare.wifiChange = true;
			} catch (Exception e) {
				e.printStackTrace();
				strResult = null;
				EZShare.wifiChange = true;
			} finally {
				// Runs for every request that reached the try block, after success or failure;
				// expired pooled connections are closed at the same time.
				EZShare.httpClientUseNum--;
				httpClient.getConnectionManager().closeExpiredConnections();
			}

			return strResult;
		}
	}

	private static String long2ip(long ip) {
		int[] b = new int[4];

		b[0] = (int) (((ip >> 24) & 0xff));
		b[1] = (int) (((ip >> 16) & 0xff));
		b[2] = (int) (((ip >> 8) & 0xff));
		b[3] = (int) (((ip) & 0xff));
		StringBuffer sb = new StringBuffer();
		// DhcpInfo keeps the address with its first octet in the lowest byte, so the octets are
		// printed from b[3] down to b[0]. Example: 0x0101A8C0 gives 192.168.1.1. Masking with 0xff
		// also drops the sign bits an int address picks up when widened to long.
		sb.append(Integer.toString(b[3])).append(".").append(
				Integer.toString(b[2])).append(".").append(
				Integer.toString(b[1])).append(".").append(
				Integer.toString(b[0]));

		return sb.toString();
	}

	private static boolean compareDhcpInfo(Context context, String url) {
		boolean result = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		android.net.NetworkInfo.State wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// Only these three states fail at once; connected and any other state go on to the DHCP
		// check.
		if (wifi == NetworkInfo.State.DISCONNECTED
				|| wifi == NetworkInfo.State.DISCONNECTING
				|| wifi == NetworkInfo.State.CONNECTING) {
			result = false;
		} else {
			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			mWifiManager.getConnectionInfo();

			if (mWifiManager.pingSupplicant() && 4 > 1) {
				DhcpInfo di = mWifiManager.getDhcpInfo();
				// Passes only when the DHCP DNS server equals the gateway and the gateway, as
				// dotted text, equals EZShare.shareHost.
				if (di.dns1 == di.gateway
						&& EZShare.shareHost.equals(long2ip(di.gateway))) {
					if (url.indexOf("ezshare.card") > 0) {
						eregi_replace("ezshare.card", EZShare.shareHost, url);
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}

		}
		return result;
	}

	public static byte[] readInputStream(InputStream in) throws Exception {

		byte[] buf = new byte[1024];
		int len = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 1 KB chunks until read returns -1; the input stream is left open for the
		// caller, and getImage closes it.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.close();
		return out.toByteArray();
	}

	/*
	 * 使用get方式从网络中读取一个图片返回一个数据流
	 */
	public static byte[] getImage(String path) {
		// Stays null on any failure.
		byte[] image = null;
		try {
			// 设置中文路径无法访问的问题
			String path1 = new String(path.getBytes("gb2312"), "ISO-8859-1");
			// 构建一个URL对象
			URL url = new URL(path1);
			// 调用openConnection初始化一个HttpURLConnection对象
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 设置Http方式请求
			con.setRequestMethod("GET");
			// Listen connecting timeout
			con.setConnectTimeout(5 * 1000);
			// The nested finally blocks close the stream before disconnecting, even when reading
			// fails; any exception, including a malformed URL, ends in a null return.
			try {
				// 获取输入流
				InputStream in = con.getInputStream();
				try {
					image = readInputStream(in);
				} finally {
					in.close();
				}
			} finally {
				con.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	// 截取URL中问号后的参数部分
	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		// The whole URL is lowercased, so parameter names and values in the map come out lowercase
		// too. Example: "index.jsp?Action=del&id=123" yields "action=del&id=123"; a URL with no ?
		// or nothing after it yields null, because split drops a trailing empty piece.
		String s = strURL.trim().toLowerCase();
		String[] arrSplit = s.split("[?]");
		if (s.length() > 1 && arrSplit.length > 1) {
			if (arrSplit[1] != null) {
				// With more than one ?, only the text between the first and second is kept.
				strAllParam = arrSplit[1];
			}
		}
		return strAllParam;
	}

	/*
	 * * 解析出Url参数中的键值对 如 "index.jsp?Action=del&id=123"，解析出action:del,id:123存入map中
	 * @param URL url地址
	 * @return url请求参数的键值对
	 */
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		String strUrlParam = TruncateUrlPage(URL);
		if (strUrlParam == null) {
			return mapRequest;
		}
		// 每个键值为一组
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			// Text after a second = is dropped, so "a=b=c" maps a to b; "a=" splits to just "a"
			// and maps a to the empty string. A repeated key keeps its last value.
			arrSplitEqual = strSplit.split("[=]");

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {
				// Empty pieces, as from "&&", add no entry.
				if (!"".equals(arrSplitEqual[0])) {
					// 只有参数没有值，值记为空串
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}
}
