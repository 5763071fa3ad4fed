/*
 * List adapter for activities: each row shows the cover, loaded by the shared ImageLoader, and the
 * name, and a tap opens HuoDongDetailActivity with the row's aid under the "activityid" extra. The
 * list is held by reference, so a caller such as HuoDongFragment can change it in place and then
 * call notifyDataSetChanged.
 */
package com.bravilin.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.ActivityData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;

import java.util.List;

/**
 * Shows activities (events) as a cover with the activity name; tapping one opens its detail page.
 */
public class SearchActivityAdapter extends BaseAdapter {
	private List<ActivityData> mActivityList;
	private LayoutInflater inflater;
	private Activity mActivity;
	private ImageLoader imageLoader;
	/**
	 * One placeholder serves loading, an empty url and failure. RGB_565 uses two bytes per pixel,
	 * and images are cached both in memory and on disk.
	 */
	private DisplayImageOptions options;

	public SearchActivityAdapter(Activity activity, List<ActivityData> activityList) {
		mActivity = activity;
		mActivityList = activityList;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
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
	 * Replaces the list only; notifyDataSetChanged must still be called.
	 */
	public void setDataSetChanged(List<ActivityData> activityList) {
		// Changes made later to the previous list no longer reach the adapter.
		mActivityList = activityList;
	}

	@Override
	public int getCount() {
		return mActivityList.size();
	}

	@Override
	public ActivityData getItem(int position) {
		return mActivityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Reuses the recycled row and its ViewHolder when the list passes one in, so findViewById
		// runs only when a row is first inflated.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_search_work_result, parent, false);
			vh.m_image = (ImageView) convertView.findViewById(R.id.item_search_work_image);
			vh.m_title = (TextView) convertView.findViewById(R.id.item_search_work_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The id is captured per bind and the click listener is replaced each time, so a recycled
		// row opens the activity it currently shows.
		final String aid = getItem(position).aid;
		imageLoader.displayImage(getItem(position).coverURL, vh.m_image, options);
		vh.m_title.setText(getItem(position).name);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, HuoDongDetailActivity.class);
				intent.putExtra("activityid", aid);
				mActivity.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView m_image;
		TextView m_title;
	}
}
