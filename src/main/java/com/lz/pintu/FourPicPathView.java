/*
 * Control runs constructor, then initialView for the size from the activity's screen fields, then
 * initPath. initPath calls polygons() for template n, builds a Path and bounding box per region,
 * and decodes each picture into the static mBmp with a matrix that covers its box. onDraw paints
 * each bitmap through its matrix inside its clip, while onTouchEvent edits only matrix[m] of the
 * region first touched and ends with coverBox on the lift. mPolygon, mPath, boxWdh, boxHgt,
 * startPoint, startScale, matrix and mBmp are all indexed by region, 0 to 3, and must stay as long
 * as mPathNum.
 */
package com.lz.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;

/**
 * Collage view that splits itself into four regions, one per picture, in the layout picked by
 * the template index MubanActivity.n, from 0 to 9. Each region is a polygon: its picture is
 * decoded at a reduced size, turned by its EXIF orientation and scaled to cover the region's
 * bounding box, then drawn clipped to the polygon. A region's picture can be dragged with one
 * finger or pinch-zoomed with two fingers on it; on lifting, it is moved back so it still covers
 * its box and never gets smaller than at the start. Same sizes and gestures as TwoPicPathView and
 * ThreePicPathView.
 */
public class FourPicPathView extends View {

	/**
	 * Static, so recyle() on any instance and MubanActivity's template switch reach them. Until
	 * recyle(), every entry holds a bitmap (a blank one when a file cannot be decoded), so the
	 * template switch can recycle them without a null check.
	 */
	public static Bitmap[] mBmp;
	// 区域个数
	int mPathNum = 4;
	// 区域路径
	private Path[] mPath;
	// 区域的多边形顶点 x0,y0,x1,y1...
	private float[][] mPolygon;
	// 区域外接矩形的宽高
	private float[] boxWdh;
	private float[] boxHgt;
	/**
	 * Must hold at least four file paths.
	 */
	public final String[] pathName = MubanActivity.PATHNAME;
	/**
	 * One matrix per region maps bitmap pixels to view coordinates; the touch handlers change it
	 * in place and onDraw reads it.
	 */
	Matrix[] matrix;
	/** 各区域图片的初始位置，即区域外接矩形的左上角 */
	PointF[] startPoint;
	/** 初始化时图片的缩放系数，也是允许的最小缩放 */
	float[] startScale;

	/**
	 * Read once when the view is built; changing MubanActivity.n later does not affect it.
	 */
	int n = MubanActivity.n;

	// View尺寸
	private int viewWdh;
	private int viewHgt;
	// 间隙大小
	private int border = 8;

	/** 当前模式:0空闲,1拖动,2缩放 */
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** 第一个手指所在的区域 */
	int m = 0;
	/** 上一次触点的屏幕坐标 */
	float ptx, pty;
	/** 双指触点间距 */
	float lastdis;
	/** 两指的中点 */
	PointF mid = new PointF();

	public FourPicPathView(Context context) {
		super(context);
		// matrix and startPoint are filled with objects here; initPath only resets and sets them,
		// it never allocates them.
		matrix = new Matrix[mPathNum];
		startPoint = new PointF[mPathNum];
		for (int i = 0; i < mPathNum; i++) {
			matrix[i] = new Matrix();
			startPoint[i] = new PointF();
		}
		startScale = new float[mPathNum];
		// initialView must run first: polygons(), called from initPath, reads viewWdh and viewHgt.
		initialView();
		initPath();
	}

	/**
	 * Same view size as the two- and three-picture views: 80% of the screen width and 70% of
	 * its height.
	 */
	private void initialView() {
		// Example: a 720 x 1280 screen gives (720 + 30) * 0.8 = 600 by 1280 * 0.7 = 896.
		viewWdh = (int) ((MubanActivity.displaywidth + 30) * 0.8);
		viewHgt = (int) (MubanActivity.displayheight * 0.7);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure spec is ignored: the view is always viewWdh by viewHgt, the size
		// the polygons were built for.
		setMeasuredDimension(viewWdh, viewHgt);
	}

	/**
	 * The four polygons of template n inside the border: 0 a 2x2 grid, 1 four rows, 2 four
	 * columns, 3 one wide top over three, 4 three over one wide bottom, 5 one tall left beside
	 * three, 6 three beside one tall right, 7 four slanted rows, 8 four triangles meeting in the
	 * middle, 9 one large corner with three around it.
	 */
	private float[][] polygons() {
		float b = border;
		// l, t, r and bt are the inner edges once the outer border is taken off.
		float l = b, t = b, r = viewWdh - b, bt = viewHgt - b;
		float w = viewWdh, h = viewHgt;
		float[][] p = new float[mPathNum][];
		switch (n) {
		case 1: {
			// Four rows share the height left after five borders, the top, three gaps and the
			// bottom. Example: h 896 and b 8 give rh = (896 - 40) / 4 = 214.
			float rh = (h - b * 5) / 4;
			for (int i = 0; i < 4; i++) {
				float y = t + i * (rh + b);
				p[i] = rect(l, y, r, y + rh);
			}
			break;
		}
		case 2: {
			float cw = (w - b * 5) / 4;
			for (int i = 0; i < 4; i++) {
				float x = l + i * (cw + b);
				p[i] = rect(x, t, x + cw, bt);
			}
			break;
		}
		case 3:
		case 4: {
			// Templates 3 and 4 share one layout and only swap which half holds the wide region;
			// region 0 is always the wide one.
			float half = (h - b * 3) / 2;
			float cw = (w - b * 4) / 3;
			float bigTop = n == 3 ? t : t + half + b;
			float smallTop = n == 3 ? t + half + b : t;
			p[0] = rect(l, bigTop, r, bigTop + half);
			for (int i = 0; i < 3; i++) {
				float x = l + i * (cw + b);
				p[i + 1] = rect(x, smallTop, x + cw, smallTop + half);
			}
			break;
		}
		case 5:
		case 6: {
			// Templates 5 and 6 mirror 3 and 4 sideways: region 0 is the tall half, the other
			// three stack in the remaining half.
			float half = (w - b * 3) / 2;
			float rh = (h - b * 4) / 3;
			float bigLeft = n == 5 ? l : l + half + b;
			float smallLeft = n == 5 ? l + half + b : l;
			p[0] = rect(bigLeft, t, bigLeft + half, bt);
			for (int i = 0; i < 3; i++) {
				float y = t + i * (rh + b);
				p[i + 1] = rect(smallLeft, y, smallLeft + half, y + rh);
			}
			break;
		}
		case 7: {
			// Three parallel cuts falling from left to right; each band keeps half a border
			// off every cut.
			float step = (bt - t) / 4;
			// Example: with t 8, bt 888 and b 8, step = 880 / 4 = 220 and slant = 55, so the first
			// cut runs from y 173 at the left edge to 283 at the right.
			float slant = step / 4;
			float[] left = new float[5];
			float[] right = new float[5];
			left[0] = t;
			right[0] = t;
			left[4] = bt;
			right[4] = bt;
			for (int k = 1; k < 4; k++) {
				left[k] = t + step * k - slant;
				right[k] = t + step * k + slant;
			}
			for (int i = 0; i < 4; i++) {
				// Outer bands keep the outer edge whole; only sides along a cut are pulled in by
				// half a border, leaving a full border between bands.
				float topGap = i == 0 ? 0 : b / 2;
				float botGap = i == 3 ? 0 : b / 2;
				p[i] = new float[] { l, left[i] + topGap, r, right[i] + topGap,
						r, right[i + 1] - botGap, l, left[i + 1] - botGap };
			}
			break;
		}
		case 8: {
			// Top, right, bottom and left triangles with their tips at the centre.
			float cx = w / 2, cy = h / 2;
			// Each tip stops one border short of the centre and each base one border short of the
			// corners, so neighbouring triangles leave a gap between them.
			p[0] = new float[] { l + b, t, r - b, t, cx, cy - b };
			p[1] = new float[] { r, t + b, r, bt - b, cx + b, cy };
			p[2] = new float[] { r - b, bt, l + b, bt, cx, cy + b };
			p[3] = new float[] { l, bt - b, l, t + b, cx - b, cy };
			break;
		}
		case 9: {
			// The large region takes two thirds of the room left after three borders each way; the
			// other three fill the rest of the right column and bottom row.
			float bigW = (w - b * 3) * 2 / 3;
			float bigH = (h - b * 3) * 2 / 3;
			p[0] = rect(l, t, l + bigW, t + bigH);
			p[1] = rect(l + bigW + b, t, r, t + bigH);
			p[2] = rect(l, t + bigH + b, l + bigW, bt);
			p[3] = rect(l + bigW + b, t + bigH + b, r, bt);
			break;
		}
		// Template 0 and any n outside 1 to 9 give the 2x2 grid.
		default: {
			float cw = (w - b * 3) / 2;
			float ch = (h - b * 3) / 2;
			p[0] = rect(l, t, l + cw, t + ch);
			p[1] = rect(l + cw + b, t, r, t + ch);
			p[2] = rect(l, t + ch + b, l + cw, bt);
			p[3] = rect(l + cw + b, t + ch + b, r, bt);
			break;
		}
		}
		return p;
	}

	private static float[] rect(float left, float top, float right, float bottom) {
		// Corners clockwise from the top-left, as x,y pairs in the order the path and regionAt
		// walk them.
		return new float[] { left, top, right, top, right, bottom, left, bottom };
	}

	/**
	 * Builds the clip paths, then decodes, turns and fits each picture so it covers its region's
	 * bounding box, with its top-left corner on the box's corner.
	 */
	private void initPath() {
		mPolygon = polygons();
		mPath = new Path[mPathNum];
		boxWdh = new float[mPathNum];
		boxHgt = new float[mPathNum];
		// A new array replaces the static one, so recyle() and the template switch always see the
		// pictures of the instance built last.
		mBmp = new Bitmap[mPathNum];
		for (int i = 0; i < mPathNum; i++) {
			float[] poly = mPolygon[i];
			mPath[i] = new Path();
			mPath[i].moveTo(poly[0], poly[1]);
			// The bounding box is the min and max over all vertices: the rectangle itself for
			// rectangles, and larger than the region for slanted bands and triangles.
			float minX = poly[0], maxX = poly[0], minY = poly[1], maxY = poly[1];
			for (int k = 2; k < poly.length; k += 2) {
				mPath[i].lineTo(poly[k], poly[k + 1]);
				minX = Math.min(minX, poly[k]);
				maxX = Math.max(maxX, poly[k]);
				minY = Math.min(minY, poly[k + 1]);
				maxY = Math.max(maxY, poly[k + 1]);
			}
			mPath[i].close();
			startPoint[i].set(minX, minY);
			boxWdh[i] = maxX - minX;
			boxHgt[i] = maxY - minY;

			// Decoded with the box size as target, so a large photo is sampled down before being
			// scaled.
			mBmp[i] = decode(pathName[i], (int) boxWdh[i], (int) boxHgt[i]);

			// The larger ratio is used so the picture covers the whole box; the other side
			// overflows and is hidden by the clip.
			float scaleWidth = boxWdh[i] / mBmp[i].getWidth();
			// Example: a 292 x 436 box and a 500 x 500 bitmap give 0.584 and 0.872, so 0.872; the
			// picture becomes 436 x 436 and overflows the box by 144 px in width.
			float scaleHeight = boxHgt[i] / mBmp[i].getHeight();
			startScale[i] = Math.max(scaleWidth, scaleHeight);
			matrix[i].reset();
			// Scale first, then translate, so the move is in view pixels and puts the scaled
			// top-left corner on the box corner.
			matrix[i].postScale(startScale[i], startScale[i]);
			matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
		}
	}

	/**
	 * Decodes the file sampled down towards the region size and turned by its EXIF orientation;
	 * a file that cannot be decoded gives a blank picture.
	 */
	private Bitmap decode(String path, int showWdh, int showHgt) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// The first pass reads only the size; the width and height are not positive when the file
		// is missing or not an image.
		BitmapFactory.decodeFile(path, opt);
		Bitmap bitmap = null;
		if (opt.outWidth > 0 && opt.outHeight > 0) {
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = caculateSampleSize(opt.outWidth, opt.outHeight,
					Math.max(showWdh, 1), Math.max(showHgt, 1));
			bitmap = BitmapFactory.decodeFile(path, opt);
		}
		if (bitmap == null) {
			// A 1x1 white bitmap keeps every entry non-null, so the scale math and onDraw need no
			// null case; scaled up, it fills the region with white.
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			return bitmap;
		}
		try {
			int degree = 0;
			ExifInterface exifInterface = new ExifInterface(path);
			// Only the three rotation tags are handled; a missing tag (-1) and the mirrored
			// orientations leave the picture as decoded.
			int orc = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orc == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree != 0) { // 旋转图片
				Matrix rotate = new Matrix();
				rotate.postRotate(degree);
				// The filtered, turned copy replaces the decoded one, which is recycled at once
				// before the next region decodes.
				Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), rotate, true);
				bitmap.recycle();
				bitmap = b;
			}
		} catch (Exception e) {
			// An unreadable EXIF block keeps the picture as decoded.
			e.printStackTrace();
		}
		return bitmap;
	}

	// 计算图片缩放规格：取宽高比率中小的那个，再取接近它的2的幂
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh, int showHgt) {
		// No sampling when the picture already fits the box in both directions.
		if (showWdh >= picWdh && showHgt >= picHgt) {
			return 1;
		}
		// Example: 4000 x 3000 shown in 292 x 436 gives min(13, 6) = 6; the largest power of two
		// not above 6 is 4, so the decode is 1000 x 750, still at least as large as the box on
		// both sides.
		int size = Math.min(picWdh / showWdh, picHgt / showHgt);
		int index = 1;
		while (index * 2 <= size) {
			index *= 2;
		}
		return index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// White fills the border gaps, where no region paints.
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		for (int i = 0; i < mPathNum; i++) {
			if (mPath[i] == null) {
				// The paths are null only after recyle(), so a recycled view closes the
				// template screen instead of drawing.
				MubanActivity.instance.finish();
				return;
			}
			// Each region between save and restore, so its clip does not narrow the next one.
			canvas.save();
			canvas.clipPath(mPath[i]);
			// The draw filter adds anti-aliasing and bitmap filtering to the paint, so scaled
			// pictures and clip edges are smoothed.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(mBmp[i], matrix[i], paint);
			canvas.restore();
		}
	}

	/**
	 * The region whose polygon holds the point (view coordinates), or -1 in a gap. Even-odd
	 * crossing test over the polygon's edges.
	 */
	private int regionAt(float x, float y) {
		for (int i = 0; i < mPathNum; i++) {
			float[] poly = mPolygon[i];
			boolean inside = false;
			// j trails k by one vertex, starting at the last one, so every edge, the closing edge
			// included, is tested once.
			for (int k = 0, j = poly.length - 2; k < poly.length; j = k, k += 2) {
				float xi = poly[k], yi = poly[k + 1], xj = poly[j], yj = poly[j + 1];
				// Counts the edges crossed by a ray running right from the point; the y test skips
				// horizontal edges, so yj - yi is never zero in the division.
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
					inside = !inside;
				}
			}
			// Regions are tried in order and the first hit wins.
			if (inside) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so ACTION_POINTER_DOWN is matched whichever finger
		// lands.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// A press in a region starts dragging its picture; a press in a gap does nothing.
			int region = regionAt(event.getX(), event.getY());
			if (region >= 0) {
				m = region;
				mode = DRAG;
			} else {
				mode = NONE;
			}
			// The raw screen position is recorded on every press; drag steps are measured from it.
			ptx = event.getRawX();
			pty = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// Zoom starts only when the second finger is on the same picture as the first.
			if (mode == DRAG && event.getPointerCount() > 1
					&& regionAt(event.getX(1), event.getY(1)) == m) {
				// With the fingers under 5 px apart, mode stays DRAG, since a zoom would then
				// divide by a near-zero spacing.
				lastdis = spacing(event);
				if (lastdis > 5f) {
					mode = ZOOM;
					// The pinch centre is fixed when the second finger lands and is used for the
					// whole zoom and for the lift correction.
					mid.set((event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Raw coordinates, so each step moves the picture by the finger's travel since
				// the previous event.
				matrix[m].postTranslate(event.getRawX() - ptx, event.getRawY() - pty);
				ptx = event.getRawX();
				pty = event.getRawY();
				invalidate();
			} else if (mode == ZOOM) {
				float dis = spacing(event);
				// Steps under 5 px are left to add up, so finger jitter does not rescale; one
				// step scales at most 3 times.
				if (dis > 5f && Math.abs(dis - lastdis) > 5f) {
					// Example: a spacing that grows from 100 to 150 px scales the picture by 1.5
					// around mid.
					float scale = Math.min(dis / lastdis, 3.0f);
					matrix[m].postScale(scale, scale, mid.x, mid.y);
					lastdis = dis;
					invalidate();
				}
			}
			break;
		// Lifting a finger while others stay down is ACTION_POINTER_UP, which has no case here, so
		// ZOOM lasts until the last finger lifts; with one finger, spacing gives 0 and no scale
		// step passes the 5 px test.
		case MotionEvent.ACTION_UP:
			if (mode == ZOOM) {
				// A picture pinched smaller than at the start is scaled back up.
				float[] values = new float[9];
				matrix[m].getValues(values);
				// Example: a start scale of 0.872 pinched down to 0.5 is scaled by 0.872 / 0.5 =
				// 1.744 around mid, back to 0.872.
				if (values[Matrix.MSCALE_X] < startScale[m]) {
					float back = startScale[m] / values[Matrix.MSCALE_X];
					matrix[m].postScale(back, back, mid.x, mid.y);
				}
			}
			// A press in a gap leaves mode at NONE while m still names an earlier region, so only
			// DRAG and ZOOM get the cover correction.
			if (mode == DRAG || mode == ZOOM) {
				coverBox(m);
			}
			mode = NONE;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the picture only by what it overshoots, so that it covers its region's box again:
	 * no edge inside the box.
	 */
	private void coverBox(int i) {
		float[] values = new float[9];
		matrix[i].getValues(values);
		// Only scale and translation are read: the matrix is built from scaling and moves alone,
		// so these give the bitmap's bounds in view coordinates.
		float startX = values[Matrix.MTRANS_X];
		float startY = values[Matrix.MTRANS_Y];
		float endX = startX + mBmp[i].getWidth() * values[Matrix.MSCALE_X];
		float endY = startY + mBmp[i].getHeight() * values[Matrix.MSCALE_Y];
		float dx = 0, dy = 0;
		// A left edge inside the box is moved back onto it; otherwise a right edge short of the
		// box is moved out to it. Example: a box from x 8 to 300 and a picture spanning 20 to 456
		// moves by -12.
		if (startX > startPoint[i].x) {
			dx = startPoint[i].x - startX;
		} else if (endX < startPoint[i].x + boxWdh[i]) {
			dx = startPoint[i].x + boxWdh[i] - endX;
		}
		if (startY > startPoint[i].y) {
			dy = startPoint[i].y - startY;
		} else if (endY < startPoint[i].y + boxHgt[i]) {
			dy = startPoint[i].y + boxHgt[i] - endY;
		}
		matrix[i].postTranslate(dx, dy);
	}

	/**
	 * 两个触点之间的距离；只有一个触点时为0
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 回收方法
	public void recyle() {
		// mBmp is static, so this recycles the pictures of whichever instance built them last;
		// entries become null, so a second call recycles nothing more.
		for (int i = 0; i < mBmp.length; i++) {
			if (mBmp[i] != null) {
				mBmp[i].recycle();
				mBmp[i] = null;
			}
		}
		for (int i = 0; i < mPath.length; i++) {
			mPath[i] = null;
		}
	}
}
