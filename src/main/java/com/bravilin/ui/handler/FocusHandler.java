/*
 * Fetches one of three user lists, chosen by the focus argument, from the matching endpoint. It
 * fills focusList with FansAndAttention entries parsed from the reply's list array. status is
 * stored for the caller to read back through getStatus.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.FansAndAttention;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusHandler extends BaseHandler {
    private int status;

    /**
     * Never cleared in this class, so each reply on the same instance appends to the entries
     * already held.
     */
    private List<FansAndAttention> focusList = new ArrayList<FansAndAttention>();

    /**
     * focus 0 uses USER_FOCUS_API, 1 uses USER_FANS_API, and any other value uses
     * FOCUS_RECOMMEND_API; for example, both 2 and -1 pick the recommend endpoint.
     */
    public void request(Context context, Bundle args, final IRequestCallBack callBack, int status, int focus) {
        if (focus == 0)
            super.request(context, USER_FOCUS_API, args, callBack);
        else if (focus == 1)
            super.request(context, USER_FANS_API, args, callBack);
        else
            super.request(context, FOCUS_RECOMMEND_API, args, callBack);
        this.status = status;
    }

    public void handleMessage(JSONObject jsonOB) {
        try {
            // The text check matches list anywhere in the reply, including inside values; if there
            // is no list key, getJSONArray throws, and the exception is logged with nothing added.
            if (null != jsonOB && jsonOB.toString().indexOf("list") != -1) {
                JSONArray jsonArray = jsonOB.getJSONArray("list");
                FansAndAttention fans;
                if (null == jsonArray || jsonArray.length() <= 0) {
                } else {
                    // An element that fails to convert ends the loop through the outer catch,
                    // keeping the entries added before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        fans = new FansAndAttention().JsonToObject(jsonArray.getJSONObject(i));
                        focusList.add(fans);
                    }

                }

            } else {
                LogUtils.e(null, "not expected json data(" + jsonOB.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public List<FansAndAttention> getFocusListList() {
        return focusList;
    }

    public int getStatus() {
        return status;
    }

}
