/*
 * Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library), which no
 * registry serves: the widget holding a real ScrollView; the layout's children go into it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The library sets its own R.id.scrollview on this view; this stub sets none.
		ScrollView sv = new ScrollView(context, attrs);
		// The layout's id stays with the widget.
		sv.setId(View.NO_ID);
		return sv;
	}
}
