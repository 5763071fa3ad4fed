/*
 * Shows a bitmap scaled to cover a fixed 1701x1080 preview frame, then shrunk to the screen width,
 * and lets one finger pan it so no gap opens at the view edges. Two matrices share the layout:
 * originalMatrix holds only the cover scale in preview coordinates, while matrix adds the screen
 * zoom, centering and panning. savePreviewBitmap maps the on-screen offset back to preview
 * coordinates and writes a 1701x1080 JPEG. getBitmapByRegion maps the visible window onto the
 * full-resolution file and decodes only that region. setImageBitmap builds the layout on the first
 * non-null bitmap, or again after setInRotate(true).
 */
package com.lz.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lz.EZApplication;
import com.bravilin.util.MainUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HorizontalVmookImageView extends ImageView {
	private WebpageTemplateEditActivity parentActivity;
	private Context context;
	private BitmapRegionDecoder mDecoder;
	private Bitmap defaultBitmap;
	private PointF startPoint;//当前操作图片起始点
	private PointF downPoint;//上一个点
	private Matrix matrix; //用于对图片进行移动和缩放变换矩阵
	private Matrix originalMatrix;
	/**
	 * Set by each setMatrix call to the cover scale it chose; both layout methods call it twice
	 * with the same sizes, so the value is the same either way.
	 */
	private float startScale;//图片在整个界面的实际比例
	private int screenWidth,screenHeight;//当前设备屏幕尺寸
	private String bitmapPath;
	private int previewWidth = 1701,previewHeight = 1080;//原始比例下的矩阵数据根据这两个值为标准，这间接控制了生成图片的分辨率
	private float[] scale = null;
	private int currentPosition;//当前临时焦点
	private boolean isSelect = false;
	private boolean isInit = false;
	private boolean isRotate = false;
	private int defaultWdith,defaultHeight;
	/**
	 * Passing true makes the next setImageBitmap with a non-null bitmap rebuild both matrices even
	 * when already initialized; the flag is cleared there.
	 */
	public void setInRotate(boolean bol)
	{
		isRotate = bol;
	}	
	public HorizontalVmookImageView(Context context,WebpageTemplateEditActivity parentActivity,String bitmapPath){
		super(context);
		this.context = context;
		this.parentActivity = parentActivity;		
		screenWidth = MainUtils.wWidth;
		//屏幕宽度和预览宽度的比例乘以预览高度等于当前显示的
		screenHeight = (int)(screenWidth/1.575);
		startPoint = new PointF();
		downPoint = new PointF();
		this.setScaleType(ScaleType.MATRIX);
		matrix = new Matrix(this.getMatrix());
		originalMatrix = new Matrix(this.getMatrix());
	}	
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		// The tag must be a String holding a decimal integer, otherwise the cast or parseInt
		// throws after the view already shows the new bitmap.
		currentPosition = Integer.parseInt((String)this.getTag());	
		defaultBitmap = bm;
		if (defaultBitmap != null)
		{
			defaultWdith = defaultBitmap.getWidth();
			defaultHeight = defaultBitmap.getHeight();
		}		
		// Both branches rebuild the matrices from scratch; later bitmaps set without the rotate
		// flag keep the current pan and zoom.
		if (defaultBitmap != null && isRotate == true)
		{
			isRotate = false;
			matrix = new Matrix();
			originalMatrix = new Matrix();
			initPath();
			isInit = true;
		}
		else if (defaultBitmap != null && isInit == false)
		{			
			matrix = new Matrix();
			originalMatrix = new Matrix();
			initPath();
			isInit = true;
		}
	}
	
	public Bitmap getImageViewBitmap()
	{
		return defaultBitmap;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if (defaultBitmap != null)
		{
			float tempStartX = 0,tempStartY = 0,tempWidth = 0,tempHeight = 0,tempEndX = 0,tempEndY = 0;
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				downPoint.x = event.getX();
				downPoint.y = event.getY();
				return true;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger saves the current framing rather than starting a pinch; no zoom
				// gesture is handled.
				savePreviewBitmap();
				return true;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// The anchor moves on every event, so deltas are per event and motions of 5 px or
				// less are dropped for good.
				float disX = event.getX()-downPoint.x;
				float disY = event.getY()-downPoint.y;
				downPoint.x = event.getX();
				downPoint.y = event.getY();
				if(Math.abs(disX) > 5 || Math.abs(disY)> 5){ //开始移动变换图片位置
					float[] imageInfo2 = new float[9];
					matrix.getValues(imageInfo2);
					tempStartX = imageInfo2[Matrix.MTRANS_X];
					tempStartY = imageInfo2[Matrix.MTRANS_Y];
					// Height also uses MSCALE_X because the matrix only ever receives uniform
					// scales.
					tempWidth = defaultBitmap.getWidth() * imageInfo2[Matrix.MSCALE_X];
					tempHeight = defaultBitmap.getHeight() * imageInfo2[Matrix.MSCALE_X];
					tempEndX = tempStartX + tempWidth;
					tempEndY = tempStartY + tempHeight;
					// Example: startX -100 with disX 150 would leave the left edge at 50, so disX
					// becomes 100 and the edge lands at 0. If the image is narrower than the
					// screen, the second test wins and pins its right edge.
					if (tempStartX + disX > 0)
					{
						disX = 0 - tempStartX;
					}
					if (tempStartX + tempWidth + disX < screenWidth)
					{
						disX = screenWidth - tempStartX - tempWidth;
					}
					if (tempStartY + disY > 0)
					{
						disY = 0 - tempStartY;
					}
					if (tempStartY + tempHeight + disY < screenHeight)
					{
						disY = screenHeight - tempStartY - tempHeight;
					}
					matrix.postTranslate(disX, disY);
					this.setImageMatrix(matrix);
				}
				break;
			default:
				return true;
			}
			// 抬起或移动后把图片边缘限制在显示区域内
			float[] imageInfo = new float[9];
			matrix.getValues(imageInfo);
			tempStartX = imageInfo[Matrix.MTRANS_X];
			tempStartY = imageInfo[Matrix.MTRANS_Y];
			tempWidth = defaultBitmap.getWidth() * imageInfo[Matrix.MSCALE_X];
			tempHeight = defaultBitmap.getHeight() * imageInfo[Matrix.MSCALE_X];
			tempEndX = tempStartX + tempWidth;
			tempEndY = tempStartY + tempHeight;
			if (tempStartX > 0)
			{
				matrix.postTranslate(0 - tempStartX, 0);
			}
			if (tempStartY > 0)
			{
				matrix.postTranslate(0, 0 - tempStartY);
			}
			if (tempEndX < screenWidth)
			{
				matrix.postTranslate(screenWidth - tempEndX, 0);
			}
			if (tempEndY < screenHeight)
			{
				matrix.postTranslate(0, screenHeight - tempEndY);
			}
			invalidate();
		}		
		return true;
	}

	/**
	 * Requires defaultBitmap to be non-null; startPoint records the centering shift applied to
	 * matrix.
	 */
	public void initPath()
	{
		startPoint.x = 0;
		startPoint.y = 0;
		setMatrix(originalMatrix,previewWidth,previewHeight,defaultBitmap.getWidth(),defaultBitmap.getHeight());
		setMatrix(matrix,previewWidth,previewHeight,defaultBitmap.getWidth(),defaultBitmap.getHeight());
		// Example: a 1080 px screen gives 1080/1701 ≈ 0.635, so the 1701 px preview width fills
		// the screen exactly.
		float zoom = (screenWidth * 1.0f)/previewWidth;
		matrix.postScale(zoom, zoom);
		
		float[] imageInfo = new float[9];
		matrix.getValues(imageInfo);
		float tempStartX = imageInfo[Matrix.MTRANS_X];
		float tempStartY = imageInfo[Matrix.MTRANS_Y];
		float tempWidth = defaultBitmap.getWidth() * imageInfo[Matrix.MSCALE_X];
		float tempHeight = defaultBitmap.getHeight() * imageInfo[Matrix.MSCALE_X];
		if (tempWidth > screenWidth)
		{
			// This shift is negative, which moves the image left, with the same sign startPoint
			// records.
			matrix.postTranslate((screenWidth - tempWidth)/2, 0);
			startPoint.x += (screenWidth - tempWidth)/2;
		}
		if (defaultBitmap.getHeight() > screenHeight)
		{					
			matrix.postTranslate(0,(screenHeight - tempHeight)/2);
			startPoint.y += (screenHeight - tempHeight)/2;
		}
		this.setImageMatrix(matrix);	
	}
	
	/**
	 * Same layout as initPath but from given dimensions, for when no bitmap is set; the view
	 * receives a copy of matrix.
	 */
	public void initTempPath(int bitmapWidth,int bitmapHeight)
	{
		startPoint.x = 0;
		startPoint.y = 0;
		setMatrix(originalMatrix,previewWidth,previewHeight,bitmapWidth,bitmapHeight);
		setMatrix(matrix,previewWidth,previewHeight,bitmapWidth,bitmapHeight);
		float zoom = (screenWidth * 1.0f)/previewWidth;
		matrix.postScale(zoom, zoom);
		
		float[] imageInfo = new float[9];
		matrix.getValues(imageInfo);
		float tempStartX = imageInfo[Matrix.MTRANS_X];
		float tempStartY = imageInfo[Matrix.MTRANS_Y];
		float tempWidth = bitmapWidth * imageInfo[Matrix.MSCALE_X];
		float tempHeight = bitmapHeight * imageInfo[Matrix.MSCALE_X];
		if (tempWidth > screenWidth)
		{
			matrix.postTranslate((screenWidth - tempWidth)/2, 0);
			startPoint.x += (screenWidth - tempWidth)/2;
		}
		if (bitmapHeight > screenHeight)
		{					
			matrix.postTranslate(0,(screenHeight - tempHeight)/2);
			startPoint.y += (screenHeight - tempHeight)/2;
		}
		Matrix tempMatrix = new Matrix(matrix);
		this.setImageMatrix(tempMatrix);
	}	
	
	/**
	 * 根据给定预览尺寸和实际尺寸对预览图片进行适合当前显示大小的缩放，缩放比例记录在startScale中
	 * @param matrix 原始不经过缩放移动的matrix,showWidth,showHeight预览尺寸,factWidth,factHeight实际尺寸
	 */
	private void setMatrix(Matrix matrix,int showWidth,int showHeight,int factWidth,int factHeight)
	{
		float scale = 0;
		float scaleHeight = (showHeight * 1.0f)/factHeight;
		float scaleWidth = (showWidth * 1.0f)/factWidth;		
		// The larger ratio makes the scaled bitmap cover the preview on both axes. Example:
		// 3402x1080 gives 0.5 by width and 1 by height; 1 is chosen, so the image overflows
		// horizontally only.
		if (scaleWidth > scaleHeight)
		{
			scale = scaleWidth;
		}
		else
		{
			scale = scaleHeight;
		}
		matrix.postScale(scale, scale);
		startScale = scale;	
	}
	
	/**
	 * 根据实际尺寸以及需要显示的屏幕宽高计算出初始放大率
	 * @param picWdh 图片实际宽度,picHgt实际高度,showWdh,showHgt显示宽高
	 * @return int 压缩率
	 */
	private int caculateBimpatSize(int picWdh,int picHgt,int showWdh,int showHgt){		
		// Example: a 4000x3000 picture shown at 2000x1500 gives 2; the shorter side of 1500
		// exceeds 1000, so the sample rises to 3. A picture that fits returns 1.
		int sample = 1;
		if (showWdh < picWdh || showHgt < picHgt)
		{		
			int wdhSample = picWdh/showWdh;
			int hgtSample = picHgt/showHgt;			
			if (wdhSample > hgtSample)
			{
				sample = hgtSample;
			}
			else
			{
				sample = wdhSample;
			}
			if (sample == 0)
			{
				sample = 1;
			}
			while (Math.min(picWdh/sample,picHgt/sample) > 1000) {
				sample++;
			}
		}		
		return sample;
	}
	
	/**
	 * 保存经过移动和放大后由原始矩阵得出的预览图片
	 */
	protected void savePreviewBitmap()
	{
		float[] imageInfo = new float[9];
		matrix.getValues(imageInfo);
		float tempStartX = imageInfo[Matrix.MTRANS_X];
		float tempStartY = imageInfo[Matrix.MTRANS_Y];
		float tempWidth = defaultBitmap.getWidth() * imageInfo[Matrix.MSCALE_X];
		float tempHeight = defaultBitmap.getHeight() * imageInfo[Matrix.MSCALE_X];
		// Example: an on-screen width of 2000 at startX -500 gives 0.25; at zoom 0.635 the
		// preview-space width is about 3150, so the offset becomes -787.
		float xScale = (float) ((Math.abs(tempStartX) * 1.0)/tempWidth);
		float yScale = (float) ((Math.abs(tempStartY) * 1.0)/tempHeight);
		float[] imageInfo2 = new float[9];
		originalMatrix.getValues(imageInfo2);
		float tempStartX2 = imageInfo2[Matrix.MTRANS_X];
		float tempStartY2 = imageInfo2[Matrix.MTRANS_Y];
		float tempWidth2 = defaultBitmap.getWidth() * imageInfo2[Matrix.MSCALE_X];
		float tempHeight2 = defaultBitmap.getHeight() * imageInfo2[Matrix.MSCALE_X];
		
		int previewStartx = (int)(tempWidth2 * xScale + tempStartX2);
		// The fractions were taken from absolute values, so the sign is restored when the image
		// starts left of or above the view.
		if (tempStartX < 0)
		{
			previewStartx = 0 - previewStartx;
		}
		int previewStarty = (int)(tempHeight2 * yScale + tempStartY2);
		if (tempStartY < 0)
		{
			previewStarty = 0 - previewStarty;
		}
		// The translation is applied to originalMatrix itself and persists into later calls.
		originalMatrix.postTranslate(previewStartx, previewStarty);
		Bitmap saveBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(saveBitmap);
		Paint paint = new Paint();
		canvasTemp.drawBitmap(defaultBitmap, originalMatrix, paint);
		String parentString = EZApplication.fileDir + File.separator + "cover";
		File file = new File(parentString);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A createNewFile failure is ignored; opening the stream below decides whether saving
		// continues.
		File imageFile = new File(parentString + File.separator + System.currentTimeMillis() + ".jpg");// 新建文件
		try {
			imageFile.createNewFile();// 创建文件
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// saveBitmap is recycled on both ways out.
			saveBitmap.recycle();
			return;
		}
		saveBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);// 保存图片到文件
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
		saveBitmap.recycle();
	}
	
	public Bitmap getBitmapByRegion(String pathName) throws IOException 
	{
		Bitmap bm = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Bounds-only decoding leaves bm null and fills only outWidth and outHeight.
		bm = BitmapFactory.decodeFile(pathName, opt);
		int bmpWdh = opt.outWidth;
		int bmpHgt = opt.outHeight;
		
		int bitmapWidth = defaultWdith;
		int bitmapHeight = defaultHeight;
		// With no bitmap set, the layout is rebuilt from the file's own size so the matrix matches
		// it.
		if (defaultWdith == 0 || bitmapHeight == 0)
		{
			bitmapWidth = bmpWdh;
			bitmapHeight = bmpHgt;
			initTempPath(bitmapWidth, bitmapHeight);
		}
		
		mDecoder = BitmapRegionDecoder.newInstance(pathName, true);
		float tempStartX = 0,tempStartY = 0,tempWidth = 0,tempHeight = 0;
		
		float[] imageInfo = new float[9];
		matrix.getValues(imageInfo);
		tempStartX = imageInfo[Matrix.MTRANS_X];
		tempStartY = imageInfo[Matrix.MTRANS_Y];
		tempWidth = bitmapWidth * imageInfo[Matrix.MSCALE_X];
		tempHeight = bitmapHeight * imageInfo[Matrix.MSCALE_X];
		// Example: startX -200, on-screen width 2000 and screen 1080 give fractions 0.1 to 0.64,
		// so a 6000 px wide file yields left 600 and right 3840.
		float startXScale = (0 - tempStartX)/tempWidth;
		float startYScale = (0 - tempStartY)/tempHeight;
		float endXScale = (screenWidth - tempStartX)/tempWidth;
		float endYScale = (screenHeight - tempStartY)/tempHeight;
		int left = (int)(bmpWdh * startXScale);
		int top = (int)(bmpHgt * startYScale);
		int right = (int)(bmpWdh * endXScale);
		int bottom = (int)(bmpHgt * endYScale);
		Rect mRect = new Rect();
		mRect.set(left, top, right, bottom);
		bm = mDecoder.decodeRegion(mRect, null);
        return bm;
    }
	
	public void disposeBitmap()
	{
		// Once the field is null, touches are ignored until a new bitmap is set.
		if (defaultBitmap != null && defaultBitmap.isRecycled() == false)
		{
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
	}
}
