/*
 * Stand-in for the UMeng social SDK, which no registry serves: the status codes its listeners get.
 */
package com.umeng.socialize.bean;

public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
	public static final int ST_CODE_ERROR_CANCEL = 40000;
	public static final int ST_CODE_ERROR = 40002;
}
