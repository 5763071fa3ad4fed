/*
 * Parses one search result from JSON into four string fields.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class SearchWorks extends BaseObject<SearchWorks> {
    public String mid = "";
    public String murl = "";
    public String title = "";
    public String coverURL = "";
    
    /**
     * The "click" key goes into murl and "cover" into coverURL; every key uses "" as its fallback.
     */
    @Override
    public SearchWorks JsonToObject(JSONObject json)
    {
        mid = super.optString(json, "mid", "");
        murl = super.optString(json, "click", "");
        title = super.optString(json, "title", "");
        coverURL = super.optString(json, "cover", "");
        
        return this;
    }
    
    
}
