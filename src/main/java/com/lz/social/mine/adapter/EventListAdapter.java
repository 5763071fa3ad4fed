/*
 * getView inflates act_item once per recycled row, caches its four views in a ViewHolder, and
 * fills them from the MineEnterPriceData at that position. Covers are loaded through the shared
 * ImageLoader. The same placeholder is used while loading and for empty or failed URIs, with
 * memory and disk caching. A new click listener is bound on every call, so a recycled row opens
 * the activityid of its current item.
 */
package com.lz.social.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.MineEnterPriceData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;

import java.util.List;

/**
 * One row per activity (event) of a user: cover, subject, number of entries and status; tapping
 * the cover opens the activity's detail page.
 */
public class EventListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so the caller's changes show after notifyDataSetChanged.
	 */
	private List<MineEnterPriceData> mEventList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public EventListAdapter(Context context, List<MineEnterPriceData> eventList) {
		this.context = context;
		this.mEventList = eventList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes large covers
		// scaled down by a whole-number factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Replaces the list only; notifyDataSetChanged must still be called.
	 */
	public void setDataChanged(List<MineEnterPriceData> eventList) {
		this.mEventList = eventList;
	}

	@Override
	public int getCount() {
		return mEventList.size();
	}

	@Override
	public MineEnterPriceData getItem(int position) {
		return mEventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// attachToRoot is false, so the ListView adds the row itself while parent still
			// supplies the layout params.
			convertView = inflater.inflate(R.layout.act_item, parent, false);
			holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MineEnterPriceData item = getItem(position);
		// Copied into a final local, so the listener below captures this position's id rather than
		// reading the holder later.
		final String activityid = item.activityid;
		imageLoader.displayImage(item.cover, holder.image_view, options);
		holder.subject.setText(item.subject);
		// A total of 12 shows "12人参与".
		holder.total.setText(item.total + "人参与");
		holder.status.setText(item.status);

		// Replaced on every bind, because the row may be reused for another item.
		holder.image_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, HuoDongDetailActivity.class);
				intent.putExtra("activityid", activityid);
				context.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it lives in the row's tag.
	 */
	private static class ViewHolder {
		ImageView image_view;
		TextView subject;
		TextView total;
		TextView status;
	}
}
