/*
 * Draws the normal ImageView content into an off-screen layer and masks it with a circle, so only
 * the disc centred in the view stays visible.
 */
package com.bravilin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（用户头像）：图片裁成以视图中心为圆心、短边为直径的圆
 */
public class CircularImage extends ImageView {
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImage(Context context) {
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, and nothing is drawn.
		if (w == 0 || h == 0) {
			return;
		}
		// 先把图片画到单独的图层，再用圆形遮罩只保留圆内部分
		int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// DST_IN keeps layer pixels only where the circle is drawn; a 200 x 100 view gives centre
		// (100, 50) and radius 50.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, maskPaint);
		// Merges the masked layer back onto the canvas; the layer keeps DST_IN from also erasing
		// pixels drawn before this view.
		canvas.restoreToCount(saveCount);
	}
}
