/*
 * Stand-in for the UMeng social SDK, which no registry serves: the platforms the app signs in with
 * and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN
}
