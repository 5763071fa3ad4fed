/*
 * Lays out a landscape magazine-cover editor: user photos are each clipped to a slot, a template
 * bitmap is drawn over them, and text fields, an avatar and a music button sit on top. The
 * constructor order matters. The template is decoded and fitted first, because slot rects, text
 * positions and the avatar are all converted from the 1701x1080 template space into view pixels
 * through fontMatrix. initPath then needs imgRect and the point arrays before it fits each photo.
 * Touch input edits the per-slot matrices: one finger drags, two fingers inside one slot
 * pinch-zoom, and a long press followed by a drag swaps two slots' photos. getShowBitmap
 * re-renders at full template size, and the public getters report text positions, sizes and colors
 * relative to the template.
 */
package com.lz.magazine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.bravilin.util.MainUtils;
import com.lz.social.Constants;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;
import com.bravilin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements TextWatcher only so that the untagged title field can refit its font size after every
 * edit.
 */
public class HorizontalDefinitionCover extends AbsoluteLayout implements
		TextWatcher {
	private PointF downPoint; /* 点下时的点*/
	private PointF[] startPoint; /*初始化缩放时的偏移量*/
	private PointF[] startCoordinate;
	/**
	 * Gesture state for the finger currently down: NONE (-1), DRAG (0) or ZOOM (2).
	 */
	private int ActionMode = -1;
	private int NONE = -1;
	private int DRAG = 0;
	private int ZOOM = 2;
	private float finalScale;
	private float originalDis;
	private float lastDis;
	private int UP = 4;
	/**
	 * Slot index that the current gesture acts on, or -1 when the finger is outside every slot.
	 */
	private int currentImageIndex = -1;
	/**
	 * Source and target slots of a long-press swap; both are -1 when no swap is in progress.
	 */
	private int exchangeFirst = -1;
	private int exchangeSecond = -1;
	private boolean isLongPress = false;

	/**
	 * True only between a second finger landing inside the same slot and that finger lifting;
	 * while it is set, single-finger drag moves are blocked.
	 */
	private boolean isDoublePoint;
	
	private Matrix fontMatrix;
	private Matrix[] saveMatrix;
	/**
	 * One matrix per slot, mapping that slot's photo bitmap into view pixels. It only ever holds a
	 * uniform scale plus a translation, so MSCALE_X and MTRANS_X/Y fully describe it.
	 */
	private Matrix[] matrix; /*缩放后matrix*/
	private CircularImage avator;
	private Bitmap[] dscBitmap; /*图片*/ 
	
	private Bitmap fontBitmap; /*覆盖在最上层的模板图片*/ 
	
	/**
	 * Slot rects in full-size template pixels. initSourceRect scales them down to view pixels, and
	 * getShowBitmap uses them directly as draw targets.
	 */
	private Rect[] sourceRect; /*模板原始尺寸下的图片矩形*/ 
	private Rect[] editViewRects; /*文本位置尺寸*/
	private Rect[] editTextLayout;
	/**
	 * Slot rects in view pixels, used for clipping, hit tests and snapping.
	 */
	private Rect[] imgRect;
	/**
	 * Outline that follows the finger during a long-press swap; null otherwise.
	 */
	private Rect tempRect; 
	private Rect avatorRect;
	private EditText[] editTexts;
	private int[] textColor;
	private int[] editStartTextSize;
	/**
	 * Full template resolution. Every template-to-view ratio in this class divides by these
	 * values.
	 */
	public int BITMAPWIDTH = 1701;
	public int BITMAPHEIGHT = 1080;
	private ArrayList<File> files;
	private int[] maxDimension;
	private EditText focusEditText;

	/**
	 * Scale each photo had when first fitted to its slot. A pinch that ends below it is restored
	 * to it on release.
	 */
	float[] startScale;
	private GestureDetector mGestureDetector;
	
	private WebpageTemplateEditActivity parentActivity;
	private int position;
	private double startAngle;
	private int imageSize;
	private int fontImgWidth, fontImgHeight;
	private float originalSize;
	private int editWidth;

	public HorizontalDefinitionCover(WebpageTemplateEditActivity parentActivity,
			ArrayList<File> files, int position, int imageSize, int imgID, String posterName, Rect[] sourceRect,
			EditText[] editTexts, Rect[] editViewRects, Rect[] editTextLayout, int[] textColor, int displaywidth,
			int displayheight, Rect avatorRect) {
		super(parentActivity);
		this.parentActivity = parentActivity;
		// The height keeps the template aspect of 1701/1080 ≈ 1.575; for example, a 1080 px wide
		// screen gives a 685 px tall view.
		setLayoutParams(new LinearLayout.LayoutParams(
				MainUtils.wWidth, (int) (MainUtils.wWidth / 1.575)));
		this.files = files;
		this.position = position;
		this.imageSize = imageSize;
		this.sourceRect = sourceRect;
		this.textColor = textColor;
		this.editTexts = editTexts;
		this.editViewRects = editViewRects;
		this.editTextLayout = editTextLayout;
		this.avatorRect = avatorRect;
		fontImgWidth = MainUtils.wWidth;
		fontImgHeight = (int) (MainUtils.wWidth / 1.575);
		// Created before setEditText, which calls requestFocus on it after adding each field.
		initFocusEditText();
		// Must precede setFontBitmap, because FontMatrix posts its scale onto the fontMatrix
		// created here.
		initMatrix(imageSize);
		
		if (posterName == null) {
			setFontBitmap(imgID);
		} else {
			setFontBitmap(posterName);
		}
		// startPoint must exist before initPath, which writes each slot's fitted origin into it.
		initPoints(imageSize);
		// Depends on fontBitmap and fontMatrix already being set, since the template-to-view ratio
		// comes from them.
		initSourceRect();//初始化要显示的图片矩形
		maxDimension = getMaxImgWidth();
	
		// Needs imgRect from initSourceRect to size and place every photo.
		initPath();//生成缩放后图片
		
		setEditText();
		
		addAvator();
		// Only an untagged title gets the watcher; a title tagged "multiple" keeps its initial
		// size unless setTitleString refits it.
		if (editTexts[0].getTag() == null) {
			editTexts[0].addTextChangedListener(this);
		}
		addTitleLayout();

		// A ViewGroup skips onDraw by default; this enables the photo and template drawing.
		setWillNotDraw(false);
	}

	/**
	 * A 1x1 disabled EditText placed at (1,1). setEditText calls requestFocus on it after adding
	 * each text field.
	 */
	private void initFocusEditText() {
		focusEditText = new EditText(parentActivity);
		focusEditText.setBackgroundColor(0xff0000);
		focusEditText.setEnabled(false);
		addView(focusEditText, new AbsoluteLayout.LayoutParams(1, 1, 1, 1));
	}

	/**
	 * Pins a 68x68 music button 20 px from the top and right edges; for example, a 1080 px wide
	 * view places it at x = 992. Tapping it calls parentActivity.addMusic().
	 */
	private void addTitleLayout() {
		float scaleX = 1701f / MainUtils.wWidth;
		float scaleY = (float) (1080 / (MainUtils.wWidth / 1.575));
		float scale[] = { scaleX, scaleY };
		Rect MusicbuttonRect = new Rect((int) (1565f / scale[0]), (int) (33f / scale[1]),
				(int) (1565f + 108f / scale[0]),  (int) (33f + 108f / scale[1]));
		ImageView addMusicImageView = new ImageView(parentActivity);
		addMusicImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addMusicImageView.setImageResource(R.drawable.add_music);
		addMusicImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				parentActivity.addMusic();
			}
		});
		addView(addMusicImageView, new AbsoluteLayout.LayoutParams (68, 68, MainUtils.wWidth - 68 - 20, 20));
	}

	/**
	 * Converts each template-space slot rect to view pixels by dividing by the template-to-view
	 * ratio. For example, with a ratio of 1.575, a left edge of 315 becomes 200.
	 */
	private void initSourceRect() {
		imgRect = new Rect[imageSize];
		for (int i = 0; i < imageSize; i++) {
			float[] scaleInfo = getTranstlateScale(fontBitmap, fontMatrix);/* 获取比例 */
			imgRect[i] = new Rect((int) (sourceRect[i].left / scaleInfo[0]),
					(int) (sourceRect[i].top / scaleInfo[1]),
					(int) (sourceRect[i].right / scaleInfo[0]),
					(int) (sourceRect[i].bottom / scaleInfo[1]));
		}
	}

	private void initPoints(int len) {
		downPoint = new PointF(0, 0);
		startPoint = new PointF[len];
		for (int i = 0; i < len; i++) {
			startPoint[i] = new PointF(0, 0);
		}
	}

	private void initMatrix(int len) {
		fontMatrix = new Matrix();
		matrix = new Matrix[len];
		for (int i = 0; i < len; i++) {
			matrix[i] = new Matrix();
		}
	}

	/**
	 * For each field, editViewRects gives the width used to pick a font size, and editTextLayout
	 * gives the view size and position. Field 0 is the editable title; the other fields are
	 * disabled. Field 1 shows a view count, and the last field shows the user's nick or a
	 * placeholder string. Untagged fields get wrap-content height, "multiple" fields get the
	 * layout height, and fields with any other tag are not added.
	 */
	private void setEditText() {
		if (editTexts != null && editTexts.length > 0) {
			for (int i = 0; i < editTexts.length; i++) {
				int left = editViewRects[i].left;
				int top = editViewRects[i].top;
				int right = editViewRects[i].right;
				int bottom = editViewRects[i].bottom;
				int[] textInfo = getTranslateTextView(fontBitmap, fontMatrix,
						left, top, right, bottom);

				int left1 = editTextLayout[i].left;
				int top1 = editTextLayout[i].top;
				int right1 = editTextLayout[i].right;
				int bottom1 = editTextLayout[i].bottom;
				int[] textInfo1 = getTranslateTextView(fontBitmap, fontMatrix,
						left1, top1, right1, bottom1);
				
				// Measures the field's current text. For the title this happens before its text is
				// cleared, and the resulting size becomes the ceiling for later refits.
				int fontSize = getMyEditTextSize(editTexts[i], textInfo[0]);
				editTexts[i].getPaint().setTextSize(fontSize);
				if (i == 0) {
					originalSize = fontSize;
					// The title's layout width is the limit used by every later refit in
					// afterTextChanged and setTitleString.
					editWidth = textInfo1[0];
					if (editTexts[i].getTag() != null
							&& editTexts[i].getTag().equals("multiple")) {
						editTexts[i].setText(""); // 设置text
						editTexts[i].setHint("请点击输入微杂志标题");
						editTexts[i].setSingleLine(false);
						editTexts[i].setLines(2);
					} else {
						editTexts[i].setText("");
						editTexts[i].setHint("请点击输入微杂志标题");
						editTexts[i].setSingleLine(true);
					}
				} else {
					editTexts[i].setEnabled(false);
				}
				if (i == 1) {
						editTexts[i].setText("浏览量：0");	
				}
				else if(i + 1 == editTexts.length){
					editTexts[i].setMaxEms(8);
					editTexts[i].setEllipsize(TextUtils.TruncateAt.END);
					// The nick is used only when logged in and the stored value is non-null and
					// non-empty.
					if(HttpUtil.ISLOGIN && (HttpUtil.getUserInfo().get("nick") != null && !HttpUtil.getUserInfo().get("nick").equals("")))
						editTexts[i].setText((String) HttpUtil.getUserInfo().get("nick"));
					else 
						editTexts[i].setText(R.string.input_webpage_editor);
				}
				
				if (editTexts[i].getTag() == null) {
					addView(
							editTexts[i],
							new AbsoluteLayout.LayoutParams(textInfo1[0], LayoutParams.WRAP_CONTENT, textInfo1[2],
									textInfo1[3]));
				} else if (editTexts[i].getTag().equals("multiple")) { // 2行
					addView(
							editTexts[i],
							new AbsoluteLayout.LayoutParams(textInfo1[0], textInfo1[1], textInfo1[2],
									textInfo1[3]));
				}
				focusEditText.requestFocus();

			}
		}
	}

	/**
	 * Draws each photo through its matrix, clipped to its slot, then draws the template over the
	 * photos so that its frame covers their edges. During a long press, orange 10 px outlines mark
	 * the target slot (or the source slot while no target has been hit) and the moving rect.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		/**** 绘制中间图片 ****/
		for (int i = 0; i < imageSize; i++) {
			canvas.save();
			if (imgRect[i] == null || dscBitmap[i] == null)
				return;
			canvas.clipRect(imgRect[i]);
			canvas.drawBitmap(dscBitmap[i], matrix[i], paint); /* 绘制图片 */
			canvas.restore();
		}
		/**** 绘制模板图片 ****/
		canvas.drawBitmap(fontBitmap, fontMatrix, paint);
		

		if (isLongPress) { /* 绘制图片标记 标记长按图像 */
			paint.setColor(0xffffa500);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(10);
			if (exchangeSecond != -1) {
				canvas.drawRect(imgRect[exchangeSecond], paint);
			} else if (exchangeFirst != -1) {
				canvas.drawRect(imgRect[exchangeFirst], paint);
			}
			if (tempRect != null) {
				canvas.drawRect(tempRect, paint);
			}
			paint.reset();
		}
	}

	/**
	 * 按原始尺寸合成最终图片，有图片缺失时返回null
	 */
	public Bitmap getShowBitmap() {
		

		// Works in full template pixels: the white canvas is BITMAPWIDTH x BITMAPHEIGHT, and each
		// slot is redrawn into its sourceRect.
		Bitmap tempBitmap = Bitmap.createBitmap(BITMAPWIDTH, BITMAPHEIGHT,
				Constants.bitmapConfig);
		float f = (float) (BITMAPWIDTH * 1.0 / fontImgWidth);
		Canvas tempcanvas = new Canvas(tempBitmap);
		Paint paint = new Paint();
		tempcanvas.drawColor(Color.WHITE);
		for (int i = 0; i < imageSize; i++) {
			tempcanvas.save();

			if (imgRect[i] == null || dscBitmap[i] == null){
				tempBitmap = null;
				return tempBitmap;
			}

			// 矩阵大小信息
			float[] imageInfo = new float[9];
			matrix[i].getValues(imageInfo);

			// 按矩阵参数创建子图
			float tempScale = (float) (BITMAPWIDTH * 1.0 / MainUtils.wWidth);
			Matrix tempMatrix = new Matrix(matrix[i]);
			tempMatrix.postScale(tempScale, tempScale);

			// Inverts the view matrix so the slot rect can be mapped back into source-bitmap
			// pixels. For example, with scale 0.5 and translate x of -40, a slot left edge of 200
			// maps to (200 + 40) * 2 = 480.
			float imgscale = 1 / imageInfo[Matrix.MSCALE_X];
			float imgleft = imageInfo[Matrix.MTRANS_X];
			float imgtop = imageInfo[Matrix.MTRANS_Y];
			Rect factrect = new Rect();
			factrect.left = (int) ((imgRect[i].left - imgleft) * imgscale);
			factrect.right = factrect.left
					+ (int) ((imgRect[i].right - imgRect[i].left) * imgscale);

			factrect.top = (int) ((imgRect[i].top - imgtop) * imgscale);
			factrect.bottom = factrect.top
					+ (int) ((imgRect[i].bottom - imgRect[i].top) * imgscale);

			// Clamping keeps the crop inside the bitmap when the photo does not fully cover its
			// slot; otherwise createBitmap would throw.
			if (factrect.left < 0)
				factrect.left = 0;

			if (factrect.top < 0)
				factrect.top = 0;

			if (factrect.right > dscBitmap[i].getWidth())
				factrect.right = dscBitmap[i].getWidth();

			if (factrect.bottom > dscBitmap[i].getHeight())
				factrect.bottom = dscBitmap[i].getHeight();

			Bitmap rctbitmap = Bitmap.createBitmap(dscBitmap[i], factrect.left,
					factrect.top, factrect.right - factrect.left,
					factrect.bottom - factrect.top);

			// 将子图放大到原始精度
			float finalscale = (float) (sourceRect[i].right - sourceRect[i].left)
					/ (float) rctbitmap.getWidth();
			tempMatrix.setScale(finalscale, finalscale);

			// 将原始矩阵放大到原始精度
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(finalscale, finalscale);
			Bitmap mtxbitmap = Bitmap.createBitmap(rctbitmap, 0, 0,
					rctbitmap.getWidth(), rctbitmap.getHeight(), scaleMatrix,
					false);

			if (rctbitmap != null) {
				if (!rctbitmap.isRecycled()) {
					rctbitmap.recycle();
				}
			}
			System.gc();

			// 设置矩阵的偏移
			tempMatrix.setTranslate(sourceRect[i].left, sourceRect[i].top);

			// 绘制子图
			tempcanvas.drawBitmap(mtxbitmap, null, sourceRect[i], paint);

			float[] imageInfo2 = new float[9];
			tempMatrix.getValues(imageInfo2);
			tempcanvas.restore();

			// 子图回收
			if (mtxbitmap != null) {
				if (!mtxbitmap.isRecycled()) {
					mtxbitmap.recycle();
				}
			}
			System.gc();

		}

		// The template is drawn unscaled at the origin, so it covers the whole canvas only when
		// its pixels match BITMAPWIDTH x BITMAPHEIGHT.
		tempcanvas.drawBitmap(fontBitmap, 0f, 0f, paint);
		return tempBitmap;
	}


	private int[] getMaxImgWidth() {
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < sourceRect.length; i++) {
			maxWidth = sourceRect[i].width() > maxWidth ? sourceRect[i].width()
					: maxWidth;
			maxHeight = sourceRect[i].height() > maxHeight ? sourceRect[i]
					.height() : maxHeight;
			maxHeight = sourceRect[i].height();
		}
		int[] imgArray = { maxWidth, maxWidth };
		return imgArray;
	}

	/**
	 * Slots beyond the number of files get a placeholder drawable. Decode errors, including EXIF
	 * read errors, are caught per slot, and a slot left without a bitmap gets the placeholder.
	 */
	private void initPath() {
		startScale = new float[imageSize];
		dscBitmap = new Bitmap[imageSize];
		String imgPath = null;
		try {
			for (int i = 0; i < imageSize; i++) {
				try {
				// Each photo decode first reads only the bounds, then subsamples so the longer
				// side lands near 1000 / imageSize. For example, with 2 slots a 4000 px wide photo
				// gets inSampleSize 4000 / 500 = 8.
				if (files.size() - 1 < i) {
					dscBitmap[i] = decodeBitmap(R.drawable.checkbox_button);
				} else {
					imgPath = files.get(i).getPath();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgPath, opt);
					int outWidth = opt.outWidth;
					int outHeight = opt.outHeight;
					if (opt.outWidth > opt.outHeight) {
						if (opt.outWidth > 1000 / imageSize) {
							opt.inSampleSize = opt.outWidth / (1000 / imageSize);
						}
					} else {
						if (opt.outHeight > 1000 / imageSize) {
							opt.inSampleSize = opt.outHeight / (1000 / imageSize);
						}
					}
					opt.inPreferredConfig = Constants.bitmapConfig;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					opt.inJustDecodeBounds = false;
					dscBitmap[i] = BitmapFactory.decodeFile(imgPath, opt);
				}
				// EXIF orientations of 90, 180 or 270 are applied by building a rotated copy and
				// recycling the decoded original; any other orientation leaves the bitmap as it
				// is.
				int degree = 0;
				if (imgPath != null) {
					ExifInterface exifInterface = new ExifInterface(imgPath);
					int orc = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, -1);
					if (orc == ExifInterface.ORIENTATION_ROTATE_90)
						degree = 90;
					else if (orc == ExifInterface.ORIENTATION_ROTATE_180)
						degree = 180;
					else if (orc == ExifInterface.ORIENTATION_ROTATE_270)
						degree = 270;
				}
				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					Bitmap b = Bitmap.createBitmap(dscBitmap[i], 0, 0,
							dscBitmap[i].getWidth(),
							dscBitmap[i].getHeight(), m, true);
					dscBitmap[i].recycle();
					dscBitmap[i] = null;
					dscBitmap[i] = b;
				}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed decode leaves the slot null, so it falls back to the placeholder; this
				// guarantees setMatrix gets real dimensions.
				if (dscBitmap[i] == null) {
					dscBitmap[i] = decodeBitmap(R.drawable.checkbox_button);
				}
				// The fitted origin starts at the slot's top-left corner, and setMatrix then
				// shifts it by the centering offset.
				startPoint[i].x = imgRect[i].left;
				startPoint[i].y = imgRect[i].top;
				setMatrix(matrix[i], imgRect[i].width(), imgRect[i].height(),
						dscBitmap[i].getWidth(), dscBitmap[i].getHeight(),
						startPoint[i], i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Center-crop fit: it takes the larger of the two ratios, so the photo covers the slot, and
	 * splits the overflow evenly. For example, a 400x300 slot and an 800x400 bitmap give ratios of
	 * 0.5 and 0.75, so the scale is 0.75. The scaled width of 600 then shifts left by 100. The
	 * scale and translation are posted onto the given matrix, so it must start as identity.
	 */
	private void setMatrix(Matrix matrix, int showWidth, int showHeight,
			int factWidth, int factHeight, PointF imgStartPoint, int index) {
		float scaleWidth = showWidth * 1.0f / factWidth;
		float scaleHeight = showHeight * 1.0f / factHeight;
		float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
		matrix.postScale(scale, scale);
		startScale[index] = scale;
		matrix.postTranslate(imgStartPoint.x, imgStartPoint.y);
		if (factWidth * scale > showWidth) {
			matrix.postTranslate((showWidth - factWidth * scale) / 2, 0);
			startPoint[index].x = startPoint[index].x + (showWidth - factWidth * scale) / 2;
		}
		if (factHeight * scale > showHeight) {
			matrix.postTranslate(0, (showHeight - factHeight * scale) / 2);
			startPoint[index].y = startPoint[index].y
					+ (showHeight - factHeight * scale) / 2;
		}
	}

	
	/**
	 * Same center-crop fit as setMatrix, but it builds a fresh matrix and replaces matrix[index],
	 * which makes it usable after the slot has been dragged or zoomed.
	 */
	private void resetMatrix(int index, float matrixScale, float turnAngle) {
		int showWidth = imgRect[index].width();
		int showHeight = imgRect[index].height();
		int factWidth = dscBitmap[index].getWidth();
		int factHeight = dscBitmap[index].getHeight();

		float scaleWidth = showWidth * 1.0f / factWidth;
		float scaleHeight = showHeight * 1.0f / factHeight;
		float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
		Matrix tempMatrix = new Matrix();
		tempMatrix.postScale(scale, scale);
		startScale[index] = scale;
		startPoint[index].x = imgRect[index].left;
		startPoint[index].y = imgRect[index].top;
		tempMatrix.postTranslate(startPoint[index].x,
				startPoint[index].y);
		if (factWidth * scale > showWidth) {
			tempMatrix.postTranslate((showWidth - factWidth * scale) / 2, 0);
			startPoint[index].x = startPoint[index].x
					+ (showWidth - factWidth * scale) / 2;
		}
		if (factHeight * scale > showHeight) {
			tempMatrix.postTranslate(0, (showHeight - factHeight * scale) / 2);
			startPoint[index].y = startPoint[index].y
					+ (showHeight - factHeight * scale) / 2;
		}
		matrix[index] = tempMatrix;
	}

	/**
	 * Stretches the template independently on each axis to fill the view; for example, a 1701 px
	 * wide template on a 1080 px view is scaled by about 0.635 in x.
	 */
	private void FontMatrix(Matrix matrix, int optWidth, int optHeight) {

		float scaleWidth = (float) fontImgWidth / optWidth;
		float scaleHeight = (float) fontImgHeight / optHeight;
		matrix.postScale(scaleWidth, scaleHeight);
	}

	/**
	 * Picks the smaller of the two integer ratios, with a minimum of 1, then raises the sample
	 * until the smaller scaled side is at most 1000. For example, a 4000x3000 picture for a
	 * 1000x1000 view gives ratios of 4 and 3, so the sample is 3, and min(1333, 1000) = 1000
	 * already passes.
	 */
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh,
			int showHgt) {
		int sample = 1;
		if (showWdh < picWdh || showHgt < picHgt) {
			// 计算实际的缩放倍数
			int wdhSample = picWdh / showWdh;
			int hgtSample = picHgt / showHgt;
			sample = wdhSample > hgtSample ? hgtSample : wdhSample;
			// 避免出现sample==0的情况
			sample = sample == 0 ? 1 : sample;
			while (Math.min(picWdh / sample, picHgt / sample) > 1000) {
				sample = sample + 1;
			}

		}
		return sample;
	}

	/**
	 * The resource overload; it must run after initMatrix because it fits fontMatrix to the
	 * decoded size.
	 */
	private void setFontBitmap(int res) {
		fontBitmap = decodeBitmap(res);
		/**** 设置模板填充缩放信息 ****/
		int bmpWdh = fontBitmap.getWidth();
		int bmpHgt = fontBitmap.getHeight();
		FontMatrix(fontMatrix, bmpWdh, bmpHgt);
	}

	/**
	 * The file-path overload of the template setup.
	 */
	private void setFontBitmap(String res) {
		fontBitmap = decodeBitmap(res);
		/**** 设置模板填充缩放信息 ****/
		int bmpWdh = fontBitmap.getWidth();
		int bmpHgt = fontBitmap.getHeight();
		FontMatrix(fontMatrix, bmpWdh, bmpHgt);
	}

	/**
	 * 返回包含该点的图片序号，没有则返回-1
	 */
	private int getDragSelectImage(float pointX, float pointY) {
		// Edges count as inside. If slots overlap, the highest index containing the point wins.
		int selectIndex = -1;
		for (int i = 0; i < imageSize; i++) {
			if (imgRect[i].left <= pointX && pointX <= imgRect[i].right
					&& imgRect[i].top <= pointY && pointY <= imgRect[i].bottom) {
				selectIndex = i;
			}
		}
		return selectIndex;
	}

	/**
	 * 两点都落在同一图片内时记为当前图片并返回其序号
	 */
	private int getZOOMSelectImage(float pointX1, float pointY1, float pointX2,
			float pointY2) {
		// Sets currentImageIndex only on a match; otherwise it returns whatever value was already
		// there, which is why onTouchEvent clears it to -1 first.
		for (int i = 0; i < imageSize; i++) {
			if (imgRect[i].left <= pointX1 && pointX1 <= imgRect[i].right
					&& imgRect[i].top <= pointY1 && pointY1 <= imgRect[i].bottom
					&& imgRect[i].left <= pointX2 && pointX2 <= imgRect[i].right
					&& imgRect[i].top <= pointY2 && pointY2 <= imgRect[i].bottom) {
				currentImageIndex = i;
			}
		}
		return currentImageIndex;
	}

	// 计算两点间的距离
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1 only; any further pointers are ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean r = true;
		// Created lazily, so the listener is bound only when the first touch arrives.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new MyOnGestureListener());
		}
		
		// Events that the detector reports as handled skip the switch below. Every other event is
		// processed and true is returned, keeping the gesture stream coming.
		if (mGestureDetector.onTouchEvent(event)) {

		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			// 当屏幕上有一个点被按住时
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts as a drag on whichever slot lies under the finger.
				ActionMode = DRAG;
				downPoint.x = event.getX();
				downPoint.y = event.getY();
				currentImageIndex = getDragSelectImage(downPoint.x, downPoint.y);
				break;
			// 当屏幕上已经有一个点被按住，此时再按下其他点时
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger during a long press cancels the swap and declines the event.
				if (isLongPress) {
					isLongPress = false;
					exchangeFirst = -1;
					exchangeSecond = -1;
					ActionMode = NONE;
					currentImageIndex = -1;
					if (tempRect != null) {
						tempRect = null;
					}
					invalidate();
					return false;
				}
				int tempIndex = currentImageIndex;
				currentImageIndex = -1;
				currentImageIndex = getZOOMSelectImage(event.getX(0),
						event.getY(0), event.getX(1), event.getY(1));
				// Zoom starts only if both fingers fall in the slot the first finger chose;
				// otherwise the first finger keeps dragging that slot.
				if (currentImageIndex != -1 && currentImageIndex == tempIndex) {
					ActionMode = ZOOM;
					// 计算两个接触点间的距离
					originalDis = spacing(event);
					isDoublePoint = true;
					
				}

				else {
					ActionMode = DRAG;
					currentImageIndex = tempIndex;
				}
				
				break;

			// 当手指抬起时
			case MotionEvent.ACTION_UP:
				// After a drag, any image edge that has moved inside the slot is snapped back so
				// the photo still covers it. For example, slot left 100 with image left 130 is
				// shifted by -30. The height also uses MSCALE_X because the scale is uniform.
				if (!isLongPress) {
					if (ActionMode == DRAG && currentImageIndex != -1) {
						float[] imageInfo = new float[9];
						matrix[currentImageIndex].getValues(imageInfo);
						float tempStartX = imageInfo[Matrix.MTRANS_X];
						float tempStartY = imageInfo[Matrix.MTRANS_Y];
						float tempWidth = dscBitmap[currentImageIndex]
								.getWidth() * imageInfo[Matrix.MSCALE_X];
						float tempHeight = dscBitmap[currentImageIndex]
								.getHeight() * imageInfo[Matrix.MSCALE_X];
						float tempEndX = tempStartX + tempWidth;
						float tempEndY = tempStartY + tempHeight;
						if (tempStartX > imgRect[currentImageIndex].left) {
							matrix[currentImageIndex].postTranslate(
									imgRect[currentImageIndex].left
											- tempStartX, 0);
						}
						if (tempStartY > imgRect[currentImageIndex].top) {
							matrix[currentImageIndex].postTranslate(0,
									imgRect[currentImageIndex].top
											- tempStartY);
						}
						if (tempEndX < imgRect[currentImageIndex].right) {
							matrix[currentImageIndex].postTranslate(
									imgRect[currentImageIndex].right
											- tempEndX, 0);
						}
						if (tempEndY < imgRect[currentImageIndex].bottom) {
							matrix[currentImageIndex].postTranslate(0,
									imgRect[currentImageIndex].bottom
											- tempEndY);
						}
						invalidate();
					} else if (currentImageIndex != -1) {
						float[] imageInfo = new float[9];
						matrix[currentImageIndex].getValues(imageInfo);
						if (imageInfo[Matrix.MSCALE_X] < startScale[currentImageIndex]) {
							float midX = (float) (imgRect[currentImageIndex].left + imgRect[currentImageIndex].right) / 2;
							float midY = (float) (imgRect[currentImageIndex].top + imgRect[currentImageIndex].bottom) / 2;
							matrix[currentImageIndex].postScale(
									startScale[currentImageIndex]
											/ imageInfo[Matrix.MSCALE_X],
									startScale[currentImageIndex]
											/ imageInfo[Matrix.MSCALE_X], midX,
									midY);
							matrix[currentImageIndex].getValues(imageInfo);
							float tempStartX = imageInfo[Matrix.MTRANS_X];
							float tempStartY = imageInfo[Matrix.MTRANS_Y];
							matrix[currentImageIndex]
									.postTranslate(
											startPoint[currentImageIndex].x
													- tempStartX,
											startPoint[currentImageIndex].y
													- tempStartY);
							invalidate();
						}
					}
				} else if (exchangeFirst != -1 && exchangeSecond != -1
						&& exchangeSecond != exchangeFirst) {
					float[] imageInfo1 = new float[9];
					matrix[exchangeFirst].getValues(imageInfo1);
					float[] imageInfo2 = new float[9];
					matrix[exchangeSecond].getValues(imageInfo2);
					float angle1 = imageInfo1[Matrix.MTRANS_Y];
					float angle2 = imageInfo2[Matrix.MTRANS_Y];
					Bitmap tempBitmap = dscBitmap[exchangeFirst];
					dscBitmap[exchangeFirst] = dscBitmap[exchangeSecond];
					dscBitmap[exchangeSecond] = tempBitmap;
					resetMatrix(exchangeFirst, 0f, angle1);
					resetMatrix(exchangeSecond, 0f, angle2);
					exchangeFirst = -1;
					exchangeSecond = -1;
					invalidate();
				} else if (!(exchangeFirst == -1 && exchangeSecond == -1)) {
					exchangeFirst = -1;
					exchangeSecond = -1;
					invalidate();
				}

				// Every release clears all gesture and swap state, whichever branch ran above.
				isLongPress = false;
				exchangeFirst = -1;
				exchangeSecond = -1;
				ActionMode = NONE;
				currentImageIndex = -1;
				if (tempRect != null) {
					tempRect = null;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// ActionMode stays ZOOM here, so moves of the remaining finger do nothing until
				// the next down.
				isDoublePoint = false;
				break;

			// 当触屏幕的时候每移动一下，由down->move->move->move...
			case MotionEvent.ACTION_MOVE:
				if (!isLongPress) {
					if (ActionMode == DRAG && currentImageIndex != -1
							&& !isDoublePoint) {
						float disX = event.getX() - downPoint.x;
						float disY = event.getY() - downPoint.y;
						downPoint.x = event.getX();
						downPoint.y = event.getY();
						// Steps of 5 px or less are dropped, but downPoint still advances, so
						// small movements are lost rather than accumulated.
						if (Math.abs(disX) > 5 || Math.abs(disY) > 5) { /* 平移 */
							matrix[currentImageIndex].postTranslate(disX, disY);
							
							invalidate();
						}
					} else if (ActionMode == ZOOM
							&& currentImageIndex != -1 && isDoublePoint) {
						// originalDis is reset after each step, so each move scales by the ratio
						// since the previous move; for example, a distance going from 200 to 220
						// scales by 1.1 around the slot center.
						lastDis = spacing(event);
						float zoom = lastDis / originalDis;
						matrix[currentImageIndex].postScale(zoom, zoom,
								(float) (imgRect[currentImageIndex].left + imgRect[currentImageIndex].right) / 2,
								(float) (imgRect[currentImageIndex].top + imgRect[currentImageIndex].bottom) / 2);
						invalidate();
						originalDis = lastDis;
						
					}
				} else if (currentImageIndex != -1) {
					// During a long press the swap target follows the finger, and a copy of the
					// source slot rect moves with it as a drag outline.
					exchangeSecond = getDragSelectImage(event.getX(),
							event.getY());
					if (tempRect == null) {
						tempRect = new Rect(imgRect[currentImageIndex].left,
								imgRect[currentImageIndex].top,
								imgRect[currentImageIndex].right,
								imgRect[currentImageIndex].bottom);
					}
					int tempX1 = tempRect.left;
					int tempY1 = tempRect.top;
					int tempX2 = tempRect.right;
					int tempY2 = tempRect.bottom;
					if (ActionMode == DRAG && currentImageIndex != -1
							&& !isDoublePoint) {
						float disX = event.getX() - downPoint.x;
						float disY = event.getY() - downPoint.y;
						downPoint.x = event.getX();
						downPoint.y = event.getY();
						if (Math.abs(disX) > 5 || Math.abs(disY) > 5) { /* 平移 */
							// Adding a float delta to an int truncates, so the outline can lag the
							// finger by up to a pixel per step.
							tempX1 += disX;
							tempX2 += disX;
							tempY1 += disY;
							tempY2 += disY;
							tempRect = new Rect(tempX1, tempY1, tempX2, tempY2);
							invalidate();
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return r;
	}
	


	/**
	 * Writes the bitmap as a quality-100 JPEG named by the current milliseconds under
	 * fileDir/pinjie, creating the folder if it is missing. Open and write failures are printed,
	 * not thrown.
	 */
	public void saveMyBitmap(Bitmap saveBitmap) {
		String parentString = EZApplication.fileDir + File.separator + "pinjie";
		File file = new File(parentString);
		if (!file.exists()) {
			file.mkdirs();
		}
		File f = new File(parentString + File.separator + System.currentTimeMillis() + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
	}

	/**
	 * Rescales a slot's view matrix to template pixels: its scale is multiplied by the
	 * template-to-view ratio on each axis, and its offsets are scaled the same way.
	 */
	private void setSaveMatrix(int num) {
		float scaleWidth = BITMAPWIDTH * 1.0f / fontImgWidth;
		float scaleHeight = BITMAPHEIGHT * 1.0f / fontImgHeight;
		float[] imageInfo = new float[9];
		matrix[num].getValues(imageInfo);
		float tempStartX = imageInfo[Matrix.MTRANS_X];
		float tempStartY = imageInfo[Matrix.MTRANS_Y];
		float tempScaleX = imageInfo[Matrix.MSCALE_X];
		float tempScaleY = imageInfo[Matrix.MSCALE_Y];
		saveMatrix[num].postScale(scaleWidth * tempScaleX, scaleHeight
				* tempScaleY);
		int left = (int) (tempStartX * (scaleWidth));
		int top = (int) (tempStartY * (scaleHeight));
		saveMatrix[num].postTranslate(left, top);
	}

	/**
	 * Releases bitmaps and drops references. The other arrays are cleared only for slots that
	 * still had a bitmap. onDraw dereferences fontBitmap, so this belongs after the view stops
	 * drawing.
	 */
	public void recycle() {
		for (int i = 0; i < imageSize; i++) {
			if (dscBitmap[i] != null) {
				dscBitmap[i].recycle();
				dscBitmap[i] = null;
				imgRect[i] = null;
				sourceRect[i] = null;
				matrix[i] = null;
			}
		}
		if (fontBitmap != null) {
			fontBitmap.recycle();
			fontBitmap = null;
			fontMatrix = null;
		}
		if (editTexts != null && editTexts.length > 0) {
			for (int i = 0; i < editTexts.length; i++) {
				if (editTexts[i] != null) {
					editTexts[i] = null;
					editViewRects[i] = null;
				}
			}
		}
	}

	/**
	 * 原始尺寸与模板显示尺寸的比例 {x, y}
	 */
	public float[] getTranstlateScale(Bitmap fontBitmap, Matrix matrixInfo) {
		float[] imageInfo = new float[9];
		matrixInfo.getValues(imageInfo);
		float imgWidth = fontBitmap.getWidth() * imageInfo[Matrix.MSCALE_X];
		float imgHeight = fontBitmap.getHeight() * imageInfo[Matrix.MSCALE_Y];
		float scaleX = BITMAPWIDTH / imgWidth;
		float scaleY = BITMAPHEIGHT / imgHeight;
		float[] scaleInfo = new float[] { scaleX, scaleY };
		return scaleInfo;
	}

	/**
	 * 将原始尺寸下的矩形换算为显示尺寸，返回 {宽, 高, 左, 上}
	 */
	public int[] getTranslateTextView(Bitmap fontBitmap, Matrix matrixInfo,
			int x1, int y1, int x2, int y2) {

		int[] info = new int[4];

		float[] imageInfo = new float[9];
		matrixInfo.getValues(imageInfo);
		float imgWidth = fontBitmap.getWidth() * imageInfo[Matrix.MSCALE_X];
		float imgHeight = fontBitmap.getHeight() * imageInfo[Matrix.MSCALE_Y];
		float scaleX = BITMAPWIDTH / imgWidth;
		float scaleY = BITMAPHEIGHT / imgHeight;

		// Position and size are each divided by the per-axis ratio. For example, at ratio 1.575,
		// x1 = 315 and x2 = 630 become left 200 and width 200.
		int currentX = (int) (x1 / scaleX);
		int currentY = (int) (y1 / scaleY);
		int width = x2 - x1;
		int height = y2 - y1;
		int currentWidth = (int) (width / scaleX);
		int currentHeight = (int) (height / scaleY);
		info[0] = currentWidth;
		info[1] = currentHeight;
		info[2] = currentX;
		info[3] = currentY;

		return info;
	}

	/**
	 * The position uses the per-axis ratio, but width and height share the smaller ratio, so the
	 * avatar keeps its template aspect. It shows the stored user icon, or a default face when
	 * there is none.
	 */
	public void addAvator() {
		if (avatorRect != null) {
			float[] scaleInfo = getTranstlateScale(fontBitmap, fontMatrix);/* 获取比例 */
			float tempScale = Math.min(scaleInfo[0], scaleInfo[1]);
			int left = (int) (avatorRect.left / scaleInfo[0]);
			int top = (int) (avatorRect.top / scaleInfo[1]);
			int width = (int) (avatorRect.width() / tempScale);
			int height = (int) (avatorRect.height() / tempScale);
			avator = new CircularImage(parentActivity);
			Bitmap avatorBitmap = (Bitmap) HttpUtil.getUserInfo(parentActivity).get("icon");
			if (avatorBitmap != null) {
				avator.setImageBitmap(avatorBitmap);
			}
			else {
				avator.setImageResource(R.drawable.face);
			}

			addView(avator, new AbsoluteLayout.LayoutParams (width, height, left,
					top));
		}
	}

	/**
	 * 求文字宽度不超过textWidth时的最大字号
	 */
	public int getMyEditTextSize(EditText editText, int textWidth) {
		// Linear search over sizes 1 to 59 for the largest size whose measured width is at most
		// textWidth. Text that fits at every size, including empty text, yields 59, and text too
		// wide even at size 1 yields 1. The paint is left at the last size tried, so callers set
		// the final size afterwards.
		int i = 1;
		int size = 5;
		String str = editText.getText().toString();
		for (; i < 60; i++) {
			size = i;
			editText.getPaint().setTextSize(size);
			if (editText.getPaint().measureText(str) > textWidth) {
				size = i > 1 ? i - 1 : 1;
				break;
			}
		}
		return size;
	}



	/**
	 * A long press marks the slot under the first finger as the swap source. If that index is -1,
	 * the later move handling does nothing.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			isLongPress = true;
			exchangeFirst = currentImageIndex;
			invalidate();
			super.onLongPress(e);
		}
	}

	/**
	 * Decodes a raw resource as RGB_565; returns null if reading the stream fails.
	 */
	public Bitmap decodeBitmap(int res) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		Bitmap tempbitmap = null;
		InputStream is;
		try {
			is = getResources().openRawResource(res);
			tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempbitmap;
	}

	/**
	 * Same decode from a file path; a missing file is caught as an IOException and also yields
	 * null.
	 */
	public Bitmap decodeBitmap(String res) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		Bitmap tempbitmap = null;
		InputStream is;
		try {
			is = new FileInputStream(res);
			tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempbitmap;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Refits the title on every edit, but never above its initial size: long titles shrink, and
	 * short ones stay at originalSize.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int tempSize = getMyEditTextSize(editTexts[0], editWidth);
		int titleSize = tempSize <= originalSize ? tempSize : (int) originalSize;
		editTexts[0].getPaint().setTextSize(titleSize);
	}

	/**
	 * 各文本框及头像相对模板宽高的起始位置比例
	 */
	public PointF[] getstartPoint() {
		
		// Built once and reused, so every call fills and returns the same array: one entry per
		// text field plus a final entry for the avatar.
		if (startCoordinate == null) {
			startCoordinate = new PointF[editTexts.length + 1];
			for (int i = 0; i < startCoordinate.length; i++) {
				startCoordinate[i] = new PointF();
			}
		}
		for (int i = 0; i < editTexts.length; i++) {
			float leftInEditText = getPositionInEditText(editTexts[i]);
			// The x value includes the text's offset inside its field, so it marks where the
			// glyphs start, as a fraction of the view width.
			startCoordinate[i].x = (editTexts[i].getX() + leftInEditText) * 1.0f / fontImgWidth;
			
			startCoordinate[i].y = editTexts[i].getY() * 1.0f / fontImgHeight;
		}
			startCoordinate[editTexts.length].x = avator.getX() * 1.0f / fontImgWidth;
			startCoordinate[editTexts.length].y = avator.getY() * 1.0f / fontImgHeight;
			return startCoordinate;
	}

	/**
	 * 文字在编辑框内的左侧偏移
	 */
	public float getPositionInEditText(EditText editText) {
		// Text at least as wide as the field, or exact TOP|LEFT gravity, gives 0. Exact
		// TOP|CENTER_HORIZONTAL gives half the spare width, and any other gravity gives all of it.
		// For example, a 300 px field with 200 px of centered text gives 50.
		String textString = editText.getText().toString();
		int editTextWidth = editText.getWidth();
		float textWidth = editText.getPaint().measureText(textString);
		if (textWidth >= editTextWidth) {
			return 0;
		}
		else if (editText.getGravity() == (Gravity.TOP | Gravity.LEFT)) {
			return 0;
		} else if (editText.getGravity() == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
			return (float) ((editTextWidth - textWidth) * 1.0 /2);
		}

		return editTextWidth - textWidth;
	}

	public int[] getFontSize() {
		// Reads fields 0 to 3, so at least four text fields must exist; the fifth entry is the
		// avatar width.
		int[] tempFontSize = {
				(int) editTexts[0].getTextSize(),
				(int) editTexts[1].getTextSize(),
				(int) editTexts[2].getTextSize(),
				(int) editTexts[3].getTextSize(),
				(int) avator.getWidth()};
		return tempFontSize;
	}

	public String[] getFontColor() {
		String[] fontColor = new String[4];
		// Formats the first four colors with integer channels, including alpha on 0 to 255; for
		// example, 0xff336699 becomes rgba(51,102,153,255).
		for (int i = 0; i < fontColor.length; i++) {
			Color tempColor = new Color();
			String r = ""+ Color.red(textColor[i]);
			String g = ""+ Color.green(textColor[i]);
			String b = ""+ Color.blue(textColor[i]);
			String a = ""+ Color.alpha(textColor[i]);
			String argb = "rgba(" + r + "," + g + "," + b + "," + a + ")";
			fontColor[i] = argb;
		}
		return fontColor;
	}
	
	public boolean getTitleIsNull() {
		// True when the title field has been released or holds empty text.
		return editTexts[0] == null || editTexts[0].getText().toString().equals("");
	}

	public String getTitleString() {
		return editTexts[0].getText().toString();
	}
	
	public void setTitleString(String title)
	{
		editTexts[0].setText(title);
		// Repeats the capped refit explicitly, which also covers a "multiple" title that has no
		// text watcher.
		int tempSize = getMyEditTextSize(editTexts[0], editWidth);
		int titleSize = tempSize <= originalSize ? tempSize : (int) originalSize;
		editTexts[0].getPaint().setTextSize(titleSize);
	}
	
}
