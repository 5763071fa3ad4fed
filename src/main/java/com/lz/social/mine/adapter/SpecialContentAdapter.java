/*
 * Fills an album cell's thumbnail grid from a list of image URLs, capped at six entries. Each cell
 * is a new square ImageView that the shared Universal Image Loader instance fills asynchronously
 * with one fixed set of display options.
 */
package com.lz.social.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.util.MainUtils;

import java.util.ArrayList;

public class SpecialContentAdapter extends BaseAdapter {

	/**
	 * Cap on the number of thumbnails shown; for example, 9 URLs give 6 cells and 4 give 4.
	 */
	private static final int MAX_CONTENT_NUM = 6;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ArrayList<String> urlList;

	public SpecialContentAdapter(Context context, ArrayList<String> urlList) {

		this.context = context;

		this.urlList = urlList;

		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, an empty URL and failure. Images are cached in memory
		// and on disk, decoded at RGB_565 (2 bytes per pixel) and downsampled by whole-number
		// factors.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return urlList.size() <= MAX_CONTENT_NUM ? urlList.size()
				: MAX_CONTENT_NUM;
	}

	@Override
	public String getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused; a fresh square view one seventh of the screen width is made
		// for each position.
		ImageView m_imageView = new ImageView(this.context);
		m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		m_imageView.setLayoutParams(new AbsListView.LayoutParams(
				MainUtils.wWidth / 7, MainUtils.wWidth / 7));
		imageLoader.displayImage(getItem(position), m_imageView, options);
		return m_imageView;
	}

}
