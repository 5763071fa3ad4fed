/*
 * Adapter behind the page-sort strip. Its entries stay numbered 0..n-1 under "index": addObject
 * and removeObject change the list and then renumber every entry, so after either call "index"
 * equals position. getView builds a new fixed-size thumbnail row each time and resolves the
 * "image" value to either a remote url or a file in the image loader's disk cache.
 */
package com.bravilin.ui.adapter.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageConstants;
import com.bravilin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of the page-sort strip, one per magazine page in page order. Each entry holds "image" (the
 * page thumbnail: a template cover url, or the disk-cache name Page.setThubnail saved it under)
 * and "index" (the page index). Each row is a LinearLayout whose child 0 is the thumbnail
 * ImageView, as PageSortLayout expects.
 */
public class PageSortAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PageSortAdapter(Context context) {
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.loading_failed)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setListData(List<Map<String, Object>> listData) {
		// Takes the list as given; its "index" values are not renumbered until the next add or
		// remove.
		this.listData = listData;
	}

	/**
	 * Inserts an entry at the position its "index" names (appended when past the end); the
	 * entries after it move up by one, as the pages do.
	 */
	public void addObject(Map<String, Object> item) {
		// "index" must hold an Integer, and a missing value fails on unboxing. Out-of-range values
		// append: with 3 entries, an index of 7 or of -1 both insert at position 3.
		int index = (Integer) item.get("index");
		if (index < 0 || index > listData.size()) {
			index = listData.size();
		}
		listData.add(index, item);
		resetIndex();
	}

	public void removeObject(int index) {
		// An out-of-range index is ignored, leaving the list and its numbering unchanged.
		if (index < 0 || index >= listData.size()) {
			return;
		}
		listData.remove(index);
		resetIndex();
	}

	// 重新排列页码
	private void resetIndex() {
		for (int i = 0; i < listData.size(); i++) {
			// Writes into the map objects themselves, so anyone holding these maps sees the new
			// numbers.
			listData.get(i).put("index", i);
		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new row; convertView is not reused.
		LinearLayout layout = new LinearLayout(mContext);
		int padding = MainUtils.dip2px(4);
		layout.setPadding(padding, padding, padding, padding);

		// Five thumbnails across the screen, in the 640:1008 page proportion.
		int width = MainUtils.wWidth / 5;
		// Multiplying before dividing means only the final integer division truncates.
		int height = width * PageConstants.PAGE_WH[1] / PageConstants.PAGE_WH[0];
		ImageView thumb = new ImageView(mContext);
		thumb.setScaleType(ImageView.ScaleType.FIT_XY);
		thumb.setBackgroundResource(R.drawable.default_loadimg);
		layout.addView(thumb, new LinearLayout.LayoutParams(width, height));

		imageLoader.displayImage(getImageUri((String) getItem(position).get("image")), thumb, options);
		return layout;
	}

	/**
	 * A remote thumbnail is shown from its url; a generated one from its file in the image
	 * loader's disk cache. null when there is none yet.
	 */
	private String getImageUri(String image) {
		if (StringUtils.isEmpty(image)) {
			return null;
		}
		// The prefix test matches https urls as well as http.
		if (image.startsWith("http")) {
			return image;
		}
		// Any other value is a disk-cache key. A missing entry or a deleted file gives null, which
		// the options show as default_loadimg.
		File file = imageLoader.getDiskCache().get(image);
		if (file == null || !file.exists()) {
			return null;
		}
		return "file://" + file.getAbsolutePath();
	}
}
