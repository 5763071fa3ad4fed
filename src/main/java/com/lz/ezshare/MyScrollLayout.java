/*
 * Adapts ScrollLayout's screen-change callback to OnViewChangeListener, passing the new page index
 * through unchanged.
 */
package com.lz.ezshare;

import android.content.Context;
import android.util.AttributeSet;

import com.lz.social.mine.ScrollLayout;

/**
 * 引导页的横向分页：ScrollLayout 的翻页，换页时通知 OnViewChangeListener。
 */
public class MyScrollLayout extends ScrollLayout {

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener is captured in the wrapper and called on every page change, so it must not be
	 * null.
	 */
	public void SetOnViewChangeListener(final OnViewChangeListener listener) {
		setOnScreenChangeListener(new OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				listener.OnViewChange(currentIndex);
			}
		});
	}

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}
}
