/*
 * Parses one hot item for the square view from JSON. JsonToObject maps server keys onto fields
 * that have different names and reads the counts as ints. Every field has an initial default, and
 * parsing overwrites each one.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 
 * 广场 热门
 */
public class SquareHot extends BaseObject<SquareHot> {

    /** 微杂志id */
    public String mid = "";

    /*
     * 微杂志类型 10 通栏大图 11 通栏小图 20 上大下小 21 左小右大 22 左大右小
     */
    public int type = 0;

    /** 点击查看地址 */
    public String murl = "";

    /** 排序 */
    public int seq = 0;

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

    /** 用户id */
    public String uid = "";

    /** 浏览数 */
    public int browse = 0;

    /** 赞数 */
    public int like = 0;

    /** 评论数 */
    public int comment = 0;

    /**
     * 实例化广场热门对象
     */
    public SquareHot() {
    }

    /**
     * The keys "click", "cover" and "avatar" land in murl, coverURL and avatarURL. type falls back
     * to 10 rather than the field's initial 0, so a missing key gives the first layout in the
     * field comment's list. seq and the three counts fall back to 0.
     */
    @Override
    public SquareHot JsonToObject(JSONObject json) {
        mid = super.optString(json, "mid", "");
        type = super.optInt(json, "type", 10);
        murl = super.optString(json, "click", "");
        seq = super.optInt(json, "seq", 0);
        title = super.optString(json, "title", "");
        coverURL = super.optString(json, "cover", "");
        uid = super.optString(json, "uid", "");
        nick = super.optString(json, "nick", "");
        avatarURL = super.optString(json, "avatar", "");
        date = super.optString(json, "date", "");
        browse = super.optInt(json, "browse", 0);
        like = super.optInt(json, "like", 0);
        comment = super.optInt(json, "comment", 0);
        return this;
    }
}
