/*
 * Collects the app's shared constants in an interface, so every field is implicitly public static
 * final. They include bind states, SNS type codes as ints, share-channel and sex codes as strings,
 * push identifiers, image name prefixes, intent extra keys and base addresses. HELP_URL and
 * RECOMMEND_URL are built by joining SERVICE_URL with a path.
 */
package com.lz.social;

import android.graphics.Bitmap;

/**
 * 
 * 
 * 所有常量
 * 
 */
public interface Constants {

	int STATUS_BIND_NONE = 0;
	int STATUS_BIND_SUB = 1;
	/**
	 * The main binding uses -1, so it cannot clash with the none (0) and sub (1) states.
	 */
	int STATUS_BIND_MAIN = -1;
	
	// 绑定SNS账号
	int ACTION_BIND_SNS = 0;
	// 解绑定SNS账号
	int ACTION_UNBIND_SNS = 1;
	
	/**
	 * SNS types are ints in steps of 10, while the share channels below are strings.
	 */
	int TYPE_SNS_WEIXIN = 10;
	int TYPE_SNS_WEIBO = 20;
	int TYPE_SNS_QQ = 30;
	int TYPE_SNS_MOBILE = 40;
	
	// 杂志分享渠道
	String CHANNEL_SINA = "10";
	String CHANNEL_TENCENT = "20";
	String CHANNEL_CIRCLE = "30";
	String CHANNEL_WEIXIN = "40";
	String CHANNEL_QZONE = "50";
	String CHANNEL_QQ = "60";
	String CHANNEL_RENREN = "70"; 
	String CHANNEL_DOUBAN = "80";
	String CHANNEL_APP = "90";
	
	// 推送发送接受方
	String PUSH_ALISE = "BRAVILIN";
	String PUSH_PREFIX = "bravilin_";
	// 活动push
	String PUSH_CMD_ACTIVITY = "10001";
	// 杂志push
	String PUSH_CMD_MAGAZINE = "10002";
	
	// 客户端类型
	String CLIENT_TYPE = "30";
	
	// 缺省
	String SEX_NONE = "30";
	// 男
	String SEX_MALE = "10";
	// 女
	String SEX_FEMALE = "20";
	
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	String CUSTOMER_BACKGROUND_PREFIX = "userbg_";
	
	String CUSTOMER_HEADER_PREFIX = "avatar_";
	
	/**
	 * Extra key that BaseHandler fills with its class name when it opens RegisterActivity.
	 */
	String FROM_OBJ = "from_object";
	
	/**
	 * Extra key under which SettingActivity passes the page address to SimpleWebView.
	 */
	String WEB_URL = "weburl";
	
	String MAGAZEINE_DEFAULT = "http://cdn.service.example/bravilin_magazine_default.png";
	String RECOMMEND_DEFAULT = "http://cdn.service.example/bravilin_invitefriend.png";
	String IMG_SUFIX = ".jpg";
	// 官方账号
	String OFFICAL_UID = "1000000";
	
	
	/**
	 * Prefix that SettingActivity joins to the avatar key returned by the profile screen.
	 */
	String QINIU_URL = "http://cdn.service.example/";
	String SERVICE_URL = "http://api.service.example:6060/";
	/**
	 * Concatenated at compile time from SERVICE_URL, so changing SERVICE_URL moves both web pages
	 * too.
	 */
	String HELP_URL = Constants.SERVICE_URL + "system/help.action?os=android";
	String RECOMMEND_URL = Constants.SERVICE_URL + "system/recommend.action?os=android";
}
