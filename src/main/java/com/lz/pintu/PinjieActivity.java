/*
 * Stacks the image files passed in the intent extra "pinjie_pintu_list" into one tall picture,
 * shows it, lets the user lay a decorative frame over it, and saves the result as a JPEG.
 * add2Bitmap first asks getBitmapLength for each file's scaled height (header reads only) so it
 * can size the canvas, then decodes each file with getBitmap and draws them top to bottom with
 * 15-pixel borders. The unframed result lives in mtemp. Each frame button builds msave from mtemp
 * through addSmallFrame and groupFrame, and saving writes msave if it exists, else mtemp.
 * displaywidth must be set before add2Bitmap runs, and picMatrix is allocated there before
 * getBitmapLength writes into it.
 */
package com.lz.pintu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.bravilin.R;
import com.bravilin.view.GobackView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Deprecation warnings are suppressed for the Canvas save flags and the
 * inPurgeable/inInputShareable decode options used below.
 */
@SuppressWarnings("deprecation")
public class PinjieActivity extends Activity {
	
	/**
	 * In the click listener, each of these buttons except null_sp passes a fixed index to
	 * addSmallFrame: film 0, ems 1, easypaper 2, paper 3, record 4, xiaozi 5, jingdian 6, ca_white
	 * 7, ca_black 8, cycle_white 9, cycle_black 10, free 11, white 12, black 13.
	 */
	ImageButton black_sp,white_sp,null_sp,film_sp,ems_sp,easypaper_sp,
	paper_sp,record_sp,xiaozi_sp,jingdian_sp,ca_white_sp,ca_black_sp,
	cycle_white_sp,cycle_black_sp,free_sp;
	GobackView btn_back;
	RelativeLayout jointframe;
	Button save;
	LinearLayout joint_function;
	/**
	 * Paths in the order of the intent list, which is also the top-to-bottom order in the stacked
	 * picture.
	 */
	public static String[] PATHNAME;
	/**
	 * displaywidth is the screen width minus 30, the width each image is scaled to. The canvas
	 * adds the 30 back, leaving a 15-pixel margin on each side. For example, a 1080-pixel screen
	 * gives 1050, a 1080-wide canvas, and images drawn at x = 15.
	 */
	public static int displaywidth,displayheight;
	ImageButton joint_close;
	RelativeLayout joint;
	public static ImageView joint_layout_view;
	public static FrameLayout bottom_menu,pintu_layout;
	ArrayList<File> files;
	/**
	 * mtemp is the stacked picture without a frame and is never modified after onCreate. msave is
	 * the framed copy, or null when no frame is chosen. Both are owned here and freed in
	 * recycle().
	 */
	Bitmap mtemp,msave;
	/**
	 * Shown at the start of onCreate and dismissed in onResume.
	 */
	private ProgressDialog waitDialog;
	TextView tvw_pintu_top_title;
	
	/**
	 * Output folder for saved pictures, created in onCreate if it does not exist.
	 */
	File parent;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pintu_activity);
		
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getResources().getString(R.string.save_setting_waiting)+"...");
		waitDialog.show();
		
		// The folder is created up front so saveMyBitmap can write into it without checking.
		parent = AppUtil.getEditFolder();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displaywidth = dm.widthPixels-30;
		displayheight = dm.heightPixels;
		
		// The extra must be present and must hold an ArrayList of File. If it is absent,
		// files.size() fails on a null list.
		files = (ArrayList<File>) getIntent().getSerializableExtra("pinjie_pintu_list");
		PATHNAME = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			PATHNAME[i] = files.get(i).getPath();
		}

		pintu_layout = (FrameLayout) this.findViewById(R.id.pintu_mode_view);
		
		LayoutInflater factory2 = LayoutInflater.from(this);
		View v = factory2.inflate(R.layout.pintu_puzzle_joint, null);

		joint = (RelativeLayout) v.findViewById(R.id.layout_pintu_joint_choose);

		// The inflated chooser layout is placed inside the pintu_mode_view container.
		pintu_layout.addView(joint);
		
		joint_layout_view = (ImageView) this
				.findViewById(R.id.joint_layoutview);
		
		null_sp = (ImageButton) findViewById(R.id.null_sp);
		null_sp.setOnClickListener(click);
		black_sp = (ImageButton) findViewById(R.id.black_sp);
		black_sp.setOnClickListener(click);
		white_sp = (ImageButton) findViewById(R.id.white_sp);
		white_sp.setOnClickListener(click);
		film_sp = (ImageButton) findViewById(R.id.film_sp);
		film_sp.setOnClickListener(click);
		ems_sp = (ImageButton) findViewById(R.id.ems_sp);
		ems_sp.setOnClickListener(click);
		easypaper_sp = (ImageButton) findViewById(R.id.easypaper_sp);
		easypaper_sp.setOnClickListener(click);
		paper_sp = (ImageButton) findViewById(R.id.paper_sp);
		paper_sp.setOnClickListener(click);
		record_sp = (ImageButton) findViewById(R.id.record_sp);
		record_sp.setOnClickListener(click);
		xiaozi_sp = (ImageButton) findViewById(R.id.xiaozi_sp);
		xiaozi_sp.setOnClickListener(click);
		jingdian_sp = (ImageButton) findViewById(R.id.jingdian_sp);
		jingdian_sp.setOnClickListener(click);
		ca_white_sp = (ImageButton) findViewById(R.id.ca_white_sp);
		ca_white_sp.setOnClickListener(click);
		ca_black_sp = (ImageButton) findViewById(R.id.ca_black_sp);
		ca_black_sp.setOnClickListener(click);
		cycle_white_sp = (ImageButton) findViewById(R.id.cycle_white_sp);
		cycle_white_sp.setOnClickListener(click);
		cycle_black_sp = (ImageButton) findViewById(R.id.cycle_black_sp);
		cycle_black_sp.setOnClickListener(click);
		free_sp = (ImageButton) findViewById(R.id.free_sp);
		free_sp.setOnClickListener(click);
		// Building the picture runs synchronously here and depends on displaywidth and
		// displayheight having been set above.
		mtemp = add2Bitmap(PATHNAME);
		joint_layout_view.setImageBitmap(mtemp);
		
		save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(click);
		save.setText(R.string.preview_save);
		save.setVisibility(View.VISIBLE);
		btn_back = (GobackView) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(click);

		tvw_pintu_top_title = (TextView) this.findViewById(R.id.tvw_pintu_top_title);
		tvw_pintu_top_title.setText(R.string.puzzle_join_title);
		if(!EZApplication.isZh){
			tvw_pintu_top_title.setTextSize(18);
		}
		
		// The result code 1 with "pinjie" = "1" is set before any user action, so whoever started
		// this activity receives it whether it ends by saving or by the back button.
		Intent mIntent = new Intent();
		mIntent.putExtra("pinjie", "1");
		this.setResult(1, mIntent);
	}
	
	@Override
	protected void onResume() {
		if(waitDialog!=null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		isActive = false;
		// Frees the pixel memory of both the stacked and the framed bitmaps.
		recycle();

		super.onDestroy();
	}
	
	/**
	 * Each frame array holds three drawables in the order groupFrame reads them: index 0 top, 1
	 * middle, 2 bottom.
	 */
	private final int[] dianyinRes = new int[] {R.drawable.f9_top,R.drawable.f9_middle,R.drawable.f9_bottom};
	private final int[] mFrame2Res = new int[] {R.drawable.frame_around2_left_top,
			R.drawable.frame_around2_left,
			R.drawable.frame_around2_left_bottom,
			R.drawable.frame_around2_bottom,
			R.drawable.frame_around2_right_bottom,
			R.drawable.frame_around2_right,
			R.drawable.frame_around2_right_top,
			R.drawable.frame_around2_top};
	private final int[] youpiaoRes = new int[] {R.drawable.f3_top,R.drawable.f3_middle,R.drawable.f3_bottom};
	private final int[] bianzhiRes = new int[] {R.drawable.f8_top,R.drawable.f8_middle,R.drawable.f8_bottom};
	private final int[] emsRes = new int[] {R.drawable.f22_top,R.drawable.f22_middle,R.drawable.f22_bottom};
	private final int[] recordRes = new int[] {R.drawable.f08_top,R.drawable.f08_middle,R.drawable.f08_bottom};
	private final int[] xiaoziRes = new int[] {R.drawable.f03_top,R.drawable.f03_middle,R.drawable.f03_bottom};
	private final int[] jingdianRes = new int[] {R.drawable.f01_top,R.drawable.f01_middle,R.drawable.f01_bottom};
	private final int[] cabianwhiteRes = new int[] {R.drawable.f12_top,R.drawable.f12_middle,R.drawable.f12_bottom};
	private final int[] cabianheiRes = new int[] {R.drawable.f15_top,R.drawable.f15_middle,R.drawable.f15_bottom};
	private final int[] yuanhubaiRes = new int[] {R.drawable.f10_top,R.drawable.f10_middle,R.drawable.f10_bottom};
	private final int[] yuanhuheiRes = new int[] {R.drawable.f19_top,R.drawable.f19_middle,R.drawable.f19_bottom};
	private final int[] suiyiRes = new int[] {R.drawable.f04_top,R.drawable.f04_middle,R.drawable.f04_bottom};
	private final int[] baiRes = new int[] {R.drawable.f23_top,R.drawable.f23_middle,R.drawable.f23_bottom};
	private final int[] heiRes = new int[] {R.drawable.f24_top,R.drawable.f24_middle,R.drawable.f24_bottom};
	
	/**
	 * Save writes the framed picture if one exists, else the plain one. Every frame button first
	 * recycles any previous msave and then builds a new frame from mtemp, so frames replace each
	 * other instead of piling up.
	 */
	public View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				if (msave == null) {
					saveMyBitmap(System.currentTimeMillis(), mtemp);
				} else
					saveMyBitmap(System.currentTimeMillis(), msave);
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.null_sp:
				// The view is switched back to mtemp before msave is recycled, so it is never left
				// pointing at a freed bitmap.
				joint_layout_view.setImageBitmap(mtemp);
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
				}
				msave = null;
				break;
			// Same pattern in each frame case below, differing only in the index passed to
			// addSmallFrame.
			case R.id.black_sp:
				int index13 = 13;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index13);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.white_sp:
				int index12 = 12;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index12);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.free_sp:
				int index11 = 11;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index11);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.cycle_black_sp:
				int index10 = 10;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index10);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.cycle_white_sp:
				int index9 = 9;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index9);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.ca_black_sp:
				int index8 = 8;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index8);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.ca_white_sp:
				int index7 = 7;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index7);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.jingdian_sp:
				int index6 = 6;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index6);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.xiaozi_sp:
				int index5 = 5;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index5);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.record_sp:
				int index4 = 4;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index4);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.paper_sp:
				int index3 = 3;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index3);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.easypaper_sp:
				int index2 = 2;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index2);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.ems_sp:
				int index1 = 1;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index1);
				joint_layout_view.setImageBitmap(msave);
				break;
			case R.id.film_sp:
				int index = 0;
				if (msave != null && !msave.isRecycled()) {
					msave.recycle();
					msave = null;
				}
				msave = addSmallFrame(mtemp, index);
				joint_layout_view.setImageBitmap(msave);
				break;
			}
		}
	};

	boolean isActive = true;

	private Matrix[] picMatrix;
	
	/**
	 * Works in two passes. The first pass sums the scaled heights plus one border after each image
	 * to size the canvas. The second pass decodes, draws and recycles one image at a time, so at
	 * most one source bitmap is held alongside the canvas. For example, scaled heights of 800 and
	 * 600 give 15 + 800 + 15 + 600 + 15 = 1445 pixels.
	 */
	private Bitmap add2Bitmap(String[] paths2) {
		int border = 15;
		int height_sum = border;

		Bitmap[] pics = new Bitmap[paths2.length];
		picMatrix = new Matrix[paths2.length];
		
		for(int i=0;i<paths2.length;i++){
			// Each entry starts as identity, and getBitmapLength then adds that image's rotation
			// and scale to it.
			picMatrix[i] = new Matrix();
		}
		
		// stack all images vertically with a border between them
		for (int i = 0; i < pics.length; i++) {
			height_sum = height_sum + getBitmapLength(paths2[i], i) + border;
		}
		Bitmap new_pic = Bitmap.createBitmap(displaywidth + 30, height_sum,
				Bitmap.Config.ARGB_8888);
		Canvas _reCanvas = new Canvas(new_pic);
		// The white fill is what shows through as the borders between and around the images.
		_reCanvas.drawColor(Color.WHITE);
		int imgTop = border;
		for (int i = 0; i < pics.length; i++) {
			pics[i] = getBitmap(paths2[i]);
			_reCanvas.drawBitmap(pics[i], border, imgTop, null);
			imgTop = imgTop + pics[i].getHeight() + border;
			// Recycling right after drawing keeps memory use to one decoded image per step, and
			// the next image's top is computed before its bitmap is released.
			pics[i].recycle();
			pics[i] = null;
			System.gc();
		}
		return new_pic;
	}

	/**
	 * Returns the height the image will have after the same sampling, EXIF rotation and width
	 * scaling that getBitmap applies. With inJustDecodeBounds left true throughout, every
	 * decodeFile call here only reads the header into opt.
	 */
	protected int getBitmapLength(String pahtName , int i) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pahtName, opt);

		int bmpWdh = opt.outWidth;
		int bmpHgt = opt.outHeight;
		// Height the image would have if scaled to displaywidth while keeping its aspect ratio.
		// For example, 4000x3000 at 1050 gives 787.5.
		float dh=(float)bmpHgt/bmpWdh*displaywidth;
		
		// 计算真实的缩放比例
		int size = caculateSampleSize(bmpWdh, bmpHgt, displaywidth, (int)dh);

		opt.inSampleSize = size;
		BitmapFactory.decodeFile(pahtName, opt);
		
		// inSampleSize is raised one step at a time and the bounds re-read until the longer
		// reported side is at most 1000 pixels.
		while (Math.max(opt.outWidth, opt.outHeight) > 1000) {
			opt.inSampleSize++;
			BitmapFactory.decodeFile(pahtName, opt);
		}
		
		int degree = 0; // 旋转角度
		try {
			ExifInterface exifInterface = new ExifInterface(pahtName);
			// 获取图片的方向
			int orc = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orc == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree != 0) {
				picMatrix[i].postRotate(degree);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int width = opt.outWidth;
		int height = opt.outHeight;
		// For a quarter turn the displayed width is the stored height, so the two are swapped
		// before scaling.
		if (degree == 90 || degree == 270) {
			width = opt.outHeight;
			height = opt.outWidth;
		}

		int newpicw = displaywidth;
		int newpich = displayheight;

		float scaleWidth = ((float) newpicw) / width;
		float scaleHeight = ((float) newpich) / height;
		// Both axes use the width factor so the aspect ratio is kept. For example, a sampled width
		// of 1000 and a height of 750 at displaywidth 1050 give a factor of 1.05 and a returned
		// height of 787.
		picMatrix[i].postScale(scaleWidth, scaleWidth);
		int h =(int) (height*scaleWidth);
		int i2 = (int) (width*scaleWidth);
		return h;
	}

	/**
	 * Decodes the file with the same sampling rule as getBitmapLength, rotates it per EXIF, and
	 * scales it uniformly so its width equals displaywidth. The caller owns the returned bitmap
	 * and must recycle it. The file must decode to a bitmap, because the result is dereferenced
	 * without a null check.
	 */
	protected Bitmap getBitmap(String pathName) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opt);

		int bmpWdh = opt.outWidth;
		int bmpHgt = opt.outHeight;
		float dh=(float)bmpHgt/bmpWdh*displaywidth;

		// 计算真实的缩放比例
		int size = caculateSampleSize(bmpWdh, bmpHgt, displaywidth, (int)dh);

		opt.inSampleSize = size;
		BitmapFactory.decodeFile(pathName, opt);
		
		while (Math.max(opt.outWidth, opt.outHeight) > 1000) {
			opt.inSampleSize++;
			BitmapFactory.decodeFile(pathName, opt);
		}
		// Only now are pixels decoded, using the inSampleSize settled by the loop above.
		opt.inJustDecodeBounds = false;
		Bitmap bitmap2 = BitmapFactory.decodeFile(pathName, opt);

		int degree = 0; // 旋转角度
		try {
			ExifInterface exifInterface = new ExifInterface(pathName);
			// 获取图片的方向
			int orc = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orc == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
			if (degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				// The rotated copy replaces the original, which is recycled at once to release its
				// memory.
				Bitmap b = Bitmap.createBitmap(bitmap2, 0, 0,
						bitmap2.getWidth(), bitmap2.getHeight(), m, true);
				bitmap2.recycle();
				bitmap2 = b;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int width = bitmap2.getWidth();
		int height = bitmap2.getHeight();

		int newpicw = displaywidth;
		int newpich = displayheight;

		// Width is measured after rotation, so a portrait photo with a 90-degree tag is scaled by
		// its upright width.
		float scaleWidth = ((float) newpicw) / width;
		float scaleHeight = ((float) newpich) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap2, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	// 缩放比例
	private int caculateSampleSize(int picWdh, int picHgt, int showWdh,
			int showHgt) {
		// Picks a starting sample size from the width ratio. With picWdh 4000 and showWdh 1050,
		// tempSize is 3 and the loop leaves minSample at 1. The height argument is not read.
		int tempSize = 1;
		if (picWdh <= showWdh) {
			tempSize = 1;
		} else {
			tempSize = picWdh / showWdh;
		}
		int minSample = 1;
		while (minSample > tempSize) {
			minSample = minSample * 2;
		}
		return minSample;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named "pj_" plus the given number, in the edit
	 * folder. If the output stream cannot be opened, it returns without finishing, so the user
	 * stays on this screen. Otherwise it registers the file through AppUtil.addToMedia and closes
	 * the activity.
	 */
	public void saveMyBitmap(long bitName, Bitmap mBitmap) {

		File f = new File(parent, "pj_" + bitName + ".jpg");
		try {
			// A failure to create the file is ignored here; opening the stream below is the step
			// that decides whether saving goes on.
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
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
		AppUtil.addToMedia(this.getContentResolver(), f);
		finish();

	}

	/**
	 * Maps a button index from 0 to 13 to its three-piece frame resource and builds a framed copy.
	 * Any other index returns null.
	 */
	private Bitmap addSmallFrame(Bitmap bm, int res) {

		Bitmap bmp = null;

		switch (res) {
		case 0:
			bmp = groupFrame(bm, dianyinRes);
			break;
		case 1:
			bmp = groupFrame(bm, youpiaoRes);
			break;
		case 2:
			bmp = groupFrame(bm, bianzhiRes);
			break;
		case 3:
			bmp = groupFrame(bm, emsRes);
			break;
		case 4:
			bmp = groupFrame(bm, recordRes);
			break;
		case 5:
			bmp = groupFrame(bm, xiaoziRes);
			break;
		case 6:
			bmp = groupFrame(bm, jingdianRes);
			break;
		case 7:
			bmp = groupFrame(bm, cabianwhiteRes);
			break;
		case 8:
			bmp = groupFrame(bm, cabianheiRes);
			break;
		case 9:
			bmp = groupFrame(bm, yuanhubaiRes);
			break;
		case 10:
			bmp = groupFrame(bm, yuanhuheiRes);
			break;
		case 11:
			bmp = groupFrame(bm, suiyiRes);
			break;
		case 12:
			bmp = groupFrame(bm, baiRes);
			break;
		case 13:
			bmp = groupFrame(bm, heiRes);
			break;
		}
		return bmp;
	}

	/**
	 * Builds a new bitmap the size of bm: white background, then bm, then the middle piece tiled
	 * down the full height, then the bottom piece against the lower edge and the top piece at y =
	 * 0. The top and bottom are drawn last so they cover the tiles at both ends. bm itself is left
	 * unchanged.
	 */
	private Bitmap groupFrame(Bitmap bm, int[] res) {
		int bigW = bm.getWidth();
		int bigH = bm.getHeight();

		Bitmap newBitmap = Bitmap.createBitmap(bigW, bigH,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newBitmap);

		Paint p = new Paint();
		p.setColor(Color.TRANSPARENT);
		canvas.drawRect(new Rect(0, 0, bigW, bigH), p);

		Rect rect = new Rect(0, 0, bigW, bigH);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect, paint);

		canvas.drawBitmap(bm, 0, 0, null);

		// res holds the top, middle and bottom pieces of the frame
		Bitmap middleBm = decodeBitmap(res[1]);
		int middleHeight = middleBm.getHeight();
		int middleWidth = middleBm.getWidth();

		// One horizontal factor, taken from the middle piece, stretches all three pieces to the
		// picture width. Vertical size stays at 1, so each piece keeps its pixel height.
		float scaleWidth = (float) bigW / middleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, 1);

		middleBm = Bitmap.createBitmap(middleBm, 0, 0, middleWidth,
				middleHeight, matrix, true);
		// Enough tiles to reach the bottom, with the last one cut off by the bitmap edge. For
		// example, bigH 1445 and middleHeight 100 give 15 tiles, the last one starting at 1400.
		int hCount = (int) Math.ceil(bigH * 1.0 / middleHeight);
		for (int i = 0, length = hCount; i < length; i++) {
			int h = middleHeight * i;
			canvas.drawBitmap(middleBm, 0, h, null);
		}

		Bitmap bottomBm = decodeBitmap(res[2]);

		int bottomBmHeigth = bottomBm.getHeight();
		int bottomBmwidth = bottomBm.getWidth();

		bottomBm = Bitmap.createBitmap(bottomBm, 0, 0, bottomBmwidth,
				bottomBmHeigth, matrix, true);

		Bitmap topBm = decodeBitmap(res[0]);
		int topBmHeigth = topBm.getHeight();
		int topBmWidth = topBm.getWidth();

		topBm = Bitmap.createBitmap(topBm, 0, 0, topBmWidth, topBmHeigth,
				matrix, true);

		// bottomBmHeigth is read before scaling, but because the vertical factor is 1 it still
		// equals the scaled height, so the piece ends exactly at bigH.
		canvas.drawBitmap(bottomBm, 0, bigH - bottomBmHeigth, null);
		canvas.drawBitmap(topBm, 0, 0, null);

		// The scaled pieces have been drawn into newBitmap and are no longer needed.
		middleBm.recycle();
		bottomBm.recycle();
		topBm.recycle();

		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.restore();

		return newBitmap;
	}

	/**
	 * Decodes a drawable's raw stream, requesting RGB_565 (two bytes per pixel) to cut memory for
	 * frame pieces.
	 */
	private Bitmap decodeBitmap(int res) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;

		return BitmapFactory.decodeStream(getResources().openRawResource(res),
				null, opt);
	}

	/**
	 * Each bitmap is checked for null and for having been recycled already, so calling this more
	 * than once is harmless. Both fields end up null.
	 */
	public void recycle() {
		if (mtemp != null && !mtemp.isRecycled()) {
			mtemp.recycle();
			mtemp = null;
		}
		if (msave != null && !msave.isRecycled()) {
			msave.recycle();
			msave = null;
		}
		System.gc();
	}

}
