/*
 * Fetches one chat's message list from MESSAGE_LIST and builds a ChatDetailModel from the object
 * reply. The caller-supplied status is stored unchanged so it can be read back through getStatus.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.message.ChatDetailModel;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class ChatDetailListHandler extends BaseHandler {
    /**
     * Stays -1 until request supplies a value.
     */
    private int status = -1;

    private ChatDetailModel chatDetailModel;

    public void request(Context context, Bundle args, final IRequestCallBack callBack, int status) {
        this.status = status;
        super.request(context, MESSAGE_LIST, args, callBack);
    }

    public void handleMessage(JSONObject jsonOB) {
        try {
            if (null == jsonOB) {
            } else if (jsonOB.toString().contains("list")) {
                // Only replies whose text contains list anywhere are converted; otherwise the
                // previous model is kept.
                chatDetailModel = new ChatDetailModel().JsonToObject(jsonOB);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public int getStatus() {
        return status;
    }

    public ChatDetailModel getChatDetailModel() {
        return chatDetailModel;
    }

}
