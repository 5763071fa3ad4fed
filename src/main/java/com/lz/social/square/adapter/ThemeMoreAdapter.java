/*
 * Binds a flat list of SquareTheme items into cells showing title, tag text and a square cover
 * whose side is half of MainUtils.wWidth. Covers load through the shared Universal Image Loader
 * with a placeholder drawable for loading, empty URI and failure. Unlike ThemeGridViewAdapter,
 * this adapter caches covers both in memory and on disk. A tap on the cover opens WebpagePreview
 * with the item's murl, title and mid.
 */
package com.lz.social.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.SquareTheme;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.view.RoundAngleImageView;

import java.util.List;

public class ThemeMoreAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
	private List<SquareTheme> squareThemeList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ThemeMoreAdapter(Context context, List<SquareTheme> squareThemeList){
		this.context = context;
		this.squareThemeList = squareThemeList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching are both on. RGB_565 uses two bytes per pixel and IN_SAMPLE_INT
		// decodes at an integer downsampling factor, which bounds each cached bitmap's size.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_loadimg)
		.showImageForEmptyUri(R.drawable.default_loadimg)
		.showImageOnFail(R.drawable.default_loadimg)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public int getCount() {
		return squareThemeList.size();
	}

	@Override
	public SquareTheme getItem(int position) {
		return squareThemeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_theme_more, null);
			holder.m_imageView = (RoundAngleImageView) convertView.findViewById(R.id.image_view);
			holder.m_title = (TextView) convertView.findViewById(R.id.title);
			holder.m_liulan=(TextView) convertView.findViewById(R.id.liulan);
			holder.m_biaoqian = (TextView) convertView.findViewById(R.id.biaoqian_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getCustomImageUrl receives the same half-width used for the layout params below. For
		// wWidth = 720, the cover is requested and laid out at 360 by 360.
		String url = getItem(position).coverURL + ImageUtils.getCustomImageUrl(MainUtils.wWidth/2, MainUtils.wWidth/2);
		holder.m_title.setText(getItem(position).title);
		holder.m_biaoqian.setText(getItem(position).tag);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(MainUtils.wWidth/2, MainUtils.wWidth/2);
		holder.m_imageView.setLayoutParams(layoutparams);
		// The view's tag remembers the bare coverURL last requested for it. Rebinding a recycled
		// view to the same item skips a second displayImage, while a different item starts a new
		// load and overwrites the tag.
		if (holder.m_imageView.getTag() == null || !holder.m_imageView.getTag().equals(getItem(position).coverURL)){
			imageLoader.displayImage(url, holder.m_imageView, options);
			holder.m_imageView.setTag(getItem(position).coverURL);
		}
		holder.m_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, WebpagePreview.class);
				Bundle bundle = new Bundle();
				// type is fixed at 1 and content is empty. Because position is final, the listener
				// reads the item bound in this getView call.
				bundle.putString("path", getItem(position).murl);
				bundle.putInt("type", 1);
				bundle.putString("title", getItem(position).title);
				bundle.putString("mid", getItem(position).mid);
				bundle.putString("content", "");
				intent.putExtras(bundle);
				context.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		RoundAngleImageView m_imageView;
		TextView m_title,m_biaoqian,m_liulan;
	}
}
