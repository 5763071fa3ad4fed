/*
 * Draws a back button as an image with a text label to its right, and swaps both to a pressed look
 * while a touch is down. The constructors set the image and text resources, then initView builds
 * the two children. onTouchEvent switches between normalImgId and pressImgId, and setBtnIds or
 * setTextId change the resources later.
 */
package com.bravilin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.R;

public class GobackView extends RelativeLayout {
	public TextView textView;
	public ImageView imageView;
	/**
	 * Default resources, used unless the three-argument constructor or setBtnIds replaces them.
	 */
	public int normalImgId = R.drawable.go_back_click_up;
	public int pressImgId = R.drawable.go_back_onclick;
	public int textId = R.string.back;

	public GobackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public GobackView(Context context) {
		super(context);
		initView(context);

	}

	public GobackView(Context context, int normalImgId, int pressImgId,
			int textId) {
		super(context);
		this.normalImgId = normalImgId;
		this.pressImgId = pressImgId;
		this.textId = textId;
		initView(context);
	}

	private void initView(Context context) {

		LayoutParams lparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		imageView = new ImageView(context);
		// Fixed ids let the RelativeLayout rules refer to these children: the text is placed right
		// of id 41, and the image aligns to the top and bottom of id 42.
		imageView.setId(41);
		imageView.setLayoutParams(lparam);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setImageResource(normalImgId);
		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		imageView.setClickable(false);

		LayoutParams lparam1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lparam1.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

		textView = new TextView(context);
		textView.setId(42);
		textView.setLayoutParams(lparam1);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor("#666666"));
		textView.getPaint().setTextSize(dip2px(13));

		textView.setText(textId);
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);

		// These rules are added to lparam after it was set on imageView. Because the view holds
		// the same object, they still apply at layout time.
		lparam.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
		lparam.addRule(RelativeLayout.ALIGN_BOTTOM, textView.getId());

		this.addView(imageView);
		this.addView(textView);

		// Alpha 0 makes the background fully transparent, so only the image and text are visible.
		this.setBackgroundColor(Color.argb(0, 255, 255, 255));
	}

	/**
	 * Converts dp to pixels for Paint.setTextSize, which takes pixels; the added 0.5 is the usual
	 * rounding step, e.g. 13 dp at density 2.0 gives 26.5.
	 */
	private float dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return dipValue * scale + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch down shows the pressed colour and image, and touch up restores the normal pair.
		// The super call decides whether the event is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			textView.setTextColor(Color.parseColor("#c11924"));
			imageView.setImageResource(pressImgId);

		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			textView.setTextColor(Color.parseColor("#666666"));
			imageView.setImageResource(normalImgId);

		}

		return super.onTouchEvent(event);
	}

	/**
	 * Replaces all three resources and updates the visible image and text; the new pressImgId
	 * takes effect on the next press.
	 */
	public void setBtnIds(int normalImgId, int pressImgId, int textId) {
		this.normalImgId = normalImgId;
		this.pressImgId = pressImgId;
		this.textId = textId;
		imageView.setImageResource(normalImgId);
		textView.setText(textId);
	}

	public void setTextId(int textId) {
		this.textId = textId;
		textView.setText(textId);
	}

}
