/*
 * Holds one message entry parsed from JSON. JsonToObject fills every public field from the key of
 * the same name and returns this, so a caller can create and populate the object in one
 * expression. All fields stay strings, including counts such as like and comment.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 
 * 兔呆子消息对象
 */
public class BravilinMessage extends BaseObject<BravilinMessage> {

    /** 消息简短描述 */
    public String description;

    /** 兔呆子头像图片地址 */
    public String avatar;

    /** 兔呆子头像缩图图片地址 */
    public String cover;

    /** 兔呆子id */
    public String userid;

    /** 兔呆子昵称 */
    public String nick;

    /** 兔呆子文章id */
    public String mid;

    /** 赞数 */
    public String like;

    /** 评论数 */
    public String comment;

    /** 点击跳转地址 */
    public String click;

    /** 微杂志类型 */
    public String type;

    /** 消息推送时间 */
    public String post_time;

    /**
     * 实例化兔呆子对象
     */
    public BravilinMessage() {
    }

    /**
     * Every key is read with "" as the fallback argument. The counts and post_time are kept as
     * unparsed text.
     */
    @Override
    public BravilinMessage JsonToObject(JSONObject json) {
        description = super.optString(json, "description", "");
        avatar = super.optString(json, "avatar", "");
        cover = super.optString(json, "cover", "");
        userid = super.optString(json, "userid", "");
        nick = super.optString(json, "nick", "");
        mid = super.optString(json, "mid", "");
        like = super.optString(json, "like", "");
        comment = super.optString(json, "comment", "");
        click = super.optString(json, "click", "");
        type = super.optString(json, "type", "");
        post_time = super.optString(json, "post_time", "");
        return this;
    }
}
