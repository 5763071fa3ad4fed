/*
 * An ImageView that paints its drawable through a bitmap shader inside a circle, with type
 * choosing the geometry. Types 2 to 4 use a circle whose diameter is the width, and types 5 and 6
 * use a radius equal to the width. Non-bitmap drawables are drawn into one half of a square for
 * types 3 to 6. Types 0 and 1 draw nothing, because onDraw never calls the superclass. The
 * converted bitmap is cached through a weak reference, rebuilt when it is collected or recycled,
 * and released when a new drawable is set.
 */
package com.bravilin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class PageRoundImageView extends ImageView {
	private int type;
	private int mWidth;
	private int mRadius;

	private Paint mPaint;
	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;
	private Matrix matrix;
	private WeakReference<Bitmap> mWeakBitmap;

	public PageRoundImageView(Context context, int type) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.type = type;
		mPaint = new Paint();
		matrix = new Matrix();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// mWidth and mRadius are set only here, so drawing depends on a measure pass having run
		// first.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		switch (type) {
		case 0:
			break;
		case 1:
			break;
		case 2:
		case 3:
		case 4:
			mWidth = getMeasuredWidth();
			mRadius = mWidth / 2;
			break;
		case 5:
		case 6:
			mWidth = getMeasuredWidth();
			mRadius = mWidth;
			break;
		}
		// Keeps the sizes measured above; the width used for drawing is the one measured
		// above.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * A BitmapDrawable's bitmap is used as it is, unless it is narrower than the view. For
	 * example, a 50px bitmap in a 100px view is scaled by 2.0 into a new 100px-wide copy. Other
	 * drawables are rendered into a mWidth square: type 2 fills it, 3 uses the top half, 4 the
	 * bottom, 5 the left and 6 the right.
	 */
	private Bitmap drawableToBitamp(Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
			if (mWidth > bitmap.getWidth()) {
				float ff = ((float) mWidth) / bitmap.getWidth();
				matrix.setScale(ff, ff);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
		} else {
			int w = mWidth;
			int h = mWidth;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			switch (type) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				drawable.setBounds(0, 0, w, h);
				break;
			case 3:
				drawable.setBounds(0, 0, w, h / 2);
				break;
			case 4:
				drawable.setBounds(0, h / 2, w, h);
				break;
			case 5:
				drawable.setBounds(0, 0, w / 2, h);
				break;
			case 6:
				drawable.setBounds(w / 2, 0, w, h);
				break;
			}
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * With width 100, types 2, 3 and 5 draw a circle centred at 50,50 with radius 50, 50 and 100
	 * respectively. Type 4 centres a radius-50 circle at 50,0, and type 6 centres a radius-100
	 * circle at 0,100.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		setUpShader();
		switch (type) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
			break;
		case 3:
			canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
			break;
		case 4:
			canvas.drawCircle(mRadius, 0, mRadius, mPaint);
			break;
		case 5:
			canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
			break;
		case 6:
			canvas.drawCircle(0, mRadius, mRadius, mPaint);
			break;
		}
	}

	/**
	 * Reuses the cached bitmap while the weak reference still holds it and it is not recycled. The
	 * shader is rebuilt on every draw, and CLAMP repeats edge pixels beyond the bitmap's bounds.
	 */
	private void setUpShader() {
		mBitmap = mWeakBitmap == null ? null : mWeakBitmap.get();
		if (mBitmap == null || mBitmap.isRecycled()) {
			Drawable drawable = getDrawable();
			if (drawable == null) {
				return;
			}
			mBitmap = drawableToBitamp(drawable);
			mWeakBitmap = new WeakReference<Bitmap>(mBitmap);
		}
		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mBitmapShader);
	}

	/**
	 * Drops the cache, and recycles the previous bitmap only if it is not the bitmap of the old or
	 * new BitmapDrawable. When no upscaling happened, drawableToBitamp returns the drawable's own
	 * bitmap, and recycling it would break that drawable.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		mWeakBitmap = null;
		Drawable old = getDrawable();
		boolean shared = (old instanceof BitmapDrawable && ((BitmapDrawable) old).getBitmap() == mBitmap)
				|| (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == mBitmap);
		if (mBitmap != null) {
			if (!shared) {
				mBitmap.recycle();
			}
			mBitmap = null;
		}
		super.setImageDrawable(drawable);
	}

}
