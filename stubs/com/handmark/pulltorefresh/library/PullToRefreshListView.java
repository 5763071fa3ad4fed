/*
 * Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library), which no
 * registry serves: the widget holding a real ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The library sets android.R.id.list on this list; this stub sets no id.
		ListView lv = new ListView(context, attrs);
		// The layout's id stays with the widget.
		lv.setId(View.NO_ID);
		return lv;
	}
}
