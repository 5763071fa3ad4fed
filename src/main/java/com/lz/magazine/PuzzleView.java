/*
 * Builds a poster editor view: user photos are drawn into frames cut out of a template image, with
 * the template drawn over them, and title, view-count and nickname text boxes plus an optional
 * round avatar placed on top as child views. Frame and text rectangles arrive in the coordinates
 * of the 1080x1920 saved image. getTranstlateScale turns them into display coordinates through the
 * template's display matrix. Each photo has its own Matrix in matrix[]. onTouchEvent edits these
 * matrices to drag or pinch a photo, and on release snaps it back so it still covers its frame. A
 * long press then drag swaps the photos of two frames. saveMyBitmap redraws everything at
 * 1080x1920 to a JPEG by scaling those same matrices up.
 */
package com.lz.magazine;

import android.content.Context;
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
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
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

public class PuzzleView extends AbsoluteLayout implements TextWatcher {
	/**
	 * Holds NONE, DRAG or ZOOM. An ACTION_DOWN sets DRAG. A second finger inside the same frame
	 * sets ZOOM. ACTION_UP resets it to NONE.
	 */
	private int ActionMode = -1;// 动作模型
	private int NONE = -1;
	private int DRAG = 0;// 长拽
	private int ZOOM = 2;// 缩放
	private int UP = 4;
	/**
	 * One matrix per replaceable photo, mapping bitmap pixels to display pixels. onDraw,
	 * getShowBitmap and setSaveMatrix all read these, so any change made here shows up in the
	 * saved image too.
	 */
	private Matrix[] matrix;// 可替换图片的显示矩阵
	private Bitmap[] dscBitmap;// bitmap资源文件
	/**
	 * Finger spacing at the previous zoom step. Each ACTION_MOVE scales by the new spacing over
	 * this value and then stores the new spacing, so the scale factors compound step by step.
	 */
	private float originalDis;// 记录开始时双指之间的距离
	private float lastDis;// 记录双指滑动

	private Bitmap fontBitmap;// 顶部图片
	/**
	 * Rebuilt on each saveMyBitmap call from matrix[] scaled up to the 1080x1920 output.
	 */
	private Matrix[] saveMatrix;// 保存的时候使用的矩阵
	private Matrix fontMatrix;

	/**
	 * Last touch position. Drag deltas are measured against it and it is overwritten on every
	 * move.
	 */
	private PointF downPoint;// 记录上一次触摸点坐标的缓存
	/**
	 * Top-left of each photo once cover-fitted by setMatrix or resetMatrix. Zoom release
	 * translates the photo back here after restoring its start scale.
	 */
	private PointF[] startPoint;// 记录图片适应显示区域时的起始坐标
	/**
	 * Frame rectangles in saved-image coordinates (1080x1920). imgRect holds the same frames in
	 * display coordinates.
	 */
	private Rect[] sourceRect;// 可替换图片在模板原图中的区域

	/**
	 * Index of the frame under the touch, or -1 when the touch is outside every frame or the
	 * gesture has ended.
	 */
	private int currentImageIndex = -1;// 记录当前手指触碰的图片在数组中的位置
	/**
	 * Cover-fit scale per photo. A pinch that ends below it is scaled back up to it.
	 */
	float[] startScale;// 记录图片适应屏幕时候的缩放比例
	private Rect[] imgRect;// 记录图片的实时显示区域
	/**
	 * Moving outline of the frame being dragged during a long-press swap, in display coordinates.
	 * It is null outside that gesture.
	 */
	private Rect tempRect;
	private GestureDetector mGestureDetector;
	private boolean isLongPress = false;
	/**
	 * exchangeFirst is the frame where the long press began, and exchangeSecond is the frame
	 * currently under the finger. Both are -1 when no swap is in progress.
	 */
	private int exchangeFirst = -1;
	private int exchangeSecond = -1;
	private int position; 									// 弹窗编辑的位置
	private int imageSize;									// 可替换图片的张数
	public Context context;									// 上下文对象
	private int fontImgWidth, fontImgHeight;				// 实际显示框展示的资源文件的宽高
	private ArrayList<File> files;							// 可替换图片的文件列表
	private EditText[] editTexts;							// 文字编辑框
	private Rect[] editViewRects, editTextLayout;			// 文字编辑框的显示矩阵和文字展示矩阵展示矩阵
	private int[] textColor;								// 文字展示的颜色
	private EditText focusEditText;							// 用于失去焦点的文字展示
	private boolean isDoublePoint;							// 标记当前是否是双指
	/**
	 * The font size chosen for the title at layout time. afterTextChanged and setTitleString never
	 * let the title grow above it.
	 */
	private int editStartTextSize[];						// Title输入框在文字大小为1时候,用于作为初始大小判定基准
	private int editWidth;									// 文本输入框的打字宽度  两者确定后即可看出当前Title是否超框
	private float originalSize;								// Title输入框的文本初始大小
	/**
	 * Size of the saved image. getTranstlateScale divides by the template's on-screen size to get
	 * the screen-to-save ratio.
	 */
	public int BITMAPWIDTH = 1080;							// 统一保存的bitmap的宽度
	public int BITMAPHEIGHT = 1920;							// 统一保存的bitmap的高度
	private CircularImage avator;							// 用户头像
	private Rect avatorRect;								// 用户头像的显示区域
	/**
	 * Positions of each text box and then the avatar, as fractions of the display size. The array
	 * is created once and refilled on each getstartPoint call.
	 */
	private PointF[] startCoordinate;						// 用于存储文字展示位置的原始坐标点	
	private int[] maxDimension;								// 可替换图片区域宽和高的最大值

	/**
	 * 构造函数包括Context,图片文件,可替换图片的个数,顶部图片的id或路径,可替换图片的矩形区域数据,文字的展示区域,文字的颜色
	 * 
	 * @param context
	 * @param files
	 * @param position
	 * @param imageSize
	 * @param imgID
	 * @param posterName
	 * @param rect
	 * @param editTexts
	 * @param textRect
	 * @param textLaoutRect
	 * @param textColor
	 * @param displaywidth
	 * @param displayheight
	 * @param avatorRect
	 *            添加用户头像的位置
	 */
	public PuzzleView(Context context, ArrayList<File> files, int position, int imageSize, int imgID, String posterName, Rect[] rect, EditText[] editTexts, Rect[] textRect, Rect[] textLaoutRect, int[] textColor, int displaywidth, int displayheight, Rect avatorRect) {
		// The steps run in a fixed order. initMatrix must create fontMatrix before setFontBitmap
		// scales it. The template must be loaded before initSourceRect, setEditText and addAvator,
		// because all three use its display scale. initPoints and initSourceRect must run before
		// initPath, which fills startPoint from imgRect.
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.context = context;
		this.files = files;
		this.position = position;
		this.imageSize = imageSize;
		this.sourceRect = rect;
		this.textColor = textColor;
		this.editTexts = editTexts;
		this.editViewRects = textRect;
		this.editTextLayout = textLaoutRect;
		this.avatorRect = avatorRect;
		fontImgWidth = displaywidth;
		fontImgHeight = displayheight;
		// Adds the hidden 1x1 EditText first, so setEditText can move focus onto it and away from
		// the title.
		initFocusEditText();
		initMatrix(imageSize);
		if (posterName == null) {
			setFontBitmap(imgID); // 设置主体背景图
		} else {
			setFontBitmap(posterName); // 设置主体背景图
		}
		initPoints(imageSize); // 初始化用到的点的坐标
		initSourceRect();
		maxDimension = getMaxImgWidth(); // 得到所有可替换图片中内容宽和高各自的最大值
		initPath(); // 初始化可替换图片
		setEditText(); // 设置可编辑的文字框
		addAvator();// 添加用户头像
		// 设置输入监听
		if (editTexts[0].getTag() == null) {
			editTexts[0].addTextChangedListener(this);
		}
		// ViewGroups skip onDraw by default. Without this call the photos and template would never
		// be painted.
		setWillNotDraw(false); // 允许调用onDraw
	}
	
	/**
	 * 初始化用于失去焦点的EditText的响应事件
	 */
	private void initFocusEditText() {
		// Transparent, disabled and 1x1 at (1,1), so it is effectively invisible. Its only job is
		// to take focus in setEditText.
		focusEditText = new EditText(context);
		focusEditText.setBackgroundColor(0x00ff0000);
		focusEditText.setEnabled(false);
		addView(focusEditText, new LayoutParams(1, 1, 1, 1));
	}

	/**
	 * 根据imageSize初始化可替换区域在显示上的Rect数据
	 */
	private void initSourceRect() {
		imgRect = new Rect[imageSize];
		for (int i = 0; i < imageSize; i++) {
			// The scale is the same on every pass, because it depends only on the template and
			// fontMatrix. Example: a template shown 360 wide gives scale[0] = 1080/360 = 3, so a
			// source left edge of 540 becomes 180 on screen.
			float[] scale = getTranstlateScale(fontBitmap, fontMatrix);
			imgRect[i] = new Rect((int) (sourceRect[i].left / scale[0]), (int) (sourceRect[i].top / scale[1]), (int) (sourceRect[i].right / scale[0]), (int) (sourceRect[i].bottom / scale[1]));
		}
	}

	/**
	 * 初始化startPoint 以imageSize,为图片张数,来控制存放图片起始点的数量
	 * 
	 * @param len
	 */
	private void initPoints(int len) {
		downPoint = new PointF(0, 0);
		startPoint = new PointF[len];
		for (int i = 0; i < len; i++) {
			startPoint[i] = new PointF(0, 0);
		}
	}

	/**
	 * 将主体matrix,和imageSize 数据存放用于展示资源文件的矩阵数组的初始化
	 * 
	 * @param len
	 */
	private void initMatrix(int len) {
		fontMatrix = new Matrix();
		matrix = new Matrix[len];
		for (int i = 0; i < len; i++) {
			matrix[i] = new Matrix();
		}
	}

	/**
	 * 设置文字,根据editTexts的数目, 确定它们的位置和大小
	 */
	private void setEditText() {
		// Box 0 is the editable title, box 1 shows the view count, and the last box shows the
		// user's nickname. Any other box only gets its size and position.
		if (editTexts != null && editTexts.length > 0) { // 数组不为空且长度>0
			for (int i = 0; i < editTexts.length; i++) {
				// 设置真实显示的文字框的大小
				int left = editViewRects[i].left;
				int top = editViewRects[i].top;
				int right = editViewRects[i].right;
				int bottom = editViewRects[i].bottom;
				// temp1[0] is the on-screen width of the outer text rectangle. It caps the font
				// size. textLayoutRect gives the child view's width, height and x, y.
				int[] temp1 = getTranslateTextView(fontBitmap, fontMatrix, left, top, right, bottom);
				// 真实显示的文字的矩阵
				left = editTextLayout[i].left;
				top = editTextLayout[i].top;
				right = editTextLayout[i].right;
				bottom = editTextLayout[i].bottom;
				int[] textLayoutRect = getTranslateTextView(fontBitmap, fontMatrix, left, top, right, bottom);
				// This sizes the font to whatever text the box holds on entry, before the title is
				// cleared below. The call also changes the paint's size as a side effect, which
				// the next line then overwrites.
				int textSize = getMyEditTextSize(editTexts[i], temp1[0]);
				editTexts[i].getPaint().setTextSize(textSize);
				if (i == 0) {
					originalSize = textSize;
					// The title's on-screen width. Later resizes in afterTextChanged and
					// setTitleString measure the text against it.
					editWidth = textLayoutRect[0];
					// 标题多行的处理
					if (editTexts[i].getTag() != null && editTexts[i].getTag().equals("multiple")) {
						editTexts[i].setText("");
						editTexts[i].setHint("请点击输入微杂志标题");
						editTexts[i].setSingleLine(false);
						editTexts[i].setLines(2);
					} else {
						// 默认标题
						editTexts[i].setText("");
						editTexts[i].setHint("请点击输入微杂志标题");
						editTexts[i].setSingleLine(true);
					}

				} else {
					editTexts[i].setEnabled(false); // 禁止编辑除标题外的其他文字框
				}
				if (i == 1) {
					// 默认浏览量为0
					editTexts[i].setText("浏览量：0");
				} else if (i + 1 == editTexts.length) {
					// Limits the nickname's width and ends overlong names with an ellipsis.
					editTexts[i].setMaxEms(8);
					editTexts[i].setEllipsize(TextUtils.TruncateAt.END);
					// 文字默认内容
					if (HttpUtil.ISLOGIN && (HttpUtil.getUserInfo().get("nick") != null && !HttpUtil.getUserInfo().get("nick").equals(""))) {
						editTexts[i].setText((String) HttpUtil.getUserInfo().get("nick"));
					} else {
						editTexts[i].setText(R.string.input_webpage_editor);
					}
				}
				// AbsoluteLayout.LayoutParams order is width, height, x, y. Untagged boxes wrap
				// their height. "multiple" boxes get the fixed height. A box with any other tag is
				// not added.
				if (editTexts[i].getTag() == null) {
					addView(editTexts[i], new LayoutParams(textLayoutRect[0], LayoutParams.WRAP_CONTENT, textLayoutRect[2], textLayoutRect[3]));
				} else if (editTexts[i].getTag().equals("multiple")) {
					addView(editTexts[i], new LayoutParams(textLayoutRect[0], textLayoutRect[1], textLayoutRect[2], textLayoutRect[3]));
				}
				focusEditText.requestFocus();
			}
		}
	}

	@Override
	/**
	 * 绘制显示的bitmap
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		// Each photo is clipped to its own frame before drawing, so it cannot spill into
		// neighbouring frames. The template is drawn afterwards, on top of all photos.
		for (int i = 0; i < imageSize; i++) { // 绘制可替换图片
			canvas.save();
			if (imgRect[i] != null && dscBitmap[i] != null) {
				canvas.clipRect(imgRect[i]);
				canvas.drawBitmap(dscBitmap[i], matrix[i], p);
				canvas.restore();
			} else {
				return;
			}
		}
		canvas.drawBitmap(fontBitmap, fontMatrix, p); // 绘制模板图片
		// 长按时绘制选中框
		if (isLongPress) {
			p.setColor(0xffffa500);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(10);
			if (exchangeSecond != -1) {
				canvas.drawRect(imgRect[exchangeSecond], p);
			} else if (exchangeFirst != -1) {
				canvas.drawRect(imgRect[exchangeFirst], p);
			}
			if (tempRect != null) {
				canvas.drawRect(tempRect, p);
			}
			p.reset();
		}
	}

	/**
	 * 获取模板和动态图片合并的bitmap
	 */
	public Bitmap getShowBitmap() {
		// Composes the same picture as onDraw at display size, without the selection outline. It
		// returns null as soon as any frame or photo is missing.
		Bitmap target = Bitmap.createBitmap(fontImgWidth, fontImgHeight, Constants.bitmapConfig);
		Canvas tempcanvas = new Canvas(target);
		Paint p = new Paint();
		for (int i = 0; i < imageSize; i++) {
			tempcanvas.save();
			if (imgRect[i] != null && dscBitmap[i] != null) {
				tempcanvas.clipRect(imgRect[i]);
				tempcanvas.drawBitmap(dscBitmap[i], matrix[i], p);
				tempcanvas.restore();
			} else {
				target = null;
				return target;
			}
		}
		tempcanvas.drawBitmap(fontBitmap, fontMatrix, p);
		return target;
	}

	/**
	 * 得到正在过程中最大的动态图片的 宽和高
	 * 
	 * @return
	 */
	private int[] getMaxImgWidth() {
		// Scans every display frame. The result is stored in maxDimension by the constructor.
		int aMaxWidth = 0;
		int aMaxHeight = 0;
		for (int i = 0; i < imgRect.length; i++) {
			if (imgRect[i].width() > aMaxWidth) {
				aMaxWidth = imgRect[i].width();
			}
			if (imgRect[i].height() > aMaxHeight) {

			}
			aMaxHeight = imgRect[i].height();
		}
		int[] data = { aMaxWidth, aMaxWidth };
		return data;
	}

	/**
	 * 加载可替换图片并根据EXIF信息旋转, 设置其初始显示矩阵
	 */
	private void initPath() {
		// For each frame it decodes the matching file, downsampled and rotated from its EXIF
		// orientation, and falls back to the checkbox drawable when there is no file or the decode
		// fails. It then cover-fits the photo into the frame. An exception in one frame is caught
		// inside the loop, so later frames still load.
		startScale = new float[imageSize];
		dscBitmap = new Bitmap[imageSize];
		String imgPath = null;
		try {
			for (int i = 0; i < imageSize; i++) {
				try {
				// There are more frames than files, so this frame gets the placeholder drawable.
				if (files.size() - 1 < i) {
					dscBitmap[i] = decodeBitmap(R.drawable.checkbox_button);
				} else {
					imgPath = files.get(i).getPath();
					// **************获取图片的宽度和高度************************

					BitmapFactory.Options opt = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating pixels,
					// so the sample size can be picked before the real decode.
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgPath, opt);

					// 按图片较长的一边采样, 使其不超过1000除以图片张数
					if (opt.outWidth > opt.outHeight) {
						// Example: with 3 frames the limit is 1000/3 = 333. A 4000x3000 photo gets
						// inSampleSize 4000/333 = 12. BitmapFactory uses powers of two for
						// sampling, so the decoded image comes out smaller than 333px on its long
						// side.
						if (opt.outWidth > (1000 / imageSize)) {
							opt.inSampleSize = (opt.outWidth / (1000 / imageSize));
						}
					} else {
						if (opt.outHeight > (1000 / imageSize)) {
							opt.inSampleSize = (opt.outHeight / (1000 / imageSize));
						}
					}
					opt.inPreferredConfig = Constants.bitmapConfig;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					opt.inJustDecodeBounds = false;
					dscBitmap[i] = BitmapFactory.decodeFile(imgPath, opt);
				}
				// 读取图片的旋转角度
				int degree = 0;
				if (imgPath != null) {
					ExifInterface exifInterface = new ExifInterface(imgPath);
					// 读取图片中相机方向信息
					int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					switch (ori) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					default:
						break;
					}
				}
				// The rotated copy replaces the decoded bitmap, which is recycled immediately to
				// free its memory.
				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					Bitmap bm = Bitmap.createBitmap(dscBitmap[i], 0, 0, dscBitmap[i].getWidth(), dscBitmap[i].getHeight(), m, true);
					dscBitmap[i].recycle();
					dscBitmap[i] = null;
					dscBitmap[i] = bm;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Covers decodeFile returning null and exceptions thrown before assignment, so
				// setMatrix always gets a bitmap to measure.
				if (dscBitmap[i] == null) {
					dscBitmap[i] = decodeBitmap(R.drawable.checkbox_button);
				}
				startPoint[i].x = imgRect[i].left;
				startPoint[i].y = imgRect[i].top;
				setMatrix(matrix[i], imgRect[i].width(), imgRect[i].height(), dscBitmap[i].getWidth(), dscBitmap[i].getHeight(), startPoint[i], i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置图片填充，保证图片可以撑满框，且可以自由缩放
	 * 
	 * @param matrix
	 *            图片的matrix
	 * @param frameWidth
	 *            填充框的宽度
	 * @param frameHeight
	 *            填充框的高度
	 * @param bitmapWidth
	 *            图片的宽度
	 * @param bitmapHeight
	 *            图片的高度
	 * @param startPoint
	 *            开始的点
	 * @param index
	 *            图片在数组中的位置
	 */
	private void setMatrix(Matrix matrix, int frameWidth, int frameHeight, int bitmapWidth, int bitmapHeight, PointF startPoint, int index) {
		// Cover fit: the larger of the two ratios makes the photo fill the frame in both
		// directions, and the overflow is then centred. Example: a 300x200 frame and a 600x600
		// photo give 0.5 and 0.333. The scale is 0.5, so the photo is 300x300. It is shifted up
		// (200-300)/2 = -50, and startPoint.y moves with it.
		float scaleWidth = frameWidth * 1.0f / bitmapWidth;
		float scaleHeight = frameHeight * 1.0f / bitmapHeight;
		float scale = Math.max(scaleWidth, scaleHeight);
		matrix.postScale(scale, scale);
		startScale[index] = scale;
		matrix.postTranslate(startPoint.x, startPoint.y);
		if (bitmapWidth * scale > frameWidth) {
			matrix.postTranslate((frameWidth - bitmapWidth * scale) / 2, 0);
			startPoint.x = startPoint.x + (frameWidth - bitmapWidth * scale) / 2;
		}
		if (bitmapHeight * scale > frameHeight) {
			matrix.postTranslate(0, (frameHeight - bitmapHeight * scale) / 2);
			startPoint.y = startPoint.y + (frameHeight - bitmapHeight * scale) / 2;
		}
	}

	/**
	 * 重置图片的Matrix,使图片重新填充框
	 * 
	 * @param number
	 *            当前图片的位置
	 * @param angle
	 *            未使用
	 * @param YAngle
	 *            未使用
	 */
	private void resetMatrix(int number, float angle, float YAngle) {
		// Same cover fit as setMatrix, but on a fresh Matrix that replaces matrix[number]. Any
		// earlier drag or zoom is discarded, which is what a swapped-in photo needs.
		int frameWidth = imgRect[number].width();
		int frameHeight = imgRect[number].height();
		int bitmapWidth = dscBitmap[number].getWidth();
		int bitmapHeight = dscBitmap[number].getHeight();
		float scaleWidth = frameWidth * 1.0f / bitmapWidth;
		float scaleHeight = frameHeight * 1.0f / bitmapHeight;
		float scale = Math.max(scaleWidth, scaleHeight);
		Matrix tempMatrix = new Matrix();
		tempMatrix.postScale(scale, scale);
		startScale[number] = scale;
		startPoint[number].x = imgRect[number].left;
		startPoint[number].y = imgRect[number].top;
		tempMatrix.postTranslate(startPoint[number].x, startPoint[number].y);
		if (bitmapWidth * scale > frameWidth) {
			tempMatrix.postTranslate((frameWidth - bitmapWidth * scale) / 2, 0);
			startPoint[number].x = startPoint[number].x + (frameWidth - bitmapWidth * scale) / 2;
		}
		if (bitmapHeight * scale > frameHeight) {
			tempMatrix.postTranslate(0, (frameHeight - bitmapHeight * scale) / 2);
			startPoint[number].y = startPoint[number].y + (frameHeight - bitmapHeight * scale) / 2;
		}
		matrix[number] = tempMatrix;
	}

	/**
	 * 将模板图缩放到显示框大小,更改matrix的信息
	 * 
	 * @param matrix
	 * @param width
	 * @param height
	 */
	private void FontMatrix(Matrix matrix, int width, int height) {
		// Non-uniform scale that stretches the template to exactly fontImgWidth by fontImgHeight.
		// As a result, getTranstlateScale's ratio is always 1080/fontImgWidth and
		// 1920/fontImgHeight.
		float scaleWidth = (float) fontImgWidth / width;
		float scaleHeight = (float) fontImgHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
	}

	/**
	 * 设置图片的显示大小
	 * 
	 * @param pictureWidth
	 * @param pictureHeight
	 * @param containWidth
	 * @param containHeight
	 * @return inSampleSize
	 */
	private int caculateSampleSize(int pictureWidth, int pictureHeight, int containWidth, int containHeight) {
		// It takes the smaller of the two integer ratios, raises it to at least 1, then increases
		// it until both sides fit within 1000. Example: 4000x3000 into 1000x1000 gives ratios 4
		// and 3, so it starts at 3. 4000/3 = 1333 is over 1000, so it moves to 4, which gives 1000
		// and stops.
		int inSampleSize = 1;
		if (containWidth < pictureWidth || containHeight < pictureHeight) {
			final int sampleWidth = pictureWidth / containWidth;
			final int sampleHeight = pictureHeight / containHeight;
			if (sampleWidth > sampleHeight) {
				inSampleSize = sampleHeight;
			} else {
				inSampleSize = sampleWidth;
			}
			if (inSampleSize == 0) {
				inSampleSize = 1;
			}
			while (Math.max(pictureWidth / inSampleSize, pictureHeight / inSampleSize) > 1000) {
				inSampleSize ++;
			}
		}
		return inSampleSize;
	}

	/**
	 * 将模板图的资源文件设置到目标Bitmap中
	 * 
	 * @param id
	 */
	private void setFontBitmap(int id) {
		// Loads the template from a resource. fontMatrix is then scaled so the template fills the
		// display box.
		fontBitmap = decodeBitmap(id);
		int mWidth = fontBitmap.getWidth();
		int mHeight = fontBitmap.getHeight();
		FontMatrix(fontMatrix, mWidth, mHeight);
	}

	/**
	 * 将模板图的资源文件设置到目标Bitmap中
	 * 
	 * @param path
	 */
	private void setFontBitmap(String path) {
		fontBitmap = decodeBitmap(path);
		int mWidth = fontBitmap.getWidth();
		int mHeight = fontBitmap.getHeight();
		FontMatrix(fontMatrix, mWidth, mHeight);
	}

	/**
	 * 判断用户未滑动时,手指触碰的图片位置
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private int getDragSelectImage(float x, float y) {
		// Frames are tested in index order and the last one containing the point wins. The result
		// is -1 when the point lies in no frame. Edges count as inside.
		int number = -1;
		for (int i = 0; i < imageSize; i++) {
			if (imgRect[i].left <= x && x <= imgRect[i].right && imgRect[i].top <= y && y <= imgRect[i].bottom) {
				number = i;
			}
		}
		return number;
	}

	/**
	 * 判断双指触碰时的图片位置
	 * 
	 * @param x1
	 *            手指1的位置
	 * @param y1
	 *            手指1的位置
	 * @param x2
	 *            手指2的位置
	 * @param y2
	 *            手指2的位置
	 * @return 当前图片在数组中的位置
	 */
	private int getZOOMSelectImage(float x1, float y1, float x2, float y2) {
		// Only a frame holding both fingers counts. The caller clears currentImageIndex
		// beforehand, so the result is -1 when no frame qualifies.
		for (int i = 0; i < imageSize; i++) {
			// 需要控制双指触碰一致才触发
			if (imgRect[i].left <= x1 && x1 <= imgRect[i].right && imgRect[i].top <= y1 && y1 <= imgRect[i].bottom && imgRect[i].left <= x2 && x2 <= imgRect[i].right && imgRect[i].top <= y2 && y2 <= imgRect[i].bottom) {

				currentImageIndex = i;
			}
		}
		return currentImageIndex;
	}

	/**
	 * 计算双指间距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. It needs at least two pointers in the
		// event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Created lazily. Its long-press callback runs after this method has already handled
		// ACTION_DOWN, so currentImageIndex holds the frame under the finger when the long press
		// fires.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new MyOnGestureListener());
		}
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 按下事件
			ActionMode = DRAG; // 一个按下事件触发的模型为长拽操作
			downPoint.x = event.getX(); // 保存用户按下的坐标
			downPoint.y = event.getY();
			currentImageIndex = getDragSelectImage(downPoint.x, downPoint.y);
			break;
		case MotionEvent.ACTION_MOVE: // 长按与滑动事件
			// In swap mode, moves only the outline, never the photo. exchangeSecond follows the
			// finger on each move.
			if (isLongPress) {
				exchangeSecond = getDragSelectImage(event.getX(), event.getY());
				if (currentImageIndex == -1) {
					break;
				}
				if (tempRect == null) {
					tempRect = new Rect(imgRect[currentImageIndex].left, imgRect[currentImageIndex].top, imgRect[currentImageIndex].right, imgRect[currentImageIndex].bottom);
				}
				int templeft = tempRect.left;
				int tempright = tempRect.right;
				int temptop = tempRect.top;
				int tempbottom = tempRect.bottom;
				if (ActionMode == DRAG && currentImageIndex != -1 && !isDoublePoint) {
					float dragX = event.getX() - downPoint.x;
					float dragY = event.getY() - downPoint.y;
					downPoint.x = event.getX();
					downPoint.y = event.getY();
					// Moves of 5px or less on both axes are ignored. downPoint is still updated,
					// so those small deltas are dropped rather than added up.
					if (Math.abs(dragX) > 5 || Math.abs(dragY) > 5) {
						templeft = (int) (templeft + dragX);
						tempright = (int) (tempright + dragX);
						temptop = (int) (temptop + dragY);
						tempbottom = (int) (tempbottom + dragY);
						tempRect = new Rect(templeft, temptop, tempright, tempbottom);
						invalidate();
					}
				}
			} else

			if (ActionMode == DRAG && currentImageIndex != -1 && !isDoublePoint) {
				float dragX = event.getX() - downPoint.x; // 记录滑动的x的差值
				float dragY = event.getY() - downPoint.y;
				downPoint.x = event.getX(); // 重置最后一次滑动的结束坐标
				downPoint.y = event.getY();
				if ((Math.abs(dragX) > 5 || Math.abs(dragY) > 5)) {
					matrix[currentImageIndex].postTranslate(dragX, dragY); // 改变图片的位置
					invalidate(); // 重绘
				}
				// 如果是双指按下移动
			} else if (ActionMode == ZOOM && currentImageIndex != -1 && currentImageIndex != -1 && isDoublePoint) {
				// Zooms around the frame centre, not the midpoint of the fingers. Example: fingers
				// moving from 200 to 220 apart scale the photo by 1.1 for that step.
				lastDis = spacing(event); // 算出双指滑动的距离
				float scale = lastDis / originalDis;
				// 以动态图片的中心为缩放中心点,对其进行缩放
				matrix[currentImageIndex].postScale(scale, scale, (imgRect[currentImageIndex].left + imgRect[currentImageIndex].right) / 2.0f, (imgRect[currentImageIndex].top + imgRect[currentImageIndex].bottom) / 2.0f);
				invalidate();
				originalDis = lastDis; // 保存双指间的距离
			}
			break;
		// Only clears the two-finger flag. ActionMode stays ZOOM, so the final ACTION_UP takes the
		// zoom-release branch.
		case MotionEvent.ACTION_POINTER_UP:// 第二指抬起 +ACTION_UP
			isDoublePoint = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 第二指按下 +ACTION_DOWN
			// A second finger cancels a pending swap. All swap state is cleared and the event is
			// reported as not handled.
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
			int temp = currentImageIndex;
			currentImageIndex = -1;
			currentImageIndex = getZOOMSelectImage(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			// Zoom starts only when both fingers sit in the frame the first finger touched.
			// Otherwise the single-finger drag of the original frame carries on.
			if (currentImageIndex != -1 && currentImageIndex == temp) {
				ActionMode = ZOOM;
				originalDis = spacing(event);
				isDoublePoint = true;
			} else {
				ActionMode = DRAG;
				currentImageIndex = temp;
			}
			break;
		case MotionEvent.ACTION_UP: // 一次按下事件的最后一次抬起事件,将进入文件的长拽的复原
			if (isLongPress) {
				// Swaps the two photos and re-fits both with resetMatrix, so each fills its new
				// frame from scratch. A release over the starting frame or outside any frame just
				// clears the selection.
				if (exchangeFirst != -1 && exchangeSecond != -1 && exchangeSecond != exchangeFirst) {
					float[] firstValus = new float[9];
					matrix[exchangeFirst].getValues(firstValus);
					float startY1 = firstValus[Matrix.MTRANS_Y];
					float[] secondValus = new float[9];
					matrix[exchangeSecond].getValues(secondValus);
					float startY2 = secondValus[Matrix.MTRANS_Y];
					Bitmap temp2 = dscBitmap[exchangeFirst];
					dscBitmap[exchangeFirst] = dscBitmap[exchangeSecond];
					dscBitmap[exchangeSecond] = temp2;
					resetMatrix(exchangeFirst, 0, startY1);
					resetMatrix(exchangeSecond, 0, startY2);
					exchangeFirst = -1;
					exchangeSecond = -1;
					invalidate();
				} else {
					if (exchangeFirst != -1 || exchangeSecond != -1) {
						exchangeFirst = -1;
						exchangeSecond = -1;
						invalidate();
					}
				}
			} else if (ActionMode == DRAG && currentImageIndex != -1) {
				// Snaps a dragged photo so it still covers its frame. Example: if the photo's left
				// edge is at 120 and the frame's at 100, it moves by -20. Height uses MSCALE_X
				// because every scale applied here is uniform.
				float[] values = new float[9];
				matrix[currentImageIndex].getValues(values);
				float startX = values[Matrix.MTRANS_X];
				float startY = values[Matrix.MTRANS_Y];
				float tempWidth = values[Matrix.MSCALE_X] * dscBitmap[currentImageIndex].getWidth();
				float tpmHeight = values[Matrix.MSCALE_X] * dscBitmap[currentImageIndex].getHeight();
				float endX = startX + tempWidth;
				float endY = startY + tpmHeight;
				if (startX > imgRect[currentImageIndex].left)
					matrix[currentImageIndex].postTranslate(imgRect[currentImageIndex].left - startX, 0);
				if (startY > imgRect[currentImageIndex].top)
					matrix[currentImageIndex].postTranslate(0, imgRect[currentImageIndex].top - startY);
				if (endX < imgRect[currentImageIndex].right)
					matrix[currentImageIndex].postTranslate(imgRect[currentImageIndex].right - endX, 0);
				if (endY < imgRect[currentImageIndex].bottom)
					matrix[currentImageIndex].postTranslate(0, imgRect[currentImageIndex].bottom - endY);
				invalidate();
			} else if (currentImageIndex != -1) {
				float[] values = new float[9];
				matrix[currentImageIndex].getValues(values);
				// A pinch that ended below the cover-fit scale is scaled back up to it around the
				// frame centre. Example: startScale 0.5 and a current scale of 0.4 give a factor
				// of 1.25. The photo is then moved back to its fitted start point.
				if (values[Matrix.MSCALE_X] < startScale[currentImageIndex]) {
					float centerX = (imgRect[currentImageIndex].left + imgRect[currentImageIndex].right) / 2.0f;
					float centerY = (imgRect[currentImageIndex].top + imgRect[currentImageIndex].bottom) / 2.0f;
					matrix[currentImageIndex].postScale(startScale[currentImageIndex] / values[Matrix.MSCALE_X], startScale[currentImageIndex] / values[Matrix.MSCALE_X], centerX, centerY);
					matrix[currentImageIndex].getValues(values);
					float endX = values[Matrix.MTRANS_X];
					float endY = values[Matrix.MTRANS_Y];
					matrix[currentImageIndex].postTranslate(startPoint[currentImageIndex].x - endX, startPoint[currentImageIndex].y - endY);
					invalidate();
				}
			}
			// All gesture state is cleared on every final lift, whichever branch ran.
			isLongPress = false;
			exchangeFirst = -1;
			exchangeSecond = -1;
			ActionMode = NONE; // 还原标记
			currentImageIndex = -1; // 重置图片的位置
			if (tempRect != null) {
				tempRect = null;
			}
			break;
		}
		return true;
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// Marks the frame under the finger as the swap source and redraws, so the orange
			// outline appears.
			isLongPress = true;
			exchangeFirst = currentImageIndex;
			invalidate();
			super.onLongPress(e);
		}
	}

	/**
	 * 保存图片
	 */
	public void saveMyBitmap() {
		// Draws at 1080x1920 using sourceRect, which is already in saved-image coordinates, so
		// only the photo matrices need scaling up. The template is drawn last at its natural size.
		Bitmap target = Bitmap.createBitmap(BITMAPWIDTH, BITMAPHEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(target);
		Paint p = new Paint();
		// The array holds one slot per replaceable image.
		saveMatrix = new Matrix[imageSize];
		for (int i = 0; i < imageSize; i++) {
			saveMatrix[i] = new Matrix();
			setSaveMatrix(i);
			canvasTemp.save();
			canvasTemp.clipRect(sourceRect[i]);
			canvasTemp.drawBitmap(dscBitmap[i], saveMatrix[i], p);
			canvasTemp.restore();
		}
		canvasTemp.drawBitmap(fontBitmap, 0, 0, p);
		String fileName = EZApplication.fileDir + File.separator + "pinjie";
		File dir = new File(fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the current time in milliseconds under the "pinjie" folder of the app's
		// file directory.
		File f = new File(fileName + File.separator + System.currentTimeMillis() + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException iOException) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			target.recycle();
			return;
		}
		// fOut is open here.
		target.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
		target.recycle();
		AppUtil.addToMedia(context.getContentResolver(), f);
	}

	/**
	 * 保存图片时候使用的矩阵的内容
	 */
	private void setSaveMatrix(int i) {
		// Turns a display matrix into one for the saved image, using only its scale and
		// translation. Example: a 360-wide display gives rateWidth 3. A photo at x = 40 with scale
		// 0.5 becomes x = 120 with scale 1.5. The translation is truncated to whole pixels.
		float rateWidth = BITMAPWIDTH * 1.0f / fontImgWidth;
		float rateHeight = BITMAPHEIGHT * 1.0f / fontImgHeight;
		float[] values = new float[9];
		matrix[i].getValues(values);
		float startX = values[Matrix.MTRANS_X];
		float startY = values[Matrix.MTRANS_Y];
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];
		saveMatrix[i].postScale(rateWidth * scaleX, rateHeight * scaleY);
		int x = (int) (startX * rateWidth);
		int y = (int) (startY * rateHeight);
		saveMatrix[i].postTranslate(x, y);
	}

	/**
	 * 回收位图
	 */
	public void recycle() {
		// Frames whose bitmap is already null keep their rect and matrix entries. After this call
		// the view can no longer draw or save.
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
	 * 根据位图和相关的矩阵求出缩放比例
	 * 
	 * @param bitmap
	 *            目标位图
	 * @param m
	 *            目标位图显示比例矩阵
	 */
	public float[] getTranstlateScale(Bitmap bitmap, Matrix m) {
		float value[] = new float[9];
		m.getValues(value);
		// value[0] and value[4] are the x and y scale of the matrix. The result is the saved size
		// divided by the size on screen, and callers divide saved-image coordinates by it to get
		// screen coordinates.
		float realWidth = bitmap.getWidth() * value[0];
		float realHeight = bitmap.getHeight() * value[4];
		float scalex = BITMAPWIDTH / realWidth;
		float scaley = BITMAPHEIGHT / realHeight;
		float[] multi = new float[] { scalex, scaley };
		return multi;

	}

	/**
	 * 根据保存图片上的位置和大小,获取在显示上的坐标和长宽
	 * 
	 * @param bitmap
	 * @param m
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return 宽,高,x,y
	 */
	public int[] getTranslateTextView(Bitmap bitmap, Matrix m, int left, int top, int right, int bottom) {
		int[] data = new int[4];
		float value[] = new float[9];
		m.getValues(value);
		float realWidth = bitmap.getWidth() * value[0];
		float realHeight = bitmap.getHeight() * value[4];
		float scalex = BITMAPWIDTH / realWidth;
		float scaley = BITMAPHEIGHT / realHeight;
		// Converts a saved-image rectangle to screen space and returns {width, height, x, y}, the
		// order AbsoluteLayout.LayoutParams expects. Example: with scale 3, (540, 300, 840, 390)
		// becomes {100, 30, 180, 100}.
		int tempX = (int) (left / scalex);
		int tempY = (int) (top / scaley);
		int tempWidth = right - left;
		int tempHeight = bottom - top;
		tempWidth = (int) (tempWidth / scalex);
		tempHeight = (int) (tempHeight / scaley);
		data[0] = tempWidth;
		data[1] = tempHeight;
		data[2] = tempX;
		data[3] = tempY;
		return data;
	}

	/**
	 * 添加用户头像
	 */
	public void addAvator() {
		if (avatorRect != null) {
			float[] scale = getTranstlateScale(fontBitmap, fontMatrix);
			// Position uses separate x and y scales, but size uses the larger on-screen shrink
			// (the smaller scale) on both sides, so the round avatar keeps equal proportions.
			float tempScale = Math.min(scale[0], scale[1]);
			int left = (int) (avatorRect.left / scale[0]);
			int top = (int) (avatorRect.top / scale[1]);
			int width = (int) (avatorRect.width() / tempScale);
			int height = (int) (avatorRect.height() / tempScale);
			avator = new CircularImage(context);
			// Uses the cached user icon when there is one, otherwise the default face drawable.
			Bitmap avatorBitmap=(Bitmap) HttpUtil.getUserInfo(context).get("icon");
			if (avatorBitmap!=null) {
				avator.setImageBitmap(avatorBitmap);
			}else {
				avator.setImageResource(R.drawable.face);
			}
			addView(avator, new LayoutParams(width, height, left, top));
		}
	}

	/**
	 * 获得EditText内容的实际大小
	 * 
	 * @param editText
	 *            需要计算大小的EditText
	 * @param totalWidth
	 *            可用的宽度
	 * @return 字体的大小
	 */
	public int getMyEditTextSize(EditText editText, int totalWidth) {
		// Tries sizes 1 to 59 and returns the largest size at which the text still fits
		// totalWidth. Example: fits at 20 but not at 21 gives 20. Text that fits even at 59,
		// including empty text, gives 59. Text too wide at size 1 gives 1. The paint is left at
		// the last size tried.
		int size = 5;
		String text = editText.getText().toString();
		for (int i = 1; i < 60; i++) {
			size = i;
			editText.getPaint().setTextSize(size);
			if (editText.getPaint().measureText(text) > totalWidth) {
				if ((i - 1) > 0) {
					size = i - 1;
				} else {
					size = 1;
				}
				break;
			}
		}
		return size;
	}

	/**
	 * 自定义的Bitmap加载方法
	 * 
	 * @param resourcesId
	 *            资源文件的id
	 * @return 根据资源id加载的Bitmap
	 */
	public Bitmap decodeBitmap(int resourcesId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Returns null if the resource cannot be read. Callers measure the result without
		// checking.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is;
		Bitmap tempbitmap = null;
		try {
			is = getResources().openRawResource(resourcesId);
			tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempbitmap;
	}

	/**
	 * 自定义的Bitmap加载方法
	 * 
	 * @param path
	 *            源文件的路径
	 * @return 根据路径加载的Bitmap
	 */
	public Bitmap decodeBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is;
		Bitmap tempbitmap = null;
		try {
			is = new FileInputStream(path);
			tempbitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempbitmap;
	}

	@Override
	// 改变Title输入框的监听
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	/**
	 * 输入时动态改变输入框中文字的大小
	 */
	public void afterTextChanged(Editable s) {
		// Shrinks the title as it grows longer, but never lets it grow above its layout-time size.
		// Example: with originalSize 24, a short title measuring 40 still stays at 24.
		int tempSize = getMyEditTextSize(editTexts[0], editWidth);
		if (tempSize <= originalSize) {
			editTexts[0].getPaint().setTextSize(tempSize);
		} else {
			editTexts[0].getPaint().setTextSize(originalSize);
		}
	}

	/**
	 * 获取文字框(包括Title和文本提示框)以及头像的初始坐标点
	 * 
	 * @return
	 */
	public PointF[] getstartPoint() {
		// Coordinates are fractions of the display size. Example: a box at x = 90 in a 360-wide
		// view gives 0.25. The last slot holds the avatar, which must exist when this is called.
		if (startCoordinate == null) {
			startCoordinate = new PointF[editTexts.length + 1];
			for (int i = 0; i < startCoordinate.length; i++) {
				startCoordinate[i] = new PointF();
			}
		}
		for (int i = 0; i < editTexts.length; i++) {
			startCoordinate[i].x = editTexts[i].getX() * 1.0f / fontImgWidth;
			startCoordinate[i].y = editTexts[i].getY() * 1.0f / fontImgHeight;
		}
		startCoordinate[editTexts.length].x = avator.getX() * 1.0f / fontImgWidth;
		startCoordinate[editTexts.length].y = avator.getY() * 1.0f / fontImgHeight;
		return startCoordinate;
	}

	/**
	 * 获取文本框中所有文字的字体大小,返回int数组
	 * 
	 * @return
	 */
	public int[] getFontSize() {
		// Returns the four text box sizes in pixels, followed by the avatar's width.
		int[] tempFontSize = new int[] { (int) editTexts[0].getTextSize(), (int) editTexts[1].getTextSize(), (int) editTexts[2].getTextSize(), (int) editTexts[3].getTextSize(), avator.getWidth() };
		return tempFontSize;
	}

	/**
	 * 获取文字的Color的数值,返回String数组,格式为rgba(red,green,blue,alpha)
	 * 
	 * @return
	 */
	public String[] getFontColor() {
		// Example: 0xFFFF0000 becomes "rgba(255,0,0,255)". Alpha stays in the 0 to 255 range.
		String[] fontColor = new String[4];
		for (int i = 0; i < fontColor.length; i++) {
			Color color = new Color();
			String red = "" + color.red(textColor[i]);
			String green = "" + color.green(textColor[i]);
			String blue = "" + color.blue(textColor[i]);
			String alpha = "" + color.alpha(textColor[i]);
			String rgba = "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
			fontColor[i] = rgba;
		}
		return fontColor;
	}

	/**
	 * 得到TItle的内容是否为空
	 * 
	 * @return
	 */
	public boolean getTitleIsNull() {
		// A null title box also counts as empty.
		if (editTexts[0] == null || editTexts[0].getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 得到Title文字框中文的本内容
	 * 
	 * @return
	 */
	public String getTitleString() {
		return editTexts[0].getText().toString();
	}

	/**
	 * 根据指定的文字内容设置显示到中文框中
	 * 
	 * @param title
	 */
	public void setTitleString(String title) {
		// setText on an untagged title also fires afterTextChanged, which applies the same capped
		// resize. The call below covers titles without the listener.
		editTexts[0].setText(title);
		int tempSize = getMyEditTextSize(editTexts[0], editWidth);
		if (tempSize <= originalSize) {
			editTexts[0].getPaint().setTextSize(tempSize);
		} else {
			editTexts[0].getPaint().setTextSize(originalSize);
		}
	}
}
