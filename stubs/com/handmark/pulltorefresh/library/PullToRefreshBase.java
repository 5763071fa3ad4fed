/*
 * Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library), which no
 * registry serves: a vertical layout holding the real inner view (list, grid or scroll view) between
 * a start and an end indicator. Nobody drags under Robolectric, so a run pulls with
 * simulatePullDown() / simulatePullUp(); like a drag, a pull reaches the listener only when the mode
 * allows that direction and no refresh is running, until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;

	/** The app's layouts set no mode and implement both pulls, so both are on unless setMode says otherwise. */
	private Mode mMode = Mode.BOTH;
	private boolean mRefreshing = false;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The layout's visibility is the widget's to show or hide, not the inner view's.
		mRefreshableView.setVisibility(View.VISIBLE);
		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Creates the inner view; it gets the layout's attributes (divider, columns...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children written inside the widget in a layout belong to the inner view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
		if (includeStart) {
			layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			layouts.add(mFooterLayout);
		}
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout layout : layouts) {
					layout.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout layout : layouts) {
					layout.setPullLabel(pullLabel);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout layout : layouts) {
					layout.setRefreshingLabel(refreshingLabel);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout layout : layouts) {
					layout.setReleaseLabel(releaseLabel);
				}
			}
		};
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Refreshes as a pull would: down, or up when the mode is pull-up only; nothing while refreshing. */
	public final void setRefreshing() {
		if (!mRefreshing && mMode != Mode.DISABLED) {
			startRefresh(mMode != Mode.PULL_FROM_END);
		}
	}

	/** Ends the running refresh; new pulls are taken again. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.hide();
			mFooterLayout.hide();
		}
	}

	/** A run's pull from the start (down); returns whether the listener was called. */
	public final boolean simulatePullDown() {
		if (mRefreshing || !mMode.canPullDown()) {
			return false;
		}
		startRefresh(true);
		return true;
	}

	/** A run's pull from the end (up); returns whether the listener was called. */
	public final boolean simulatePullUp() {
		if (mRefreshing || !mMode.canPullUp()) {
			return false;
		}
		startRefresh(false);
		return true;
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		if (fromStart) {
			mHeaderLayout.showRefreshing();
		} else {
			mFooterLayout.showRefreshing();
		}
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** The indicator above or below the inner view: shown while its refresh runs. */
	private static class LoadingLayout extends TextView implements ILoadingLayout {
		private CharSequence mLastUpdatedLabel;
		private CharSequence mRefreshingLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setVisibility(View.GONE);
		}

		void showRefreshing() {
			updateText();
			setVisibility(View.VISIBLE);
		}

		void hide() {
			setVisibility(View.GONE);
		}

		private void updateText() {
			StringBuilder text = new StringBuilder();
			if (mRefreshingLabel != null) {
				text.append(mRefreshingLabel);
			}
			if (mLastUpdatedLabel != null) {
				text.append('\n').append(mLastUpdatedLabel);
			}
			setText(text);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			updateText();
		}

		/** Shown only during a finger's drag, which this stand-in has none of. */
		@Override
		public void setPullLabel(CharSequence pullLabel) {
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			updateText();
		}

		/** Shown only during a finger's drag, which this stand-in has none of. */
		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
		}
	}
}
