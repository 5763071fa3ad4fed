/*
 * Wraps a ListView in a vertical layout, between a header TextView whose height follows the finger
 * and a tappable footer that is added to the list on demand. onTouch pulls only while the list
 * sits at its top. A release at or past the threshold sets mIsRefreshing, pins the header and
 * calls onRefresh, and RefreshComplete undoes this on the main thread. Footer taps and onScroll
 * both go through fetchMore, which mIsFetchingMore blocks until notifyDidMore.
 */
package com.lz.social.square;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down-to-refresh header and a "more" footer. Pulling the list down from
 * its top past the threshold calls OnPullDownListener.onRefresh; tapping the footer (or, when
 * enabled, scrolling to the end) calls onMore. RefreshComplete and notifyDidMore may be called
 * from any thread.
 */
public class PullDownView extends LinearLayout implements View.OnTouchListener,
		AbsListView.OnScrollListener {

	/**
	 * Pull distance in dip at which a release refreshes. mThreshold holds it in pixels, and the
	 * footer's minimum height uses it too.
	 */
	private static final int HEADER_THRESHOLD_DIP = 60;

	private ListView mListView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnPullDownListener mOnPullDownListener;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private boolean mHeaderEnabled = true;
	private boolean mFooterShown = false;
	private boolean mIsRefreshing = false;
	private boolean mIsFetchingMore = false;
	private boolean mAutoFetchMore = false;
	private int mAutoFetchIndex = 1;

	/**
	 * Y the pull is measured from, or -1 while the gesture is not pulling.
	 */
	private float mDownY = -1;
	private int mThreshold;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HEADER_THRESHOLD_DIP, getResources().getDisplayMetrics());

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(Color.GRAY);
		mHeaderView.setText("下拉刷新...");
		addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ListView(context);
		mListView.setOnTouchListener(this);
		mListView.setOnScrollListener(this);
		// Zero height with weight 1 gives the list all the space the header leaves, so a taller
		// header pushes the list down.
		addView(mListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setMinHeight(mThreshold);
		mFooterView.setText("更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * With enable, onMore is also called when the list is scrolled to within index rows of its
	 * end (1 = the last row).
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoFetchIndex = Math.max(1, index);
	}

	/** Ends a "more" fetch: the footer can be tapped again. */
	public void notifyDidMore() {
		// Posting to the main looper lets a background loader call this, while the flag is read by
		// fetchMore on the main thread.
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mIsFetchingMore = false;
				mFooterView.setText("更多");
			}
		});
	}

	/** Ends a refresh: the header closes. */
	public void RefreshComplete() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mIsRefreshing = false;
				setHeaderHeight(0);
				mHeaderView.setText("下拉刷新...");
			}
		});
	}

	public void setShowHeader() {
		mHeaderEnabled = true;
	}

	public void setHideHeader() {
		mHeaderEnabled = false;
		// During a refresh the header stays open, and RefreshComplete closes it later.
		if (!mIsRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setShowFooter() {
		if (!mFooterShown) {
			mListView.addFooterView(mFooterView);
			mFooterShown = true;
		}
	}

	public void setHideFooter() {
		if (mFooterShown) {
			mListView.removeFooterView(mFooterView);
			mFooterShown = false;
		}
	}

	private void fetchMore() {
		// Repeated onScroll calls while the footer stays in view land here and do nothing until
		// notifyDidMore clears the flag.
		if (mIsFetchingMore || mOnPullDownListener == null) {
			return;
		}
		mIsFetchingMore = true;
		mFooterView.setText("加载中...");
		mOnPullDownListener.onMore();
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		params.height = height;
		mHeaderView.setLayoutParams(params);
	}

	private boolean isListAtTop() {
		// An empty list, or one with no child laid out yet, counts as at its top, so the header
		// can still be pulled.
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mHeaderEnabled || mIsRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts below the top does not pull, and mDownY stays -1.
			mDownY = isListAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top during the move, the pull starts from that point
			// instead.
			if (mDownY < 0 && isListAtTop()) {
				mDownY = event.getY();
			}
			if (mDownY >= 0) {
				// The header opens at half the finger's travel, so a 150 px drag gives 75 px. At
				// density 2 the 60dip threshold is 120 px, so a release refreshes only after a 240
				// px drag.
				int pull = (int) ((event.getY() - mDownY) / 2);
				if (pull > 0) {
					setHeaderHeight(pull);
					mHeaderView.setText(pull >= mThreshold ? "松开刷新..." : "下拉刷新...");
					// Consuming the move keeps the list from scrolling while the header is open.
					// Pulling back above the start point collapses the header and lets the list
					// scroll again.
					return true;
				}
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header's current height decides, so releasing after pulling back below the
			// threshold only closes it.
			if (mDownY >= 0 && mHeaderView.getLayoutParams().height >= mThreshold
					&& mOnPullDownListener != null) {
				mIsRefreshing = true;
				setHeaderHeight(mThreshold);
				mHeaderView.setText("正在刷新...");
				mOnPullDownListener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			mDownY = -1;
			break;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount counts the footer row. With 20 items and mAutoFetchIndex 3, fetching
		// starts once firstVisibleItem + visibleItemCount reaches 18.
		if (mAutoFetchMore && mFooterShown && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - (mAutoFetchIndex - 1)) {
			fetchMore();
		}
	}

	/**
	 * Told when the user pulls the list down to refresh it, and when more rows are wanted.
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
