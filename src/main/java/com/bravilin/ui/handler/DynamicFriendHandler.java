/*
 * Loads the DYNAMIC_FRIEND_API feed and converts each element of the reply's list array into a
 * DynamicFriend appended to dataList. status is passed through unchanged for the caller to read
 * back.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.vo.DynamicFriend;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFriendHandler extends BaseHandler {
    private int status;

    /**
     * Never cleared in this class, so each reply on the same instance appends to the items already
     * held.
     */
    private List<DynamicFriend> dataList = new ArrayList<DynamicFriend>();

    public void request(Context context, Bundle args, int status, final IRequestCallBack callBack) {
        this.status = status;
        super.request(context, DYNAMIC_FRIEND_API, args, callBack);
    }

    public void handleMessage(JSONObject jsonOB) {
        try {
            // The text check matches list anywhere in the reply, including inside values; if there
            // is no list key, getJSONArray throws, and the exception is logged with nothing added.
            if (null != jsonOB && jsonOB.toString().indexOf("list") != -1) {
                JSONArray jsonArray = jsonOB.getJSONArray("list");

                if (null == jsonArray || jsonArray.length() <= 0) {
                } else {
                    // An element that fails to convert ends the loop through the outer catch,
                    // keeping the items added before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DynamicFriend dynamic = new DynamicFriend().JsonToObject(jsonArray.getJSONObject(i));
                        dataList.add(dynamic);
                    }
                }

            } else {
                LogUtils.e(null, "not expected json data(" + jsonOB.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public List<DynamicFriend> getDataList() {
        return dataList;
    }

    public int getStatus() {
        return status;
    }

}
