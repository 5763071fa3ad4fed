/*
 * Shows ActivityMagazine entries as rows, each with a square cover image, a title and a browse
 * count, and opens a tapped cover in WebpagePreview. The adapter holds the list by reference, and
 * updateMagazineList can swap it; getCount, getItem and the click handler all read the current
 * list. Each cover is requested at half of MainUtils.wWidth on each side, with a size suffix from
 * ImageUtils appended to the cover URL.
 */
package com.bravilin.ui.adapter.huodong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.ActivityMagazine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;

import java.util.List;

public class HuoDongAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Kept as the caller's own list object, so the caller's later changes to it show up here.
	 */
	private List<ActivityMagazine> squareMagazineList;

	public HuoDongAdapter(Context context,
			List<ActivityMagazine> squareMagazineList) {
		super();
		this.context = context;
		this.squareMagazineList = squareMagazineList;
		inflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void updateMagazineList(List<ActivityMagazine> squareMagazineList) {
		// Only swaps the reference; nothing here tells the list view to redraw.
		this.squareMagazineList = squareMagazineList;
	}

	@Override
	public int getCount() {
		return squareMagazineList.size();
	}

	@Override
	public ActivityMagazine getItem(int position) {
		return squareMagazineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View lookups happen only when a row is inflated; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_magazine_item,
					null);
			holder.m_imageView = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.m_title = (TextView) convertView.findViewById(R.id.title);
			holder.m_liulan = (TextView) convertView.findViewById(R.id.liulan);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String tag = getItem(position).cover;
		// For a wWidth of 1080 the request size is 540 by 540, which matches the layout params set
		// below.
		String url = tag
				+ ImageUtils.getCustomImageUrl(MainUtils.wWidth / 2,
						MainUtils.wWidth / 2);

		holder.m_title.setText(getItem(position).title);
		holder.m_liulan.setText(getItem(position).browse + "人浏览");

		holder.m_imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				MainUtils.wWidth / 2, MainUtils.wWidth / 2));
		// The image view's tag holds the bare cover URL it last requested. A recycled row that
		// already shows the same cover skips the reload and does not flash the loading placeholder
		// again.
		if (holder.m_imageView.getTag() == null
				|| !holder.m_imageView.getTag().equals(getItem(position).cover)) {
			imageLoader.displayImage(url, holder.m_imageView, options);
			holder.m_imageView.setTag(getItem(position).cover);
		}

		// A new listener is attached on every bind. It calls getItem(position) at click time, so
		// it reads whichever list is current when the tap happens.
		holder.m_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到web
				Intent mIntent = new Intent(context, WebpagePreview.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("path", getItem(position).click);
				// Unlike the rank adapter, this passes type 1 and no nickName.
				mBundle.putInt("type", 1);
				mBundle.putString("title", getItem(position).title);
				mBundle.putString("mid", getItem(position).mid);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
				// The slide-in and slide-out animations are handed to AnimCommon.set after the
				// activity starts.
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}

		});

		return convertView;
	}

	private class ViewHolder {
		ImageView m_imageView;
		TextView m_title;
		TextView m_liulan;
	}

}
