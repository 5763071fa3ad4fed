/*
 * Parses one themed item for the square view from JSON. It adds page, tag and theme to the same
 * set of fields that the hot entries use.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 
 * 广场 热门专题
 */
public class SquareTheme extends BaseObject<SquareTheme> {

    /**
     * 网页id
     */
    public int page = 1;

    /**
     * 微杂志id
     */
    public String mid = "";

    /**
     * 标签
     */
    public String tag = "";

    /**
     * 点击查看地址
     */
    public String murl = "";

    /**
     * 排序
     */
    public int seq = 0;

    /**
     * 标题
     */
    public String title = "";

    /**
     * 封面图片
     */
    public String coverURL = "";

    /**
     * 用户id
     */
    public String uid = "";

    /**
     * 用户名称
     */
    public String nick = "";

    /**
     * 用户头像
     */
    public String avatarURL = "";

    /**
     * 保存日期
     */
    public String date = "";

    /**
     * 浏览数
     */
    public int browse = 0;

    /**
     * 赞数
     */
    public int like = 0;

    /**
     * 评论数
     */
    public int comment = 0;

    /**
     * 主题
     */
    public String theme = "";

    /**
     * 实例化微杂志对象
     */
    public SquareTheme() {
    }

    /**
     * page falls back to 1, which matches its initializer; seq and the three counts fall back to
     * 0, and every string key falls back to "". As in the other square records, "click", "cover"
     * and "avatar" are stored under murl, coverURL and avatarURL, so the JSON key and field name
     * differ for those three.
     */
    @Override
    public SquareTheme JsonToObject(JSONObject json) {
        page = super.optInt(json, "page", 1);
        mid = super.optString(json, "mid", "");
        tag = super.optString(json, "tag", "");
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
        theme = super.optString(json, "theme", "");
        return this;
    }
}
