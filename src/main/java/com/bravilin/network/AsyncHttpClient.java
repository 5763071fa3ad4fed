/*
 * Runs HTTP requests on a shared pool of five threads and reports each result through a callback.
 * A caller builds a RequestRunnable, calls setBaseRequestInfo and setCallBcak, then hands it to
 * fetchData on the single instance from getInstance. On a pool thread, run checks connectivity and
 * drops duplicates of a request already in flight. getData then encodes the Bundle as form
 * parameters and adds a user agent and, when stored credentials exist, a Basic Authorization
 * header. It reads the response body into one string and passes it, or a failure message, to
 * onFetch. The static mQueue is the only state shared between requests.
 */
package com.bravilin.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.util.Base64;

import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
	
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
    /**
     * Milliseconds: 10 s to connect and 20 s to read the response.
     */
    private static final int CONNECT_TIME_OUT = 10 * 1000;
    private static final int READ_TIME_OUT = 20 * 1000;
    /**
     * Created on the first getInstance call and kept for the process, so every request shares one
     * pool.
     */
    private static AsyncHttpClient mController = null;
    private static final int THREAD_COUNT = 5;
    /**
     * URLs with their parameters that have a request in flight, shared by all requests; the
     * HashMap is touched from pool threads while holding its own lock.
     */
    private static HashMap<String, Object> mQueue = new HashMap<String, Object>();
    private ExecutorService mService = null;

    private AsyncHttpClient(){
    	if(mService == null){
    		// At most five requests run at once; further submissions wait in the executor's queue.
    		mService = Executors.newFixedThreadPool(THREAD_COUNT);
    	}
    }
    
    public static AsyncHttpClient getInstance(){
    	if(mController == null){
    		mController = new AsyncHttpClient();
    	}
    	return mController;
    }
    
    /**
     * 链接网络获取数据
     * @param request
     */
    public void fetchData(RequestRunnable request){
    	// submit runs the request on a pool thread and returns a Future that is dropped here, so
    	// an exception thrown from run reaches neither the caller nor the callback.
    	mService.submit(request);
    }
    
    /**
     * One request. setBaseRequestInfo must be called before fetchData, because run needs the URL
     * and context. The callback runs on the pool thread, not on the caller's thread.
     */
    public static class RequestRunnable implements Runnable {

        private Context mContext = null;
        private FetchDataCallBack mCallBack;
        private String mUrl = null;
        private Bundle mBundle = null;
        /**
         * POST unless setBaseRequestInfo supplies another method; getData handles only GET and
         * POST.
         */
        private String mMethod = METHOD_POST;

        public void setCallBcak(FetchDataCallBack callback) {
            mCallBack = callback;
        }

        /**
         * Besides storing the request data, this sets the process-wide http.proxyHost and
         * http.proxyPort system properties when needSetProxy says so. They stay set for every
         * later connection in the process, not just this request.
         */
        public void setBaseRequestInfo(Context context, String method, String url, Bundle bundle) {
            mContext = context;
            mMethod = method;
            mBundle = bundle;
            mUrl = url;
            // 判断是否需要设置代理
            if (needSetProxy(context)) {
                Properties prop = System.getProperties();
                prop.put("http.proxyHost", Proxy.getDefaultHost());
                prop.put("http.proxyPort", Proxy.getDefaultPort() + "");
            }
        }

        @Override
        public void run() {
            // Thrown on the pool thread, so no callback fires when the URL is missing.
            if (mUrl == null) {
                throw new IllegalArgumentException("URL can't be null");
            }

            // 无网络连接
            if (PhoneInfoUtils.isNetworkAvailable(mContext) == 0) {
                if (mCallBack != null) {
                    mCallBack.onFetch(false, "当前网络不通，请连接网络");
                }
                return;
            }
            
            // A second request for the same URL and parameters while one is running is dropped
            // without calling its callback.
            synchronized (mQueue) {
                if(mQueue.containsKey(mUrl + mBundle)){
                	//如果当前url正在下载，则取消本次请求
                	return;
                }

                // The key is the URL joined to the Bundle's string form (a null bundle adds
                // "null"). getData's finally block removes it, so the entry lives exactly as long
                // as the request.
                mQueue.put(mUrl + mBundle, mUrl);
            }

            getData(mMethod);
            
        }

        private void getData(String method) {

            // Parameters are joined as "&key=value" with UTF-8 URL encoding; any "&" inside a value
            // becomes a space so it cannot split a parameter. Example: a=1 and b=x&y give "a=1&b=x
            // +y" after the leading "&" is stripped.
            HttpURLConnection uRLConnection = null;
            InputStream inputStream = null;
            BufferedReader reader = null;
            StringBuffer sb = new StringBuffer();
            URL url = null;
            try {
                if (mBundle != null) {
                    Set<String> set = mBundle.keySet();
                    Iterator<String> it = set.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        // A null value is sent as an empty string, so the check
                        // below is always true.
                        String value = mBundle.get(key) == null ? "" : mBundle.get(key) + "";
                        if (value != null) {
                            value = value.replaceAll("&", " ");
                        }
                        sb.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=")
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                }

                // With any method other than POST or GET, url and the connection stay null, so
                // getInputStream fails and the general exception branch sends the failure
                // callback.
                if (method.equals(METHOD_POST)) {
                    url = new URL(mUrl);
                } else if (method.equals(METHOD_GET)) {
                    url = new URL(mUrl + "?"
                            + (sb.toString().startsWith("&") ? sb.toString().substring(1) : sb.toString()));
                }

                // Credentials come from the reginf preferences; the Authorization header is added
                // only when both username and token are non-empty.
                SharedPreferences sp = mContext.getSharedPreferences("reginf", 0);
                String username = sp.getString("username", "");
                String auth_token = sp.getString("token", "");

                if (method.equals(METHOD_POST)) {

                    uRLConnection = (HttpURLConnection) url.openConnection();
                    uRLConnection.addRequestProperty("user-agent", PhoneInfoUtils.getUserAgent(mContext));
                    if (username != null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(auth_token)) {
                        // username:token is Base64-encoded with NO_WRAP so no line break ends up
                        // inside the header value.
                        String auth = username + ':' + auth_token;
                        uRLConnection.addRequestProperty("Authorization",
                                "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
                    }
                    uRLConnection.addRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
                    uRLConnection.setRequestMethod("POST");
                    uRLConnection.setDoOutput(true); // post
                    uRLConnection.setConnectTimeout(CONNECT_TIME_OUT); // connect
                                                                       // timeout
                    uRLConnection.setReadTimeout(READ_TIME_OUT);
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(uRLConnection.getOutputStream()));

                    // The same leading-& strip as the GET query, so the body starts with the first
                    // key.
                    wr.write(sb.toString().startsWith("&") ? sb.toString().substring(1) : sb.toString());
                    wr.close();

                } else if (method.equals(METHOD_GET)) {

                    uRLConnection = (HttpURLConnection) url.openConnection();
                    uRLConnection.addRequestProperty("user-agent", PhoneInfoUtils.getUserAgent(mContext));
                    if (username != null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(auth_token)) {
                        String auth = username + ':' + auth_token;
                        uRLConnection.addRequestProperty("Authorization",
                                "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
                    }
                    uRLConnection.addRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
                    uRLConnection.setRequestMethod("GET");
                    uRLConnection.setConnectTimeout(CONNECT_TIME_OUT); // connect
                                                                       // timeout
                    uRLConnection.setReadTimeout(READ_TIME_OUT);
                }
                // HttpURLConnection throws here for status codes of 400 and above, which lands in
                // one of the failure branches below.
                inputStream = uRLConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String buff;
                // readLine drops line terminators, so a multi-line response arrives joined without
                // newlines.
                while ((buff = reader.readLine()) != null) {
                    builder.append(buff);
                }

                // An empty body is reported as a failure rather than passed on as data.
                if (builder == null || builder.length() == 0) {
                    if(mCallBack != null){
                        mCallBack.onFetch(false, "访问数据错误");
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.onFetch(true, builder.toString());
                    }
                }
            } catch (SocketTimeoutException e) {
                // Each catch sends its own failure message and logs the exception; the general
                // Exception branch has to stay last so the two socket cases are reached.
                if (mCallBack != null) {
                    mCallBack.onFetch(false, "连接超时");
                }
                LogUtils.e(null, "连接超时", e);
            } catch (SocketException e) {
                if (mCallBack != null) {
                    mCallBack.onFetch(false, "外网不通");
                }
                LogUtils.e(null, "外网不通", e);
            } catch (Exception e) {
                if (mCallBack != null) {
                    mCallBack.onFetch(false, "数据异常");
                }
                LogUtils.e(null, "数据异常", e);
            } finally {
                // Frees the URL and parameters for later requests whatever the outcome.
                synchronized (mQueue) {
                    mQueue.remove(mUrl + mBundle);
                }
                
                // Closes the stream, then the reader, then the connection; an IOException from one
                // close skips the rest and is only logged.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }

                    if (uRLConnection != null) {
                        uRLConnection.disconnect();
                    }
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }

        /**
         * Returns false on Wi-Fi or with no active network. On a subtype whose name contains cdma,
         * it is true only when Proxy reports a default host and a port other than -1. Otherwise it
         * is true only when the network's extra info contains wap. Example: a mobile network with
         * a non-CDMA subtype and extra info containing wap gives true.
         */
        boolean needSetProxy(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
            // The type name is compared to WIFI exactly, case included.
            if (activeNetInfo != null && !"WIFI".equals(activeNetInfo.getTypeName())) {
                String extraInfo = activeNetInfo.getSubtypeName().toLowerCase();
                if (extraInfo.contains("cdma")) {
                    if ((Proxy.getDefaultHost() == null) || (Proxy.getDefaultPort() == -1)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (activeNetInfo.getExtraInfo() == null) {
                        return false;
                    } else if (activeNetInfo.getExtraInfo().contains("wap")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * successful is true with the response body as result, or false with a short error message as
     * result.
     */
    public interface FetchDataCallBack {
        public void onFetch(boolean successful, String result);
    }
}
