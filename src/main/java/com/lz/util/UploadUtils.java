/*
 * Supplies an upload token for a named function. The last token is cached in a static field shared
 * by all callers, and the server is asked again only when none is cached or the cached one has 3
 * minutes or less left. A reply without a token either sends the user to the login screen and
 * returns null, or throws with the server's error text.
 */
package com.lz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lz.social.BaseHandler;
import com.lz.social.mine.ui.RegisterActivity;
import com.bravilin.network.SyncHttpClient;
import com.bravilin.util.StringUtils;

import org.json.JSONObject;

public class UploadUtils {
    public static final int BRAVILIN_LOGIN_CODE = 1101;
    
    /**
     * Null until the first successful fetch. Its expiry is kept in epoch milliseconds.
     */
    private static UploadToken uploadToken = null;
    
    /**
     * 
     * @param context
     * @param function
     * @return
     * @throws Exception
     */
    public static String getUploadToken(Context context, String function) throws Exception {
        // uploadToken 未初始化 或者 距离过期不足3分钟则重新网络获取
        if(null == uploadToken || (uploadToken.getExpired() - System.currentTimeMillis() <= 3 * 60 * 1000)){
           Bundle mBundle = new Bundle();
           // The function name is sent as a request parameter, but the cache is not keyed by it. A
           // token fetched for one function is returned for any other until it nears expiry.
           mBundle.putString("function", function);
           byte[] reply = new SyncHttpClient().getData(context, "GET", BaseHandler.UPLOAD_TOKEN, mBundle);
           // Reply bytes are decoded with the platform default charset. A reply that is not JSON
           // throws JSONException to the caller.
           JSONObject json = new JSONObject(new String(reply));
           if (StringUtils.isEmpty(json.optString("token"))) {
               // Only in this branch is context cast to Activity, so a non-Activity context fails
               // here. The login screen's result comes back with BRAVILIN_LOGIN_CODE.
               if (BaseHandler.NO_LOGIN_ERROR == json.optInt("error_code")) {
                   Activity activity = (Activity) context;
                   DialogUtils.showShortToast(activity, "请登录后再操作");
                   Intent intent = new Intent();
                   intent.putExtra("fromMainActivity", false);
                   intent.setClass(activity, RegisterActivity.class);
                   activity.startActivityForResult(intent, BRAVILIN_LOGIN_CODE);
               } else {
                   throw new Exception(json.optString("error"));
               }
               // Reached on the login path: the caller gets null and the cached token is left as
               // it was.
               return null;
           }else{
               uploadToken = new UploadToken();
               uploadToken.setToken(json.optString("token"));
               // expire is read in seconds. 3600 gives now plus 3,600,000 ms, so the token is
               // reused for 57 minutes. A missing expire gives 0, and the next call fetches again.
               uploadToken.setExpired(System.currentTimeMillis() + json.optInt("expire")*1000);
           }
           
       }else{
           return uploadToken.getToken();
       }
        return uploadToken.getToken();
    }
    
    
    /**
     * Holds a token and its expiry time in epoch milliseconds; a new instance starts at 0 and
     * null.
     */
    public static class UploadToken{
        private long expired;
        private String token;
        
        public UploadToken(){
            expired = 0;
            token = null;
        }

        public long getExpired() {
            return expired;
        }

        public void setExpired(long expired) {
            this.expired = expired;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
