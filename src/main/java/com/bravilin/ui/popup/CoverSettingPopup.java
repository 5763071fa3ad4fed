/*
 * Lets the user pick a cover image and report its url. oldUrl is the committed url and newUrl is a
 * pending pick. Tapping the thumbnail dismisses the popup, sets isSeleted and asks the host
 * activity's selectCover to choose an image; setUrl later stores the pick in newUrl and clears the
 * flag. OK commits a non-empty newUrl into oldUrl and reports it, while cancel puts newUrl and the
 * thumbnail back to oldUrl.
 */
package com.bravilin.ui.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lz.imageview.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;

public class CoverSettingPopup extends PopupWindow {
	private View conentView;
	private MagazineEditActivity context;
	private Button btn_cancel, btn_ok;
	private ImageView img_thumb;
	private boolean isSeleted = false;
	private String oldUrl = "", newUrl = "";
	private DisplayImageOptions options;
	MagazineMenuPopup.MyCompleteListener completeListener;

	public CoverSettingPopup(MagazineEditActivity context, String url) {
		super(context);
		this.context = context;
		oldUrl = url;
		// Images are cached on disk only and decoded as RGB_565, which takes 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		inflateView();
	}

	protected void inflateView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		conentView = inflater
				.inflate(R.layout.pop_magazine_cover_setting, null);
		setContentView(conentView);
		setBackgroundDrawable(new BitmapDrawable());

		setOutsideTouchable(false);
		setFocusable(true);
		initView();
	}

	private void initView() {
		btn_cancel = (Button) conentView.findViewById(R.id.magazine_cover_cancel);
		btn_ok = (Button) conentView.findViewById(R.id.magazine_cover_ok);
		img_thumb = (ImageView) conentView.findViewById(R.id.magazine_cover_image);

		btn_cancel.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		img_thumb.setOnClickListener(clickListener);

		// When there is no url, the thumbnail keeps the image set in the layout.
		if (!AppUtil.isStrEmpty(oldUrl)) {
			ImageLoader.getInstance().displayImage(oldUrl, img_thumb, options);
		}
	}

	private void complete() {
		if (completeListener != null) {
			Bundle data = new Bundle();
			// Reports oldUrl, which the OK handler has just set to newUrl when one was picked.
			data.putString("url", oldUrl);
			completeListener.onComplete(data);
		}
		dismiss();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magazine_cover_cancel:
				// Cancel drops any pending pick, so the next OK has nothing new to commit.
				newUrl = oldUrl;
				isSeleted = false;
				// A null committed url brings back the "add cover" placeholder image.
				if (oldUrl == null) {
					img_thumb.setImageResource(R.drawable.magazine_cover_add);
				} else {
					ImageLoader.getInstance().displayImage(oldUrl, img_thumb,
							options);
				}
				dismiss();
				break;
			case R.id.magazine_cover_ok:
				// If no image was picked since the last reset, newUrl is still empty, so OK
				// keeps the committed url.
				if (!AppUtil.isStrEmpty(newUrl)) {
					oldUrl = newUrl;
				}
				isSeleted = false;
				complete();
				break;
			case R.id.magazine_cover_image:
				dismiss();
				// The flag stays true until setUrl, OK or cancel clears it, so isSeleted reports
				// that the popup closed in order to pick an image.
				isSeleted = true;
				context.selectCover(img_thumb,
						options, 640, 360);
				break;
			}
		}
	};

	public void setCompleteListener(MagazineMenuPopup.MyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	/**
	 * Stores a pick as pending; it becomes the committed url only when OK is pressed.
	 */
	public void setUrl(String url) {
		newUrl = url;
		isSeleted = false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
