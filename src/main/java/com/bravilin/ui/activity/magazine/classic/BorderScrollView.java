/*
 * Reports when scrolling reaches either end of the single child: after each scroll change it
 * compares the first child's height with the visible window and calls the registered
 * OnBorderListener, checking the bottom before the top.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到顶部或底部时回调的ScrollView（到底部时加载下一页）
 */
public class BorderScrollView extends ScrollView {
	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null) {
			return;
		}
		View contentView = getChildAt(0);
		// The view is at the bottom when the child's measured height fits within scrollY plus the
		// view height. For example, content 2000, view 800 and scrollY 1200 give 2000 <= 2000.
		// This fires again on every further scroll change that stays at the bottom.
		if (contentView != null && contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
			onBorderListener.onBottom();
		} else if (getScrollY() == 0) {
			onBorderListener.onTop();
		}
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	/**
	 * 滚动到边界的回调
	 */
	public interface OnBorderListener {
		public void onTop();

		public void onBottom();
	}
}
