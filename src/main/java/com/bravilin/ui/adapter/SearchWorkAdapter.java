/*
 * Lists work search results, one SearchWorks per row, each with a square cover half the screen
 * wide and a title. The cover URL gets a size suffix matching that square, and tapping the cover
 * opens WebpagePreview with the work's path, title and mid.
 */
package com.bravilin.ui.adapter;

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
import com.lz.social.data.SearchWorks;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;

import java.util.List;

public class SearchWorkAdapter extends BaseAdapter{
	private List<SearchWorks> mWorkList;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public SearchWorkAdapter(Context context,List<SearchWorks> workList){
		mContext = context;
		mWorkList = workList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Cover options: memory and disk cache, with default_loadimg shown while loading, for an
		// empty URI and on failure.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_loadimg)
			.showImageForEmptyUri(R.drawable.default_loadimg)
			.showImageOnFail(R.drawable.default_loadimg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	/**
	 * Only swaps the list reference; the view refreshes once notifyDataSetChanged is called.
	 */
	public void setDataSetChanged(List<SearchWorks> workData){
		mWorkList = workData;
	}
	
	@Override
	public int getCount() {
		return mWorkList.size();
	}

	@Override
	public SearchWorks getItem(int position) {
		return mWorkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_search_work_result, null);
			vh.m_image = (ImageView)convertView.findViewById(R.id.item_search_work_image);
			vh.m_title = (TextView)convertView.findViewById(R.id.item_search_work_title);
			// The size is set only at inflate time, since every row uses the same square. With
			// wWidth 1080 the image is 540 x 540.
			vh.m_image.setLayoutParams(new RelativeLayout.LayoutParams(MainUtils.wWidth/2, MainUtils.wWidth/2));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The suffix asks for the same wWidth/2 square the view uses, e.g. 540 by 540 on a
		// 1080-wide screen.
		final String imgUrl = getItem(position).coverURL + ImageUtils.getCustomImageUrl(MainUtils.wWidth/2, MainUtils.wWidth/2);
		final String mid = getItem(position).mid;
		final String murl = getItem(position).murl;
		final String title = getItem(position).title;
		 
		// The cover is reloaded on every bind, with no check against the previous URL.
		imageLoader.displayImage(imgUrl, vh.m_image,options);
		vh.m_title.setText(title);
		
		// Only the image is clickable; the title view gets no listener. The listener is replaced
		// on each bind, so it always uses this row's values.
		vh.m_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("path",murl);
				// Unlike the hot list, no "nickName" extra is sent; type stays 1 and content stays
				// empty.
				bundle.putInt("type", 1);
				bundle.putString("title",title);
				bundle.putString("mid",mid);
				bundle.putString("content", "");
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the two views looked up once per inflated row.
	 */
	private class ViewHolder{
		ImageView m_image;
		TextView m_title;
	}

	
}
