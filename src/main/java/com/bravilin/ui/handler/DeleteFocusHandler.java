/*
 * Posts to DELETE_FOCUS_API and stores the reply's result and txt_msg strings. RESULT_OK holds the
 * string ok, for comparing with getResult.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class DeleteFocusHandler extends BaseHandler {
    /**
     * Null until the first object reply arrives; after that a missing key gives an empty string.
     */
    private String result;
    private String msg;

    public static final String RESULT_OK = "ok";

    public void request(Context context, Bundle args, final IRequestCallBack callBack) {
        super.request(context, DELETE_FOCUS_API, args, callBack);
    }

    public void handleMessage(JSONObject jsonOB) {
        try {
            if (null == jsonOB) {
                LogUtils.e(null, "json data is null");
            } else {
                // Conversion errors are caught and logged, so the caller sees the previous values
                // if this fails.
                result = jsonOB.optString("result", "");
                msg = jsonOB.optString("txt_msg", "");
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

}
