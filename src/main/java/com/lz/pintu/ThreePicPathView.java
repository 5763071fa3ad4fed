/*
 * Draws a fixed three-region photo collage and lets the user pan and pinch-zoom the picture inside
 * each region. Construction reads the layout number n and the screen size from MubanActivity and
 * computes region sizes in initialView. initPath then builds one clipping Path per region,
 * decodes, rotates and down-samples the three image files, and seeds a per-region Matrix with a
 * cover-fit scale and a translation to the region's top-left. onDraw clips to each Path and draws
 * that region's bitmap through its Matrix. onTouchEvent hit-tests touches against the region
 * outlines, moves or scales only the chosen region's Matrix, and snaps it back on release; recyle
 * frees the shared bitmaps and clears paths and matrices.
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
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.reflect.Array;

public class ThreePicPathView extends View {

	/**
	 * Static, so every instance shares it and other classes can reach it; initPath assigns a fresh
	 * three-slot array on each construction, and recyle recycles and nulls whatever the array
	 * holds at that moment.
	 */
	public static Bitmap[] mBmp;
	// 区域个数
	int mPathNum = 3;
	// 区域路径
	private Path[] mPath;
	// 区域是否有图片
	private boolean[] mBmpFlag;
	// 区域的起始坐标
	private float[][] mPathLT;
	// 区域的偏移
	private float[][] mPathOffset;
	/**
	 * Copied from MubanActivity.PATHNAME when the instance is created; initPath reads entries 0 to
	 * 2 as the image files for regions 0 to 2, so the array must hold at least three paths or
	 * decoding throws ArrayIndexOutOfBoundsException.
	 */
	public final String[] pathName = MubanActivity.PATHNAME;
	private Context mCtx;
	/**
	 * One Matrix per region, holding its uniform scale and translation. The bitmaps stay at
	 * decoded size, and every pan, zoom and snap-back is post-concatenated onto these matrices,
	 * which drawScene then passes to drawBitmap.
	 */
	Matrix[] matrix;
	PointF[] imagePoint;

	/**
	 * The matrix, startPoint and startScale arrays must exist before initPath runs, because
	 * initPath writes the initial scale and translation into them. initialView must also run
	 * first, since the paths and target sizes depend on viewWdh, viewHgt, itemWdh and itemHgt.
	 */
	public ThreePicPathView(Context context) {
		super(context);
		mCtx = context;
		matrix = new Matrix[3];
		matrix[0] = new Matrix();
		matrix[1] = new Matrix();
		matrix[2] = new Matrix();
		startPoint = new PointF[3];
		startPoint[0] = new PointF();
		startPoint[1] = new PointF();
		startPoint[2] = new PointF();
		startScale = new float[3];
		initialView();
		initPath();
	}

	/**
	 * Field initializers run before the constructor body wherever they sit in the class, so n
	 * already holds MubanActivity.n when initialView and initPath use it; it is read once, so
	 * later changes to the static value do not affect an existing view.
	 */
	int n = MubanActivity.n;

	// View尺寸
	private int viewWdh;
	private int viewHgt;
	private int itemWdh;
	private int itemHgt;
	// 间隙大小
	private int border = 8;

	/**
	 * Derives the view size from the screen size and splits it into item sizes, leaving border
	 * pixels between regions and at the outer edge. For a 720 x 1280 display, viewWdh = (720 + 30)
	 * * 0.8 = 600 and viewHgt = 1280 * 0.7 = 896. Integer division truncates, so regions can end a
	 * pixel or two short of the far edge. For an n outside 0 to 7 no branch runs, and itemWdh and
	 * itemHgt stay 0.
	 */
	private void initialView() {
		viewWdh = (int) ((MubanActivity.displaywidth + 30) * 0.8);
		viewHgt = (int) (MubanActivity.displayheight * 0.7);
		// Three equal full-width rows with four vertical gaps: on the 600 x 896 example, itemHgt =
		// (896 - 32) / 3 = 288 and itemWdh = 600 - 16 = 584.
		if (n == 0) {
			itemHgt = (viewHgt - border * 4) / 3;
			itemWdh = viewWdh - border * 2;
		}
		// Six height units with four gaps, so the rows of layout 1 can be one, two and three units
		// tall; on the example itemHgt = 864 / 6 = 144, giving rows of 144, 288 and 432.
		if (n == 1) {
			itemHgt = (viewHgt - border * 4) / 6;
			itemWdh = viewWdh - border * 2;
		}
		// Two thirds of the inner width and height, multiplied before dividing so less is lost to
		// truncation: (896 - 24) * 2 / 3 = 1744 / 3 = 581 and (600 - 24) * 2 / 3 = 384. These are
		// the legs of the corner triangles in layout 2.
		if (n == 2) {
			itemHgt = (viewHgt - border * 3) * 2 / 3;
			itemWdh = (viewWdh - border * 3) * 2 / 3;
		}
		// Half the space left after three gaps in each direction, which is the cell size of
		// layouts 3, 4 and 5: (600 - 24) / 2 = 288 wide and (896 - 24) / 2 = 436 tall on the
		// example.
		if (n == 3 || n == 4 || n == 5) {
			itemHgt = (viewHgt - border * 3) / 2;
			itemWdh = (viewWdh - border * 3) / 2;
		}
		// Five height units for the three slanted bands of layout 6: 864 / 5 = 172 on the example.
		if (n == 6) {
			itemHgt = (viewHgt - border * 4) / 5;
			itemWdh = viewWdh - border * 2;
		}
		// Half the width and a third of the height after three gaps: (600 - 24) / 2 = 288 and (896
		// - 24) / 3 = 290 on the example.
		if (n == 7) {
			itemHgt = (viewHgt - border * 3) / 3;
			itemWdh = (viewWdh - border * 3) / 2;
		}
	}

	/**
	 * Ignores the parent's measure specs and always reports the size fixed in initialView.
	 * super.onMeasure still runs, but setMeasuredDimension overwrites its result, and a View must
	 * call it before onMeasure returns.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(viewWdh, viewHgt);
	}

	/**
	 * Builds every region's outline and loads its picture. For each region it decodes the file at
	 * a power-of-two sample size aimed at the region's bounding box and applies the EXIF rotation.
	 * It then sets matrix[i] to a cover-fit scale followed by a translation to the region's
	 * top-left, and records both in startScale and startPoint for the touch handler's snap-back.
	 */
	private void initPath() {
		// 初始化区域
		mPath = new Path[mPathNum];
		for (int i = 0; i < mPathNum; i++) {
			mPath[i] = new Path();
		}
		// 初始化区域是否有图片
		mBmpFlag = new boolean[mPathNum];
		// 初始化区域的起始坐标
		mPathLT = (float[][]) Array.newInstance(float.class, mPathNum, 2);
		// 初始化区域的偏移
		mPathOffset = (float[][]) Array.newInstance(float.class, mPathNum, 2);
		// Nothing else in the class writes mPathOffset, so the per-region offsets added to
		// startPoint further down are always zero.
		for (int i = 0; i < mPathNum; i++) {
			mBmpFlag[i] = false;
			mPathLT[i][0] = 0;
			mPathLT[i][1] = 0;
			mPathOffset[i][0] = 0;
			mPathOffset[i][1] = 0;
		}
		// 区域路径
		for (int i = 0; i < mPathNum; i++) {
			// Layout 0: three full-width rectangles stacked with border gaps. With border 8 and
			// itemHgt 288, region 1 runs from y = 288 + 16 = 304 to 576 + 16 = 592, and region 2
			// runs from 600 to 888, which equals viewHgt - border.
			if (n == 0) {
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt);
					mPath[i].close();
				} else if (i == 1) {
					mPath[i].moveTo(border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt * 2 + border * 2);
					mPath[i].lineTo(border, itemHgt * 2 + border * 2);
					mPath[i].close();
				} else if (i == 2) {
					mPath[i].moveTo(border, itemHgt * 2 + border * 3);
					mPath[i].lineTo(viewWdh - border, itemHgt * 2 + border * 3);
					mPath[i].lineTo(viewWdh - border, itemHgt * 3 + border * 3);
					mPath[i].lineTo(border, itemHgt * 3 + border * 3);
					mPath[i].close();
				}
			} else if (n == 1) {
				// Layout 1: the same stack with heights of one, two and three units. Region 1
				// spans itemHgt + 16 to 3 * itemHgt + 16 and region 2 spans 3 * itemHgt + 24 to 6
				// * itemHgt + 24, so with itemHgt 144 the rows are 144, 288 and 432 tall.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt);
					mPath[i].close();
				} else if (i == 1) {
					// The middle row's bottom edge uses itemHgt * 3 rather than itemHgt * 2
					// because the row starts one unit down and is two units tall.
					mPath[i].moveTo(border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt * 3 + border * 2);
					mPath[i].lineTo(border, itemHgt * 3 + border * 2);
					mPath[i].close();
				} else if (i == 2) {
					mPath[i].moveTo(border, itemHgt * 3 + border * 3);
					mPath[i].lineTo(viewWdh - border, itemHgt * 3 + border * 3);
					mPath[i].lineTo(viewWdh - border, itemHgt * 6 + border * 3);
					mPath[i].lineTo(border, itemHgt * 6 + border * 3);
					mPath[i].close();
				}
			} else if (n == 2) {
				// Layout 2, region 0: a right triangle in the top-left corner whose legs are
				// itemWdh along the top and itemHgt down the left side.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(border + itemWdh, border);
					mPath[i].lineTo(border, border + itemHgt);
					mPath[i].close();
				}
				// Region 1 is the hexagonal band between the two corner triangles. Its two slanted
				// sides run parallel to the triangles' hypotenuses, offset by border along each
				// axis, which leaves the diagonal gaps.
				if (i == 1) {
					mPath[i].moveTo(itemWdh + border * 2, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, viewHgt - itemHgt - border
							* 2);
					mPath[i].lineTo(viewWdh - itemWdh - border * 2, viewHgt
							- border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].lineTo(border, border * 2 + itemHgt);
					mPath[i].close();
				}
				// Region 2 mirrors region 0 into the bottom-right corner, with its right angle at
				// (viewWdh - border, viewHgt - border).
				if (i == 2) {
					mPath[i].moveTo(viewWdh - border, viewHgt - border
							- itemHgt);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(viewWdh - border - itemWdh, viewHgt - border);
					mPath[i].close();
				}
			} else if (n == 3) {
				// Layout 3: one full-width rectangle on top and two itemWdh-wide cells side by
				// side below it, all ending at viewHgt - border.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt);
					mPath[i].close();
				} else if (i == 1) {
					mPath[i].moveTo(border, itemHgt + border * 2);
					mPath[i].lineTo(border + itemWdh, itemHgt + border * 2);
					mPath[i].lineTo(border + itemWdh, viewHgt - border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].close();
				} else if (i == 2) {
					mPath[i].moveTo(itemWdh + border * 2, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(itemWdh + border * 2, viewHgt - border);
					mPath[i].close();
				}
			} else if (n == 4) {
				// Layout 4: two cells on top and a full-width rectangle underneath, the vertical
				// mirror of layout 3.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(border + itemWdh, border);
					mPath[i].lineTo(border + itemWdh, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt);
					mPath[i].close();
				} else if (i == 1) {
					mPath[i].moveTo(itemWdh + border * 2, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, itemHgt + border);
					mPath[i].lineTo(itemWdh + border * 2, itemHgt + border);
					mPath[i].close();
				} else if (i == 2) {
					mPath[i].moveTo(border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].close();
				}
			} else if (n == 5) {
				// Layout 5: a left column spanning the full inner height, and two stacked cells in
				// the right column.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(border + itemWdh, border);
					mPath[i].lineTo(border + itemWdh, viewHgt - border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].close();
				} else if (i == 1) {
					mPath[i].moveTo(itemWdh + border * 2, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt);
					mPath[i].lineTo(itemWdh + border * 2, border + itemHgt);
					mPath[i].close();
				} else if (i == 2) {
					mPath[i].moveTo(itemWdh + border * 2, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(itemWdh + border * 2, viewHgt - border);
					mPath[i].close();
				}
			} else if (n == 6) {
				// Layout 6: three full-width bands split by two slanted gaps that lean in opposite
				// directions. Band 0's bottom edge drops from border + itemHgt at the right to
				// border + 2 * itemHgt at the left, and band 1's top follows it a border lower.
				// Band 1's bottom drops the other way, from 2 * border + 3 * itemHgt at the left
				// to 2 * border + 4 * itemHgt at the right. Band 2 starts a border below that and
				// ends at viewHgt - border.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt * 2);
					mPath[i].close();
				} else if (i == 1) {
					mPath[i].moveTo(border, border * 2 + itemHgt * 2);
					mPath[i]
							.lineTo(viewWdh - border, itemHgt + border * 2);
					mPath[i].lineTo(viewWdh - border, border * 2 + itemHgt * 4);
					mPath[i].lineTo(border, border * 2 + itemHgt * 3);
					mPath[i].close();
				} else if (i == 2) {
					mPath[i].moveTo(border, border * 3 + itemHgt * 3);
					mPath[i].lineTo(viewWdh - border, border * 3 + itemHgt * 4);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].close();
				}
			} else if (n == 7) {
				// Layout 7: two top cells whose bottom edges slope down toward the outer sides,
				// from border + itemHgt at the inner side to border + 2 * itemHgt at the outer
				// side, forming a V above region 2.
				if (i == 0) {
					mPath[i].moveTo(border, border);
					mPath[i].lineTo(itemWdh + border, border);
					mPath[i].lineTo(itemWdh + border, border + itemHgt);
					mPath[i].lineTo(border, border + itemHgt * 2);
					mPath[i].close();
				} else if (i == 1) {
					mPath[i].moveTo(border * 2 + itemWdh, border);
					mPath[i].lineTo(viewWdh - border, border);
					mPath[i].lineTo(viewWdh - border, border + itemHgt * 2);
					mPath[i].lineTo(border * 2 + itemWdh, border + itemHgt);
					mPath[i].close();
				} else if (i == 2) {
					// Region 2 is a pentagon whose apex at (viewWdh / 2, 2 * border + itemHgt)
					// points up into the V. Its sloped sides reach 2 * border + 2 * itemHgt on
					// both outer edges, and its base lies at viewHgt - border.
					mPath[i].moveTo(viewWdh / 2, border * 2 + itemHgt);
					mPath[i]
							.lineTo(viewWdh - border, border * 2 + itemHgt * 2);
					mPath[i].lineTo(viewWdh - border, viewHgt - border);
					mPath[i].lineTo(border, viewHgt - border);
					mPath[i].lineTo(border, border * 2 + itemHgt * 2);
					mPath[i].close();
				}
			}
		}

		// A fresh three-slot array replaces the static field each time a view is built, and the
		// decoded bitmaps go into it by region index.
		mBmp = new Bitmap[mPathNum];
		for (int i = 0; i < mPathNum; i++) {
			// Two-pass decode: the first pass reads only the image bounds, so the sample size can
			// be chosen before any pixels are allocated.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 设置成了true,不占用内存，只获取bitmap宽高
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName[i], opt);
			// 当前图片的宽高
			int bmpWdh = opt.outWidth;
			int bmpHgt = opt.outHeight;

			// Each sample-size target below is the region's bounding box in the current layout,
			// the same extents used later for newWidth and newHeight; size stays 1 for any n
			// without a branch.
			int size = 1;
			if (n == 0) {
				size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border * 2,
						itemHgt);
			}
			if (n == 1) {
				if (i == 0) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt);
				} else if (i == 1) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt * 2);
				} else if (i == 2) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt * 3);
				}
			}
			if (n == 2) {
				if (i == 0) {
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh, itemHgt);
				} else if (i == 1) {
					size = caculateSampleSize(bmpWdh, bmpHgt,
							viewWdh - border * 2, viewHgt - border * 2);
				} else if (i == 2) {
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh, itemHgt);
				}
			}
			if (n == 3) {
				if (i == 0) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt);
				} else {
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh, itemHgt);
				}
			}
			if (n == 4) {
				if (i == 2) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt);
				} else {
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh, itemHgt);
				}
			}
			if (n == 5) {
				if (i == 0) {
					// This target is the tall region's real height of
					// viewHgt-2*border. The scale computed below still makes the bitmap cover the
					// region, because scaling happens after decoding.
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh, viewHgt
							- border * 2);
				} else {
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh, itemHgt);
				}
			}
			if (n == 6) {
				if (i == 0) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt * 2);
				} else if (i == 1) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt * 3);
				} else if (i == 2) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, itemHgt * 2);
				}
			}
			if (n == 7) {
				if (i == 2) {
					size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh - border
							* 2, viewHgt - itemHgt - border * 2);
				} else {
					size = caculateSampleSize(bmpWdh, bmpHgt, itemWdh,
							itemHgt * 2);
				}
			}
			// The second pass decodes the real pixels, shrunk by inSampleSize in each dimension.
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = size;
			mBmp[i] = BitmapFactory.decodeFile(pathName[i], opt);
			// A file that cannot be decoded gives null. A 1 x 1 placeholder keeps the later
			// getWidth, createBitmap and drawing calls working, and the cover-fit scale then
			// enlarges it to fill the region, for example by 584 for a 584-wide cell.
			if (mBmp[i] == null) {
				mBmp[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
			// 图片旋转
			try {
				// Reads the EXIF orientation tag so that photos stored sideways are drawn upright;
				// any exception while reading is printed, and the bitmap is kept unrotated.
				int degree = 0;
				ExifInterface exifInterface = new ExifInterface(pathName[i]);
				int orc = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				// Only the three pure rotations change degree; -1 for a missing tag,
				// ORIENTATION_NORMAL and the mirrored values all leave it at 0.
				switch (orc) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				// The rotation is baked into a new bitmap rather than into matrix[i]. That way the
				// matrix keeps only scale and translation, and the touch code can read MSCALE_X as
				// the image scale. The unrotated source is recycled at once to free its pixels,
				// since only the rotated copy is kept.
				if (degree != 0) { // 旋转图片
					Matrix m = new Matrix();
					m.postRotate(degree);
					Bitmap b = Bitmap.createBitmap(mBmp[i], 0, 0,
							mBmp[i].getWidth(), mBmp[i].getHeight(), m, true);
					mBmp[i].recycle();
					mBmp[i] = null;
					mBmp[i] = b;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Width and height are read after the rotation, so a photo turned 90 or 270 degrees
			// has its sides swapped before the scale is computed.
			Bitmap image = mBmp[i];
			int width = mBmp[i].getWidth();
			int height = mBmp[i].getHeight();
			// This is the box the bitmap must cover, using the same region bounding boxes as the
			// sample-size targets; the defaults serve layout 0 and any layout without a branch.
			int newWidth = itemWdh;
			int newHeight = itemHgt;
			if (n == 0) {
				newWidth = itemWdh;
				newHeight = itemHgt;
			}
			if (n == 1) {
				newWidth = itemWdh;
				if (i == 0) {
					newHeight = itemHgt;
				}
				if (i == 1) {
					newHeight = itemHgt * 2;
				}
				if (i == 2) {
					newHeight = itemHgt * 3;
				}
			}
			if (n == 2) {
				if (i == 1) {
					newWidth = viewWdh - border * 2;
					newHeight = viewHgt - border * 2;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt;
				}
			}
			if (n == 3) {
				if (i == 0) {
					newWidth = viewWdh - border * 2;
					newHeight = itemHgt;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt;
				}
			}
			if (n == 4) {
				if (i == 2) {
					newWidth = viewWdh - border * 2;
					newHeight = itemHgt;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt;
				}
			}
			if (n == 5) {
				if (i == 0) {
					newWidth = itemWdh;
					newHeight = viewHgt - border * 2;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt;
				}
			}
			if (n == 6) {
				if (i == 1) {
					newWidth = viewWdh - border * 2;
					newHeight = itemHgt * 3;
				} else {
					newWidth = viewWdh - border * 2;
					newHeight = itemHgt * 2;
				}
			}
			if (n == 7) {
				if (i == 2) {
					newWidth = viewWdh - border * 2;
					newHeight = viewHgt - itemHgt - border * 2;
				} else {
					newWidth = itemWdh;
					newHeight = itemHgt * 2;
				}
			}
			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// matrix[i] is still the identity here, because it was just created in the constructor
			// and nothing has been posted to it yet, so the bitmap keeps its decoded size. Posting
			// the scale before this call would shrink the pixels once here and again when drawn.
			mBmp[i] = Bitmap
					.createBitmap(image, 0, 0, width, height, matrix[i], true);
			// Takes the larger ratio so the bitmap covers the whole box, and the path clips the
			// overflow on the other axis. For example, a 1000 x 750 bitmap in a 584 x 288 cell
			// gives scaleWidth 0.584 and scaleHeight 0.384, so 0.584 is used and the image becomes
			// 584 x 438, cropped vertically. startScale keeps this value as the smallest zoom
			// allowed on release.
			if (scaleWidth > scaleHeight) {
				matrix[i].postScale(scaleWidth, scaleWidth);
				startScale[i] = scaleWidth;
			} else {
				matrix[i].postScale(scaleHeight, scaleHeight);
				startScale[i] = scaleHeight;
			}
			// Each startPoint is the top-left of the region's bounding box, and the matrix is
			// translated there after scaling so the image's corner meets the region's.
			// mPathOffsetX and mPathOffsetY are still 0 during construction and mPathOffset is all
			// zeros, so, for example, layout 0 region 1 starts at (8, 16 + 288) = (8, 304).
			if (n == 0) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 1) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = itemHgt * 2 + border * 3
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (n == 1) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 1) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = itemHgt * 3 + border * 3
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			// In layout 2, regions 0 and 1 both start at (border, border), since the band's
			// bounding box covers the whole inner area; region 2 starts at the top-left of its
			// corner triangle's box.
			if (n == 2) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 1) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = viewWdh - border - itemWdh
							+ mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (n == 3) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);

				} else if (i == 1) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border * 2 + itemWdh +
							mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (n == 4) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);

				} else if (i == 1) {
					startPoint[i].x = border * 2 + itemWdh +
							mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			if (n == 5) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);

				} else if (i == 1) {
					startPoint[i].x = border * 2 + itemWdh +
							mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border * 2 + itemWdh +
							mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			// For layout 6, the y values are the topmost vertex of each band: band 1 at 2 * border
			// + itemHgt on its right side, and band 2 at viewHgt - border - 2 * itemHgt. That
			// equals 3 * border + 3 * itemHgt on band 2's left side, because viewHgt is about 5 *
			// itemHgt + 4 * border.
			if (n == 6) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);

				} else if (i == 1) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = viewHgt - border - itemHgt * 2
							+ mPathOffsetY + mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
			// Region 2 of layout 7 starts at y = 2 * border + itemHgt, the height of the
			// pentagon's apex.
			if (n == 7) {
				if (i == 0) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);

				} else if (i == 1) {
					startPoint[i].x = border * 2 + itemWdh +
							mPathOffsetX + mPathOffset[i][0];
					startPoint[i].y = border + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				} else if (i == 2) {
					startPoint[i].x = border + mPathOffsetX
							+ mPathOffset[i][0];
					startPoint[i].y = border * 2 + itemHgt + mPathOffsetY 
							+ mPathOffset[i][1];
					matrix[i].postTranslate(startPoint[i].x, startPoint[i].y);
				}
			}
		}
	}

	// 计算图片缩放规格
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh,
			int showHgt) {
		// Picks a BitmapFactory inSampleSize. It returns 1 when the picture already fits inside
		// the target; otherwise it returns the largest power of two not above the smaller of the
		// two integer ratios, so the decoded picture still covers the target in both directions.
		// Example: 4000 x 3000 into 584 x 288 gives ws = 6 and hs = 10; the smaller is 6, the
		// power of two is 4, and the picture decodes at 1000 x 750. When the picture is larger,
		// showWdh and showHgt must be positive or the division throws ArithmeticException.
		int size = 1;
		if (showWdh >= picWdh && showHgt >= picHgt) {
			size = 1;
		} else {
			// 取图片宽高与显示区域宽高的比率
			int ws = picWdh / showWdh;
			int hs = picHgt / showHgt;
			// 选取比率小的那个做为缩放系数
			size = ws > hs ? hs : ws;
			// 取接近该比率的2的幂
			int index = 1;
			// When one ratio is 0, as for a 500 x 3000 picture in a 584 x 288 box (ws = 0, hs =
			// 10), size is 0 and the loop never runs, so index stays 1 and no sampling happens.
			while (index * 2 <= size) {
				index *= 2;
			}
			// 把取得的缩放系数赋给传入对象
			size = index;
		}
		return size;
	}

	int cflag;
	/**
	 * drawScene writes this with the id of a flagged region drawn while mode is ZOOM or z equals
	 * 1, and compares the unflagged region being drawn against it.
	 */
	int matag;

	/** 当前模式:0空闲,1为PhotoView的移动,2缩放 */
	private int mode = NONE;
	/**
	 * Values of mode: ACTION_DOWN sets DRAG, ACTION_POINTER_DOWN switches to ZOOM only when both
	 * fingers hit the same region, and ACTION_MOVE and ACTION_UP branch on it; nothing sets it
	 * back to NONE after construction.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/** 各区域图片的初始位置 */
	PointF[] startPoint;
	/** 双指触点间距 */
	float lastdis;
	/**
	 * Set true on the first ACTION_POINTER_DOWN and never cleared in the class; ACTION_MOVE
	 * ignores zoom moves until it is set.
	 */
	private boolean isDoublePoint = false;
	float disx, disy;
	/** 初始化时图片的缩放系数 */
	float[] startScale;
	/** 记录两点的中心位置 */
	PointF mid = new PointF();
	/**
	 * The current finger distance, measured on each zoom move and compared with lastdis, which is
	 * the distance at the last applied scale step.
	 */
	float leastdis;
	/** 缩放系数 */
	float scale;
	int z = 0;
	/** 双指触摸时第二个触点的坐标 */
	float ptx1;
	float pty1;
	/**
	 * Scratch results of the hit-test cross products, overwritten for each region tested.
	 */
	float r1, r2, r3, r4, r5, r6;
	/**
	 * Raw screen coordinates of the primary finger, taken on ACTION_DOWN and advanced on each drag
	 * move so every move applies only its own delta.
	 */
	float ptx, pty;
	/**
	 * The screen position of the view's top-left, found on ACTION_DOWN as raw minus view-local
	 * coordinates. The hit tests subtract it to turn screen coordinates back into view
	 * coordinates, and ACTION_POINTER_DOWN adds it to the second finger's view-local position.
	 */
	float ptx0, pty0;
	float ptx_m, pty_m;
	/**
	 * Cleared on ACTION_DOWN and set to the last move's delta during a drag; initPath adds them
	 * into startPoint while they still hold their default 0.
	 */
	float mPathOffsetX, mPathOffsetY;
	/**
	 * m holds the region hit by the first finger on ACTION_DOWN, and j the region hit by the
	 * second finger on ACTION_POINTER_DOWN. Neither is reset before hit-testing, so a touch that
	 * hits no region leaves the earlier value in place.
	 */
	int j, m;
	int clicktag = 0;
	int cflag1;

	/**
	 * Fills the whole canvas white first so the border gaps between regions show as white, then
	 * draws the three clipped regions.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		canvas.drawPaint(paint);
		draw2(canvas, paint);

	}

	/**
	 * Each region is drawn between save and restore because clipPath intersects with the current
	 * clip; without the restore, region 1's clip would be intersected with region 0's, and nothing
	 * beyond the first region would appear.
	 */
	private void draw2(Canvas canvas, Paint paint) {
		for (int i = 0; i < mPathNum; i++) {
			canvas.save();
			drawScene(canvas, paint, i);
			canvas.restore();
		}
	}

	/**
	 * Paints one region. Clipping to its path first confines both the white fill and the bitmap to
	 * the region's outline, and the bitmap is drawn through matrix[id] so the user's pan and zoom
	 * appear.
	 */
	private void drawScene(Canvas canvas, Paint paint, int id) {
		if (mPath[id] != null) {
			canvas.clipPath(mPath[id]);// 裁剪该区域
			canvas.drawColor(Color.WHITE);
			// Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas,
			// which smooths the clipped diagonal edges and the scaled bitmaps.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			if (mBmpFlag[id]) {
				if (mode == ZOOM || z == 1) {
					canvas.drawBitmap(mBmp[id], matrix[id], paint);
					matag = id;
				} else {
					canvas.drawBitmap(mBmp[id], matrix[id], paint);
				}
			} else {
				if (z == 1 && id == matag && scale > 1) {
					Log.i("z==1", "z==1");
					if (scale < 1) {
						matrix = new Matrix[2];
					}
					if (mode == ZOOM || z == 1) {
						canvas.drawBitmap(mBmp[id], matrix[id], paint);
					} else {
						canvas.drawBitmap(mBmp[id], matrix[id], paint);
					}
				} else {
					canvas.drawBitmap(mBmp[id], matrix[id], paint);
				}
			}

		} else {
			// mPath[id] becomes null only in recyle, so a draw after recycling finishes the
			// activity instead of reaching the recycled bitmaps.
			MubanActivity.instance.finish();
		}
	}

	/**
	 * Drives panning and pinch-zooming. ACTION_DOWN picks the region under the first finger and
	 * starts a drag, and ACTION_POINTER_DOWN switches to zoom when the second finger lands in the
	 * same region. ACTION_MOVE posts translations or scales onto that region's matrix, and
	 * ACTION_UP snaps the image back so it still covers its region.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking off the pointer-index bits lets ACTION_POINTER_DOWN match whichever finger went
		// down.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单指的抬起
		case MotionEvent.ACTION_UP:// 手指离开屏幕
			// Drag release: reads the translation and scale from matrix[m] to get the image's
			// on-screen rectangle. It then shifts the image back wherever it has pulled away from
			// the region's bounding box, which starts at startPoint[m].
			if (mode == DRAG) {
				float[] imageInfo = new float[9];
				matrix[m].getValues(imageInfo);
				// 当前图片的起始坐标
				float tempStartX = imageInfo[Matrix.MTRANS_X];
				float tempStartY = imageInfo[Matrix.MTRANS_Y];
				// 当前图片的长宽
				float tempWidth = mBmp[m].getWidth() * imageInfo[Matrix.MSCALE_X];
				// Every scale posted in this class is uniform, so MSCALE_X also serves as the
				// vertical scale.
				float tempHeight = mBmp[m].getHeight() * imageInfo[Matrix.MSCALE_X];
				float tempEndX = tempStartX + tempWidth;
				float tempEndY = tempStartY + tempHeight;
				// Left and top clamps pull back an image dragged so its corner lies right of or
				// below the region's start. Example: with startPoint.x 8 and a dragged tempStartX
				// of 40, a translation of -32 is posted.
				if (tempStartX > startPoint[m].x) {
					matrix[m].postTranslate(startPoint[m].x - tempStartX, 0);
				}
				if (tempStartY > startPoint[m].y) {
					matrix[m].postTranslate(0, startPoint[m].y - tempStartY);
				}
				// Right and bottom clamps compare the image's end with the region's far edge,
				// whose extent depends on layout and region and matches the newWidth and newHeight
				// used in initPath. Example for layout 0: with startPoint.x 8, itemWdh 584 and an
				// image spanning -200 to 500, 500 is less than 592, so the image moves right by
				// 92.
				if (n == 0) {
					if (tempEndX < startPoint[m].x + itemWdh) {
						matrix[m].postTranslate(startPoint[m].x + itemWdh
								- tempEndX, 0);
					}
					if (tempEndY < startPoint[m].y + itemHgt) {
						matrix[m].postTranslate(0, startPoint[m].y + itemHgt
								- tempEndY);
					}
				}
				if (n == 1) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 2 - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 3) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 3 - tempEndY);
						}
					}
				}
				if (n == 2) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + viewHgt - border * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ viewHgt - border * 2 - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
				}
				if (n == 3) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
				}
				if (n == 4) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
				}
				if (n == 5) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + viewHgt - border * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ viewHgt - border * 2 - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt - tempEndY);
						}
					}
				}
				if (n == 6) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 2 - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 3) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 3 - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 2 - tempEndY);
						}
					}
				}
				if (n == 7) {
					if (m == 0) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 2 - tempEndY);
						}
					}
					if (m == 1) {
						if (tempEndX < startPoint[m].x + itemWdh) {
							matrix[m].postTranslate(startPoint[m].x + itemWdh
									- tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + itemHgt * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ itemHgt * 2 - tempEndY);
						}
					}
					if (m == 2) {
						if (tempEndX < startPoint[m].x + viewWdh - border * 2) {
							matrix[m].postTranslate(startPoint[m].x + viewWdh
									- border * 2 - tempEndX, 0);
						}
						if (tempEndY < startPoint[m].y + viewHgt - itemHgt
								- border * 2) {
							matrix[m].postTranslate(0, startPoint[m].y
									+ viewHgt - itemHgt - border * 2 - tempEndY);
						}
					}
				}
			} else if (mode == ZOOM) {
				// Zoom release: if the image was pinched below its initial cover-fit scale, it is
				// scaled back up to startScale around the last pinch midpoint, then shifted so its
				// top-left sits on the region's start again.
				float[] imageInfo = new float[9];

				matrix[j].getValues(imageInfo);

				if (imageInfo[Matrix.MSCALE_X] < startScale[j]) {
					// Multiplying by startScale / current restores the initial scale exactly; for
					// example, a current scale of 0.4 with startScale 0.584 posts a factor of
					// 1.46.
					matrix[j].postScale(startScale[j] / imageInfo[Matrix.MSCALE_X],
							startScale[j] / imageInfo[Matrix.MSCALE_X], mid.x, mid.y);
					matrix[j].getValues(imageInfo);
					float tempStartX = imageInfo[Matrix.MTRANS_X];
					float tempStartY = imageInfo[Matrix.MTRANS_Y];
					// Mixes matrix[j] with startPoint[m]; ZOOM is entered only when j equals m, so
					// both name the same region.
					matrix[j].postTranslate(startPoint[m].x - tempStartX,
							startPoint[m].y - tempStartY);
				}
			}
			// Redraws after either branch, and after a release in any other mode as well.
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN: {// 手指压在屏幕
			// Each new gesture starts as a drag, and all flags are cleared so only the region hit
			// below is marked.
			mode = DRAG;
			for (int i = 0; i < mPathNum; i++) {
				mBmpFlag[i] = false;
			}
			ptx = event.getRawX();
			Log.i("ptx", String.valueOf(ptx));
			// getX(0) is view-local and getRawX is screen-based, so their difference is the view's
			// left edge on screen; pty0 gives its top edge the same way.
			ptx0 = ptx - event.getX(0);
			Log.i("ptx0", String.valueOf(ptx0));
			pty = event.getRawY();
			Log.i("pty", String.valueOf(pty));
			pty0 = pty - event.getY(0);
			Log.i("pty0", String.valueOf(pty0));
			// Offsets from any earlier gesture are dropped so the first move starts from zero.
			mPathOffsetX = 0;
			mPathOffsetY = 0;
			// View在屏幕上的偏移
			float ptx_m = ptx0;
			// These locals shadow the fields of the same names, which stay untouched; they hold
			// the view's screen offset copied from ptx0 and pty0.
			float pty_m = pty0;

			int[] location2 = new int[2];
			RelativeLayout rl = MubanActivity.template_layout_view;
			rl.getLocationOnScreen(location2);
			// Hit test: for each edge of a region's outline, this takes the 2D cross product of
			// the edge vector with the vector from the edge's start corner to the touch point, in
			// view coordinates (screen minus ptx_m and pty_m). The touch is inside when every
			// product is negative. Example, layout 0 region 0, touch at view point (100, 50): r1 =
			// -288 * 92, r2 = 584 * (50 - 296), r3 = 288 * (100 - 592) and r4 = -584 * 42 are all
			// negative, so region 0 is hit.
			for (int i = 0; i < mPathNum; i++) {
				if (n == 0) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - 0 * (ptx - border - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m) - -itemHgt
								* (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0 * (ptx - border - itemWdh - ptx_m);
						// Strict < 0 means a touch exactly on an edge does not count. The loop
						// does not stop at a hit, so if more than one region passed, the highest
						// index would end up in m.
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt * (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border * 2 - pty_m - itemHgt)
								- 0 * (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 3 - pty_m - itemHgt
								* 2)
								- itemHgt * (ptx - border - ptx_m);
						r2 = itemWdh
								* (pty - border * 3 - itemHgt * 3 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 3 - itemHgt * 3 - pty_m)
								- -itemHgt * (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty - border * 3 - pty_m - itemHgt * 2) - 0
								* (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 1) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - 0 * (ptx - border - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m) - -itemHgt
								* (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0 * (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					// Layout 1 multiplies the vertical edge terms by 2 and 3 for the taller rows,
					// matching their two- and three-unit heights.
					if (i == 1) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt
								* 1)
								- itemHgt * 2 * (ptx - border - ptx_m);
						r2 = itemWdh
								* (pty - border * 2 - itemHgt * 3 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 3 - pty_m)
								- itemHgt * -2 * (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty - border * 2 - pty_m - itemHgt * 1) - 0
								* (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 3 - pty_m - itemHgt
								* 3)
								- itemHgt * 3 * (ptx - border - ptx_m);
						r2 = itemWdh
								* (pty - border * 3 - itemHgt * 6 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 3 - itemHgt * 6 - pty_m)
								- itemHgt * -3 * (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty - border * 3 - pty_m - itemHgt * 3) - 0
								* (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 2) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - -itemHgt
								* (ptx - border - ptx_m);
						r3 = -itemWdh * (pty - border - pty_m) - 0
								* (ptx - border - itemWdh - ptx_m);
						// The corner triangles of layout 2 have three edges, so three products
						// decide the hit.
						if (r1 < 0 && r2 < 0 && r3 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt)
								- itemHgt / 2 * (ptx - border - ptx_m);
						r2 = itemWdh / 2
								* (pty - border * 2 - itemHgt * 3 / 2 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = (itemWdh + border)
								* (pty - border * 2 - itemHgt * 3 / 2 - pty_m)
								- -(itemHgt + border)
								* (ptx - border - itemWdh / 2 - ptx_m);
						r4 = 0
								* (pty - border - pty_m - itemHgt / 2)
								- -itemHgt / 2
								* ((ptx + border - viewWdh) - ptx_m);
						r5 = -itemWdh / 2 * (pty - border - pty_m) - 0
								* (ptx + border - viewWdh - ptx_m);
						r6 = -(itemWdh + border) * (pty - border - pty_m)
								- (border + itemHgt)
								* (ptx - border * 2 - itemWdh - ptx_m);
						// The hexagonal band of layout 2 is tested with six products, all of which
						// must be negative.
						if (r1 < 0 && r2 < 0
								&& r3 < 0 && r4 < 0 && r5 < 0 && r6 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = itemWdh
								* (pty - border * 2 - pty_m - itemHgt * 3 / 2)
								- 0
								* (ptx - border * 2 - ptx_m - itemWdh / 2);
						r2 = 0
								* (pty + border - viewHgt - pty_m)
								- -itemHgt
								* (ptx + border - ptx_m - viewWdh);
						r3 = -itemWdh * (pty - border * 2 - pty_m - itemHgt / 2)
								- itemHgt
								* (ptx + border - viewWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 3) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border - ptx_m);
						r2 = (viewWdh - border * 2)
								* (pty - border - itemHgt - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m)
								- -itemHgt * ((ptx + border - viewWdh) - ptx_m);
						r4 = (border * 2 - viewWdh) * (pty - border - pty_m)
								- 0 * (ptx + border - viewWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt * (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border * 2 - pty_m - itemHgt)
								- 0 * (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh
								* (pty - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx - border * 2 - itemWdh - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty - border * 2 - pty_m - itemHgt)
								- 0 * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 4) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m) - -itemHgt
								* (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0
								* (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - 0
								* (ptx - border * 2 - itemWdh - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m) - -itemHgt
								* ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0
								* ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx - border - ptx_m);
						r2 = (viewWdh - border * 2)
								* (pty - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = (border * 2 - viewWdh)
								* (pty - border * 2 - pty_m - itemHgt) - 0
								* (ptx - border * 2 - itemWdh * 2 - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 5) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m)
								- (viewHgt - border * 2) * (ptx - border - ptx_m);
						r2 = itemWdh
								* ((pty + border - viewHgt) - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0
								* ((pty + border - viewHgt) - pty_m) - -(viewHgt - border * 2)
								* (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0
								* (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - 0
								* (ptx - border * 2 - itemWdh - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m) - -itemHgt
								* ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0
								* ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh
								* (pty - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx - border * 2 - itemWdh - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty - border * 2 - pty_m - itemHgt)
								- 0 * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 6) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* 2 * (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border - pty_m - itemHgt * 2) - -itemHgt
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border - pty_m - itemHgt)
								- -itemHgt * ((ptx + border - viewWdh) - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0
								* ((ptx + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border * 2 - itemHgt * 2 - pty_m)
								- itemHgt * (ptx - border - ptx_m);
						r2 = itemWdh
								* (pty - border * 2 - itemHgt * 3 - pty_m) - itemHgt
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 4 - pty_m)
								- -itemHgt * 3 * ((ptx + border - viewWdh) - ptx_m);
						r4 = -itemWdh * (pty - border * 2 - pty_m - itemHgt * 1)
								- itemHgt
								* ((ptx + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 3 - pty_m - itemHgt
								* 3)
								- itemHgt * 2 * (ptx - border - ptx_m);
						r2 = itemWdh
								* (pty - border * 3 - itemHgt * 5 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 3 - itemHgt * 5 - pty_m)
								- -itemHgt * ((ptx + border - viewWdh) - ptx_m);
						r4 = -itemWdh
								* (pty - border * 3 - pty_m - itemHgt * 4)
								- -itemHgt
								* ((ptx + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
				if (n == 7) {
					if (i == 0) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* 2 * (ptx - border - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt * 2 - pty_m) - -itemHgt
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border - itemHgt - pty_m) - -itemHgt
								* (ptx - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0 * (ptx - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 1) {
						r1 = (border - border) * (pty - border - pty_m) - itemHgt
								* (ptx - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh * (pty - border - itemHgt - pty_m) - itemHgt
								* (ptx - border * 2 - itemWdh - ptx_m);
						r3 = 0 * (pty - border - itemHgt * 2 - pty_m)
								- -itemHgt * 2 * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty - border - pty_m) - 0
								* ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
					if (i == 2) {
						r1 = (border - border) * (pty - border * 2 - pty_m - itemHgt
								* 2)
								- itemHgt * (ptx - border - ptx_m);
						r2 = (viewWdh - border * 2)
								* (pty - border * 2 - itemHgt * 3 - pty_m) - 0
								* (ptx - border - ptx_m);
						r3 = 0 * (pty - border * 2 - itemHgt * 3 - pty_m)
								- -itemHgt * ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r4 = ((-border / 2) - itemWdh)
								* (pty - border * 2 - pty_m - itemHgt * 2)
								- -itemHgt
								* ((ptx - border * 2 - itemWdh * 2) - ptx_m);
						r5 = ((-border / 2) - itemWdh)
								* (pty - border * 2 - pty_m - itemHgt)
								- itemHgt
								* ((ptx - viewWdh / 2) - ptx_m);
						// The pentagon of layout 7 is tested with five products, all of which must
						// be negative.
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0 && r5 < 0) {
							mBmpFlag[i] = true;
							m = i;// 记录确定拖动哪一个
							Log.i("mBmpFlag[cflag] = true", String.valueOf(i));
						}
					}
				}
			}
			break;
		}
		// 多指的落下
		case MotionEvent.ACTION_POINTER_DOWN: {
			// Second finger down: repeats the hit test for the finger at pointer index 1 and
			// records the region in j; zoom begins only if that is the region the first finger is
			// dragging.
			isDoublePoint = true;
			Log.i("MotionEvent.ACTION_POINTER_DOWN",
					"MotionEvent.ACTION_POINTER_DOWN");
			// getX(1) is view-local, so adding ptx0 from ACTION_DOWN turns it into the screen
			// coordinates the hit tests expect before they subtract ptx_m again. Pointer index 1
			// is read whichever finger triggered the event.
			ptx1 = event.getX(1) + ptx0;
			Log.i("ptx1", String.valueOf(ptx1));
			pty1 = event.getY(1) + pty0;
			Log.i("pty1", String.valueOf(pty1));
			int[] location3 = new int[2];
			RelativeLayout rl1 = MubanActivity.template_layout_view;
			rl1.getLocationOnScreen(location3);
			// View在屏幕上的偏移
			float ptx_m = ptx0;
			float pty_m = pty0;
			// The field cflag1 serves as the loop counter; the tests are the same per-layout cross
			// products as on ACTION_DOWN, applied to ptx1 and pty1.
			for (cflag1 = 0; cflag1 < mPathNum; cflag1++) {
				if (n == 0) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border - itemHgt - pty_m)
								- -itemHgt * (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty1 - border - pty_m) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt
								* (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 2 - pty_m - itemHgt) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border)
								* (pty1 - border * 3 - pty_m - itemHgt * 2)
								- itemHgt * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 3 - itemHgt * 3 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 3 - itemHgt * 3 - pty_m)
								- -itemHgt
								* (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 3 - pty_m - itemHgt * 2) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 1) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border - itemHgt - pty_m)
								- -itemHgt * (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty1 - border - pty_m) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt * 1)
								- itemHgt * 2 * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 2 - itemHgt * 3 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 3 - pty_m)
								- itemHgt
								* -2
								* (ptx1 - border
										- itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 2 - pty_m - itemHgt * 1) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border) * (pty1 - border * 3 - pty_m - itemHgt
								* 3)
								- itemHgt * 3 * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 3 - itemHgt * 6 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 3 - itemHgt * 6 - pty_m)
								- itemHgt
								* -3
								* (ptx1 - border
										- itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 3 - pty_m - itemHgt * 3) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 2) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt - pty_m) - -itemHgt
								* (ptx1 - border - ptx_m);
						r3 = -itemWdh
								* (pty1 - border - pty_m) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt / 2
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								/ 2
								* (pty1 - border * 2 - itemHgt * 3 / 2 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = (itemWdh + border)
								* (pty1 - border * 2 - itemHgt * 3 / 2 - pty_m)
								- -(itemHgt + border)
								* (ptx1 - border
										- itemWdh / 2 - ptx_m);
						r4 = 0
								* (pty1 - border - pty_m - itemHgt / 2)
								- -itemHgt / 2
								* ((ptx1 + border - viewWdh) - ptx_m);
						r5 = -itemWdh / 2 * (pty1 - border - pty_m) - 0
								* (ptx1 + border - viewWdh - ptx_m);
						r6 = -(itemWdh + border) * (pty1 - border - pty_m)
								- (border + itemHgt)
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0
								&& r3 < 0 && r4 < 0 && r5 < 0 && r6 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = itemWdh
								* (pty1 - border * 2 - pty_m - itemHgt * 3
										/ 2) - 0
								* ((ptx1 - border * 2 - ptx_m) - itemWdh / 2);
						r2 = 0
								* (pty1 + border - viewHgt - pty_m)
								- -itemHgt
								* ((ptx1 + border - ptx_m) - viewWdh);
						r3 = -itemWdh * (pty1 - border * 2 - pty_m - itemHgt / 2)
								- itemHgt
								* ((ptx1 + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 3) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border - ptx_m);
						r2 = (viewWdh - border * 2)
								* (pty1 - border - itemHgt - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border - itemHgt - pty_m)
								- -itemHgt * ((ptx1 + border - viewWdh) - ptx_m);
						r4 = (border * 2 - viewWdh)
								* (pty1 - border - pty_m) - 0
								* (ptx1 + border - viewWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt
								* (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 2 - pty_m - itemHgt) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt
								* ((ptx1 - border
										* 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 2 - pty_m - itemHgt) - 0
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 4) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border - itemHgt - pty_m)
								- -itemHgt * (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh * (pty1 - border - pty_m) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border) * (pty1 - border - pty_m)
								- itemHgt
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt - pty_m) - 0
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r3 = 0
								* (pty1 - border - itemHgt - pty_m)
								- -itemHgt
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty1 - border - pty_m) - 0
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt * (ptx1 - border - ptx_m);
						r2 = (viewWdh - border * 2)
								* (pty1 - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt
								* ((ptx1 - border
										* 2 - itemWdh * 2) - ptx_m);
						r4 = (border * 2 - viewWdh)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- 0
								* (ptx1 - border * 2 - itemWdh * 2 - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 5) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m)
								- (viewHgt - border * 2)
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 + border - viewHgt - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 + border - viewHgt - pty_m)
								- -(viewHgt - border * 2)
								* (ptx1 - border
										- itemWdh - ptx_m);
						r4 = -itemWdh * (pty1 - border - pty_m) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt - pty_m) - 0
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r3 = 0
								* (pty1 - border - itemHgt - pty_m)
								- -itemHgt
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh * (pty1 - border - pty_m) - 0
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 2 - itemHgt * 2 - pty_m) - 0
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 2 - pty_m)
								- -itemHgt
								* ((ptx1 - border
										* 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 2 - pty_m - itemHgt) - 0
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 6) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* 2 * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border - pty_m - itemHgt * 2) - -itemHgt
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border - pty_m - itemHgt)
								- -itemHgt
								* ((ptx1 + border - viewWdh) - ptx_m);
						r4 = -itemWdh
								* (pty1 - border - pty_m) - 0
								* ((ptx1 + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border) * (pty1 - border * 2 - itemHgt * 2 - pty_m)
								- itemHgt * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 2 - itemHgt * 3 - pty_m) - itemHgt
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border * 2 - itemHgt * 4 - pty_m)
								- -itemHgt * 3 * ((ptx1 + border - viewWdh) - ptx_m);
						r4 = -itemWdh * (pty1 - border * 2 - pty_m - itemHgt * 1)
								- itemHgt
								* ((ptx1 + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border)
								* (pty1 - border * 3 - pty_m - itemHgt * 3)
								- itemHgt * 2
								* (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border * 3 - itemHgt * 5 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 3 - itemHgt * 5 - pty_m)
								- -itemHgt
								* ((ptx1 + border - viewWdh) - ptx_m);
						r4 = -itemWdh
								* (pty1 - border * 3 - pty_m - itemHgt * 4)
								- -itemHgt
								* ((ptx1 + border - viewWdh) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
				if (n == 7) {
					if (cflag1 == 0) {
						r1 = (border - border) * (pty1 - border - pty_m) - itemHgt
								* 2 * (ptx1 - border - ptx_m);
						r2 = itemWdh
								* (pty1 - border - itemHgt * 2 - pty_m) - -itemHgt
								* (ptx1 - border - ptx_m);
						r3 = 0 * (pty1 - border - itemHgt - pty_m)
								- -itemHgt
								* (ptx1 - border - itemWdh - ptx_m);
						r4 = -itemWdh
								* (pty1 - border - pty_m) - 0
								* (ptx1 - border - itemWdh - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 1) {
						r1 = (border - border)
								* (pty1 - border - pty_m) - itemHgt
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r2 = itemWdh * (pty1 - border - itemHgt - pty_m)
								- itemHgt
								* (ptx1 - border * 2 - itemWdh - ptx_m);
						r3 = 0
								* (pty1 - border - itemHgt * 2 - pty_m)
								- -itemHgt
								* 2
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						r4 = -itemWdh
								* (pty1 - border - pty_m) - 0
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
					if (cflag1 == 2) {
						r1 = (border - border)
								* (pty1 - border * 2 - pty_m - itemHgt * 2)
								- itemHgt
								* (ptx1 - border - ptx_m);
						r2 = (viewWdh - border * 2)
								* (pty1 - border * 2 - itemHgt * 3 - pty_m) - 0
								* (ptx1 - border - ptx_m);
						r3 = 0
								* (pty1 - border * 2 - itemHgt * 3 - pty_m)
								- -itemHgt
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						r4 = ((-border / 2) - itemWdh)
								* (pty1 - border * 2 - pty_m - itemHgt * 2)
								- -itemHgt
								* ((ptx1 - border * 2 - itemWdh * 2) - ptx_m);
						r5 = ((-border / 2) - itemWdh)
								* (pty1 - border * 2 - pty_m - itemHgt)
								- itemHgt
								* ((ptx1 - viewWdh / 2) - ptx_m);
						if (r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0 && r5 < 0) {
							mBmpFlag[cflag1] = true;
							j = cflag1;
							Log.i("mBmpFlag[cflag] = true",
									String.valueOf(cflag1));
						}
					}
				}
			}
			// Pinching across two regions leaves mode at DRAG, so moves keep panning region m.
			// When both fingers share the region, the starting finger distance and midpoint become
			// the zoom's baseline and pivot.
			if (j == m) {
				mode = ZOOM;
				lastdis = spacing(event);
				midPoint(mid, event);
			}
			Log.i("mode", String.valueOf(mode));
			break;
		}

		case MotionEvent.ACTION_MOVE:
			// Drag: posts the finger's movement since the previous event onto the chosen region's
			// matrix; clicktag records that a move happened.
			if (mode == DRAG) {
				clicktag = 1;
				// The delta is measured against the last recorded raw position, which is then
				// advanced, so each event adds only its own step. Example: after a down at raw x
				// 300, moves to 305 and then 312 post translations of 5 and then 7.
				mPathOffsetX = event.getRawX() - ptx;
				Log.i("mPathOffsetX", String.valueOf(mPathOffsetX));
				mPathOffsetY = event.getRawY() - pty;
				disx = event.getRawX() - ptx;
				disy = event.getRawY() - pty;
				ptx = event.getRawX();
				pty = event.getRawY();
				Log.i("mPathOffsetY", String.valueOf(mPathOffsetY));
				// Only matrix[m] changes; the other regions keep their transforms.
				matrix[m].postTranslate(disx, disy);
				invalidate();
			} else if (mode == ZOOM) {
				// Zoom moves are ignored until a second finger has gone down at least once.
				if (!isDoublePoint) {
					break;
				}
				// 拿到当前两点的间距
				leastdis = spacing(event);
				// Distances of 5 px or less are ignored, and so are changes of 5 px or less since
				// the last applied step. Because lastdis is updated only when a step is applied,
				// small changes add up until they pass the threshold.
				if (leastdis > 5f) {
					// 当前两指间距与上一次间距的差
					float gapLenght = leastdis - lastdis;
					if (Math.abs(gapLenght) > 5f) {
						// 由当前间距与上一次间距之比得到缩放系数
						scale = leastdis / lastdis;
						System.out.println("scale=============" + scale);
						// Each step is the ratio of the new distance to the previous one, capped
						// at 3 per step; for example, 200 to 230 px gives 1.15, applied around the
						// midpoint recorded when the second finger went down.
						scale = scale > 3.0f ? 3.0f : scale;
						matrix[j].postScale(scale, scale, mid.x, mid.y);
						invalidate();
						lastdis = leastdis;
					}
				}

			}
			break;
		}// end switch

		// Returning true claims the whole gesture, so the view keeps receiving the ACTION_MOVE and
		// ACTION_UP events that follow ACTION_DOWN.
		return true;
	}

	/**
	 * 两个触点之间的距离
	 */
	@SuppressWarnings("deprecation")
	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1 in view coordinates, used as the pinch
		// baseline and as the per-move distance.
		float sqrt;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			sqrt = FloatMath.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// If getX(1) or getY(1) throws IllegalArgumentException, the distance is reported as
			// 0, which the 5 px threshold in ACTION_MOVE ignores.
			sqrt = 0;
		}
		return sqrt;
	}

	/**
	 * 两个触点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Midpoint of pointers 0 and 1 in view coordinates, written into the given point; the
		// scale calls use it as their pivot, since the matrices also work in view coordinates.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 回收方法
	public void recyle() {
		// Frees the decoded pixels and drops the paths and matrices. After it runs, drawScene
		// finds null paths and finishes the activity; onTouchEvent reads matrix entries directly,
		// so the view must receive no further touches.
		for (int i = 0; i < mBmp.length; i++) {
			if (mBmp[i] != null) {
				mBmp[i].recycle();
				mBmp[i] = null;
			}
		}
		// Only the references are cleared; drawScene checks mPath[id] before it touches matrix or
		// mBmp, which is what sends a later draw to finishing the activity.
		for (int i = 0; i < mPath.length; i++) {
			if (mPath[i] != null) {
				mPath[i] = null;
			}
		}
		for (int i = 0; i < matrix.length; i++) {
			if (matrix[i] != null) {
				matrix[i] = null;
			}
		}
	}
}
