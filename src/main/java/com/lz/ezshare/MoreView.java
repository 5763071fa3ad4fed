/*
 * Builds a custom "more" control in code: a text label with an icon to its right, on a transparent
 * background. Its touch handler swaps the colours and images between a normal and a pressed style.
 */
package com.lz.ezshare;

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

/**
 * “更多”视图，文字加图标，按下时切换为高亮样式
 *
 *
 */

public class MoreView extends RelativeLayout{
	TextView textView;
	ImageView imageView;
	
	
	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MoreView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		
		LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textView = new TextView(context);
		// The fixed ids let the icon's RIGHT_OF rule refer to the label.
		textView.setId(401);
		textView.setLayoutParams(textParams);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.rgb(71, 71, 71));
		
		// The size is set on the Paint in pixels, so it is first scaled from dip.
		textView.getPaint().setTextSize(dip2px(16));
		textView.setText(R.string.more_vmook);
		textView.setPadding(3, 3, 3, 3);
		
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		
		LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.RIGHT_OF,textView.getId());
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView = new ImageView(context);
		imageView.setId(402);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.more);
		
		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		imageView.setClickable(false);
		addView(textView);
		addView(imageView);
		setBackgroundColor(Color.argb(0, 255, 255, 255));
	}
	
	/**
	 * Scales by screen density and adds 0.5; for example, 16 at density 2 gives 32.5. The result
	 * stays a float, so it is not rounded.
	 */
	private float dip2px( float dipValue) {
     final float scale = getResources().getDisplayMetrics().density;
     return (float)(dipValue * scale + 0.5f);
	}
	
	/**
	 * Only DOWN sets the pressed style and only UP restores the normal one. Calling super keeps
	 * the normal click handling.
	 */
	@Override
 	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			textView.setTextColor(Color.rgb(255, 255, 255));
			imageView.setImageResource(R.drawable.more_click);
			setBackgroundResource(R.drawable.goback_style);
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			textView.setTextColor(Color.rgb(71, 71, 71));
			imageView.setImageResource(R.drawable.more);
			setBackgroundColor(Color.argb(0, 255, 255, 255));
		}
		return super.onTouchEvent(event);
	}
	
	
}
