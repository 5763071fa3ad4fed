/*
 * Composes a photo poster: several photos, each drawn clipped to its own frame rectangle, lie
 * under a foreground overlay bitmap stretched to the display, with positioned EditText fields on
 * top. The constructor's init steps depend on each other in order: matrices, then the overlay and
 * its scale, then frame rectangles derived from that scale, then photo decoding, which fits each
 * photo into its frame with a matrix. Touch input pans, pinches and rotates one photo's matrix,
 * and a long press followed by a drag swaps two photos. saveMyBitmap replays the same matrices,
 * scaled to output resolution, and writes a JPEG.
 */
package com.lz.pintu.posterView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.pintu.PosterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PosterView extends AbsoluteLayout{
	
	private int ActionMode = -1;
	private int NONE = -1, DRAG = 0, ZOOM = 2,UP=4;
	
	private EditText focusEditText;
	/**
	 * Per-photo offset where the fitted bitmap's top-left lands; setMatrix and resetMatrix write
	 * it.
	 */
	private PointF[] startPoint;
	private PointF downPoint;
	/**
	 * Per-photo fit scale chosen by setMatrix or resetMatrix.
	 */
	float[] startScale;
	/**
	 * Per-photo transform in view pixels, changed in place by drag, pinch and rotate; index i
	 * lines up with imgRect, sourceRect and dscBitmap.
	 */
	private Matrix[] matrix;
	private Matrix fontMatrix;
	/**
	 * Frames in view pixels, derived from sourceRect in initSourceRect; used for hit testing,
	 * clipping and pivots.
	 */
	private Rect[] imgRect;
	/**
	 * Frames as passed in; divided by the overlay scale to get imgRect, and used directly to clip
	 * the output canvas in saveMyBitmap.
	 */
	private Rect[] sourceRect;
	private Bitmap[] dscBitmap;
	private Bitmap fontBitmap;
	private float originalDis;
	private boolean isDoublePoint;
	private GestureDetector mGestureDetector;
	private float lastDis;
	/**
	 * Index of the touched photo, or -1 for none; set on ACTION_DOWN and cleared on ACTION_UP.
	 */
	private int currentImageIndex = -1;
	
	private Rect[] editViewRects;
	private Rect[] editTextLayout;
	private int[] textColor;
	private int[] editStartTextSize;
	private EditText[] editTexts;
	
	private double startAngle;
	private PosterActivity posterActivity;
	private ArrayList<File> files;
	
	private int position;
	private int imageSize;
	private Matrix[] saveMatrix;
	private int fontImgWidth;
	private int fontImgHeight;
	/**
	 * {widest frame, tallest frame} from imgRect, the target size for subsampling in initPath.
	 */
	private int[] maxDimension;
	/*长按图片交换变量*/
	 private  int exchangeFirst = -1;
	 private  int exchangeSecond = -1;
	 private   boolean isLongPress = false;
	 private Rect tempRect;
	
	public PosterView(PosterActivity context,ArrayList<File> files,int position,int imageSize,int imgID,String posterName,
			Rect[] sourceRect,EditText[] editTexts,Rect[] editViewRects,Rect[] editTextLayout,int[] textColor){
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		this.posterActivity = context;
		this.files = files;
		this.position = position;
		this.imageSize = imageSize;
		this.sourceRect = sourceRect;
		this.textColor = textColor;
		this.editTexts = editTexts;
		this.editViewRects = editViewRects;
		this.editTextLayout = editTextLayout;
		fontImgWidth = PosterActivity.displaywidth;
		fontImgHeight = PosterActivity.displayheight;
		
		// Order matters: initPoints must run before initPath because setMatrix writes startPoint,
		// initSourceRect needs fontBitmap and fontMatrix, and getMaxImgWidth reads imgRect.
		initFocusEditText();
		initMatrix(imageSize);
		
		if(posterName == null){
			setFontBitmap(imgID);
		}else{
			setFontBitmap(posterName);
		}
		
		initPoints(imageSize);
		initSourceRect();
		maxDimension = getMaxImgWidth();
		initPath();
		setEditText();
		// ViewGroups skip onDraw by default; without this the photos and overlay would not be
		// painted.
		setWillNotDraw(false);
	}
	
	/**
	 * Adds a 1x1 disabled field at (1,1); setEditText gives it focus so none of the text fields
	 * starts focused.
	 */
	private void initFocusEditText(){
		focusEditText = new EditText(posterActivity);
		focusEditText.setBackgroundColor(0x00FF0000);
		focusEditText.setEnabled(false);
		addView(focusEditText , new AbsoluteLayout.LayoutParams(1,1,1,1));
	}
	
	private void initSourceRect() {
		imgRect = new Rect[imageSize];
		for(int i=0; i<imageSize; i++){
			// scaleInfo[0] and [1] divide x and y; e.g. left 300 with scaleInfo[0] = 1.5 gives
			// 200.
			float[] scaleInfo = posterActivity.getTranstlateScale(fontBitmap, fontMatrix);
			imgRect[i] = new Rect((int)(sourceRect[i].left/scaleInfo[0]),(int)(sourceRect[i].top/scaleInfo[1]),
					(int)(sourceRect[i].right/scaleInfo[0]),(int)(sourceRect[i].bottom/scaleInfo[1]));

		}
	}

	private void initPoints(int len){
		downPoint =new PointF(0f, 0f);
		startPoint = new PointF[len];
		for(int i=0; i<len; i++){
			startPoint[i] = new PointF(0f, 0f);
		}
	}
	private  void initMatrix(int len){
		fontMatrix = new Matrix();
	 	matrix = new Matrix[len];
	 	for(int i=0; i<len; i++){
			matrix[i] = new Matrix();
		}
	 }
	
	private void setEditText(){
		// A null or empty editTexts array adds no fields.
		if(editTexts != null && editTexts.length > 0){
			for(int i=0; i<editTexts.length; i++){
				int left = editViewRects[i].left;
				int top = editViewRects[i].top;
				int right = editViewRects[i].right;
				int bottom = editViewRects[i].bottom;
				// Only textInfo[0] is used, as the text size; textInfo1 supplies width, height, x
				// and y for AbsoluteLayout.LayoutParams(width, height, x, y).
				int[] textInfo = posterActivity.getTranslateTextView(fontBitmap,fontMatrix,left,top,right,bottom);

				int left1 = editTextLayout[i].left;
				int top1 = editTextLayout[i].top;
				int right1 = editTextLayout[i].right;
				int bottom1 = editTextLayout[i].bottom;
				int[] textInfo1 = posterActivity.getTranslateTextView(fontBitmap,fontMatrix,left1,top1,right1,bottom1);

				posterActivity.setMyEditTextSize(editTexts[i], textInfo[0]);

				// An untagged field gets wrap_content height, a field tagged "multiple" gets the
				// computed height, and a field with any other tag is not added.
				if(editTexts[i].getTag() == null){
					addView(editTexts[i], new AbsoluteLayout.LayoutParams(textInfo1[0],LayoutParams.WRAP_CONTENT, textInfo1[2],textInfo1[3]));
				}else if(editTexts[i].getTag().equals("multiple")){
					addView(editTexts[i], new AbsoluteLayout.LayoutParams(textInfo1[0],textInfo1[1], textInfo1[2],textInfo1[3]));
				}
				focusEditText.requestFocus();
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		// Each photo is drawn between save and restore so its clip does not carry over to the next
		// photo or the overlay; a null rect or bitmap ends drawing at that point, overlay
		// included.
		for(int i=0; i<imageSize; i++){
			canvas.save();
			if (imgRect[i] == null || dscBitmap[i] == null) {
				return;
			}
			canvas.clipRect(imgRect[i]);
			canvas.drawBitmap(dscBitmap[i], matrix[i], paint);
			
			canvas.restore();
		}
		// Drawn last with fontMatrix so the overlay sits above every photo.
		canvas.drawBitmap(fontBitmap, fontMatrix, paint);
		
		// During a long press the frame under the finger is outlined, or the pressed frame if the
		// finger is outside all frames, plus the moving tempRect.
		if(isLongPress){
			paint.setColor(Color.rgb(255,165,0));
			paint.setStyle(Paint.Style.STROKE); 
			paint.setStrokeWidth(10f);
			if(exchangeSecond!=-1){
				canvas.drawRect(imgRect[exchangeSecond], paint);
			}else if(exchangeFirst!=-1){
				canvas.drawRect(imgRect[exchangeFirst], paint);
			}
			if(tempRect!=null){
				canvas.drawRect(tempRect, paint);
			}
			paint.reset();
		}
		
	}

	//获取imgRect中最大的宽度和高度
	private int[] getMaxImgWidth(){
		// Returns {0, 0} when there are no frames.
		int maxWidth = 0 , maxHeight = 0;
		for(int i=0; i<imgRect.length; i++){
			if(imgRect[i].width() > maxWidth){
				maxWidth = imgRect[i].width();
			}
			if(imgRect[i].height() > maxHeight){
				maxHeight = imgRect[i].height();
			}
		}
		int[] imgArray = new int[]{maxWidth,maxHeight};
		return imgArray;
	}
	
	private void initPath() {
		startScale = new float[imageSize];
		dscBitmap = new Bitmap[imageSize];
		for(int i=0; i<imageSize; i++){
			String path = files.get(i).getPath();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			// 获取到这个图片的原始宽度和高度
			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;
			// 选框的最大宽高
			int showWdh = maxDimension[0];
			int showHgt = maxDimension[1];
			// isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2
			int sampleSize = caculateSampleSize(picWidth, picHeight, showWdh, showHgt);
			opt.inSampleSize = sampleSize;
			// Re-reads bounds with the chosen sample, then raises the sample until the longer side
			// is at most 1000.
			BitmapFactory.decodeFile(path, opt);
			// 增大采样率，直到长边不超过1000
			while(Math.max(opt.outWidth, opt.outHeight)>1000){
				sampleSize++;
				opt.inSampleSize = sampleSize;
				BitmapFactory.decodeFile(path, opt);
			}
			opt.inJustDecodeBounds= false;
			opt.inSampleSize = sampleSize;
			// The real decode; if it fails, a 1x1 bitmap takes its place so later size reads and
			// drawing still have a bitmap.
			dscBitmap[i] = BitmapFactory.decodeFile(path, opt);
			if (dscBitmap[i] == null) {
				dscBitmap[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
			ExifInterface exifInterface;
			try {
				exifInterface = new ExifInterface(path);
				// Returns -1 when the tag is absent; only the three plain rotations turn the
				// bitmap, and every other value leaves it as decoded.
				int orc=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				int degree = 0;
				if(orc==ExifInterface.ORIENTATION_ROTATE_90){
					degree = 90;
				}else if(orc==ExifInterface.ORIENTATION_ROTATE_180){
					degree = 180;
				}else if(orc==ExifInterface.ORIENTATION_ROTATE_270){
					degree = 270;
				}
				if(degree!=0){
					Matrix m = new Matrix();
					m.postRotate(degree);
					// The rotated copy replaces the decoded bitmap, whose pixels are released.
					Bitmap b = Bitmap.createBitmap(dscBitmap[i], 0, 0, dscBitmap[i].getWidth(), dscBitmap[i].getHeight(),m, true);
					dscBitmap[i].recycle();
					dscBitmap[i] = null;
					dscBitmap[i] = b;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Fitting starts at the frame's top-left; setMatrix then shifts this point for
			// centring.
			startPoint[i].x = imgRect[i].left;
			startPoint[i].y = imgRect[i].top;
			setMatrix(matrix[i],imgRect[i].width(), imgRect[i].height(), dscBitmap[i].getWidth(), dscBitmap[i].getHeight(), startPoint[i],i);
		}
	}

	// 功能：设置 matrix的偏移和缩放，适应选框大小，使图片边不能小于选框
	// 参数：matrix 设置反应用的matrix对象
	// showWidth,showHeight 图片显示大小
	// factWidth,factHeight 图片实际大小
	// imgStartPoint 图片偏移位置
	private void setMatrix(Matrix matrix, int showWidth, int showHeight,
						   int factWidth, int factHeight, PointF imgStartPoint,int index) {
		// Cover fit: the larger ratio makes both scaled sides at least the frame's. E.g. frame
		// 300x200, bitmap 600x600: ratios 0.5 and 0.333, scale 0.5 gives 300x300, so height
		// overflows by 100 and moves up 50.
		float scaleWidth = (showWidth * 1.0f) / factWidth;
		float scaleHeight = (showHeight * 1.0f) / factHeight;
		float scale;
		if (scaleWidth > scaleHeight) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}
		// Scale comes before translate so the offsets stay in view pixels and are not scaled.
		matrix.postScale(scale, scale);

		startScale[index] =scale;

		matrix.postTranslate(imgStartPoint.x, imgStartPoint.y);
		// Only an overflowing axis is centred; the other axis already matches the frame exactly.
		if (factWidth * scale > showWidth) {
			matrix.postTranslate((showWidth - factWidth * scale) / 2, 0);
			startPoint[index].x = startPoint[index].x
					+ (showWidth - factWidth * scale) / 2;
		}
		if (factHeight * scale > showHeight) {
			matrix.postTranslate(0, (showHeight - factHeight * scale) / 2);
			startPoint[index].y = startPoint[index].y
					+ (showHeight - factHeight * scale) / 2;
		}

	}

	/**
	 * Refits the photo like setMatrix but builds a new matrix, discarding any pan, zoom or
	 * rotation; used after a swap, when the frame holds a bitmap of different size.
	 */
	private void resetMatrix(int index,float matrixScale,float turnAngle){

		int showWidth = imgRect[index].width();
		int showHeight = imgRect[index].height();
		int factWidth = dscBitmap[index].getWidth();
		int factHeight = dscBitmap[index].getHeight();
		float scaleWidth = (showWidth * 1.0f) / factWidth;
		float scaleHeight = (showHeight * 1.0f) / factHeight;
		float scale;
		if (scaleWidth > scaleHeight) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}
		Matrix tempMatrix =new Matrix();
		tempMatrix.postScale(scale, scale);

		startScale[index] =scale;


		startPoint[index].x = imgRect[index].left;
		startPoint[index].y = imgRect[index].top;
		tempMatrix.postTranslate(startPoint[index].x, startPoint[index].y);
		if (factWidth * scale > showWidth) {
			tempMatrix.postTranslate((showWidth - factWidth * scale)/2,0);

			startPoint[index].x=startPoint[index].x
					+(showWidth - factWidth * scale)/2;
		}
		if (factHeight * scale > showHeight) {
			tempMatrix.postTranslate(0,(showHeight - factHeight * scale)/2);

			startPoint[index].y=startPoint[index].y
					+(showHeight - factHeight * scale)/2;
		}
		matrix[index] =tempMatrix;
	}


	private void FontMatrix(Matrix matrix,int optWidth,int optHeight){

		// Stretches each axis separately so the overlay fills fontImgWidth x fontImgHeight
		// exactly; e.g. 1080x1920 onto 720x1280 scales both by about 0.667.
		float scaleWidth = (float)fontImgWidth / (float)optWidth;
		float scaleHeight = (float)fontImgHeight / (float)optHeight;
		matrix.postScale(scaleWidth, scaleHeight);
	}


	/**
	 * Returns 1 when the picture fits the target; otherwise the smaller integer ratio (at least
	 * 1), which keeps the scaled picture no smaller than the target on that axis, then raised
	 * until the longer side divided by it is at most 1000.
	 */
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh,int showHgt) {
		int sampleSize = 1;
		if (showWdh < picWdh || showHgt < picHgt) {
			int widthRatio = picWdh / showWdh;
			int heightRatio = picHgt / showHgt;
			if (widthRatio > heightRatio) {
				sampleSize = heightRatio;
			} else {
				sampleSize = widthRatio;
			}
			if (sampleSize == 0) {
				sampleSize = 1;
			}
			while(Math.max(picWdh/sampleSize, picHgt/sampleSize)>1000){
				sampleSize++;
			}
		}
		return sampleSize;
	}


	private void setFontBitmap(int res) {
		this.fontBitmap = posterActivity.decodeBitmap(res);
		int optWidth = fontBitmap.getWidth();
		int optHeight = fontBitmap.getHeight();

		FontMatrix(fontMatrix,optWidth,optHeight);
	}

	private void setFontBitmap(String res) {
		fontBitmap = posterActivity.decodeBitmap(res);
		int optWidth = fontBitmap.getWidth();
		int optHeight = fontBitmap.getHeight();
		FontMatrix(fontMatrix,optWidth,optHeight);

	}
	
	
	/**
	 * Edges count as inside; with overlapping frames the highest index wins, and -1 means no
	 * frame.
	 */
	private  int getDragSelectImage(float x,float y){
		int index = -1;
		for(int i=0; i<imageSize; i++){
				if(imgRect[i].left <= x && x <= imgRect[i].right && imgRect[i].top <= y && y <=imgRect[i].bottom){
					index=i;
				}

		}
		return index;
	}

	/**
	 * Both pointers must lie in one frame; with no such frame the field is returned unchanged, so
	 * the caller clears it first.
	 */
	private int getZOOMSelectImage(float x1,float y1,float x2,float y2){
		for(int i=0; i<imageSize; i++){
				if(imgRect[i].left <= x1 && x1 <= imgRect[i].right && imgRect[i].top <= y1 && y1 <=imgRect[i].bottom){
					if(imgRect[i].left <= x2 && x2 <= imgRect[i].right && imgRect[i].top <= y2 && y2 <=imgRect[i].bottom){
						currentImageIndex = i;
					}
				}

		}
		return currentImageIndex;
	}
	
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Returns degrees in [-90, 90]: asin of the vertical gap over the distance, negated when
	 * pointer 0 is right of pointer 1 so swapping fingers gives the same value. E.g. pointers
	 * (0,0) and (100,100): ratio -100/141.4 = -0.707, no flip, -45.
	 */
	public  double angle(MotionEvent event)
	{
	    double delta_y = (double) event.getY(0) - event.getY(1);
	    double radians =0f;
	    double deltaY =delta_y/spacing(event);

	    //判断是否需要取反
	   boolean isNegative =false;
		if(event.getX(0)>event.getX(1)){
	    	isNegative =true;
	    }else{
	    	isNegative =false;
	    }
	    
	    if(isNegative){
	    	deltaY=-deltaY;
	    }
	    // Rounding can push the ratio just past 1 in magnitude, which would make Math.asin return
	    // NaN, so it is clamped.
	    if(Math.abs(deltaY)>1.0){
	    	deltaY = deltaY > 0 ? 1.0 : -1.0;
	    }

    	radians =Math.asin(deltaY);
	    double angleValue=(radians * 180)/ Math.PI;
	    return angleValue;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Created on first touch; when the detector reports an event as handled, such as a fling,
		// the switch below is skipped for that event.
		if(mGestureDetector==null){
			mGestureDetector = new GestureDetector(new MyOnGestureListener());
		}
		if(mGestureDetector.onTouchEvent(event)){
			//先判断下是不是长按
			return true;
		}
		
		boolean Return = true; 
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 按下图片1确定选中图片
			// Moves focus off the text fields to the activity's title.
			posterActivity.title.requestFocus();
			ActionMode = DRAG;

			 downPoint.x = event.getX();
			 downPoint.y = event.getY();
			// 判断选到那张图片
			currentImageIndex = getDragSelectImage(downPoint.x, downPoint.y);

			break;
		case MotionEvent.ACTION_UP:
			// A swap needs two distinct frames: bitmaps are exchanged and both frames refitted,
			// because each frame's old matrix was fitted to the other bitmap's size.
			if(isLongPress){
				if(exchangeFirst!=-1&&exchangeSecond!=-1&&exchangeSecond!=exchangeFirst){
					float[] imageInfo1 = new float[9]; 
					matrix[exchangeFirst].getValues(imageInfo1); 
					
					float[] imageInfo2 = new float[9]; 
					matrix[exchangeSecond].getValues(imageInfo2); 
					
					float angle1 = imageInfo1[5];
					float angle2 = imageInfo2[5];
					Bitmap tempBitmap = dscBitmap[exchangeFirst];
					dscBitmap[exchangeFirst] = dscBitmap[exchangeSecond];
					dscBitmap[exchangeSecond] = tempBitmap;
					
					resetMatrix(exchangeFirst,0f,angle1);
					resetMatrix(exchangeSecond,0f,angle2);
					exchangeFirst = -1;
					exchangeSecond = -1;
					
					invalidate();
				}else if(exchangeFirst!=-1||exchangeSecond!=-1){
					
					exchangeFirst = -1;
					exchangeSecond= -1;
					invalidate();
				}
			}
			
			// Every finger-up clears long-press and selection state, whether or not a swap
			// happened.
			isLongPress = false;
			exchangeFirst = -1;
			exchangeSecond= -1;
			
			ActionMode = NONE;
			currentImageIndex = -1;
			if(tempRect!=null){
				tempRect =null;
			}
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 第一个触点已按下，此时按下第二个触点
			
			// A second finger during a long press cancels the swap.
			if(isLongPress){
				isLongPress = false;
				exchangeFirst = -1;
				exchangeSecond = -1;
				ActionMode = NONE;
				currentImageIndex = -1;
				if(tempRect!=null){
					tempRect =null;
				}
				
				invalidate();
				return false;
			}
			
			// Zoom starts only when both fingers are inside the frame the first finger chose;
			// otherwise the single-finger drag of that photo continues.
			int tempIndex = currentImageIndex;
			currentImageIndex = -1;

			currentImageIndex = getZOOMSelectImage(event.getX(0), event.getY(0), event.getX(1), event.getY(1));//获取缩放操作的图片

			if (currentImageIndex != -1&&currentImageIndex==tempIndex) {

				isDoublePoint = true;
				ActionMode = ZOOM;
				// Baselines for the incremental scale and rotation applied on each move.
				originalDis = spacing(event);
				startAngle =angle(event);
			}else{
				ActionMode = DRAG;
			currentImageIndex = tempIndex;
			}

			break;

		case MotionEvent.ACTION_POINTER_UP:// 第二个触点抬起
			// 缩放结束

			isDoublePoint = false;

			break;

		case MotionEvent.ACTION_MOVE:// 移动时，如果现在的移动，移动相应距离
			if(isLongPress){
				 // In swap mode moves shift only the outline, never a matrix; currentImageIndex is
				 // valid here because onLongPress sets isLongPress only when a photo was selected.
				 exchangeSecond = getDragSelectImage(event.getX(), event.getY());
				if(tempRect==null){
					tempRect = new Rect(imgRect[currentImageIndex].left,imgRect[currentImageIndex].top,imgRect[currentImageIndex].right,imgRect[currentImageIndex].bottom);
				}
				int tempX1 = tempRect.left;
				int tempY1 = tempRect.top;
				int tempX2 = tempRect.right;
				int tempY2 = tempRect.bottom;
				
				

				if (ActionMode == DRAG && currentImageIndex != -1 && !isDoublePoint) {
					float dx = event.getX() - downPoint.x;
					float dy = event.getY() - downPoint.y;
					downPoint.x = event.getX();
					downPoint.y = event.getY();
					//移动时的坐标获取一定要在判断条件之前获取
					if (Math.abs(dx) > 5||Math.abs(dy)>5) {
						tempX1 =(int) (tempX1+dx);
						tempX2 =(int) (tempX2+dx);
						tempY1 =(int) (tempY1+dy);
						tempY2 =(int) (tempY2+dy); 
						tempRect = new Rect(tempX1,tempY1,tempX2,tempY2);
						invalidate();
					}
				}
				break;
			}

			if (ActionMode == DRAG && currentImageIndex != -1 && !isDoublePoint) {
				float dx = event.getX() - downPoint.x;
				float dy = event.getY() - downPoint.y;
				downPoint.x = event.getX();
				downPoint.y = event.getY();
				//移动时的坐标获取一定要在判断条件之前获取
				if (Math.abs(dx) > 5||Math.abs(dy)>5) {
					// The photo can be dragged past its frame; the clip in onDraw keeps it inside
					// the frame.
					matrix[currentImageIndex].postTranslate(dx, dy);
					invalidate();
				}
			} else if (ActionMode == ZOOM && currentImageIndex != -1 && isDoublePoint) {// 双点缩放平移
				lastDis = spacing(event);// 当前两点间的距离
				// originalDis is reset below, so the ratio is relative to the previous move; 200
				// to 220 pixels gives 1.1, applied around the frame centre.
				float scale =(lastDis/originalDis);// 得到现在距离与移动前的距离的比
				matrix[currentImageIndex].postScale(scale, scale,
						(imgRect[currentImageIndex].left + imgRect[currentImageIndex].right)/2f,
						  (imgRect[currentImageIndex].top + imgRect[currentImageIndex].bottom)/2f);

				double currentAngle = angle(event);
				// The difference is truncated to whole degrees and applied only from 2 degrees;
				// smaller changes build up against the unchanged startAngle until they pass it.
				int trunAngel =(int) (currentAngle - startAngle);
				if(Math.abs(trunAngel)>1){
					trunAngel=-trunAngel;//加个负号才符合实际的角度
					matrix[currentImageIndex].postRotate(trunAngel, (imgRect[currentImageIndex].left + imgRect[currentImageIndex].right)/2f,
							  (imgRect[currentImageIndex].top + imgRect[currentImageIndex].bottom)/2f);
					String angle = trunAngel + "°";
					startAngle = currentAngle;
				}
				invalidate();
				originalDis =lastDis;
			}

			break;
		}
		
		return Return; 
	}
	
	/**
	 * Renders off-screen at PosterActivity.BITMAPWIDTH x BITMAPHEIGHT, clipping each photo with
	 * sourceRect; the overlay is drawn at the origin at its decoded size, without fontMatrix. The
	 * file is named by the current time in milliseconds, written as JPEG at quality 100 and passed
	 * to AppUtil.addToMedia; if the stream cannot be opened, nothing is written.
	 */
	public void saveMyBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(PosterActivity.BITMAPWIDTH, PosterActivity.BITMAPHEIGHT, Bitmap.Config.ARGB_8888); 	
		Canvas canvasTemp = new Canvas(bitmap);
		Paint paint = new Paint();	
		saveMatrix = new Matrix[imageSize]; 
		for(int i=0; i<imageSize; i++){
			saveMatrix[i] = new Matrix();
			setSaveMatrix(i);
			canvasTemp.save();
			canvasTemp.clipRect(sourceRect[i]);
			canvasTemp.drawBitmap(dscBitmap[i], saveMatrix[i], paint);
			canvasTemp.restore();								
		} 
			canvasTemp.drawBitmap(fontBitmap, 0, 0, paint);
				//创建目录存放图片
				String saveFile = EZApplication.fileDir+File.separator+"pinjie";
				File fileFolderDir = new File(saveFile);
				if(!fileFolderDir.exists()){
					fileFolderDir.mkdirs();
				}
				File f = new File(saveFile+File.separator+System.currentTimeMillis()+".jpg");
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
		 		AppUtil.addToMedia(posterActivity.getContentResolver(), f);
	}
	
	
	
	//设置获取海报的matrix
	private void setSaveMatrix(int num){
		// The view matrix is mapped to output pixels. Its scale and translation are multiplied by
		// the output-to-display ratio.
		float scaleWidth = ((float)PosterActivity.BITMAPWIDTH)/((float)PosterActivity.displaywidth);
		// Post-scaling multiplies both the scale and the translation of the view matrix; e.g.
		// output 1440 wide on a 720-wide display doubles them, so a 100-pixel offset becomes 200.
		float scaleHeight = ((float)PosterActivity.BITMAPHEIGHT )/(float)PosterActivity.displayheight;
		
			saveMatrix[num].set(matrix[num]);
			saveMatrix[num].postScale(scaleWidth, scaleHeight);
	}	
	
/**
 * Frees the bitmaps and clears matrix, rect and field entries; the sourceRect, editTexts and
 * editViewRects arrays are the caller's own, so the caller sees those entries become null too.
 */
public void recycle(){
		
		//回收图片
		for(int i=0; i<imageSize; i++){
			if(dscBitmap[i] != null){
				dscBitmap[i].recycle();
				dscBitmap[i] = null;
				imgRect[i] =null;
				sourceRect[i] = null;
				matrix[i] = null;
			}
		}
		if(fontBitmap != null){
			fontBitmap.recycle();
			fontBitmap = null;
			fontMatrix= null;
		}
		if(editTexts != null && editTexts.length > 0){
			for(int i=0; i<editTexts.length; i++){
				if(editTexts[i] != null){
					editTexts[i] = null;
					editViewRects[i] = null;
				}
			}
		}
	}



	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(posterActivity.getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
			
		}
		super.onLayout(changed, l, t, r, b);
	}  
	 
	/**
	 * onFling reports flings as handled, and onLongPress enters swap mode only when ACTION_DOWN
	 * had selected a photo.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
				
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			isLongPress = currentImageIndex != -1;
			exchangeFirst = currentImageIndex;
			invalidate();
			super.onLongPress(e);
		}
		
	}
	
}
