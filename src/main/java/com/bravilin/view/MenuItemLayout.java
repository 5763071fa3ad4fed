/*
 * A LinearLayout that passes its own press state on to two children found by tag. On a press it
 * marks the children tagged "icon" and "text" as pressed, and on release it clears them. It then
 * leaves the rest of the touch handling to LinearLayout.
 */
package com.bravilin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuItemLayout extends LinearLayout {

	ImageView icon;
	TextView text;

	public MenuItemLayout(Context context) {
		super(context);
	}

	public MenuItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initVew() {
		icon = (ImageView) findViewWithTag("icon");
		text = (TextView) findViewWithTag("text");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The children are looked up the first time a press arrives, so both tags must already be
		// present in the layout by then.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (icon == null || text == null) {
				initVew();
			}
			icon.setPressed(true);
			text.setPressed(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			icon.setPressed(false);
			text.setPressed(false);
		}
		return super.onTouchEvent(event);
	}

}
