/*
 * Parses one marquee entry for the square view from JSON, holding the ordering, type and counts as
 * ints.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 
 * 广场 跑马灯
 */
public class SquareMarquee extends BaseObject<SquareMarquee> {

    /** 微杂志id */
    public String mid = "";

    /** 点击跳转地址 */
    public String murl = "";

    /** 排序 */
    public int seq = 0;

    /** 微杂志类型 0 单链接地址 1 文章地址 */
    public int type = 0;

    /** 标题 */
    public String title = "";

    /** 封面图片 */
    public String coverURL = "";

    /** 用户名称 */
    public String nick = "";

    /** 用户头像 */
    public String avatarURL = "";

    /** 保存日期 */
    public String date = "";

    /** 浏览数 */
    public int browse = 0;

    /** 赞数 */
    public int like = 0;

    /** 评论数 */
    public int comment = 0;

    /**
     * 实例化广场跑马灯对象
     */
    public SquareMarquee() {
    }

    /**
     * The server keys "click", "cover" and "avatar" are stored under murl, coverURL and avatarURL.
     * type falls back to 0, the first value listed in its field comment, and seq, browse, like and
     * comment also fall back to 0. No uid is read, unlike the hot and theme records.
     */
    @Override
    public SquareMarquee JsonToObject(JSONObject json) {
        mid = super.optString(json, "mid", "");
        murl = super.optString(json, "click", "");
        seq = super.optInt(json, "seq", 0);
        type = super.optInt(json, "type", 0);
        title = super.optString(json, "title", "");
        coverURL = super.optString(json, "cover", "");
        nick = super.optString(json, "nick", "");
        avatarURL = super.optString(json, "avatar", "");
        date = super.optString(json, "date", "");
        browse = super.optInt(json, "browse", 0);
        like = super.optInt(json, "like", 0);
        comment = super.optInt(json, "comment", 0);
        return this;
    }
}
