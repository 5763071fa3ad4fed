/*
 * Fetches single-page magazine data: a version string, a list of deleted ids and one PageData for
 * each element of "pages". All are read from one response and exposed through getters.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.magazine.PageData;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineSingleHandler extends BaseHandler {
  
  private String version = "";
  private String[] deleteIdList;
  /**
   * Entries are appended for each response and never cleared, so a reused handler returns the
   * pages from all its responses together.
   */
  private List<PageData> pageList = new ArrayList<PageData>();

  public void request(Context context, Bundle params, IRequestCallBack callback) {
    // Writes into the caller's Bundle, so params must not be null.
    params.putInt("reqver", 4200);
    super.request(context, "http://api.magazine.example:6060/magazine/singlepage.json", params, callback);
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null || mData.toString().indexOf("pages") == -1) {
        LogUtils.e(null, "not expected json data(" + mData);
        return;
      }
      version = mData.optString("version", "");
      // Only the whole string is trimmed. "4,9" splits into ["4", "9"], and a blank value leaves
      // deleteIdList null.
      String deleteStr = mData.optString("deleted", "").trim();
      if (!StringUtils.isEmpty(deleteStr)) {
        deleteIdList = deleteStr.split(",");
      }

      JSONArray jsonArray = mData.getJSONArray("pages");

      if (jsonArray != null && jsonArray.length() > 0) {
        for (int i = 0; i < jsonArray.length(); i++) {
          PageData pageData = new PageData();
          pageData = pageData.JsonToObject(jsonArray.getJSONObject(i));
          pageList.add(pageData);
        }
      }

    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public List<PageData> getPageList() {
    return pageList;
  }

  public String getVersion() {
    return version;
  }

  public String[] getDeleteIdList() {
    return deleteIdList;
  }

}
