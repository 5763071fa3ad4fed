/*
 * Builds a full-screen, vertically centred notice shown when there is no wifi: an image, then a
 * bold title, a body line and a bottom line, with white spacers between them. Every size is scaled
 * from a 1080-pixel-wide design to the screen width held in MainUtils.wWidth. The constructor sets
 * the strings and the scale before it adds any child, because every add method reads them. The
 * title must be added before the two lower texts, since it computes the shared side padding that
 * they reuse.
 */
package com.lz.imageview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.util.MainUtils;

/**
 * 没有wifi的提示页面
 * 
 */
public class NoWifiPage extends LinearLayout {

	private TextView topView;
	private TextView centerView;
	private TextView bottomView;
	private Activity activity;
	// 三层内容的字符串
	private String topString;
	private String centerString;
	private String bottomString;
	// 主视图的宽度
	private float mainWidth;
	// 主视图宽度和ui设计宽度的缩放比例
	private float scale;
	// 文字的左右边距
	private int padding;
	private ImageView imageView;

	public NoWifiPage(Activity activity) {
		super(activity);
		this.setOrientation(VERTICAL);
		// set activity
		this.activity = activity;
		// set params
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER);
		// set string
		topString = this.getResources().getString(R.string.net_error_connect_topstring);
		centerString = this.getResources().getString(R.string.net_error_connect_centerstring);
		bottomString = this.getResources().getString(R.string.net_error_connect_bottomstring);
		mainWidth = MainUtils.wWidth * 1.0f;
		// Design-to-screen ratio, e.g. a 720-pixel-wide screen gives 720 / 1080 ≈ 0.667, which
		// every pixel size below is multiplied by.
		scale = mainWidth / 1080;
		// add views
		addImageView();
		addSpace();
		addTopView();
		addSpace();
		addCenterView();
		addSpace();
		addBottomView();
	}

	private void addImageView() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只读取图片的边框,不会读入图片内容
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.album_no_wifi, options);
		// Cleared so any later decode with these options would load pixels again; the sizes in
		// outWidth and outHeight stay set.
		options.inJustDecodeBounds = false;
		int d_w = options.outWidth;
		int d_h = options.outHeight;
		imageView = new ImageView(activity);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		// The view takes the image's own size times scale, e.g. a 300×240 image at scale 0.667
		// becomes 200×160, and CENTER_INSIDE fits the drawable into that box.
		LayoutParams params = new LayoutParams((int) (d_w * scale),
				(int) (d_h * scale));
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.album_no_wifi);
		addView(imageView);
	}

	/**
	 * 添加各部分之间的白色间隔
	 */
	private void addSpace() {
		LinearLayout space = new LinearLayout(activity);
		space.setBackgroundColor(0xffffffff);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (80 * scale));
		space.setLayoutParams(params);
		addView(space);
	}

	/**
	 * 添加顶部标题
	 */
	private void addTopView() {
		topView = new TextView(activity);
		topView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		TextPaint tp = topView.getPaint();
		tp.setFakeBoldText(true);
		topView.setIncludeFontPadding(false);
		topView.setTextColor(0xff7d8089);
		topView.setText(topString);
		// Measured title width plus 5 px of slack.
		int width = (int) topView.getPaint().measureText(topString) + 5;
		// Side padding that leaves only the title's width in the middle, e.g. a 1080-wide screen
		// with a 400 px title gives (1080 − 405) / 2 = 337 px; the centre and bottom views reuse
		// this field.
		padding = (int) ((mainWidth - width) / 2.0f);
		topView.setPadding(padding, 0, padding, 0);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		topView.setLayoutParams(params);
		this.addView(topView);
	}

	/**
	 * 添加中间部分
	 */
	private void addCenterView() {
		centerView = new TextView(activity);
		centerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		centerView.setIncludeFontPadding(false);
		centerView.setTextColor(0xff9c9b9b);
		centerView.setText(centerString);
		// Same padding as the title, so the body text wraps within the title's width.
		centerView.setPadding(padding, 0, padding, 0);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		centerView.setLayoutParams(params);
		this.addView(centerView);
	}

	/**
	 * 添加底部的文字
	 */
	private void addBottomView() {
		bottomView = new TextView(activity);
		bottomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		bottomView.setIncludeFontPadding(false);
		bottomView.setTextColor(0xff6d6c6c);
		bottomView.setText(bottomString);
		// 注意 左右padding不一致
		int width = (int) bottomView.getPaint().measureText("网络");
		bottomView.setPadding(padding - (int) (width * 0.75), 0, padding - width,
				0);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bottomView.setLayoutParams(params);
		this.addView(bottomView);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private float dip2px(float dpValue) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 makes a later int cast round to nearest, e.g. 7 dp at density 1.5 gives 10.5
		// + 0.5 = 11.
		return dpValue * scale + 0.5f;
	}
}
