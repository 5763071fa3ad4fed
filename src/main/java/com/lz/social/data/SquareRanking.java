/*
 * Parses one ranking entry for the square view from JSON. Every value, counts included, is kept as
 * a string under the same name as its key.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 广场 热门排行
 */
public class SquareRanking extends BaseObject<SquareRanking> {
    /**
     * 微杂志id
     */
    public String mid;

    /**
     * 点击查看地址
     */
    public String click;

    /**
     * 排序
     */
    public String seq;

    /**
     * 标题
     */
    public String title;

    /**
     * 封面图片
     */
    public String cover;

    /**
     * 用户id
     */
    public String uid;

    /**
     * 用户名称
     */
    public String nick;

    /**
     * 用户头像
     */
    public String avatar;

    /**
     * 保存日期
     */
    public String date;

    /**
     * 浏览数
     */
    public String browse;

    /**
     * 赞数
     */
    public String like;

    /**
     * 评论数
     */
    public String comment;

    /**
     * 实例化微杂志对象
     */
    public SquareRanking() {
    }

    /**
     * browse, like and comment fall back to "0" so they can still be shown or parsed as numbers,
     * while seq and the text fields fall back to "". Because seq is a string, any ordering done on
     * it as text puts "10" before "9".
     */
    @Override
    public SquareRanking JsonToObject(JSONObject json) {
        mid = super.optString(json, "mid", "");
        click = super.optString(json, "click", "");
        seq = super.optString(json, "seq", "");
        title = super.optString(json, "title", "");
        cover = super.optString(json, "cover", "");
        uid = super.optString(json, "uid", "");
        nick = super.optString(json, "nick", "");
        avatar = super.optString(json, "avatar", "");
        date = super.optString(json, "date", "");
        browse = super.optString(json, "browse", "0");
        like = super.optString(json, "like", "0");
        comment = super.optString(json, "comment", "0");
        return this;
    }
}
