/*
 * Draws a row of count dots, each of radius 3dp and 8dp apart, centered in the view, with the dot
 * at currentPosition in opaque white and the others in half-transparent white. onMeasure asks for
 * the row's width and one dot's height plus padding, so setCount must re-layout while
 * setCurrentPosition only redraws.
 */
package com.lz.social.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的圆点指示器：共count个点，当前页的点为白色
 */
public class CustomIndicator extends View {
	private int count = 6;
	private int currentPosition = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public CustomIndicator(Context context) {
		this(context, null);
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row width is count diameters plus count-1 gaps, and zero dots measure only padding. At
		// density 2 with six dots this is 6×12 + 5×16 = 152 px.
		int width = (int) (count * 2 * radius + (count > 0 ? (count - 1) * spacing : 0))
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float totalWidth = count * 2 * radius + (count > 0 ? (count - 1) * spacing : 0);
		// x starts at the first dot's center and padding is not used here. A currentPosition
		// outside 0..count-1 leaves every dot dim.
		float x = (getWidth() - totalWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPosition ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}
}
