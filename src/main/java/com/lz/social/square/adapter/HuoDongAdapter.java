/*
 * Fills a list with activity magazine entries, each a square cover with a title and a browse
 * count. Tapping a cover opens WebpagePreview with the entry's click path, title and mid. The
 * cover is requested from ImageUtils at half the screen width square and shown at that same size.
 * Rows are recycled through a ViewHolder kept in the view tag.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.magazine.WebpagePreview;
import com.lz.social.data.ActivityMagazine;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;

import java.util.List;

public class HuoDongAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ActivityMagazine> squareMagazineList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HuoDongAdapter(Context context, List<ActivityMagazine> squareMagazineList) {
		this.context = context;
		this.squareMagazineList = squareMagazineList;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_loadimg) // resource or drawable
		.showImageForEmptyUri(R.drawable.default_loadimg) // resource or drawable
		.showImageOnFail(R.drawable.default_loadimg) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Only the list reference is swapped. The list view shows the new entries once the caller
	 * calls notifyDataSetChanged.
	 */
	public void updateMagazineList(List<ActivityMagazine> squareMagazineList){
		this.squareMagazineList = squareMagazineList;
	}

	public int getCount() {
		return squareMagazineList.size();
	}

	public ActivityMagazine getItem(int position) {
		return squareMagazineList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_magazine_item, null);
			holder.m_imageView = (ImageView)convertView.findViewById(R.id.image_view);
			holder.m_title = (TextView)convertView.findViewById(R.id.title);
			holder.m_liulan = (TextView)convertView.findViewById(R.id.liulan);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The requested image size matches the view size set below. With wWidth 1080, both are 540
		// by 540.
		String url = getItem(position).cover + ImageUtils.getCustomImageUrl(MainUtils.wWidth/2, MainUtils.wWidth/2);
		holder.m_title.setText(getItem(position).title);
		holder.m_liulan.setText(getItem(position).browse+"人浏览");
		holder.m_imageView.setLayoutParams(new RelativeLayout.LayoutParams(MainUtils.wWidth/2, MainUtils.wWidth/2));

		imageLoader.displayImage(url, holder.m_imageView, options);
		// At tap time the listener calls getItem(position) on whatever list is current then, not
		// the list used when this row was bound.
		holder.m_imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent =new Intent(context, WebpagePreview.class);
					Bundle bundle=new Bundle();
					bundle.putString("path", getItem(position).click);
					bundle.putInt("type", 1);
					bundle.putString("title", getItem(position).title);
					bundle.putString("mid", getItem(position).mid);
					intent.putExtras(bundle);
					context.startActivity(intent);
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				}
    	});
		return convertView;
	}

	/**
	 * Holds the cover, title and browse-count views, looked up once when the row is inflated.
	 */
	private class ViewHolder {
		ImageView m_imageView;
		TextView m_title, m_liulan;
	}
}
