/*
 * Parses a social-network binding status from JSON, with type and bind as ints and sns_id as a
 * string.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 
 * 0 = 未绑定 1 = 已绑定 2 = 已过期
 */
public class SnsStatus extends BaseObject<SnsStatus> {
    public int type;
    public int bind;
    /**
     * 存储新浪绑定的id（未绑定返回空）
     */
    public String sns_id;
    
    
    /**
     * sns_id is read with a null fallback rather than "", so callers should check it for null.
     */
    @Override
    public SnsStatus JsonToObject(JSONObject json) {
        type = super.optInt(json, "type", 0);
        bind = super.optInt(json, "bind", 0);
        sns_id = super.optString(json, "sns_id", null);
        return this;
    }
}
