/*
 * Wraps a PopupWindow sized to its content and opened over the anchor's window at a fixed gravity.
 * onCreate is not called here, so a subclass must call it, or setContentView must be called,
 * before any show method.
 */
package com.lz.imageview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravilin.R;

/**
 * 依附于anchor的弹出窗口基类：子类在onCreate()中setContentView，再用showInXXX显示；
 * 点击窗口外部即关闭。
 */
public class BetterPopupWindow {
	protected View anchor;
	private PopupWindow window;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// Color 0 is fully transparent; a background has to be set for the outside-touch dismissal
		// below.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// Focusable, so the popup takes key input, and the back key closes it.
		window.setFocusable(true);
		// 有背景且outsideTouchable时，点击窗口外部即关闭
		window.setOutsideTouchable(true);
	}

	/**
	 * 子类在此创建内容视图并调用setContentView
	 */
	protected void onCreate() {
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/** 屏幕中央 */
	public void showInCenter(int xOffset, int yOffset) {
		// The anchor only supplies the window; the position comes from gravity and the offsets.
		window.showAtLocation(anchor, Gravity.CENTER, xOffset, yOffset);
	}

	/** 右上角，标题栏下方 */
	public void showInTop(int xOffset, int yOffset) {
		window.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
	}

	/** 左下角，底部栏上方 */
	public void showInLeft(int xOffset, int yOffset) {
		window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
	}

	/** 左下角，底部栏上方，淡入淡出 */
	public void showInLeftFade(int xOffset, int yOffset) {
		// The fade style stays on the window, so later shows through the other methods also fade.
		window.setAnimationStyle(R.style.popup_fade_style);
		window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
	}

	public void dismiss() {
		window.dismiss();
	}
}
