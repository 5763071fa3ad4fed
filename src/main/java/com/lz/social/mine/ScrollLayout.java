/*
 * onInterceptTouchEvent decides when a drag belongs to the pager rather than to a child.
 * onTouchEvent then moves the content with the finger and, on release, picks the target screen by
 * fling speed or by position. snapToScreen starts a Scroller animation and updates mCurScreen, and
 * computeScroll advances it each frame. When no animation runs, onLayout puts the offset back at
 * mCurScreen times the width, for example after a resize.
 */
package com.lz.social.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: lays its children side by side, each as wide as the view, and snaps to one
 * child ("screen") after a drag or fling. Screen changes are reported to two listeners, one for
 * the page indicator and one for loading data.
 */
public class ScrollLayout extends ViewGroup {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * In pixels per second, because onTouchEvent asks for velocity per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the screen last snapped to; only snapToScreen and the clamp in onLayout change it.
	 */
	private int mCurScreen = 0;
	/**
	 * SCROLLING means this view owns the current gesture, so later moves are intercepted at once.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Minimum move in pixels, taken from the system, before a drag can count as a scroll.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets the pager's own specs, so every screen is measured to the pager's full
		// size.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Child i starts at i × width, so with width 720 the third screen spans 1440 to
				// 2160; GONE children take no slot.
				child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
				childLeft += width;
			}
		}
		// After the pages were rebuilt there may be fewer screens than before.
		if (mCurScreen > count - 1) {
			// With no children, count - 1 is -1, and max keeps the index at 0.
			mCurScreen = Math.max(0, count - 1);
		}
		// Skipped while an animation runs, so a relayout does not cut a running snap short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.onScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		this.onScreenChangeListenerDataLoad = listener;
	}

	/**
	 * Snaps to the screen that holds more than half of the visible area.
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		// A zero width before layout would make the division below divide by zero.
		if (screenWidth == 0) {
			return;
		}
		// Adding half a width rounds to the nearest screen: with width 720, scrollX 1000 gives
		// (1000 + 360) / 720 = 1, and scrollX 1100 gives 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to 0 through count - 1; with no children it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is twice the distance in milliseconds, so a 300 px move takes 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// Listeners fire when the animation starts, not when it ends, and only when the index
		// actually changes.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// true while the animation runs; each frame scrolls and asks for the next one until the
		// Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once this view is scrolling, moves are taken without measuring distances again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch during a running snap is taken over at once, so the finger can catch the
			// moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a mainly horizontal drag is taken from the children (the grids of a page).
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			final int yDiff = (int) Math.abs(mLastMotionY - y);
			// With a slop of 16, a move of 30 px sideways and 10 px down starts scrolling; 30
			// sideways and 40 down leaves the event to the child.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true routes the rest of the gesture to onTouchEvent, and the child receives a
		// cancel.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lasts one gesture: it is obtained on the first event and recycled on up or
		// cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, scrolling toward later screens. The offset is
			// not bounded while dragging; the snap on release brings it back into range.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a swipe to the right and goes back one screen. A fast swipe
			// past the first or last screen falls through to snapToDestination.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Always consumes the event, so the pager keeps the whole gesture once events reach it
		// here.
		return true;
	}

	/**
	 * Told of every screen change; used by the page indicator.
	 */
	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	/**
	 * Told of every screen change; used to load more data when the last screen is reached.
	 */
	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}
}
