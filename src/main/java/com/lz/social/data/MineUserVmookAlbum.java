/*
 * Parses one album: its id, name, count, creation time and a list of cover addresses.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineUserVmookAlbum extends BaseObject<MineUserVmookAlbum>{
	//相册ID
    public String albumid;
    //相册名称
    public String album;
    //相册数量
    public int count;
    //相册创建时间
    public String create_time;
    //相册封面
    public ArrayList<String> list;
    
    public MineUserVmookAlbum(){
    	albumid = "";
    	album = "";
    	count = 0;
    	create_time = "";
    	list = new ArrayList<String>();
    }
    
	@Override
	public MineUserVmookAlbum JsonToObject(JSONObject jsonObj) {
		try {
			albumid = optString(jsonObj, "albumid", "");
			album = optString(jsonObj, "album", "");
			count = optInt(jsonObj, "count", 0);
	    	create_time = optString(jsonObj, "create_time", "");
	    	// The "list" array is read only when count is above 0. With a count of 3 but no "list"
	    	// key, getJSONArray throws and null is returned. The number of covers added follows
	    	// the array length, not count.
	    	if (count > 0){
				JSONArray array = jsonObj.getJSONArray("list");
				for (int i = 0; i < array.length(); i ++){
					list.add(array.getString(i));
				}
			}
			
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
		
		return this;
	}
}
