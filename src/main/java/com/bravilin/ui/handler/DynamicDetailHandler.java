/*
 * Requests magazine detail from MAGAZINE_DETAIL_API and builds a Magazine from the object reply.
 * It then stamps the Magazine with the mid taken from the request args.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.vo.Magazine;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class DynamicDetailHandler extends BaseHandler {

    Magazine magazine;
    String mid;

    public void request(Context context, Bundle args, final IRequestCallBack callBack) {
        // Captured at request time so setMid can apply the requested id after parsing, overriding
        // whatever JsonToObject set.
        mid = args.getString("mid");
        super.request(context, MAGAZINE_DETAIL_API, args, callBack);
    }

    public void handleMessage(JSONObject jsonOB) {
        try {
            if (null == jsonOB) {
                LogUtils.e(null, "not expected json data(" + jsonOB.toString());
            } else {
                // If conversion throws, the exception is logged and magazine keeps its previous
                // value.
                magazine = new Magazine().JsonToObject(jsonOB);
                magazine.setMid(mid);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public Magazine getMagazine() {
        return magazine;
    }
}
