/*
 * A ProgressDialog whose progress text can drop the percentage and keep only the n/max count.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 上传、同步用的进度框
 */
public class MyProgressDialog extends ProgressDialog {
	/** 只显示“已完成数/总数”，不显示百分比（同步微杂志时用） */
	public static final int STYLE_COUNT = 1002;

	public MyProgressDialog(Context context) {
		super(context);
	}

	/**
	 * 设置进度文字的显示方式：STYLE_COUNT去掉百分比，只留“n/max”
	 */
	public void setSpannableStringStyle(int style) {
		// Any other style value leaves the default percent format in place.
		if (style == STYLE_COUNT) {
			setProgressPercentFormat(null);
		}
	}
}
