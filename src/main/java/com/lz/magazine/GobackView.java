/*
 * Builds a back button in code from an arrow image and a "back" label placed side by side.
 * Pressing it swaps in the pressed drawable and red text, and releasing restores both.
 */
package com.lz.magazine;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.R;

public class GobackView extends RelativeLayout {

	TextView title;
	ImageView imageView;
	TextView textView;
	ImageView logoView;
	ImageView checkedView;
	TextView statusView;
	int status = 0;
	boolean checked = false;

	public GobackView(Context context) {
		super(context);
		initView(context);
	}

	public GobackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {

		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView = new ImageView(context);
		// Fixed ids let the RelativeLayout rules refer to these children.
		imageView.setId(41);
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.go_back_click_up);
		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		imageView.setClickable(false);

		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		textView = new TextView(context);
		textView.setId(42);
		textView.setLayoutParams(textLayoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor("#666666"));
		// Sets the paint size in pixels directly, using the converted value.
		textView.getPaint().setTextSize(dip2px(13));
		textView.setText(R.string.back);
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);

		// These rules are added after the label has its id, so the arrow's top and bottom line up
		// with the label.
		imageLayoutParams.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
		imageLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, textView.getId());

		addView(imageView);
		addView(textView);
		// Alpha 0 makes the background fully transparent.
		this.setBackgroundColor(Color.argb(0, 255, 255, 255));

	}

	/**
	 * At density 2.0, 13 becomes 26.5; the returned float is not truncated here.
	 */
	private float dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			textView.setTextColor(Color.parseColor("#c11924"));
			imageView
					.setImageResource(R.drawable.go_back_onclick);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			textView.setTextColor(Color.parseColor("#666666"));
			imageView
					.setImageResource(R.drawable.go_back_click_up);
		}

		// Passing the event on keeps the base class's click handling.
		return super.onTouchEvent(event);
	}

}
