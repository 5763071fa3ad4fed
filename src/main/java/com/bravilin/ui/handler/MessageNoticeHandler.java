/*
 * Fetches notify messages and keeps the raw response text plus one MessageNoticeModel for each
 * element of its "list" array. status is only stored so the caller can read it back.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.message.MessageNoticeModel;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageNoticeHandler extends BaseHandler {

  /**
   * Null until a response containing "list" arrives. It is set before the array is parsed, so it
   * survives a later parse failure.
   */
  private String jsontxt;
  private int status;
  private List<MessageNoticeModel> messageNoticeModelList = new ArrayList<MessageNoticeModel>();

  public void request(Context context, Bundle params, IRequestCallBack callback, int status) {
    super.request(context, "http://api.magazine.example:6060/bravilin/notify.json", params, callback);
    this.status = status;
   
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      // A null response, or one without "list", returns without logging and leaves all fields
      // unchanged.
      if (mData == null || !mData.toString().contains("list")) {
        return;
      }
      jsontxt = mData.toString();
      JSONArray jsonArray = mData.getJSONArray("list");
      if (jsonArray != null && jsonArray.length() > 0) {
        for (int i = 0; i < jsonArray.length(); i++) {
          MessageNoticeModel photoData = new MessageNoticeModel();
          photoData = photoData.JsonToObject(jsonArray.getJSONObject(i));
          // Appended without clearing, so repeated responses to one instance accumulate.
          messageNoticeModelList.add(photoData);
        }
      }
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public List<MessageNoticeModel> getMessageNoticeModelList() {
    return messageNoticeModelList;
  }

  public int getStatus() {
    return status;
  }

  public String getJsontxt() {
    return jsontxt;
  }
}
