/*
 * Static store of screen size and density for the rest of the app. The public size fields and the
 * density are set from outside. Until setDevicePer is called, the density comes from the system
 * resources, so dip2px works from the start.
 */
package com.bravilin.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the device, filled in by the main screen when it starts.
 */
public class MainUtils {
	/** 屏幕宽、高（px）和状态栏高度 */
	public static int wWidth;
	public static int wHeight;
	public static int wRecHeight;

	/** 屏幕密度，MainActivity启动时设置 */
	private static float devicePer = Resources.getSystem().getDisplayMetrics().density;

	public static void setDevicePer(float density) {
		devicePer = density;
	}

	public static float getDevicePer() {
		return devicePer;
	}

	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Height of the status bar: the top of the window's visible frame, or the system dimension
	 * while the window has not been laid out yet.
	 */
	public static int getRectHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = frame.top;
		// frame.top is 0 before the window is laid out, so the platform's status_bar_height
		// dimension is used then. If even that is absent, 0 is returned.
		if (height <= 0) {
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				height = activity.getResources().getDimensionPixelSize(resId);
			}
		}
		return height;
	}

	public static int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * devicePer + 0.5f);
	}
}
