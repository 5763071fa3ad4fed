/*
 * Holds app-wide constants in an interface, so every field is implicitly public static final and
 * can be read as Constants.X. Several addresses are built by concatenating onto SERVICE_URL or
 * QINIU_URL, so changing a base string moves all addresses derived from it. Because these are
 * compile-time constants, their values are copied into the classes that use them, and those
 * classes must be recompiled after a change. Integer codes choose jump targets, bind states and
 * pick sources, while string codes label channels, sexes, magazine kinds and preview sources.
 */
package com.bravilin;

import android.graphics.Bitmap;

/**
 * 存放所有常量
 *
 */
public interface Constants {

    /**
     * 服务器地址
     */
    String SERVICE_URL = "http://api.photomag.example:6060/";
    int REQ_VERSION = 4200;
    //APP广场接口
    String RECOMMEND_URL = SERVICE_URL + "system/recommend.action?os=android";
    //主域名
    String QINIU_URL = "http://cdn.photomag.example/";
    //默认公告跳转页面
    String EZHELP_URL = SERVICE_URL + "system/ezhelp.action";
    //默认APP广场跳转页面
    String HELP_URL = SERVICE_URL + "system/help.action?os=android";
    //七牛上默认杂志封面
    String MAGAZEINE_DEFAULT = QINIU_URL + "bravilin_magazine_default.png";
    //七牛上默认分享图片
    String RECOMMEND_DEFAULT = QINIU_URL + "bravilin_invitefriend.png";
    //用户协议
    String AGREEMENTS_URL = SERVICE_URL + "pages/system/agreements.html";
    /**
     * This is the bundle key under which JumpMaintainService passes 1, 2 or 3 (the JUMP_TO_*
     * values) when it has to launch the app fresh.
     */
    String JUMP_BUNDLE = "jumpstatus";
    int JUMP_TO_GUEST = 1;
    int JUMP_TO_THEME = 2;
    int JUMP_TO_ACTIVITY = 3;
    String OFFICAL_UID = "1000000";
    String APP_CLIENT = "30";
    // 背景和头像前缀
    String CUSTOMER_HEADER_PREFIX = "avatar_";
    String CUSTOMER_BACKGROUND_PREFIX = "userbg_";

    /**
     * 臆造的uid前缀
     */
    String ANON_PREFIX = "anon_";

    String IMG_SUFIX = ".jpg";

    /**
     * 渠道标识
     */
    String CHANNEL_APP = "90";
    String CHANNEL_SINA = "10";
    String CHANNEL_TENCENT = "20";
    String CHANNEL_DOUBAN = "80";
    String CHANNEL_RENREN = "70";
    String CHANNEL_CIRCLE = "30";
    String CHANNEL_QQ = "60";
    String CHANNEL_QZONE = "50";
    String CHANNEL_WEIXIN = "40";

    /**
     * ARGB_8888 uses four bytes per pixel, so a 1000 x 1000 bitmap needs 4,000,000 bytes.
     */
    Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    String SEX_MALE = "10";
    String SEX_FEMALE = "20";
    String SEX_NONE = "30";

    /**
     * These are matched against the "type" query value in JumpMaintainService: 1 needs uid, 2
     * needs theme, 3 needs nothing, 4 needs aid. Note that TYPE_ACTIVITY is 4 while
     * JUMP_TO_ACTIVITY is 3.
     */
    int TYPE_GUEST = 1;
    int TYPE_THEME = 2;
    int TYPE_EDIT = 3;
    int TYPE_ACTIVITY = 4;
    int TYPE_SNS_WEIXIN = 10;
    int TYPE_SNS_WEIBO = 20;
    int TYPE_SNS_QQ = 30;
    int TYPE_SNS_MOBILE = 40;

    int PAGETYPE_MULT_A = 2;
    int PAGETYPE_MULT_B = 3;
    int PAGETYPE_MULT_C = 4;

    String MAGAZINE_CLASSIC = "classic";
    String MAGAZINE_DYNAMIC = "dynamic";
    String MSG_TYPE_SEND = "send";

    int ACTION_BIND_SNS = 0;

    int ACTION_UNBIND_SNS = 1;

    /**
     * There are three binding states, -1 for main, 0 for none and 1 for sub; code that compares
     * them should use these names, not the raw numbers.
     */
    int STATUS_BIND_MAIN = -1;
    int STATUS_BIND_NONE = 0;
    int STATUS_BIND_SUB = 1;

    int HEIGHT_KEY = 99;

    String WEB_URL = "weburl";
    String FROM_OBJ = "from_object";

    /**
     * 推送前缀
     */
    String PUSH_PREFIX = "bravilin_";
    /*推送别名*/
    String PUSH_ALISE = "BRAVILIN";
    String PUSH_CMD_ACTIVITY = "10001";//活动跳转
    String PUSH_CMD_MAGAZINE = "10002";//杂志赞控制
    String PUSH_CMD_MESSAGE = "10003";//消息check控制
    /**
     * 来源标志
     */
    String MAGAZINE_FROM_MINE = "mine";
    String MAGAZINE_FROM_DRAFT = "draft";
    String MAGAZINE_FROM_SINGLEPAGE = "singlepage";
    String MAGAZINE_FROM_MULTIPAGE = "multipage";
    /**
     * 预览(浏览)
     */
    String PREVIEW_FROM_BROWSE = "0";
    String PREVIEW_FROM_CLASSIC = "1";
    String PREVIEW_FROM_DYNAMIC = "2";
    String PREVIEW_FROM_MULTIPAGE = "3";
    String PREVIEW_FROM_MINE = "4";
    /**
     * 主页Activity传递的BroadcastReceiver标识
     */
    String BROADCASTRECEIVER_NOTIFY = "com.bravilin.ui.MainActivity.NumNotification";

    /**
     * 入口类型：单图、多图、动图
     */
    int PICKSOURCE_COVER = 40;//封面
    int PICKSOURCE_CLASSIC = 10;
    int PICKSOURCE_MULTPIC = 50;
    int PICKSOURCE_MULTIPAGE = 20;
    int PICKSOURCE_DYNAMIC = 30;

}
