/*
 * bindScrollViewGroup records the page count once and registers a listener. Every screen change
 * then rebuilds all dots through generatePageControl. It uses the ScrollLayout's only
 * OnScreenChangeListener slot, replacing any listener set there before.
 */
package com.lz.social.mine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Page indicator for a ScrollLayout: one dot per screen, the current screen's dot highlighted.
 */
public class PageControlView extends LinearLayout {

	private static final int DOT_DIP = 8;

	/**
	 * Number of dots, fixed at bind time; pages added later appear only after bindScrollViewGroup
	 * runs again.
	 */
	private int count;

	public PageControlView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Takes the number of screens now in the layout and follows its screen changes. Call again
	 * after the screens were rebuilt.
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurScreen());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	private void generatePageControl(int currentIndex) {
		removeAllViews();
		// With one page or none, no indicator is drawn at all.
		if (count <= 1) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// 8 dp rounded to pixels, for example 8 × 1.5 + 0.5 = 12.5, truncated to 12.
		int size = (int) (DOT_DIP * density + 0.5f);
		for (int i = 0; i < count; i++) {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(i == currentIndex ? Color.WHITE : Color.GRAY);
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageDrawable(dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Half a dot of margin on each side puts one full dot width between neighbouring dots.
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(imageView, params);
		}
	}
}
