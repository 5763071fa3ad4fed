/*
 * Reads the picture source and start position from the extras into uriList, the list the pager
 * shows, and keeps the URL list apart for the result. Each page inflates an item layout and loads
 * its picture with Universal Image Loader. Page changes update an "n/total" label at the bottom.
 * finish is overridden, so every way of closing, a tap or Back, hands the URL list back for type
 * 1.
 */
package com.lz.ezshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen preview of pictures, swiped one by one, opening at "itemIndex". Type 1 shows the
 * network pictures of a magazine page ("urllist") and gives that list back as the result; type 2
 * shows the picked local pictures ("filelist"). A tap on a picture closes the preview.
 */
public class ExhibitionPreview extends Activity {

	private static final int TYPE_URL = 1;
	private static final int TYPE_FILE = 2;

	/**
	 * Keeps the field default 0 when there are no extras, so no result is set on close.
	 */
	private int type;
	/**
	 * Returned unchanged as the result for type 1.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Loadable URIs for the pager, built for either type.
	 */
	private ArrayList<String> uriList = new ArrayList<String>();

	private ViewPager pager;
	private TextView indexText;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int itemIndex = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			itemIndex = bundle.getInt("itemIndex", 0);
			// A missing "type" counts as the URL type.
			type = bundle.getInt("type", TYPE_URL);
			if (type == TYPE_FILE) {
				// filelist is expected to be an ArrayList of File.
				ArrayList<File> fileList = (ArrayList<File>) bundle.getSerializable("filelist");
				if (fileList != null) {
					for (File file : fileList) {
						uriList.add("file://" + file.getAbsolutePath());
					}
				}
			} else if (bundle.getStringArrayList("urllist") != null) {
				urlList = bundle.getStringArrayList("urllist");
				uriList.addAll(urlList);
			}
		}
		// An index outside the list falls back to the first picture: 5 with 3 pictures becomes 0.
		if (itemIndex < 0 || itemIndex >= uriList.size()) {
			itemIndex = 0;
		}

		imageLoader = ImageLoader.getInstance();
		// Caches in memory and on disk, decodes with a power-of-two sample size and rotates by the
		// EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.loading_failed)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.build();

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		pager = new ViewPager(this);
		layout.addView(pager, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		indexText = new TextView(this);
		indexText.setTextColor(Color.WHITE);
		indexText.setTextSize(16);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		indexText.setPadding(padding, padding, padding, padding);
		layout.addView(indexText, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		// The listener is set before setCurrentItem, and showIndex is called directly, so the
		// label is right from the start.
		pager.setAdapter(new ExhibitionAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(itemIndex);
		showIndex(itemIndex);
	}

	private void showIndex(int position) {
		if (uriList.size() > 0) {
			// Counts from one: position 0 of 3 shows "1/3"; an empty list leaves the label blank.
			indexText.setText((position + 1) + "/" + uriList.size());
		}
	}

	@Override
	public void finish() {
		// The magazine page keeps its list only when the same number of pictures comes back.
		if (type == TYPE_URL) {
			Intent data = new Intent();
			data.putStringArrayListExtra("urllist", urlList);
			// Set on every close with RESULT_OK, since Back also goes through finish.
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	class ExhibitionAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return uriList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, which instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = LayoutInflater.from(ExhibitionPreview.this).inflate(
					R.layout.main_exhibition_item, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.main_exhibition_item_view);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Any tap on the picture closes the preview.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imageLoader.displayImage(uriList.get(position), imageView, options);
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page the pager no longer keeps.
			container.removeView((View) object);
		}
	}
}
