/*
 * A vertical wrapper that builds its inner list or grid through createRefreshableView and keeps it
 * for its whole life. Refreshing is only a flag here: simulatePullDown sets it and calls the
 * listener, and only onRefreshComplete clears it, so pulls in between are refused. allowScroll
 * works at the touch level by taking move events away from the inner view.
 */
package com.solrebex.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-down-to-refresh around a list or grid (the card browser's reload). Holds the real inner view;
 * a pull reaches the listener only while pulling is enabled and no refresh runs, until
 * onRefreshComplete(). Under Robolectric nobody drags: a run pulls with simulatePullDown().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {

		public void onRefresh();

	}

	private final T refreshableView;

	private boolean isPullToRefreshEnabled = true;
	private boolean allowScroll = true;
	private boolean isRefreshing = false;

	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// createRefreshableView is called from this constructor, before a subclass's own fields
		// are set, so implementations must not rely on them. The inner view gets the same attrs
		// and would otherwise carry the layout's id and visibility.
		refreshableView = createRefreshableView(context, attrs);
		// The layout's id and visibility belong to this widget, not to the inner view.
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		this.isPullToRefreshEnabled = enable;
	}

	/** false keeps the inner view from scrolling (taps still reach it). */
	public final void setAllowScroll(boolean allowScroll) {
		this.allowScroll = allowScroll;
	}

	public final boolean isRefreshing() {
		return isRefreshing;
	}

	public final void onRefreshComplete() {
		isRefreshing = false;
	}

	/** A run's pull down; returns whether the listener was called. */
	public final boolean simulatePullDown() {
		if (!isPullToRefreshEnabled || isRefreshing) {
			return false;
		}
		// The flag is set even without a listener, so a second call returns false until
		// onRefreshComplete.
		isRefreshing = true;
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A move is taken from the inner view while scrolling is not allowed.
		if (!allowScroll && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only moves are taken, and downs and ups still reach the inner view, so taps keep
			// working.
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!allowScroll) {
			// After a move is intercepted, the rest of the gesture arrives here and is consumed
			// without scrolling.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
