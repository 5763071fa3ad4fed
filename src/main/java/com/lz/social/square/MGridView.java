/*
 * Makes a GridView that, while hasScrollBar is true, measures with AT_MOST and a very large height
 * bound, so all rows are laid out at full height instead of scrolling.
 */
package com.lz.social.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MGridView extends GridView {

	public MGridView(Context context) {
		this(context, null);
	}

	public MGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Public and mutable: set it to false to fall back to the parent's normal height measuring.
	 */
	public boolean hasScrollBar = true;

	/**
	 * 设置不滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is used because a MeasureSpec keeps its mode in the top two bits,
		// so the size must fit in the lower 30.
		if (hasScrollBar) {
			// 按最大高度测量，使内容全部展开
			int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
