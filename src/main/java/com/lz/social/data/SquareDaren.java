/*
 * Parses one featured user for the square view from JSON into four string fields.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 
 * 广场 达人
 */
public class SquareDaren extends BaseObject<SquareDaren> {

    /** 用户id */
    public String uid;

    /** 说说 */
    public String signature;

    /** 昵称 */
    public String nick;

    /** 用户头像 */
    public String avatar;

    /**
     * 实例化广场达人对象
     */
    public SquareDaren() {
    }

    /**
     * Only signature gets a non-empty fallback, a fixed placeholder text, so a missing signature
     * still shows something; the other keys fall back to "".
     */
    @Override
    public SquareDaren JsonToObject(JSONObject json) {
        uid = super.optString(json, "uid", "");
        signature = super.optString(json, "signature", "什么也没留下，太低调了！");
        nick = super.optString(json, "nick", "");
        avatar = super.optString(json, "avatar", "");
        return this;
    }

}
