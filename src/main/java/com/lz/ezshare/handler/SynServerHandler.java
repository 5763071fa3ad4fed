/*
 * Keeps the outcome of one server request: request remembers the URL it was sent to, and
 * handleMessage copies the "result" string and the "value" integer out of the JSON reply for the
 * getters.
 */
package com.lz.ezshare.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class SynServerHandler extends BaseHandler {

    private String result;
    private int value;
    private String apiUrl;

    @Override
    public void request(Context context, String url, Bundle requestDate, IRequestCallBack requestCallBack) {
        super.request(context, url, requestDate, requestCallBack);
        this.apiUrl = url;
    }

    @Override
    public void handleMessage(JSONObject json) {
        try {
            // A null reply is only logged, so result and value keep whatever an earlier reply set,
            // or null and 0 if there was none.
            if (json == null) {
                LogUtils.e(null, "not expected json data(" + json);
            } else {
                // Missing keys give an empty string and 0 instead of throwing.
                result = json.optString("result", "");
                value = json.optInt("value", 0);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getResult() {
        return result;
    }

    public int getValue() {
        return value;
    }
}
