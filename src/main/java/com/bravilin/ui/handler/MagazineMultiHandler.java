/*
 * Fetches multi-page magazine data: a version string, a list of deleted ids and one MultiPageData
 * for each element of "multis". All three come from the same response, are filled in that order
 * and are read back through getters.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineMultiHandler extends BaseHandler {

  /**
   * Starts as an empty string, so callers get "" rather than null before any valid response.
   */
  private String version = "";
  /**
   * Stays null when the response has no non-blank "deleted" value.
   */
  private String[] deleteIdList;
  private List<MultiPageData> multiPageList = new ArrayList<MultiPageData>();

  public void request(Context context, Bundle params, IRequestCallBack callback) {
    params.putInt("reqver", 4200);
    super.request(context, "http://api.magazine.example:6060/magazine/multipage.json", params, callback);
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null || mData.toString().indexOf("multis") == -1) {
        LogUtils.e(null, "not expected json data(" + mData);
        return;
      }
      version = mData.optString("version", "");
      // Only the whole value is trimmed, not each piece. So " 3,7 " gives ["3", "7"], but "3, 7"
      // gives ["3", " 7"].
      String deleteStr = mData.optString("deleted", "").trim();
      if (!StringUtils.isEmpty(deleteStr)) {
        deleteIdList = deleteStr.split(",");
      }

      JSONArray jsonArray = mData.getJSONArray("multis");

      if (jsonArray != null && jsonArray.length() > 0) {
        for (int i = 0; i < jsonArray.length(); i++) {
          MultiPageData data = new MultiPageData();
          data = data.JsonToObject(jsonArray.getJSONObject(i));
          multiPageList.add(data);
        }
      }

    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public List<MultiPageData> getMultiPageList() {
    return multiPageList;
  }

  public String getVersion() {
    return version;
  }

  public String[] getDeleteIdList() {
    return deleteIdList;
  }

}
