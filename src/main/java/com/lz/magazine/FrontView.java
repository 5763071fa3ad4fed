/*
 * Shows a template frame image, scaled to the display, with EditText fields and photo slots laid
 * over it, and saves the finished page as a JPEG. The constructor decodes the frame from a raw
 * resource and builds fontMatrix from it. It then converts the template rectangles into screen
 * rectangles through that matrix and places the text fields. changepic and initPath load the
 * chosen photos, downsample them, and rotate them by their EXIF orientation. Each photo is fitted
 * into its slot with its own Matrix. saveMyBitmap replays those matrices at template resolution
 * and draws the frame on top. Edits to the first field rerun the text layout through a
 * TextWatcher.
 */
package com.lz.magazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.social.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrontView extends AbsoluteLayout {

	private int ActionMode = -1;
	private int NONE = -1;
	private int DRAG = 0;
	private int ZOOM = 2;
	private int UP = 4;
	private int position;
	private int imageSize;
	/**
	 * Stays -1 until a touch hit test finds a slot, and then keeps the last slot found.
	 */
	private int currentImageIndex = -1;
	/**
	 * Screen-space slot rectangles built from sourceRect, indexed in parallel with matrix,
	 * startPoint, startScale and dscBitmap.
	 */
	private Rect[] imgRect;
	Rect[] sourceRect;
	int[] textColor;
	private Bitmap fontBitmap;
	private Bitmap[] dscBitmap;

	private PointF[] startPoint;
	private Matrix[] matrix;
	private Matrix fontMatrix;
	private Matrix[] saveMatrix;

	EditText[] editTexts;
	Rect[] editViewRects;
	Rect[] editTextLayout;
	boolean visible;
	int imgid;
	private int fontImgWidth, fontImgHeight;

	private boolean isDoublePoint;
	private PointF downPoint;

	private float lastDis, originalDis;
	float[] startScale;
	float x;
	float y;
	private int[] editStartTextSize;
	private EditText focusEditText;

	private WebpageTemplateEditActivity webpageTemplateEditActivity;

	public FrontView(WebpageTemplateEditActivity mwebpageTemplateEditActivity,
			int mposition, int mimageSize, int mimgid, Rect[] msourceRect,
			EditText[] meditTexts, Rect[] meditViewRects,
			Rect[] meditTextLayout, int[] mtextColor, boolean mvisible) {
		super(mwebpageTemplateEditActivity);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webpageTemplateEditActivity = mwebpageTemplateEditActivity;
		this.position = mposition;
		imageSize = mimageSize;
		sourceRect = msourceRect;
		textColor = mtextColor;
		editTexts = meditTexts;
		editViewRects = meditViewRects;
		editTextLayout = meditTextLayout;
		visible = mvisible;
		imgid = mimgid;
		fontImgWidth = WebpageTemplateEditActivity.displaywidth;
		fontImgHeight = WebpageTemplateEditActivity.displayheight;
		// The order matters here: initMatrix creates fontMatrix before setFontBitmap scales it,
		// and initSourceRect and setEditText both read fontBitmap and fontMatrix.
		initFocusEditText();
		initMatrix(imageSize);
		setFontBitmap(imgid);
		initPoints(imageSize);
		initSourceRect();
		setEditText(changetext);
		setWillNotDraw(false);
		// Only the first field is watched, so only its edits trigger a new layout and text-size
		// fit.
		editTexts[0].addTextChangedListener(new textWatcher());
	}

	/**
	 * Expects at least imageSize files; an IOException is printed and the view is not invalidated.
	 */
	public void changepic(ArrayList<File> files) {
		try {
			initPath(files);
			invalidate();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** 选择区域的比例 ，返回宽高的比例 */
	public float[] getTranstlateScale(Bitmap bitmap, Matrix matrix) {
		// The displayed frame size is the bitmap size times the matrix scale, so each ratio is
		// template pixels per screen pixel. For example, a 540-wide frame at scale 1.0 with
		// BITMAPWIDTH 1080 gives 2.0.
		float[] values = new float[9];
		matrix.getValues(values);
		float x = bitmap.getWidth() * values[Matrix.MSCALE_X];
		float y = bitmap.getHeight() * values[Matrix.MSCALE_Y];
		float scalex = WebpageTemplateEditActivity.BITMAPWIDTH / x;
		float scaley = WebpageTemplateEditActivity.BITMAPHEIGHT / y;
		float[] scale = { scalex, scaley };
		return scale;

	}

	/** 默认获得焦点 */
	private void initFocusEditText() {
		// A 1x1 disabled field at (1,1).
		focusEditText = new EditText(webpageTemplateEditActivity);
		focusEditText.setBackgroundColor(0xFF0000);
		focusEditText.setEnabled(false);
		addView(focusEditText, new AbsoluteLayout.LayoutParams(1, 1, 1, 1));
	}

	private void initSourceRect() {

		imgRect = new Rect[imageSize];
		for (int i = 0; i < imageSize; i++) {

			// Dividing template coordinates by the template-per-screen ratio gives screen
			// coordinates: sourceRect.left 200 at ratio 2.0 becomes 100.
			float[] scale = getTranstlateScale(fontBitmap, fontMatrix);
			imgRect[i] = new Rect((int) (sourceRect[i].left / scale[0]),
					(int) (sourceRect[i].top / scale[1]),
					(int) (sourceRect[i].right / scale[0]),
					(int) (sourceRect[i].bottom / scale[1]));
		}

	}

	private void initPoints(int count) {
		// Each startPoint is later set to its slot's top-left corner and then shifted by the
		// centering in setMatrix.
		downPoint = new PointF(0, 0);
		startPoint = new PointF[count];
		for (int i = 0; i < count; i++) {
			startPoint[i] = new PointF(0, 0);
		}
	}

	private void initMatrix(int count) {
		fontMatrix = new Matrix();
		matrix = new Matrix[count];
		for (int i = 0; i < count; i++) {
			matrix[i] = new Matrix();
		}
	}

	/**
	 * Maps a template-space rectangle to screen space and returns {width, height, left, top}, the
	 * argument order of AbsoluteLayout.LayoutParams. For example, with both ratios at 2.0,
	 * (100,40)-(300,80) yields {100, 20, 50, 20}.
	 */
	public int[] getTranslateTextView(Bitmap bitmap, Matrix matrix, int left,
			int top, int right, int bottom) {
		int[] textview = new int[4];
		float[] values = new float[9];
		matrix.getValues(values);
		float x = bitmap.getWidth() * values[Matrix.MSCALE_X];
		float y = bitmap.getHeight() * values[Matrix.MSCALE_Y];
		float scalex = WebpageTemplateEditActivity.BITMAPWIDTH / x;
		float scaley = WebpageTemplateEditActivity.BITMAPHEIGHT / y;
		int lefts = (int) (left / scalex);
		int tops = (int) (top / scaley);
		// Width and height are taken in template units first, so truncation to int happens only
		// once, after scaling.
		int width = right - left;
		int height = bottom - top;

		int widths = (int) ((width) / scalex);
		int heights = (int) ((height) / scaley);
		textview[0] = widths;
		textview[1] = heights;
		textview[2] = lefts;
		textview[3] = tops;

		return textview;
	}

	boolean changetext = false;

	private void setEditText(boolean ischange) {
		// Clearing all children first lets the watcher call this repeatedly without adding
		// duplicate fields.
		removeAllViews();
		if (editTexts == null || editTexts.length <= 0) {
			return;
		}
		// The first field accepts at most 16 characters.
		editTexts[0].setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		// Positions 1 and 2 centre the first field and positions 3 and 4 right-align it; any other
		// position keeps its current gravity.
		if (position == 1) {
			editTexts[0].setGravity(Gravity.CENTER);
		}
		if (position == 2) {
			editTexts[0].setGravity(Gravity.CENTER);
		}
		if (position == 3) {
			editTexts[0].setGravity(Gravity.RIGHT);
		}
		if (position == 4) {
			editTexts[0].setGravity(Gravity.RIGHT);
		}
		for (int i = 0; i < editTexts.length; i++) {

			int leftew = editViewRects[i].left;
			int topew = editViewRects[i].top;
			int rightew = editViewRects[i].right;
			int bottomew = editViewRects[i].bottom;
			getTranslateTextView(fontBitmap, fontMatrix, leftew,
					topew, rightew, bottomew);

			int left = editTextLayout[i].left;
			int top = editTextLayout[i].top;
			int right = editTextLayout[i].right;
			int bottom = editTextLayout[i].bottom;
			int[] xy = getTranslateTextView(fontBitmap, fontMatrix, left, top,
					right, bottom);
			// The text size is fitted to the converted box before the field is re-added.
			setMyEditTextSize(editTexts[i], xy[0], xy[1], i);
			// Untagged fields and fields tagged "multiple" are added back; a field with any other
			// tag stays out of the layout after removeAllViews.
			if (editTexts[i].getTag() == null) {
				removeView(editTexts[i]);
				addView(editTexts[i],
						new AbsoluteLayout.LayoutParams(xy[0], xy[1], xy[2],
								xy[3]));
			} else if (editTexts[i].getTag().equals("multiple")) {
				addView(editTexts[i],
						new AbsoluteLayout.LayoutParams(xy[0], xy[1], xy[2],
								xy[3]));
			}

			if (i == 0) {
				editTexts[i].setSingleLine(true);
			}
			// 这一步是为了显示出第一个editText后，不弹出第二个editText
			if (i == 1) {
				editTexts[i].setFocusable(false);
				editTexts[i].setFocusableInTouchMode(false);
			}

			// This runs on every pass of the loop, so the first field keeps focus after the second
			// field has been made unfocusable.
			editTexts[0].setFocusable(true);
			editTexts[0].setFocusableInTouchMode(true);
			editTexts[0].requestFocus();
		}
	}

	/**
	 * Raises the text size from 1 upward until the text is wider than the box or the line height
	 * reaches the box height, then steps back one. If size 20 is the first to overflow, the result
	 * is 19. A size-1 overflow stays at 1, and if nothing overflows the size ends at 59. With
	 * empty text, only the height limits the size.
	 */
	public void setMyEditTextSize(EditText editText, int width, int height,
			int i) {
		String showText = editText.getText().toString();
		for (int j = 1; j < 60; j++) {
			editText.setTextSize(j);
			float strh = editText.getPaint().getFontMetrics().descent
					- editText.getPaint().getFontMetrics().ascent;
			if (editText.getPaint().measureText(showText) > width
					|| (height) <= strh) {
				editText.setTextSize(((j - 1) > 0) ? (j - 1) : 1);
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		for (int i = 0; i < imageSize; i++) {
			canvas.save();
			if (imgRect[i] == null) {
				break;
			}
			canvas.restore();
		}
	}

	// 得到缩小倍数
	private int calcSamleSize(int imgSize, int showSize) {
		// Counts the halvings needed to drop below showSize, plus one. For 4000 and 1500:
		// 4000→2000→1000, which returns 3. Any imgSize under showSize returns 1.
		int radio = imgSize;
		int count = 1;
		while (radio >= showSize) {
			radio = radio / 2;
			count++;
		}
		return count;
	}

	/**
	 * The stream is closed even when decoding throws.
	 */
	private Bitmap decodeFile(String path, BitmapFactory.Options opts) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/**
	 * Relies on imgRect, matrix and startPoint having been built by the constructor.
	 */
	public void initPath(ArrayList<File> files) throws IOException {
		startScale = new float[imageSize];
		dscBitmap = new Bitmap[imageSize];

		for (int i = 0; i < imageSize; i++) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Constants.bitmapConfig;
			// This is a bounds-only pass, which fills outWidth and outHeight without decoding
			// pixels.
			opts.inJustDecodeBounds = true;
			dscBitmap[i] = decodeFile(files.get(i).getPath(), opts);
			int width_tmp = opts.outWidth;
			int height_tmp = opts.outHeight;
			int tempSize = 1;
			// There is no downsampling if the image fits the display or its longest side is at
			// most 1500. Otherwise the smaller halving count is tried, and the larger is used if a
			// side would still exceed 1500. For 4000x3000, both counts are 3 and 4000/3 = 1333, so
			// the sample size is 3.
			if (WebpageTemplateEditActivity.diswidth >= width_tmp
					&& WebpageTemplateEditActivity.disheight >= height_tmp) {
				tempSize = 1;
			} else if (Math.max(width_tmp, height_tmp) <= 1500) {
				tempSize = 1;
			} else {
				int w_size = calcSamleSize(width_tmp, 1500);
				int h_size = calcSamleSize(height_tmp, 1500);
				tempSize = Math.min(w_size, h_size);
				if (Math.max(width_tmp / tempSize, height_tmp / tempSize) > 1500) {
					tempSize = Math.max(w_size, h_size);
				}
			}

			opts.inSampleSize = tempSize;
			opts.inJustDecodeBounds = true;
			decodeFile(files.get(i).getPath(), opts);
			// Re-measures with a growing sample size until the decoder reports a longest side of
			// at most 1500.
			while (true) {
				if (Math.max(opts.outWidth, opts.outHeight) > 1500) {
					tempSize++;
					opts.inSampleSize = tempSize;
					opts.inJustDecodeBounds = true;
					decodeFile(files.get(i).getPath(), opts);
				} else
					break;
			}

			// An OutOfMemoryError gets one retry at the next sample size; a second failure
			// propagates.
			try {
				opts.inJustDecodeBounds = false;
				dscBitmap[i] = decodeFile(files.get(i).getPath(), opts);
			} catch (OutOfMemoryError e) {
				opts.inSampleSize++;
				opts.inJustDecodeBounds = false;
				dscBitmap[i] = decodeFile(files.get(i).getPath(), opts);
				e.printStackTrace();
			}

			// 处理照片的角度
			try {
				ExifInterface exif = new ExifInterface(files.get(i).getPath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						-1);

				int degree = 0;

				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degree = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				}

				if (degree != 0) {
					Matrix matrixof = new Matrix();
					matrixof.postRotate(degree);

					Bitmap temBitmap = Bitmap.createBitmap(dscBitmap[i], 0, 0,
							dscBitmap[i].getWidth(), dscBitmap[i].getHeight(),
							matrixof, true);

					// matrixof is reused as a uniform scale by the integer ratio of the longer
					// side to the shorter side, taken from the unrotated bitmap. For example,
					// 3000x2000 gives 3000/2000 = 1.
					if (dscBitmap[i].getWidth() > dscBitmap[i].getHeight()) {
						matrixof.setScale(dscBitmap[i].getWidth()
								/ dscBitmap[i].getHeight(), dscBitmap[i]
								.getWidth() / dscBitmap[i].getHeight());
					} else {
						matrixof.setScale(dscBitmap[i].getHeight()
								/ dscBitmap[i].getWidth(), dscBitmap[i]
								.getHeight() / dscBitmap[i].getWidth());
					}
					// createBitmap can return its source unchanged, so the old bitmap is recycled
					// only when a new one was made.
					if (dscBitmap[i] != temBitmap) {
						dscBitmap[i].recycle();
					}
					dscBitmap[i] = temBitmap;
					temBitmap = Bitmap.createBitmap(dscBitmap[i], 0, 0,
							dscBitmap[i].getWidth(), dscBitmap[i].getHeight(),
							matrixof, true);
					if (dscBitmap[i] != temBitmap) {
						dscBitmap[i].recycle();
					}
					dscBitmap[i] = temBitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The photo is anchored at its slot's corner before setMatrix adds the centering
			// offset.
			startPoint[i].x = imgRect[i].left;
			startPoint[i].y = imgRect[i].top;
			setMatrix(matrix[i], imgRect[i].width(), imgRect[i].height(),
					dscBitmap[i].getWidth(), dscBitmap[i].getHeight(),
					startPoint[i], i);
		}
	}

	/**
	 * Center-crop fit: the larger of the two ratios makes the photo cover the whole slot, and the
	 * overflowing axis is shifted back by half its excess. For a 300x200 slot and a 600x600 photo,
	 * the ratios are 0.5 and 0.333, so the scale is 0.5. That gives a 300x300 image, and y shifts
	 * by -50.
	 */
	private void setMatrix(Matrix matrix, int showWidth, int showHeight,
			int factWidth, int factHeight, PointF startPoint, int StartScaleindex) {
		float scalex = showWidth * 1.0f / factWidth;
		float scaley = showHeight * 1.0f / factHeight;
		float startscale;
		if (scalex > scaley) {
			startscale = scalex;
		} else {
			startscale = scaley;
		}
		matrix.reset();
		matrix.postScale(startscale, startscale);
		startScale[StartScaleindex] = startscale;
		matrix.postTranslate(startPoint.x, startPoint.y);
		if (factWidth * startscale > showWidth) {
			matrix.postTranslate((showWidth - factWidth * startscale) / 2, 0);
			this.startPoint[StartScaleindex].x += (showWidth - factWidth
					* startscale) / 2;
		}
		if (factHeight * startscale > showHeight) {
			matrix.postTranslate(0, (showHeight - factHeight * startscale) / 2);
			this.startPoint[StartScaleindex].y += (showHeight - factHeight
					* startscale) / 2;
		}

	}

	/**
	 * Scales the frame so it fills the display. postScale multiplies into the existing matrix, so
	 * this expects a fresh fontMatrix. For example, a 540-wide frame on a 1080-wide display gives
	 * 2.0.
	 */
	private void FontMatrix(Matrix matrix, int showWidth, int showHeight) {
		float scalex = fontImgWidth * 1.0f / showWidth;
		float scaley = fontImgHeight * 1.0f / showHeight;
		matrix.postScale(scalex, scaley);
	}

	/**
	 * Returns 1 when the picture fits. Otherwise it takes the smaller integer ratio, with a floor
	 * of 1, and increments it until the longest side is at most 1000.
	 */
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh,
			int showHgt) {
		int sampleSize = 1;
		if (showWdh < picWdh || showHgt < picHgt) {
			int widthRadio = picWdh / showWdh;
			int heightRadio = picHgt / showHgt;
			if (widthRadio > heightRadio) {
				sampleSize = heightRadio;
			} else {
				sampleSize = widthRadio;
			}
			if (sampleSize == 0) {
				sampleSize = 1;
			}
			while (Math.max(picWdh / sampleSize, picHgt / sampleSize) > 1000) {
				sampleSize++;
			}
		}
		return sampleSize;
	}

	private void setFontBitmap(int imgid) {
		fontBitmap = decodeBitmap(imgid);
		int bmpWdh = fontBitmap.getWidth();
		int bmpHgt = fontBitmap.getHeight();

		FontMatrix(fontMatrix, bmpWdh, bmpHgt);
	}

	public Bitmap decodeBitmap(int imgID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 keeps no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;

		InputStream is = null;
		Bitmap tempbitmap = null;
		try {
			is = getResources().openRawResource(imgID);
			tempbitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempbitmap;
	}

	/**
	 * Where slots overlap, the last matching slot wins. A miss returns the previously selected
	 * index, which is -1 at first.
	 */
	private int getDragSelectImage(float eventX, float eventY) {
		for (int i = 0; i < imageSize; i++) {
			if (imgRect[i].left <= eventX && eventX <= imgRect[i].right
					&& imgRect[i].top <= eventY && eventY <= imgRect[i].bottom) {
				currentImageIndex = i;
			}
		}

		return currentImageIndex;
	}

	/**
	 * Both pointers must lie inside the same slot for it to be selected.
	 */
	private int getZOOMSelectImage(float eventX1, float eventY1, float eventX2,
			float eventY2) {
		for (int i = 0; i < imageSize; i++) {
			if (imgRect[i].left <= eventX1 && eventX1 <= imgRect[i].right
					&& imgRect[i].top <= eventY1
					&& eventY1 <= imgRect[i].bottom
					&& imgRect[i].left <= eventX2 && eventX2 <= imgRect[i].right
					&& imgRect[i].top <= eventY2 && eventY2 <= imgRect[i].bottom) {
				currentImageIndex = i;
			}
		}

		return currentImageIndex;
	}

	/**
	 * Euclidean distance between pointers 0 and 1; the event needs at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 拼接图片 保存图片
	public void saveMyBitmap() {
		// 声明Bitmap
		Bitmap bitmap = Bitmap.createBitmap(
				WebpageTemplateEditActivity.BITMAPWIDTH,
				WebpageTemplateEditActivity.BITMAPHEIGHT,
				Bitmap.Config.ARGB_8888);

		// 拿到这个Bitmap的画布
		Canvas canvas = new Canvas(bitmap);
		Paint mPaint = new Paint();
		saveMatrix = new Matrix[3];

		// Each photo is clipped to its template rectangle and drawn with its template-scale
		// matrix. The frame is drawn after the loop, so it covers the photos.
		for (int i = 0; i < imageSize; i++) {
			saveMatrix[i] = new Matrix();
			setSaveMatrix(i);

			canvas.save();
			canvas.clipRect(sourceRect[i]);
			canvas.drawBitmap(dscBitmap[i], saveMatrix[i], mPaint);
			canvas.restore();
		}

		canvas.drawBitmap(fontBitmap, 0, 0, mPaint);
		// Files go into a "pinjie" folder under the app directory and are named by the current
		// time in milliseconds.
		String imagePath = EZApplication.fileDir + File.separator + "pinjie";

		File file0 = new File(imagePath);
		if (!file0.exists()) {
			file0.mkdirs();
		}
		File f = new File(imagePath + File.separator
				+ System.currentTimeMillis() + ".jpg");
		// A failure from createNewFile is ignored; opening the FileOutputStream below still
		// creates the file.
		try {
			f.createNewFile();
		} catch (IOException e) {

		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap.recycle();
			return;
		}
		// JPEG at quality 100 stores no alpha.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		// Hands the saved file to AppUtil.addToMedia along with the activity's ContentResolver.
		AppUtil.addToMedia(webpageTemplateEditActivity.getContentResolver(), f);

	}

	/**
	 * Converts a slot's on-screen matrix to template resolution. Its scale is multiplied by the
	 * template-to-display ratio, and its translation is multiplied by the same ratio and truncated
	 * to int. With ratio 2, an on-screen scale of 0.5 and a translation of 100 become 1.0 and 200.
	 * Skew and perspective entries are not copied.
	 */
	private void setSaveMatrix(int num) {
		float scalex = WebpageTemplateEditActivity.BITMAPWIDTH * 1.0f
				/ WebpageTemplateEditActivity.displaywidth;
		float scaley = WebpageTemplateEditActivity.BITMAPHEIGHT * 1.0f
				/ WebpageTemplateEditActivity.displayheight;
		float[] values = new float[9];
		matrix[num].getValues(values);
		float tempStartX = values[Matrix.MTRANS_X];
		float tempStartY = values[Matrix.MTRANS_Y];
		float tempScaleX = values[Matrix.MSCALE_X];
		float tempScaleY = values[Matrix.MSCALE_Y];

		saveMatrix[num].postScale(scalex * tempScaleX, scaley * tempScaleY);

		int mx = (int) (tempStartX * scalex);
		int my = (int) (tempStartY * scaley);
		saveMatrix[num].postTranslate(mx, my);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (webpageTemplateEditActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {

		}
		super.onLayout(changed, l, t, r, b);
	}

	private class textWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The caret position is captured before setEditText resizes and refocuses the field,
			// and restored afterwards only when it lies before the end of the text.
			int selectionStart = editTexts[0].getSelectionStart();
			changetext = true;

			setEditText(changetext);
			if (selectionStart < editTexts[0].getText().length()) {
				editTexts[0].setSelection(selectionStart);
			}

		}
	}
}
