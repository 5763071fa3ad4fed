/*
 * Adapter behind the picture strip of a multi-picture page. getView inflates a fresh cell for each
 * position and tags its image with the entry's "index". The cell shows the add-picture icon for an
 * empty url, and otherwise the picture loaded through the shared ImageLoader.
 */
package com.bravilin.ui.adapter.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cells of the picture strip of a multi-picture page. Each entry holds "image" (the picture url;
 * "" for the trailing add-picture cell) and "index". Each cell is a RelativeLayout whose child 0
 * is the ImageView R.id.image (tagged with its index), with the delete button R.id.delpic, as
 * PictureSelectLayout expects.
 */
public class PictureSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PictureSelectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.loading_failed)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setListData(List<Map<String, Object>> listData) {
		// Replaces the list by reference; nothing is copied or renumbered.
		this.listData = listData;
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
		// A new cell is inflated with no parent on every call, so convertView is never reused.
		View view = inflater.inflate(R.layout.picture_select_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// The tag is the entry's own "index" value, which is not necessarily the adapter position.
		image.setTag(getItem(position).get("index"));

		String url = (String) getItem(position).get("image");
		// isEmpty treats both null and "" as the add-picture cell.
		if (StringUtils.isEmpty(url)) {
			// 添加图片
			image.setImageResource(R.drawable.magazine_cover_add);
		} else {
			if (url.startsWith("http")) {
				// Remote pictures get the suffix from ImageUtils.getCustomImageUrl(160, 160)
				// appended; local paths go to the loader unchanged.
				url = url + ImageUtils.getCustomImageUrl(160, 160);
			}
			imageLoader.displayImage(url, image, options);
		}
		return view;
	}
}
