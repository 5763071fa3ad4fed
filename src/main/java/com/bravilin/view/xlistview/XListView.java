/*
 * Adds a pull-down header and a pull-up footer to a ListView. Moves seen by onTouchEvent grow the
 * header's height or the footer content's bottom margin. On lift, passing a threshold starts a
 * refresh or a load and calls the listener. A single Scroller, stepped by computeScroll, then
 * animates the header or the margin back. The caller must end each refresh or load with
 * stopRefresh or stopLoadMore, since the flags block a new start until cleared.
 */
package com.bravilin.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 顶部：提示文字与上次刷新时间；底部：加载更多（setPullLoadEnable打开）。
 */
public class XListView extends ListView {
	/**
	 * Tells computeScroll which target the shared Scroller is animating: the header height or the
	 * footer bottom margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 手指移动距离与头/尾拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Raw y of the last touch event, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Height a released pull must exceed to start a refresh, and the height kept while refreshing:
	 * 60 dp, so 120 px at density 2.
	 */
	private int mHeaderViewHeight;
	/**
	 * Set when a refresh starts on release and cleared only by stopRefresh.
	 */
	private boolean mPullRefreshing = false;
	private String mPullText = "下拉刷新";
	private String mReleaseText = "松开刷新数据";

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	/**
	 * Bottom margin a pull-up must exceed to start a load: 50 dp, so 100 px at density 2.
	 */
	private int mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		float density = getResources().getDisplayMetrics().density;
		mHeaderViewHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		// 头部：外层高度随下拉变化，内容固定高度贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// Uses ListView.LayoutParams because the header is a direct list row; a height of 0 hides
		// it until a pull sets one, and bottom gravity reveals the fixed-height content from
		// below.
		mHeaderView.setLayoutParams(new ListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		int progressSize = (int) (30 * density);
		content.addView(mHeaderProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setText(mPullText);
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(12);
		texts.addView(mHeaderTime);
		content.addView(texts);
		mHeaderContent = content;
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		// Not selectable, so it is not an item row; it sits at position 0, which is why
		// getFirstVisiblePosition() == 0 means the header is on screen.
		addHeaderView(mHeaderView, null, false);

		// 底部：上拉时增大内容的下边距
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density);
		mFooterContent.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.GRAY);
		mFooterContent.addView(mFooterHint);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Hidden until setPullLoadEnable(true), as pull-load starts off.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图须在setAdapter之前加入，且只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Also not selectable; once added it is the last row, so getLastVisiblePosition() ==
			// getCount() - 1 means the footer is on screen.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 打开或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling forgets any load in progress, so a new one can start.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// A tap on the footer starts a load just as a pull past mPullLoadDelta does.
			mFooterContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setHeaderHintVisibility(boolean visible) {
		mHeaderHint.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setHeaderTimeVisibility(boolean visible) {
		mHeaderTime.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 下拉时与可松开时的提示文字
	 */
	public void setRefreshHint(String pullText, String releaseText) {
		mPullText = pullText;
		mReleaseText = releaseText;
		if (!mPullRefreshing) {
			// Shows the new text at once for the current pull depth, unless a refresh is showing
			// its loading text.
			mHeaderHint.setText(getVisibleHeight() > mHeaderViewHeight ? mReleaseText : mPullText);
		}
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running; clearing the flag first lets resetHeaderHeight
		// collapse the header to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderState(int state) {
		switch (state) {
		case STATE_READY:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(mReleaseText);
			break;
		case STATE_LOADING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(mPullText);
			break;
		}
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("松开载入更多");
			break;
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			break;
		default:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
			break;
		}
	}

	private int getVisibleHeight() {
		// Reads the layout height just set, not the measured height, so it is current before the
		// next layout pass.
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights are clamped, so pushing back up past the top leaves the header at 0.
		lp.height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getBottomMargin() {
		// The cast holds because the content was added to a LinearLayout with
		// LinearLayout.LayoutParams.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin < 0 ? 0 : margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			// The hint follows the depth only while idle; during a refresh it keeps the loading
			// text.
			setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list on its first row while the header grows.
		setSelection(0);
	}

	/** 收起头部：正在刷新时停在头部高度，否则收起到0 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// Nothing to animate when the header is hidden, or when refreshing and no taller than the
		// refresh height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// Animates by the difference: refreshing at 150 px with a 120 px header moves by -30 to
		// 120; otherwise it moves to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// The state uses the unclamped sum; the margin is clamped only afterwards.
			setFooterState(height > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// A second start while loading is ignored until stopLoadMore or setPullLoadEnable(true)
		// clears the flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN did not reach this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward move or an open header goes to the header; otherwise, at the
			// bottom with pull-load on, an upward move or an open margin goes to the footer. A 90
			// px move changes either by 50 px (90 / 1.8).
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉：拉开头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉：拉开底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every other action, up and cancel included, ends the gesture: a header taller than
			// mHeaderViewHeight starts a refresh, a margin over mPullLoadDelta starts a load, and
			// both snap back.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the flag is set, so while refreshing the header settles at
				// mHeaderViewHeight instead of 0.
				resetHeaderHeight();
			}
			if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1) {
				if (getBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The super call still scrolls the list with the same events.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// Applies the animated value to whichever target the last startScroll chose.
				setVisibleHeight(mScroller.getCurrY());
			} else {
				setBottomMargin(mScroller.getCurrY());
			}
			// Asks for another frame, so computeScroll runs again until the Scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
