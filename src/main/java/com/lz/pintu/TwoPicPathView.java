/*
 * Lays out two photos in one of six two-region collage templates, chosen by MubanActivity.n, and
 * lets the user pan and pinch-zoom each photo inside its own region. The constructor runs
 * initialView first to size the view and its regions from the screen size stored in MubanActivity.
 * It then runs initPath, which uses those sizes to build each region's outline Path, decode and
 * orient each photo, and give each photo a Matrix that scales it to cover its region and moves it
 * to the region's corner. onDraw clips to each outline in turn and draws the bitmap through its
 * Matrix. onTouchEvent hit-tests fingers against the regions, edits the selected Matrix on drag or
 * pinch, and on release snaps the image back so it still covers its region.
 */
package com.lz.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * All per-region arrays share one index: entry i of mPath, mBmp, matrix, startPoint, startScale
 * and mBmpFlag together describe region i, and pathName[i] supplies its photo.
 */
public class TwoPicPathView extends View {
	/**
	 * One Matrix per region, mapping bitmap pixels to view coordinates. drawScene draws through it
	 * and onTouchEvent edits it in place, so its translation (values 2 and 5) and its uniform
	 * scale (value 0) are the image's current position and zoom.
	 */
	Matrix[] matrix;
	/**
	 * Top-left corner of each region's bounding box in view coordinates, set in initPath.
	 * ACTION_UP pulls image edges back to this point, and to this point plus the region size.
	 */
	PointF[] startPoint;
	/**
	 * Cover scale chosen in initPath for each image. ACTION_UP restores it when a pinch has left
	 * the image smaller than this.
	 */
	float[] startScale;
	PointF[] imagePoint;
	/**
	 * Movement of the current drag since the previous move event. It is reset on ACTION_DOWN and
	 * is also read by initPath, where it is still 0 at construction.
	 */
	float mPathOffsetX, mPathOffsetY;
	/**
	 * lastdis is the finger spacing at the last applied zoom step, leastdis is the current
	 * spacing, and disy is the vertical step of a drag.
	 */
	float lastdis, leastdis, disy;
	/**
	 * cflag and cflag1 are the hit-test loop counters. selectedIndex is the region under the first
	 * finger and secondTouchIndex the region under the second; both keep their earlier value when
	 * a touch lands in no region, so both start at 0. matag is written by drawScene.
	 */
	int cflag, cflag1, secondTouchIndex, selectedIndex, matag;

	/**
	 * Number of regions, which sizes every per-region array. The constructor builds exactly two
	 * matrices, start points and start scales, so those arrays only match while this stays 2.
	 */
	int mPathNum = 2;
	/**
	 * Gap in pixels around and between the regions. Every outline, start point, hit test and
	 * snap-back subtracts it.
	 */
	private int border = 8;
	/**
	 * Static, so all instances share one array. Each construction replaces it in initPath, and
	 * recyle empties it.
	 */
	public static Bitmap[] mBmp;
	/**
	 * True only for the region that contains the latest ACTION_DOWN; all entries are cleared at
	 * each new down, and drawScene reads them.
	 */
	private boolean[] mBmpFlag;
	/**
	 * Top-left origin of each region, used when its outline is built. Layouts 2 and 5 build their
	 * outlines from absolute coordinates and leave this at 0.
	 */
	private float[][] mPathLT;
	/**
	 * Extra per-region shift added to each start point. initPath sets every entry to 0.
	 */
	private float[][] mPathOffset;
	/**
	 * Region outlines, used as clip shapes when drawing. recyle sets them to null, and drawScene
	 * treats a null outline as the signal to finish the activity.
	 */
	private Path[] mPath;
	/**
	 * Fixed view size computed in initialView; onMeasure reports exactly this size.
	 */
	private int viewWdh, viewHgt;
	/**
	 * Size of the base region for the current layout. The other region derives from it, for
	 * example itemHgt * 3 / 2 or itemHgt * 2 / 3, using integer arithmetic.
	 */
	private int itemWdh, itemHgt;

	/**
	 * Image file paths. Entry i fills region i, so the array needs at least mPathNum entries.
	 */
	public final String pathName[] = MubanActivity.PATHNAME;

	/**
	 * Read once, while the object is being built and before the constructor body runs, so both
	 * initialView and initPath see it. A later change to MubanActivity.n does not affect this
	 * view. Values 0 to 5 select a template.
	 */
	int layoutStyle = MubanActivity.n;

	private Context mCtx;

	/**
	 * Touch modes. DRAG is set when a first finger goes down, and ZOOM when a second finger lands
	 * in the same region. ACTION_UP does not reset the mode; the next ACTION_DOWN sets it again.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Midpoint between the two fingers in view coordinates. It is fixed when a zoom starts and is
	 * the pivot for every zoom step and for the restore on release.
	 */
	PointF mid = new PointF();
	/**
	 * True from a second finger going down until ACTION_POINTER_UP. MOVE only zooms while it is
	 * true, so after one finger lifts the remaining finger neither zooms nor drags until a new
	 * ACTION_DOWN.
	 */
	private boolean isDoublePoint = false;
	/**
	 * touchX and touchY hold the raw screen position of the first finger at the last processed
	 * event. secondTouchX and secondTouchY hold the second finger, converted to screen
	 * coordinates.
	 */
	float touchX, secondTouchX, deltaX, touchY, secondTouchY;
	/**
	 * Factor of the most recent zoom step, not the total zoom. drawScene reads it.
	 */
	float scale;
	/**
	 * Raw position minus view-local position at ACTION_DOWN, which is where the view's origin sits
	 * on screen. Subtracting it lets the hit tests compare raw positions with view-local region
	 * edges.
	 */
	float touchOffsetX, touchOffsetY;

	float touchXMid, touchYMid;
	/**
	 * Cross products of each region edge vector with the vector from that edge's start to the
	 * touch point. Both hit tests use them as shared scratch values.
	 */
	float hitCross1, hitCross2, hitCross3, hitCross4;
	/**
	 * Set to 1 when a second finger lifts; nothing in this class sets it back to 0.
	 */
	int pointerUpFlag = 0;

	/**
	 * Set to 1 once a drag has moved.
	 */
	int clicktag = 0;

	/**
	 * Order matters here. The matrices and start arrays must exist before initPath writes into
	 * them, and initialView must run first because initPath builds outlines and scales images from
	 * viewWdh, viewHgt, itemWdh and itemHgt.
	 */
	public TwoPicPathView(Context context) {
		super(context);
		mCtx = context;
		matrix = new Matrix[2];
		matrix[0] = new Matrix();
		matrix[1] = new Matrix();
		startPoint = new PointF[2];
		startPoint[0] = new PointF();
		startPoint[1] = new PointF();
		startScale = new float[2];
		initialView();
		initPath();
	}

	/**
	 * Works in three stages per region: build the outline Path, decode and orient the photo, then
	 * set up its Matrix to cover the region. A layout's size rule is repeated in the outline, in
	 * showWdh/showHgt, in newWidth/newHeight, in startPoint, in both hit tests and in the
	 * ACTION_UP snap-back, so changing one layout means changing all of these together.
	 */
	private void initPath() {
		// 定义路径、存储图片矩形信息的数据和标记的初始化。
		mPath = new Path[mPathNum];
		for (int i = 0; i < mPathNum; i++) {
			mPath[i] = new Path();
		}
		mBmpFlag = new boolean[mPathNum];
		mPathLT = new float[mPathNum][2];
		mPathOffset = new float[mPathNum][2];
		for (int i = 0; i < mPathNum; i++) {
			mBmpFlag[i] = false;
			mPathLT[i][0] = 0;
			mPathLT[i][1] = 0;
			mPathOffset[i][0] = 0;
			mPathOffset[i][1] = 0;
		}

		// 设置路径上的点，即每个外围图片的矩形坐标。
		for (int i = 0; i < mPathNum; i++) {
			// Two equal rectangles stacked vertically, each itemWdh by itemHgt. The second one's
			// origin is one item plus one border lower; for example, with itemHgt 660 and border
			// 8, the second spans y 676 to 1336.
			if (layoutStyle == 0) {
				mPathLT[i][0] = 0;
				mPathLT[i][1] = i * (itemHgt + border);
				mPath[i].moveTo(mPathLT[i][0] + border, mPathLT[i][1] + border);
				mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + border);
				mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + itemHgt + border);
				mPath[i].lineTo(border + 0, mPathLT[i][1] + itemHgt + border);
				mPath[i].close();
			}

			else if (layoutStyle == 1) {
				mPathLT[i][0] = 0;
				mPathLT[i][1] = i * (itemHgt + border);
				mPath[i].moveTo(mPathLT[i][0] + border, mPathLT[i][1] + border);
				mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + border);

				if (i == 0) {
					mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + itemHgt
							+ border);
					mPath[i].lineTo(border + 0, mPathLT[i][1] + itemHgt + border);
				} else {
					mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + itemHgt * 3
							/ 2 + border);
					mPath[i].lineTo(border + 0,
							mPathLT[i][1] + itemHgt * 3 / 2 + border);
				}
				mPath[i].close();
			} else if (layoutStyle == 2) {
				// Two quadrilaterals split by a slanted line. The first one's right side is
				// itemHgt tall and its left side 1.5 itemHgt; the second mirrors it, so the
				// border-wide gap between them drops from right to left.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt * 3 / 2);
					mPath[i].close();
				}
				if (i == 1) {
					mPath[i].moveTo(border, border * 2 + itemHgt * 3 / 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2 + itemHgt
							* 3 / 2);
					mPath[i].lineTo(border, itemHgt + border * 2 + itemHgt * 3 / 2);
					mPath[i].close();
				}

			}

			else if (layoutStyle == 3) {
				mPathLT[i][0] = 0;
				mPathLT[i][1] = i * (itemHgt + border);
				mPath[i].moveTo(mPathLT[i][0] + border, mPathLT[i][1] + border);
				mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + border);
				if (i == 0) {
					mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + itemHgt
							+ border);
					mPath[i].lineTo(border + 0, mPathLT[i][1] + itemHgt + border);
				} else {
					mPath[i].lineTo(viewWdh - border, mPathLT[i][1] + itemHgt * 2
							/ 3 + border);
					mPath[i].lineTo(border + 0,
							mPathLT[i][1] + itemHgt * 2 / 3 + border);
				}
				mPath[i].close();
			}

			else if (layoutStyle == 4) {
				mPathLT[i][0] = i * (itemWdh + border);
				mPathLT[i][1] = 0;
				mPath[i].moveTo(mPathLT[i][0] + border, mPathLT[i][1] + border);
				mPath[i].lineTo(itemWdh + border + mPathLT[i][0], mPathLT[i][1]
						+ border);
				mPath[i].lineTo(itemWdh + border + mPathLT[i][0], viewHgt - border);
				mPath[i].lineTo(mPathLT[i][0] + border, viewHgt - border);
				mPath[i].close();
			}

			else if (layoutStyle == 5) {
				// Region 0 is an L-shaped hexagon covering the whole view except a notch at the
				// bottom right. Region 1 is the itemWdh by itemHgt square in that notch, one
				// border away from the L on both inner sides.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, viewHgt - itemHgt - border
							* 2);
					mPath[i].lineTo(viewWdh - itemWdh - border * 2, viewHgt
							- itemHgt - border * 2);
					mPath[i].lineTo(viewWdh - itemWdh - border * 2, viewHgt
							- border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].close();
				} else {
					mPath[i].moveTo(viewWdh - border - itemWdh, viewHgt - border
							- itemHgt);
					mPath[i].lineTo(viewWdh - border, viewHgt - border - itemHgt);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(viewWdh - border - itemWdh, viewHgt - border);
					mPath[i].close();
				}
			}
		}

		// 首先对图片进行预处理（剪切、缩放），其次，对图片进行布局设置。
		// 这个地方需要从保存在本地的路径上获取图片数据
		mBmp = new Bitmap[mPathNum];
		for (int i = 0; i < mPathNum; i++) {
			// 首先根据实际显示的图片需求，对图片进行预处理,在将它转化为bitmap
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass decodes only the image size into outWidth and outHeight, so the
			// sample size can be chosen before any pixels are allocated.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName[i], opt);

			int bmpWdh = opt.outWidth;
			int bmpHgt = opt.outHeight;
			int showWdh = 0;
			int showHgt = 0;
			int inSampleSize = 1;
			// showWdh and showHgt are the on-screen size of region i, matching its outline; the
			// sample size is computed against them.
			if (layoutStyle == 0) {
				showWdh = itemWdh;
				showHgt = itemHgt;
				inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
						showHgt);
			} else if (layoutStyle == 1) {
				if (i == 0) {
					showWdh = itemWdh;
					showHgt = itemHgt;
					inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
							showHgt);
				} else {
					showWdh = itemWdh;
					showHgt = itemHgt * 3 / 2;
					inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
							showHgt);
				}
			} else if (layoutStyle == 2) {
				showWdh = itemWdh;
				showHgt = itemHgt * 3 / 2;
				inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
						showHgt);

			} else if (layoutStyle == 3) {
				if (i == 0) {
					showWdh = itemWdh;
					showHgt = itemHgt;
					inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
							showHgt);
				} else {
					showWdh = itemWdh;
					showHgt = itemHgt * 2 / 3;
					inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
							showHgt);
				}
			} else if (layoutStyle == 4) {
				showWdh = itemWdh;
				showHgt = itemHgt;
				inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
						showHgt);
			} else if (layoutStyle == 5) {
				// The L-shaped region is sampled against its whole bounding box, the view minus
				// borders, because the image has to cover all of it.
				if (i == 0) {
					showWdh = viewWdh - border * 2;
					showHgt = viewHgt - border * 2;
					inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
							showHgt);
				} else {
					showWdh = itemWdh;
					showHgt = itemHgt;
					inSampleSize = caculateSampleSize(bmpWdh, bmpHgt, showWdh,
							showHgt);
				}
			}
			// The second pass decodes the actual pixels at the chosen power-of-two reduction.
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = inSampleSize;
			// 从文件路径读出图片字节流
			mBmp[i] = BitmapFactory.decodeFile(pathName[i], opt);
			// A file that fails to decode becomes a 1x1 bitmap, so the rotate, scale and draw
			// steps below still have a bitmap to work on.
			if (mBmp[i] == null) {
				mBmp[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}

			// 检测图片的方向，如果图片方向不正确，进行方向的调整.
			try {
				// 读取图片方向，方向类型为orc
				ExifInterface exif = new ExifInterface(pathName[i]);
				// A missing tag yields -1, which matches no rotation case and leaves degree at 0.
				int orc = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);

				int degree = 0;

				// 确定需要旋转的角度
				if (orc == ExifInterface.ORIENTATION_ROTATE_90)
					degree = 90;
				else if (orc == ExifInterface.ORIENTATION_ROTATE_180)
					degree = 180;
				else if (orc == ExifInterface.ORIENTATION_ROTATE_270)
					degree = 270;

				// Rotates into a new bitmap and recycles the unrotated one. For 90 and 270 degrees
				// the width and height swap, which is why the scale factors below read the size
				// after this step.
				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					Bitmap b = Bitmap.createBitmap(mBmp[i], 0, 0,
							mBmp[i].getWidth(), mBmp[i].getHeight(), m, true);
					mBmp[i].recycle();
					mBmp[i] = null;
					mBmp[i] = b;

				}
			} catch (Exception e) {
				// An EXIF read failure is only logged, and the image is then used as decoded.
				e.printStackTrace();
			}

			// 使用matrix对图片进行缩放操作，至少保证宽或高显示满一个item；
			Bitmap bitmap = mBmp[i];
			int width = mBmp[i].getWidth();
			int height = mBmp[i].getHeight();
			// Target region size for the cover scale. It defaults to the item size and is
			// overridden per layout, using the same factors as showWdh and showHgt.
			int newWidth = itemWdh;
			int newHeight = itemHgt;
			if (layoutStyle == 0) {
				newWidth = itemWdh;
				newHeight = itemHgt;
			}
			if (layoutStyle == 1) {
				newWidth = itemWdh;
				if (i == 0)
					newHeight = itemHgt;
				if (i == 1) {
					newHeight = itemHgt * 3 / 2;
				}
			}
			if (layoutStyle == 2) {
				newWidth = itemWdh;
				newHeight = itemHgt * 3 / 2;
			}
			if (layoutStyle == 3) {
				if (i == 0) {
					newWidth = itemWdh;
					newHeight = itemHgt;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt * 2 / 3;
				}
			}
			if (layoutStyle == 4) {
				newWidth = itemWdh;
				newHeight = itemHgt;
			}
			if (layoutStyle == 5) {
				if (i == 0) {
					newWidth = viewWdh - border * 2;
					newHeight = viewHgt - border * 2;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt;
				}
			}
			// 计算缩放比例
			float scaleWidth = (float) newWidth / width;
			// The larger of the two ratios is applied below, so the image covers the region on
			// both axes and overflows on one. For example, a 1000x500 bitmap for an 872x660 region
			// gives 0.872 and 1.32, so 1.32 is used and the image becomes 1320x660.
			float scaleHeight = (float) newHeight / height;

			// 获得新的图片
			mBmp[i] = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix[i], true);

			// matrix[i] is still the identity at the copy just above, because the scale and
			// translation are only posted here. The copy therefore keeps the bitmap's size, and
			// all on-screen scaling happens at draw time through the matrix. startScale records
			// the chosen factor as the smallest zoom ACTION_UP will accept.
			if (scaleWidth > scaleHeight) {
				matrix[i].postScale(scaleWidth, scaleWidth);
				startScale[i] = scaleWidth;
			} else {
				matrix[i].postScale(scaleHeight, scaleHeight);
				startScale[i] = scaleHeight;
			}
			// 对图片进行布局设置
			if (layoutStyle == 0) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (layoutStyle == 1) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (layoutStyle == 2) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else {
					// For the slanted lower region, the start y is its highest point: the
					// right-hand corner, at itemHgt plus two borders.
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}

			}

			if (layoutStyle == 3) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (layoutStyle == 4) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else {
					startPoint[i].x = border * 2 + itemWdh + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			// Region 0 starts at the view's top-left; region 1 starts at the top-left of the
			// square in the bottom-right notch.
			if (layoutStyle == 5) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else {
					startPoint[i].x = viewWdh - border - itemWdh + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt + mPathOffsetY
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
		}

	}

	/**
	 * Returns the largest power of two not exceeding the smaller of the two integer size ratios,
	 * so the decoded image stays at least as large as the region on both axes. For example, a
	 * 4000x3000 photo for a 600x400 region gives ratios 6 and 7; the minimum, 6, rounds down to 4,
	 * which decodes to 1000x750. When the picture is smaller than the region on one axis, that
	 * ratio is 0 and 1 is returned.
	 */
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh,
								   int showHgt) {

		if ((showWdh >= picWdh) && (showHgt >= picHgt))
			return 1;

		int wdhRatio = (picWdh / showWdh);
		int hgtRatio = (picHgt / showHgt);
		int inSampleSize = 1;
		if (wdhRatio > hgtRatio)
			inSampleSize = hgtRatio;
		else
			inSampleSize = wdhRatio;
		int x = 1;
		// Doubles x while the next power of two still fits; for 6, x goes 1, 2, 4 and stops
		// because 8 > 6.
		while (x * 2 <= inSampleSize) {
			x = x * 2;
		}
		inSampleSize = x;
		return inSampleSize;
	}

	/**
	 * Sizes the view from the screen size stored in MubanActivity rather than from measure specs,
	 * then divides it per layout so that the item sizes plus the borders fill the view.
	 */
	private void initialView() {

		// 获取屏幕宽高。
		mCtx.getResources().getDisplayMetrics();
		// For example, a 1080x1920 screen gives viewWdh (1080 + 30) * 0.8 = 888 and viewHgt 1920 *
		// 0.7 = 1344; the int cast truncates any fraction.
		viewWdh = (int) ((MubanActivity.displaywidth + 30) * 0.80);
		viewHgt = (int) (MubanActivity.displayheight * 0.7);

		// 根据布局号计算每个子区域的宽高。
		switch (layoutStyle) {
			// Three borders (top, middle, bottom) leave 1320 px for two equal items, 660 each; the
			// width keeps two side borders, giving 872.
			case 0:
				itemHgt = (viewHgt - 3 * border) / 2;
				itemWdh = viewWdh - 2 * border;
				break;
			// The lower region is 1.5 items tall, so itemHgt gets 2/5 of the free height: 528,
			// leaving 792 for the lower region.
			case 1:
				itemHgt = (viewHgt - 3 * border) * 2 / 5;
				itemWdh = viewWdh - 2 * border;
				break;
			case 2:
				itemHgt = (viewHgt - 3 * border) * 2 / 5;
				itemWdh = viewWdh - 2 * border;
				break;
			// The upper region gets 3/5 of the free height, 792, and the lower region 2/3 of that,
			// 528.
			case 3:
				itemHgt = (viewHgt - 3 * border) * 3 / 5;
				itemWdh = viewWdh - 2 * border;
				break;
			// Columns: the full height minus two borders, and the width split in two after three
			// borders, (888 - 24) / 2 = 432.
			case 4:
				itemHgt = viewHgt - 2 * border;
				itemWdh = (viewWdh - 3 * border) / 2;
				break;
			// The corner region is square, so its height copies its width: 432 for an 888-wide
			// view.
			case 5:
				itemWdh = (viewWdh - 3 * border) / 2;
				itemHgt = itemWdh;
				break;

			default:
				break;
		}

		Log.d("screen parameter", "wdh = " + viewWdh + ":hgt = " + viewHgt);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever super.onMeasure chose and ignores the parent's constraints, always
		// reporting the size from initialView.
		setMeasuredDimension(viewWdh, viewHgt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clears to white before drawing the regions; onTouchEvent triggers each redraw through
		// invalidate.
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();

		paint.setColor(Color.WHITE);

		canvas.drawPaint(paint);

		draw2(canvas, paint);

		Log.i("onDraw", "onDraw");
	}

	// 取图片的一个矩形区域
	private void draw1(Canvas canvas) {

		// Clips to each outline and stretches the whole bitmap into a horizontal band of itemHgt
		// at row i. It ignores the matrices, so pans and zooms do not show through it.
		for (int i = 0; i < mPathNum; i++) {

			canvas.save();
			canvas.clipPath(mPath[i]);

			BitmapDrawable mDrawable = new BitmapDrawable(mBmp[i]);
			mDrawable.setBounds(0, (itemHgt + border) * i, viewWdh, (itemHgt + border) * i + itemHgt);
			mDrawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Wraps each region in save/restore because drawScene clips the canvas. Without the restore,
	 * region 1 would be clipped to the intersection with region 0's outline, which for these
	 * layouts is empty.
	 */
	private void draw2(Canvas canvas, Paint paint) {

		for (int i = 0; i < mPathNum; i++) {

			canvas.save();
			drawScene(canvas, paint, i);

			canvas.restore();

		}
	}

	/**
	 * Every branch draws mBmp[i] through matrix[i] after clipping to the outline and filling it
	 * white, so the outline alone decides which part of the image shows. When the region holds the
	 * touched image and a pinch is active or a finger has lifted, its index is stored in matag. A
	 * null outline, as left by recyle, finishes MubanActivity.instance instead.
	 */
	private void drawScene(Canvas canvas, Paint paint, int i) {

		if (mPath[i] != null) {
			//设置绘制的区域  就是矩形区域  也就是白色区域
			canvas.clipPath(mPath[i]);
			canvas.drawColor(Color.WHITE);

			if (mBmpFlag[i] == true) {
				if ((mode == 2) || pointerUpFlag == 1) {
					canvas.drawBitmap(mBmp[i], matrix[i], paint);
					matag = i;
				} else {
					canvas.drawBitmap(mBmp[i], matrix[i], paint);

				}
			} else {
				if ((pointerUpFlag == 1) && i == matag && scale > 1) {
					Log.i("z==1", "z==1");
					if (scale < 1) {
						matrix = new Matrix[2];
					}

					canvas.drawBitmap(mBmp[i], matrix[i], paint);
				} else {
					canvas.drawBitmap(mBmp[i], matrix[i], paint);
				}

			}
		} else {
			MubanActivity.instance.finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer-index bits, so multi-touch down and up events match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				// After this loop only the region hit below gets its flag back, which drawScene
				// checks.
				for (int i = 0; i < mPathNum; i++) {
					mBmpFlag[i] = false;

				}

				touchX = event.getRawX();
				Log.i("ptx", String.valueOf(touchX));
				// Raw position minus local position is the view's left edge on screen.
				touchOffsetX = touchX - event.getX(0);
				Log.i("ptx0", String.valueOf(touchOffsetX));
				touchY = event.getRawY();
				Log.i("pty", String.valueOf(touchY));
				touchOffsetY = touchY - event.getY(0);
				Log.i("pty0", String.valueOf(touchOffsetY));
				// Clears the drag step so a new drag starts from zero.
				mPathOffsetX = 0;
				mPathOffsetY = 0;
				RelativeLayout rl = MubanActivity.template_layout_view;
				int[] location = new int[2];
				rl.getLocationOnScreen(location);
				int layoutX = location[0];
				int layoutY = location[1];
				// Tests the touch against every region; if none contains it, selectedIndex keeps
				// its earlier value, and a drag begun in a gap moves the last selected image. Each
				// test walks the region's edges counter-clockwise on screen (down the left side,
				// right along the bottom, up the right side, left along the top) and needs every
				// cross product to be negative. A point exactly on an edge gives 0 and is not a
				// hit.
				for (cflag = 0; cflag < mPathNum; cflag++) {
					if (layoutStyle == 0) {
						if (cflag == 0) {
							// 把比较区域加上逆时针向量，然后判断点到向量的方向，如果四个点全在内部，说明 包围在四个向量内部，得到一个星号在内部。
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border - itemHgt - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border - touchOffsetY)
									- 0.0F * (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						} else {
							// Same rectangle shifted down by itemHgt plus one border.
							hitCross1 = (border - border)
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border * 2 - itemHgt * 2
									- touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border * 2 - itemHgt * 2
									- touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- 0.0F
									* (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						}
					}

					if (layoutStyle == 1) {
						if (cflag == 0) {
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border - itemHgt - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border - touchOffsetY)
									- 0.0F * (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						} else {
							hitCross1 = (border - border)
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							// The bottom edge uses the lower region's 1.5 item height, while the
							// vertical edge vectors keep length itemHgt. Their length only scales
							// each product by a positive factor, so the sign, and therefore the
							// result, depends only on their direction.
							hitCross2 = itemWdh
									* (touchY - border * 2 - itemHgt
									- itemHgt * 3 / 2 - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border * 2 - itemHgt
									- itemHgt * 3 / 2 - touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- 0.0F
									* (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						}
					}

					if (layoutStyle == 2) {
						if (cflag == 0) {
							// The bottom edge here is the slanted one, from (border, border + 1.5
							// itemHgt) to the right-hand corner one item down, that is the vector
							// (itemWdh, -itemHgt/2). The point must lie above it.
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- itemHgt * 3 / 2
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border - itemHgt * 3 / 2 - touchOffsetY)
									- -itemHgt / 2
									* (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border - touchOffsetY)
									- 0.0F * (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						} else {
							// The lower slanted region's top edge is the vector (-itemWdh,
							// itemHgt/2), starting at its right-hand corner one item plus two
							// borders down. Its bottom edge lies at two borders plus 2.5 item
							// heights.
							hitCross1 = (border - border)
									* (touchY - border * 2 - itemHgt * 3
									/ 2 - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border * 2 - itemHgt * 5
									/ 2 - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border * 2 - itemHgt
									- itemHgt * 3 / 2 - touchOffsetY)
									- -itemHgt * 3 / 2
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt / 2
									* (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						}
					}

					if (layoutStyle == 3) {
						if (cflag == 0) {
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border - itemHgt - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border - touchOffsetY)
									- 0.0F * (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						} else {
							// The lower region is 2/3 of an item tall, starting one item plus two
							// borders down.
							hitCross1 = (border - border)
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt * 2 / 3
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border * 2 - itemHgt
									- itemHgt * 2 / 3 - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border * 2 - itemHgt
									- itemHgt * 2 / 3 - touchOffsetY)
									- -itemHgt * 2 / 3
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border * 2 - itemHgt - touchOffsetY)
									- 0.0F
									* (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						}
					}

					if (layoutStyle == 4) {
						if (cflag == 0) {
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- itemHgt
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY - border - itemHgt - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border - touchOffsetY)
									- 0.0F * (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						} else {
							// Second column: its x edges lie at 2*border + itemWdh and 2*border +
							// 2*itemWdh.
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- itemHgt
									* (touchX - border * 2 - touchOffsetX - itemWdh);
							hitCross2 = itemWdh
									* (touchY - border - itemHgt - touchOffsetY)
									- 0.0F
									* (touchX - border * 2 - touchOffsetX - itemWdh);
							hitCross3 = 0.0F
									* (touchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (touchX - border * 2 - itemWdh * 2 - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - border - touchOffsetY)
									- 0.0F
									* (touchX - border * 2 - itemWdh * 2 - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						}
					}

					if (layoutStyle == 5) {
						if (cflag == 0) {
							// The L is tested as two rectangles, and either one sets the hit. The
							// first is the full-width top band down to the top of the notch,
							// viewHgt - 2*border - itemWdh, with its right edge at 2*border +
							// 2*itemWdh (880 for an 888-wide view). itemWdh serves as the height
							// because layout 5 sets itemHgt equal to it.
							hitCross1 = (border - border)
									* (touchY - border - touchOffsetY)
									- (viewHgt - border * 3 - itemWdh)
									* (touchX - border - touchOffsetX);
							hitCross2 = (itemWdh * 2 + border)
									* (touchY
									- (touchOffsetY + viewHgt - border * 2 - itemWdh))
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY + border * 2 - viewHgt
									- touchOffsetY + viewWdh)
									- -(viewHgt - border * 3 - itemWdh)
									* (touchX - border * 2 - itemWdh * 2 - touchOffsetX);
							hitCross4 = (-itemWdh * 2 - border)
									* (touchY - border - touchOffsetY)
									- 0.0F
									* (touchX - border * 2 - itemWdh * 2 - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
							// The second rectangle is the strip left of the notch: x from border
							// to border + itemWdh, y from the notch top down to viewHgt - border.
							hitCross1 = (border - border)
									* (touchY - viewHgt - touchOffsetY
									+ border * 2 + itemWdh)
									- (border + itemWdh)
									* (touchX - border - touchOffsetX);
							hitCross2 = itemWdh
									* (touchY + border - viewHgt - touchOffsetY)
									- 0.0F * (touchX - border - touchOffsetX);
							hitCross3 = 0.0F
									* (touchY + border - viewHgt - touchOffsetY)
									- -(border + itemWdh)
									* (touchX - border - itemWdh - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - viewHgt - touchOffsetY
									+ border * 2 + itemWdh)
									- 0.0F * (touchX - border - itemWdh - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						} else {
							// Notch square: x from 2*border + itemWdh to 2*border + 2*itemWdh, and
							// y from viewHgt - border - itemWdh to viewHgt - border.
							hitCross1 = (border - border)
									* (touchY - touchOffsetY - viewHgt
									+ itemWdh + border)
									- itemWdh
									* (touchX - border * 2 - touchOffsetX - itemWdh);
							hitCross2 = itemWdh
									* (touchY - touchOffsetY - viewHgt + border)
									- 0.0F
									* (touchX - border * 2 - touchOffsetX - itemWdh);
							hitCross3 = 0.0F
									* (touchY - touchOffsetY - viewHgt + border)
									- -itemWdh
									* (touchX - border * 2 - itemWdh * 2 - touchOffsetX);
							hitCross4 = -itemWdh
									* (touchY - touchOffsetY - viewHgt
									+ itemWdh + border)
									- 0.0F
									* (touchX - border * 2 - itemWdh * 2 - touchOffsetX);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								mBmpFlag[cflag] = true;
								selectedIndex = cflag;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag));
							}
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				// Reads the selected matrix's translation and its uniform scale to get the image's
				// on-screen rectangle; value 0 serves for both axes because only equal x and y
				// scales are ever posted. It then shifts the image so no edge sits inside the
				// region: a left or top edge past startPoint is pulled back, and a right or bottom
				// edge short of startPoint plus the region size is pushed out.
				if (mode == DRAG) {
					// 松手后若图片边缘露出了区域，把图片平移回去贴齐区域边界
					float[] imageInfo = new float[9];
					matrix[selectedIndex].getValues(imageInfo);
					float tempStartX = imageInfo[2];
					float tempStartY = imageInfo[5];
					float tempWidth = mBmp[selectedIndex].getWidth() * imageInfo[0];
					float tempHeight = mBmp[selectedIndex].getHeight() * imageInfo[0];
					float tempEndX = tempStartX + tempWidth;
					float tempEndY = tempStartY + tempHeight;
					// Every correction reads the rectangle measured before any shift, so each axis
					// and each side is corrected on its own.
					if (tempStartX > startPoint[selectedIndex].x) {
						matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x - tempStartX, 0);
					}
					if (tempStartY > startPoint[selectedIndex].y) {
						matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y - tempStartY);
					}
					// For example, with a region starting at x 8 and itemWdh 872, an image 1000
					// wide translated to x -200 ends at 800 < 880. It moves right by 80 and now
					// ends exactly at the region's right edge.
					if (layoutStyle == 0) {
						if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
							matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
						}
						if (tempEndY < startPoint[selectedIndex].y + itemHgt) {
							matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt - tempEndY);
						}
					}
					if (layoutStyle == 1) {
						if (selectedIndex == 0) {
							if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
								matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
							}
							if (tempEndY < startPoint[selectedIndex].y + itemHgt) {
								matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt - tempEndY);
							}
						}
						if (selectedIndex == 1) {
							if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
								matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
							}
							if (tempEndY < startPoint[selectedIndex].y + itemHgt * 3 / 2) {
								matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt * 3 / 2 - tempEndY);
							}
						}
					}
					if (layoutStyle == 2) {
						if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
							matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
						}
						if (tempEndY < startPoint[selectedIndex].y + itemHgt * 3 / 2) {
							matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt * 3 / 2 - tempEndY);
						}
					}
					if (layoutStyle == 3) {
						if (selectedIndex == 0) {
							if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
								matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
							}
							if (tempEndY < startPoint[selectedIndex].y + itemHgt) {
								matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt - tempEndY);
							}
						}
						if (selectedIndex == 1) {
							if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
								matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
							}
							if (tempEndY < startPoint[selectedIndex].y + itemHgt * 2 / 3) {
								matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt * 2 / 3 - tempEndY);
							}
						}
					}
					if (layoutStyle == 4) {
						if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
							matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
						}
						if (tempEndY < startPoint[selectedIndex].y + itemHgt) {
							matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt - tempEndY);
						}
					}
					if (layoutStyle == 5) {
						if (selectedIndex == 0) {
							// The L-shaped region snaps against its whole bounding box, the view
							// minus borders.
							if (tempEndX < startPoint[selectedIndex].x + viewWdh - border * 2) {
								matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + viewWdh - border * 2 - tempEndX, 0);
							}
							if (tempEndY < startPoint[selectedIndex].y + viewHgt - border * 2) {
								matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + viewHgt - border * 2 - tempEndY);
							}
						}
						if (selectedIndex == 1) {
							if (tempEndX < startPoint[selectedIndex].x + itemWdh) {
								matrix[selectedIndex].postTranslate(startPoint[selectedIndex].x + itemWdh - tempEndX, 0);
							}
							if (tempEndY < startPoint[selectedIndex].y + itemHgt) {
								matrix[selectedIndex].postTranslate(0, startPoint[selectedIndex].y + itemHgt - tempEndY);
							}
						}
					}
				} else if (mode == ZOOM) {
					// 缩放后小于初始比例时，恢复到初始比例并回到起始位置
					float[] imageInfo = new float[9];
					// Undoes a pinch that shrank the image below its cover scale. A pinch that
					// leaves the image at or above that scale is kept as it is, without the edge
					// snapping the DRAG branch applies.
					matrix[secondTouchIndex].getValues(imageInfo);
					if (imageInfo[0] < startScale[secondTouchIndex]) {
						// Scaling about the same pivot by startScale / current restores the cover
						// scale; for example, 0.8 / 0.5 = 1.6.
						matrix[secondTouchIndex].postScale(startScale[secondTouchIndex] / imageInfo[0],
								startScale[secondTouchIndex] / imageInfo[0], mid.x, mid.y);
						matrix[secondTouchIndex].getValues(imageInfo);
						float tempStartX = imageInfo[2];
						float tempStartY = imageInfo[5];
						// The translation puts the image's top-left back on the region's
						// startPoint. selectedIndex equals secondTouchIndex here, because ZOOM is
						// only entered when the two match.
						matrix[secondTouchIndex].postTranslate(startPoint[selectedIndex].x - tempStartX,
								startPoint[selectedIndex].y - tempStartY);
					}
				}
				// Redraws so the corrected matrix shows.
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Finds the region under the second finger. Only when it is the same region as the
				// first does the gesture become a zoom; otherwise mode stays DRAG, and MOVE keeps
				// panning with the first finger.
				isDoublePoint = true;
				Log.i("MotionEvent.ACTION_POINTER_DOWN",
						"MotionEvent.ACTION_POINTER_DOWN");
				float x1 = 0, y1 = 0;
				// Pointer 1's view-local position plus the screen offset saved at ACTION_DOWN
				// gives its screen position, which is what the hit tests expect.
				secondTouchX = event.getX(1) + touchOffsetX;
				Log.i("ptx1", String.valueOf(secondTouchX));
				secondTouchY = event.getY(1) + touchOffsetY;
				Log.i("pty1", String.valueOf(secondTouchY));

				RelativeLayout rl3 = MubanActivity.template_layout_view;
				int[] location3 = new int[2];
				rl3.getLocationOnScreen(location3);
				// x1 carries the horizontal screen offset, so the tests below match the
				// first-finger tests with touchX replaced by secondTouchX.
				x1 = touchOffsetX;
				y1 = location3[1];
				// When no region contains the second finger, secondTouchIndex keeps its earlier
				// value, and the comparison after the loop uses that value.
				for (cflag1 = 0; cflag1 < mPathNum; cflag1++) {
					if (layoutStyle == 0) {
						if (cflag1 == 0) {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						} else {
							hitCross1 = (border - border)
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border * 2 - itemHgt * 2 - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border * 2 - itemHgt * 2 - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						}
					}
					if (layoutStyle == 1) {
						if (cflag1 == 0) {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						} else {
							hitCross1 = (border - border)
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border * 2 - itemHgt
									- itemHgt * 3 / 2 - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border * 2 - itemHgt
									- itemHgt * 3 / 2 - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						}
					}

					if (layoutStyle == 2) {
						if (cflag1 == 0) {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- itemHgt * 3 / 2
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border - itemHgt * 3 / 2 - touchOffsetY)
									- -itemHgt / 2
									* (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						} else {
							hitCross1 = (border - border)
									* (secondTouchY - border * 2 - itemHgt * 3 / 2 - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border * 2 - itemHgt * 5 / 2 - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border * 2 - itemHgt - itemHgt * 3 / 2 - touchOffsetY)
									- -itemHgt * 3 / 2
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt / 2
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						}
					}
					if (layoutStyle == 3) {
						if (cflag1 == 0) {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						} else {
							hitCross1 = (border - border)
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- itemHgt * 2 / 3
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border * 2 - itemHgt
									- itemHgt * 2 / 3 - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border * 2 - itemHgt
									- itemHgt * 2 / 3 - touchOffsetY)
									- -itemHgt * 2 / 3
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border * 2 - itemHgt - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						}
					}
					if (layoutStyle == 4) {
						if (cflag1 == 0) {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- itemHgt
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						} else {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- itemHgt
									* (secondTouchX - border * 2 - x1 - itemWdh);
							hitCross2 = itemWdh
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- 0.0F
									* (secondTouchX - border * 2 - x1 - itemWdh);
							hitCross3 = 0.0F
									* (secondTouchY - border - itemHgt - touchOffsetY)
									- -itemHgt
									* (secondTouchX - border * 2 - itemWdh * 2 - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border * 2 - itemWdh * 2 - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						}
					}
					if (layoutStyle == 5) {
						if (cflag1 == 0) {
							hitCross1 = (border - border)
									* (secondTouchY - border - touchOffsetY)
									- (viewHgt - border * 3 - itemWdh)
									* (secondTouchX - border - x1);
							hitCross2 = (itemWdh * 2 + border)
									* (secondTouchY
									- (touchOffsetY + viewHgt - border * 2 - itemWdh))
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY + border * 2 - viewHgt
									- touchOffsetY + viewWdh)
									- -(viewHgt - border * 3 - itemWdh)
									* (secondTouchX - border * 2 - itemWdh * 2 - x1);
							hitCross4 = (-itemWdh * 2 - border)
									* (secondTouchY - border - touchOffsetY)
									- 0.0F
									* (secondTouchX - border * 2 - itemWdh * 2 - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
							hitCross1 = (border - border)
									* (secondTouchY - viewHgt - touchOffsetY
									+ border * 2 + itemWdh)
									- (border + itemWdh)
									* (secondTouchX - border - x1);
							hitCross2 = itemWdh
									* (secondTouchY + border - viewHgt - touchOffsetY)
									- 0.0F * (secondTouchX - border - x1);
							hitCross3 = 0.0F
									* (secondTouchY + border - viewHgt - touchOffsetY)
									- -(border + itemWdh)
									* (secondTouchX - border - itemWdh - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - viewHgt - touchOffsetY
									+ border * 2 + itemWdh)
									- 0.0F
									* (secondTouchX - border - itemWdh - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}

						} else {
							hitCross1 = (border - border)
									* (secondTouchY - touchOffsetY - viewHgt
									+ itemWdh + border)
									- itemWdh
									* (secondTouchX - border * 2 - x1 - itemWdh);
							hitCross2 = itemWdh
									* (secondTouchY - touchOffsetY - viewHgt + border)
									- 0.0F
									* (secondTouchX - border * 2 - x1 - itemWdh);
							hitCross3 = 0.0F
									* (secondTouchY - touchOffsetY - viewHgt + border)
									- -itemWdh
									* (secondTouchX - border * 2 - itemWdh * 2 - x1);
							hitCross4 = -itemWdh
									* (secondTouchY - touchOffsetY - viewHgt
									+ itemWdh + border)
									- 0.0F
									* (secondTouchX - border * 2 - itemWdh * 2 - x1);
							if (hitCross1 < 0 && hitCross2 < 0 && hitCross3 < 0
									&& hitCross4 < 0) {
								secondTouchIndex = cflag1;
								Log.i("mBmpFlag[cflag] = true",
										String.valueOf(cflag1));
							}
						}
					}
				}
				// lastdis and mid are fixed here from pointers 0 and 1; the zoom steps in MOVE
				// measure against lastdis and pivot on mid.
				if (secondTouchIndex == selectedIndex) {
					mode = ZOOM;
					lastdis = spacing(event);// 计算两点间的长度
					midPoint(mid, event);
				}
				Log.i("mode", String.valueOf(mode));
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.i("MotionEvent.ACTION_POINTER_UP",
						"MotionEvent.ACTION_POINTER_UP");
				// Ends zooming: with isDoublePoint false and mode still ZOOM, MOVE does nothing
				// until the next ACTION_DOWN.
				pointerUpFlag = 1;
				isDoublePoint = false;

				break;
			case MotionEvent.ACTION_MOVE:

				// Pans by the raw change since the previous event, then makes the current position
				// the new reference, so each event adds only its own step. For example, raw x 300,
				// then 310, then 315 posts translations of 10 and then 5.
				if (mode == DRAG) {
					clicktag = 1;
					// Holds the same step as deltaX.
					mPathOffsetX = event.getRawX() - touchX;
					Log.i("mPathOffsetX", String.valueOf(mPathOffsetX));
					mPathOffsetY = event.getRawY() - touchY;

					deltaX = event.getRawX() - touchX;
					disy = event.getRawY() - touchY;
					touchX = event.getRawX();
					touchY = event.getRawY();

					Log.i("mPathOffsetY", String.valueOf(mPathOffsetY));
					// A post-translation applies after any earlier scale, so a zoomed image still
					// pans at finger speed.
					matrix[selectedIndex].postTranslate(deltaX, disy);

					invalidate();

				} else if (mode == ZOOM && isDoublePoint==true) {
					// Each step scales by the current spacing over the spacing at the last applied
					// step, pivoting on the midpoint fixed at POINTER_DOWN.
					leastdis = spacing(event);// 计算两点间的长度
					if (leastdis > 5f) {// 只有两个点的距离大于5f才进行缩放
						float gapLenght = leastdis - lastdis;// 变化的长度
						// Changes of 5 px or less are skipped without updating lastdis, so slow
						// pinches build up until they pass the threshold. For example, lastdis 100
						// and a spacing of 150 give a step of 1.5, after which lastdis becomes
						// 150.
						if (Math.abs(gapLenght) > 5f) {
							scale = leastdis / lastdis;

							System.out.println("scale=============" + scale);

							// 限制最大缩放倍数为3
                            scale = scale > 3f ? 3f : scale;

							// The cap of 3 limits each step, not the total zoom, which can keep
							// growing over several steps.
							matrix[secondTouchIndex].postScale(scale, scale, mid.x, mid.y);// 以两指中点缩放图片


							invalidate();
							lastdis = leastdis;
						}
					}
				}
				break;
		}
		// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	/**
	 * 触碰两点间距离
	 */
	private float spacing(MotionEvent event) {

		// Euclidean distance between pointers 0 and 1 in view coordinates; for example, (0, 0) and
		// (30, 40) give 50. The event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 取手势中心点
	 */
	private void midPoint(PointF pointF, MotionEvent event) {
		// Averages the two pointers' view-local positions into the given PointF, reusing that
		// object instead of creating a new one.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		pointF.set(x / 2, y / 2);
	}




	/**
	 * Frees the bitmaps in the shared static array and sets every path and matrix to null. On the
	 * next draw, drawScene finds a null outline before it touches a bitmap and finishes the
	 * activity. A second call finds only nulls and does nothing more.
	 */
	public void recyle() {
		for (int index = 0; index < mBmp.length; index++) {
			if (mBmp[index] != null) {
				// The bitmap is recycled before its slot is set to null, so its pixel memory is
				// released right away.
				mBmp[index].recycle();
				mBmp[index] = null;
			}
		}

		for (int index = 0; index < mPath.length; index++) {
			if (mPath[index] != null) {
				mPath[index] = null;
			}
		}

		for (int index = 0; index < matrix.length; index++) {
			if (matrix[index] != null) {
				matrix[index] = null;

			}
		}


	}

}
