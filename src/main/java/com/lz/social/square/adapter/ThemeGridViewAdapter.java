/*
 * Fills one grid cell per SquareTheme in a group with its title, browse count, tag label and a
 * square cover whose side is half of MainUtils.wWidth. Covers load through the shared Universal
 * Image Loader instance, which shows a placeholder drawable while loading, for an empty URI and on
 * failure, and caches on disk only. Tapping a cover opens WebpagePreview for that item's murl.
 * ThemeAdapter creates one of these adapters for each row it binds.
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

import java.util.ArrayList;

public class ThemeGridViewAdapter extends BaseAdapter {
	private ArrayList<SquareTheme> squarelist;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
	public ThemeGridViewAdapter(Context context, ArrayList<SquareTheme> squarelist) {
		this.context = context;
		this.squarelist = squarelist;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel instead of four and drops alpha, and IN_SAMPLE_INT
		// decodes at an integer downsampling factor. Both keep cover bitmaps small while the
		// memory cache is off.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_loadimg)
		.showImageForEmptyUri(R.drawable.default_loadimg)
		.showImageOnFail(R.drawable.default_loadimg)
		.cacheInMemory(false).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		return squarelist.size();
	}
	@Override
	public SquareTheme getItem(int position) {
		return squarelist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.theme_child, null);
			holder.m_image_view=(RoundAngleImageView) convertView.findViewById(R.id.image_view);
			holder.m_title = (TextView) convertView.findViewById(R.id.title);
			holder.m_liulan=(TextView) convertView.findViewById(R.id.liulan);
			holder.m_biaoqian_text=(TextView) convertView.findViewById(R.id.biaoqian_text);
			holder.m_tag_layout=(RelativeLayout) convertView.findViewById(R.id.tag_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_title.setText(getItem(position).title);
		// The browse count is shown with a fixed text suffix appended to it.
		holder.m_liulan.setText(getItem(position).browse+"人浏览");
		holder.m_biaoqian_text.setText(getItem(position).tag);
		// A tag of "" hides the tag strip. The tag must be non-null here, because equals is called
		// on it.
		if (getItem(position).tag.equals("")) {
			holder.m_tag_layout.setVisibility(View.GONE);
		}
		// The request URL is the cover URL plus a size suffix from ImageUtils. With wWidth = 1080,
		// both sides are 540, so the same 540 goes to the suffix and to the view's layout params.
		String url = getItem(position).coverURL + ImageUtils.getCustomImageUrl(MainUtils.wWidth/2, MainUtils.wWidth/2);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(MainUtils.wWidth/2, MainUtils.wWidth/2);
		holder.m_image_view.setLayoutParams(layoutparams);
		// The view's tag holds the bare coverURL, without the size suffix. Rebinding a recycled
		// view to the same cover skips the load; a different cover starts a new load and
		// overwrites the tag.
		if (holder.m_image_view.getTag() == null
				|| !holder.m_image_view.getTag().equals(getItem(position).coverURL)) {
			imageLoader.displayImage(url, holder.m_image_view, options);
			holder.m_image_view.setTag(getItem(position).coverURL);
		}		
		holder.m_image_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras passed are path = murl, type = 1, title, mid and an empty content
				// string. Because position is final, the listener reads the item this cell was
				// bound to.
				Intent intent = new Intent(context, WebpagePreview.class);
				Bundle bundle = new Bundle();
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
	private class ViewHolder {
		RoundAngleImageView m_image_view;
		TextView m_title,m_biaoqian_text,m_liulan;
		RelativeLayout m_tag_layout;
	}
}
