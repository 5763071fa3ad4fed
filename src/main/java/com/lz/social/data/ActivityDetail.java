/*
 * Builds an activity's detail from a JSON reply in three separate passes: the fields of the nested
 * "activity" object, then the "hot" list, then the "last" list. Each pass has its own try block,
 * so a failure in one pass is logged and the other passes still run. Each list entry is parsed as
 * an ActivityMagazine and appended to a list created in the constructor.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDetail extends BaseObject<ActivityDetail>{
	public String activityid;
	public String subject;
	public String background;
	public String date;
	public String partake;
	public String awards;
	public String total;
	public String tag;
	public String today;
	public String mid;
	public String qiyeid;
	public String qiye;
	public String cover;
	public String weburl;				// 活动的H5页面地址
	
	public List<ActivityMagazine> hot;// 最热
	public List<ActivityMagazine> last;// 最新
	
	public ActivityDetail() {
		hot = new ArrayList<ActivityMagazine>();
		last = new ArrayList<ActivityMagazine>();
	}
	@Override
	public ActivityDetail JsonToObject(JSONObject jsonObj) {
		// If "activity" is missing, getJSONObject throws before any field is set, so all of these
		// strings stay null rather than empty.
		try {
			JSONObject activityOb = jsonObj.getJSONObject("activity");
			activityid = optString(activityOb,"activityid","");
			subject = optString(activityOb,"subject","");
			background = optString(activityOb,"background","");
			date = optString(activityOb,"date","");
			partake = optString(activityOb,"partake","");
			awards = optString(activityOb,"awards","");
			total = optString(activityOb,"total","");
			tag = optString(activityOb,"tag","");
			today = optString(activityOb,"today","");
			mid = optString(activityOb,"mid","");
			qiyeid = optString(activityOb,"qiyeid","");
			qiye = optString(activityOb,"qiye","");
			cover = optString(activityOb, "cover", "");
			weburl = optString(activityOb, "weburl", "");
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
		
		try {
			if (jsonObj.has("hot")) {
				JSONArray array = jsonObj.getJSONArray("hot");
				if(array != null && array.length() > 0) {
					// An element that is not an object throws partway through the loop; entries
					// added before it are kept and the rest are skipped.
					for(int i=0; i< array.length(); i++) {
						ActivityMagazine magazine = new ActivityMagazine();
						magazine.JsonToObject(array.getJSONObject(i));
						hot.add(magazine);
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
		
		try {
			if (jsonObj.has("last")) {
				JSONArray array = jsonObj.getJSONArray("last");
				if(array != null && array.length() > 0) {
					for(int i=0; i< array.length(); i++) {
						ActivityMagazine magazine = new ActivityMagazine();
						magazine.JsonToObject(array.getJSONObject(i));
						last.add(magazine);
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
		return this;
	}

}
