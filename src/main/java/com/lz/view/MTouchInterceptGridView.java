/*
 * A GridView that takes every touch from its children and then declines it, so its cells never
 * react and the gesture goes to the enclosing view.
 */
package com.lz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 只用来显示的GridView：拦截并放弃所有触摸事件，交给所在的列表项处理单击和长按
 */
public class MTouchInterceptGridView extends GridView {

	public MTouchInterceptGridView(Context context) {
		super(context);
	}

	public MTouchInterceptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTouchInterceptGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting keeps touches from reaching the cells.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
