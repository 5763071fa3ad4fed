/*
 * Draws the ImageView content into an off-screen layer and masks it with a rounded rectangle the
 * size of the whole view, so only the four corners are cut away.
 */
package com.bravilin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {
	/** 圆角半径，dp */
	private static final float ROUND_DP = 5;

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final RectF rect = new RectF();
	private float roundPx;

	public RoundAngleImageView(Context context) {
		super(context);
		init();
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Corner radius in pixels: 5 dp at density 2 gives 10 px.
		roundPx = ROUND_DP * getResources().getDisplayMetrics().density;
		// DST_IN keeps layer pixels only where the mask shape is drawn.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// 先把图片画到单独的图层，再用圆角矩形遮罩去掉四个角
		int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, roundPx, roundPx, maskPaint);
		// Merges the masked layer back; the layer confines the cut to this view's own pixels.
		canvas.restoreToCount(saveCount);
	}
}
