/*
 * Lays two to four image files out in a chosen grid template and saves the result as a JPEG.
 * onCreate reads the file list from the intent into the static PATHNAME. It then adds to
 * template_layout_view the path view that matches the file count and shows the matching row of
 * layout buttons. The click listener sets the static template index n, recycles the static mBmp
 * bitmaps of the current view and puts a newly built path view in its place. Saving goes through
 * Myhandler message 0: it draws template_layout_view into a bitmap, writes it to the edit folder,
 * registers it with the media store and finishes. Leaving by back, or by the back button, resets n
 * to 0.
 */
package com.lz.pintu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

public class MubanActivity extends Activity {
	/**
	 * Set in onCreate to the screen width minus 30 pixels, so a 1080-pixel-wide screen gives 1050.
	 * Being public static, it reads 0 until the first onCreate runs.
	 */
	public static int displaywidth;
	public static int displayheight;

	Button btn_pintu_addOrDelete;// 加删
	Button btn_pintu_nextstyle;
	Button btn_pintu_laststyle;
	GobackView btn_back;
	Button save;
	/**
	 * File paths in the order the intent lists them. The array is rebuilt on every onCreate and is
	 * public static, so it is set before any path view below is constructed.
	 */
	public static String[] PATHNAME;
	/** 当前模板样式序号 */
	public static int n = 0;
	public static FrameLayout pintu_layout;// 拼图视图下
	public static FrameLayout bottom_menu;
	public static RelativeLayout template_layout_view;// 装载模板的容器
	/**
	 * Set to the running activity in onCreate.
	 */
	public static MubanActivity instance = null;
	boolean isActive = true;
	RelativeLayout pintu_function;
	RelativeLayout template;
	// 拼图
	/** 二格 */
	FrameLayout layout_pintu_two_pic_choose;
	ImageButton two_one;
	ImageButton two_two;
	ImageButton two_three;
	ImageButton two_four;
	ImageButton two_five;
	ImageButton two_six;

	/** 三格 */
	FrameLayout layout_pintu_three_pic_choose;
	ImageButton three_one;
	ImageButton three_two;
	ImageButton three_three;
	ImageButton three_four;
	ImageButton three_five;
	ImageButton three_six;
	ImageButton three_seven;
	ImageButton three_eight;

	/** 四格 */
	FrameLayout layout_pintu_four_pic_choose;
	ImageButton four_one;
	ImageButton four_two;
	ImageButton four_three;
	ImageButton four_four;
	ImageButton four_five;
	ImageButton four_six;
	ImageButton four_seven;
	ImageButton four_eight;
	ImageButton four_nine;
	ImageButton four_ten;

	ImageButton four_close;
	ImageButton three_close;
	ImageButton two_close;
	Button btn_change_frame;

	Button btn_change_layout;
	RelativeLayout fourpic;
	RelativeLayout threepic;
	RelativeLayout twopic;
	/**
	 * onCreate creates only the one of these three views that matches the file count, and the
	 * others stay null; onKeyDown checks each for null before recycling it.
	 */
	TwoPicPathView tppv;
	ThreePicPathView thppv;
	FourPicPathView fppv;
	/**
	 * Created in onCreate on the main thread, so its messages run on the main looper, where
	 * drawing a view into a canvas is allowed.
	 */
	Myhandler handler;

	/**
	 * Shown at the start of onCreate and dismissed in onResume, so it stays up while the layouts
	 * are inflated and the first path view is built.
	 */
	private ProgressDialog waitDialog;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pintu_activity);
		handler = new Myhandler();

		// Showing the dialog before setup means it covers every later step of onCreate.
		waitDialog = new ProgressDialog(MubanActivity.this);
		waitDialog.setMessage(getResources().getString(R.string.save_setting_waiting) + "...");
		waitDialog.show();
		
		instance = this;

		// Output folder for saveMyBitmap. It is created when absent so that the FileOutputStream
		// there can open.
		parent = AppUtil.getEditFolder();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// ///获取屏幕像素
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displaywidth = dm.widthPixels - 30;
		displayheight = dm.heightPixels;
		save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(click);
		save.setText(R.string.preview_save);
		save.setVisibility(View.VISIBLE);

		tvw_pintu_top_title = (TextView) findViewById(R.id.tvw_pintu_top_title);
		tvw_pintu_top_title.setText(R.string.puzzle_module_title);
		// Titles that are not in Chinese are shrunk to 18 sp, since setTextSize with a float uses
		// scaled-pixel units.
		if (!EZApplication.isZh) {
			tvw_pintu_top_title.setTextSize(18.0F);
		}
		
		btn_back = (GobackView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(click);
		// The caller must supply a Serializable ArrayList of File under this key, because
		// files.size() is used without a null check right below.
		files = (ArrayList<File>) getIntent().getSerializableExtra("muban_pintu_list");
		PATHNAME = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			PATHNAME[i] = files.get(i).getPath();
		}
		pintu_layout = (FrameLayout) findViewById(R.id.pintu_mode_view);
		// 拼图模式下 的模板选择
		template = (RelativeLayout) LayoutInflater.from(MubanActivity.this).inflate(R.layout.pintu_template, null).findViewById(R.id.layout_pintu_template_choose);
		pintu_layout.addView(template);

		template_layout_view = (RelativeLayout) findViewById(R.id.template_layout_view);
		btn_pintu_laststyle = (Button) findViewById(R.id.btn_pintu_laststyle);
		btn_pintu_nextstyle = (Button) findViewById(R.id.btn_pintu_nextstyle);

		// 拼图模式下的 模板布局选择
		layout_pintu_two_pic_choose = (FrameLayout) findViewById(R.id.layout_pintu_two_pic_choose);
		layout_pintu_three_pic_choose = (FrameLayout) findViewById(R.id.layout_pintu_three_pic_choose);
		layout_pintu_four_pic_choose = (FrameLayout) findViewById(R.id.layout_pintu_four_pic_choose);// 二格
		two_one = (ImageButton) findViewById(R.id.two_one);
		two_one.setOnClickListener(click);
		two_two = (ImageButton) findViewById(R.id.two_two);
		two_two.setOnClickListener(click);
		two_three = (ImageButton) findViewById(R.id.two_three);
		two_three.setOnClickListener(click);
		two_four = (ImageButton) findViewById(R.id.two_four);
		two_four.setOnClickListener(click);
		two_five = (ImageButton) findViewById(R.id.two_five);
		two_five.setOnClickListener(click);
		two_six = (ImageButton) findViewById(R.id.two_six);
		two_six.setOnClickListener(click);

		three_one = (ImageButton) findViewById(R.id.three_one);
		three_one.setOnClickListener(click);
		three_two = (ImageButton) findViewById(R.id.three_two);
		three_two.setOnClickListener(click);
		three_three = (ImageButton) findViewById(R.id.three_three);
		three_three.setOnClickListener(click);
		three_four = (ImageButton) findViewById(R.id.three_four);
		three_four.setOnClickListener(click);
		three_five = (ImageButton) findViewById(R.id.three_five);
		three_five.setOnClickListener(click);
		three_six = (ImageButton) findViewById(R.id.three_six);
		three_six.setOnClickListener(click);
		three_seven = (ImageButton) findViewById(R.id.three_seven);
		three_seven.setOnClickListener(click);
		three_eight = (ImageButton) findViewById(R.id.three_eight);
		three_eight.setOnClickListener(click);

		four_one = (ImageButton) findViewById(R.id.four_one);
		four_one.setOnClickListener(click);
		four_two = (ImageButton) findViewById(R.id.four_two);
		four_two.setOnClickListener(click);
		four_three = (ImageButton) findViewById(R.id.four_three);
		four_three.setOnClickListener(click);
		four_four = (ImageButton) findViewById(R.id.four_four);
		four_four.setOnClickListener(click);
		four_five = (ImageButton) findViewById(R.id.four_five);
		four_five.setOnClickListener(click);
		four_six = (ImageButton) findViewById(R.id.four_six);
		four_six.setOnClickListener(click);
		four_seven = (ImageButton) findViewById(R.id.four_seven);
		four_seven.setOnClickListener(click);
		four_eight = (ImageButton) findViewById(R.id.four_eight);
		four_eight.setOnClickListener(click);
		four_nine = (ImageButton) findViewById(R.id.four_nine);
		four_nine.setOnClickListener(click);
		four_ten = (ImageButton) findViewById(R.id.four_ten);
		four_ten.setOnClickListener(click);

		// Only counts of 2, 3 and 4 build a path view and set the visibility of the choice rows;
		// any other count leaves template_layout_view empty.
		if (files.size() == 2) {
			if (tppv != null) {
				tppv.recyle();
			}
			tppv = new TwoPicPathView(this);
			template_layout_view.addView(tppv);
			layout_pintu_two_pic_choose.setVisibility(View.VISIBLE);
			layout_pintu_three_pic_choose.setVisibility(View.GONE);
			layout_pintu_four_pic_choose.setVisibility(View.GONE);
		}
		if (files.size() == 3) {
			if (thppv != null) {
				thppv.recyle();
			}
			thppv = new ThreePicPathView(this);
			template_layout_view.addView(thppv);
			layout_pintu_two_pic_choose.setVisibility(View.GONE);
			layout_pintu_three_pic_choose.setVisibility(View.VISIBLE);
			layout_pintu_four_pic_choose.setVisibility(View.GONE);
		}
		if (files.size() == 4) {
			if (fppv != null) {
				fppv.recyle();
			}
			fppv = new FourPicPathView(this);
			template_layout_view.addView(fppv);
			layout_pintu_two_pic_choose.setVisibility(View.GONE);
			layout_pintu_three_pic_choose.setVisibility(View.GONE);
			layout_pintu_four_pic_choose.setVisibility(View.VISIBLE);
		}

		btn_pintu_nextstyle.setOnClickListener(click);
		btn_pintu_laststyle.setOnClickListener(click);

		pintu_function = (RelativeLayout) findViewById(R.id.pintu_function);

		bottom_menu = (FrameLayout) findViewById(R.id.bottom_menu);
		// The result code 2 with moban="2" is set before any user action, so the caller gets it
		// however the activity ends, whether by back, the back button or after a save.
		Intent mIntent = new Intent();
		mIntent.putExtra("moban", "2");
		setResult(2, mIntent);
	}

	File parent;

	@Override
	protected void onResume() {
		
		// Dismissing only a dialog that is showing keeps later resumes from touching one that is
		// already gone.
		if( waitDialog != null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		isActive = false;
		// Drops a save still pending, so Myhandler never snapshots the view or calls finish after
		// the activity is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Makes an ARGB_8888 bitmap at the view's current size and draws the view into it. The view
	 * must already be laid out, because a zero width or height makes createBitmap throw. At 1050
	 * by 1050 the bitmap takes 4,410,000 bytes.
	 */
	public Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes to parent under the name pt_ followed by bitName and .jpg, so a bitName of 1234 gives
	 * pt_1234.jpg. The bitmap is recycled on both return paths. Only the successful path adds the
	 * file to the media store and finishes, and if the file cannot be opened the activity stays
	 * open.
	 */
	public void saveMyBitmap(long bitName, Bitmap mBitmap) {
		String path = "pt_" + bitName + ".jpg";
		File f = new File(parent, path);
		try {
			// A failure here is ignored, because the FileOutputStream below creates or truncates
			// the file in any case.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mBitmap.recycle();
			return;
		}

		// JPEG at quality 100. JPEG keeps no alpha, so transparent areas of the snapshot are not
		// kept as transparent.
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
		// Recycling waits until the stream is closed, and the media store is updated before finish
		// so that the saved file is listed.
		mBitmap.recycle();
		AppUtil.addToMedia(getContentResolver(), f);
		finish();

	}

	ArrayList<File> files;

	/**
	 * Every layout button sets n to its own index and rebuilds the path view. The previous and
	 * next buttons step n with wraparound within the style count for the current number of files.
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// n is static and outlives the activity, so it is reset here so that the next
				// opening starts at template 0.
				n = 0;
				MubanActivity.this.finish();
				break;
			case R.id.btn_save:
				// Saving is deferred by 1500 ms through message 0. Myhandler then snapshots
				// template_layout_view and writes it to disk. A save still pending is replaced, so
				// a second tap writes no second file.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1500);
				break;
			// Steps back and wraps from 0 to the last index. With two files the styles are 0 to 5,
			// with three 0 to 7 and with four 0 to 9, so with three files and n at 0 this sets n
			// to 7.
			case R.id.btn_pintu_laststyle: // 上一个模板样式
				if (files.size() == 2) {
					if (n == 0) {
						n = 5;
					} else {
						n--;
					}
					// The old view's static bitmaps are recycled before the new view is built. The
					// old view is removed and the new one added within this same click, so no
					// frame draws the recycled bitmaps.
					for (int i = 0; i <= 1; i++) {
						TwoPicPathView.mBmp[i].recycle();
					}
					tppv = new TwoPicPathView(MubanActivity.this);
					template_layout_view.removeAllViews();
					template_layout_view.addView(tppv);
				}
				if (files.size() == 3) {
					if (n == 0) {
						n = 7;
					} else {
						n--;
					}
					for (int i = 0; i <= 2; i++) {
						ThreePicPathView.mBmp[i].recycle();
					}
					thppv = new ThreePicPathView(MubanActivity.this);
					template_layout_view.removeAllViews();
					template_layout_view.addView(thppv);
				}
				if (files.size() == 4) {
					if (n == 0) {
						n = 9;
					} else {
						n--;
					}
					for (int i = 0; i <= 3; i++) {
						FourPicPathView.mBmp[i].recycle();
					}
					fppv = new FourPicPathView(MubanActivity.this);
					template_layout_view.removeAllViews();
					template_layout_view.addView(fppv);
				}
				break;
			// Steps forward and wraps back to 0 after the last index: 5 with two files, 7 with
			// three and 9 with four. With four files and n at 9, this sets n to 0.
			case R.id.btn_pintu_nextstyle: // 下一个模板样式
				if (files.size() == 2) {
					if (n == 5) {
						n = 0;
					} else {
						n++;
					}
					for (int i = 0; i <= 1; i++) {
						TwoPicPathView.mBmp[i].recycle();
					}
					tppv = new TwoPicPathView(MubanActivity.this);
					template_layout_view.removeAllViews();
					template_layout_view.addView(tppv);
				}
				if (files.size() == 3) {
					if (n == 7) {
						n = 0;
					} else {
						n++;
					}
					for (int i = 0; i <= 2; i++) {
						ThreePicPathView.mBmp[i].recycle();
					}
					thppv = new ThreePicPathView(MubanActivity.this);
					template_layout_view.removeAllViews();
					template_layout_view.addView(thppv);
				}
				if (files.size() == 4) {
					if (n == 9) {
						n = 0;
					} else {
						n++;
					}
					// Here the old view is removed before its bitmaps are recycled, the reverse of
					// the other branches. Both orders finish within the one click.
					template_layout_view.removeAllViews();
					for (int i = 0; i <= 3; i++) {
						FourPicPathView.mBmp[i].recycle();
					}
					fppv = new FourPicPathView(MubanActivity.this);
					template_layout_view.addView(fppv);
				}
				break;
			// ///////////二张布局选择
			case R.id.two_one:
				// The six two-picture buttons map in order to n values 0 through 5.
				n = 0;
				for (int i = 0; i <= 1; i++) {
					TwoPicPathView.mBmp[i].recycle();
				}
				tppv = new TwoPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(tppv);
				break;
			case R.id.two_two:
				n = 1;
				for (int i = 0; i <= 1; i++) {
					TwoPicPathView.mBmp[i].recycle();
				}
				tppv = new TwoPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(tppv);
				break;
			case R.id.two_three:
				n = 2;
				for (int i = 0; i <= 1; i++) {
					TwoPicPathView.mBmp[i].recycle();
				}
				tppv = new TwoPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(tppv);
				break;
			case R.id.two_four:
				n = 3;
				for (int i = 0; i <= 1; i++) {
					TwoPicPathView.mBmp[i].recycle();
				}
				tppv = new TwoPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(tppv);
				break;
			case R.id.two_five:
				n = 4;
				for (int i = 0; i <= 1; i++) {
					TwoPicPathView.mBmp[i].recycle();
				}
				tppv = new TwoPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(tppv);
				break;
			case R.id.two_six:
				n = 5;
				for (int i = 0; i <= 1; i++) {
					TwoPicPathView.mBmp[i].recycle();
				}
				tppv = new TwoPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(tppv);
				break;
			// ///////////三张布局
			case R.id.three_one:
				// The eight three-picture buttons map in order to n values 0 through 7.
				n = 0;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_two:
				n = 1;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_three:
				n = 2;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_four:
				n = 3;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_five:
				n = 4;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_six:
				n = 5;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_seven:
				n = 6;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			case R.id.three_eight:
				n = 7;
				for (int i = 0; i <= 2; i++) {
					ThreePicPathView.mBmp[i].recycle();
				}
				thppv = new ThreePicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(thppv);
				break;
			// //////////四张布局///////////
			case R.id.four_one:
				// The ten four-picture buttons map in order to n values 0 through 9.
				n = 0;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_two:
				n = 1;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_three:
				n = 2;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_four:
				n = 3;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_five:
				n = 4;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_six:
				n = 5;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_seven:
				n = 6;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_eight:
				n = 7;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_nine:
				n = 8;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;
			case R.id.four_ten:
				n = 9;
				for (int i = 0; i <= 3; i++) {
					FourPicPathView.mBmp[i].recycle();
				}
				fppv = new FourPicPathView(MubanActivity.this);
				template_layout_view.removeAllViews();
				template_layout_view.addView(fppv);
				break;

			default:
				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MubanActivity.n = 0;
			if (tppv != null) {
				tppv.recyle();
			}
			if (thppv != null) {
				thppv.recyle();
			}
			if (fppv != null) {
				fppv.recyle();
			}

			finish();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return false;
	}

	TextView tvw_pintu_top_title;

	public class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The snapshot is taken when the message is handled, 1500 ms after the tap. The
				// current time in milliseconds becomes the file name, so a value of 1234 gives
				// pt_1234.jpg.
				Bitmap bp = convertViewToBitmap(template_layout_view);
				saveMyBitmap(System.currentTimeMillis(), bp);
				break;
			default:
				break;
			}

		}
	}

}
