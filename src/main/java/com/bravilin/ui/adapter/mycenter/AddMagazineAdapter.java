/*
 * Shows MineUserVmook entries as cover images with titles and lets the user select several by
 * tapping their images. Selection is kept as a list of mid strings, not positions, so it survives
 * recycled rows and swapped data. getView rebuilds each row's check mark from that list, and each
 * tap both flips the mark and updates the list. getSelectMidList hands the selection to callers as
 * one comma-joined string.
 */
package com.bravilin.ui.adapter.mycenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.MineUserVmook;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;

import java.util.ArrayList;
import java.util.List;

public class AddMagazineAdapter extends BaseAdapter {
	
	private List<MineUserVmook> userVmookList;
	private LayoutInflater inflater; 
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Selected mids in tap order; a mid is added only while its mark is hidden and removed while
	 * it is shown, so it appears at most once.
	 */
	private List<String> selectMidList = new ArrayList<String>();
		
	public AddMagazineAdapter(Context context, List<MineUserVmook> userVmookList){
		this.userVmookList = userVmookList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_loadimg) 					//设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_loadimg) 				//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_loadimg)						//设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)																	//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)																		//设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)				
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Joins the selected mids with commas and no trailing separator, e.g. ["a","b","c"] gives
	 * "a,b,c"; an empty selection gives "".
	 */
	public String getSelectMidList(){
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<selectMidList.size(); i++){
			if(i != 0){
				sb.append(",");
			}
			sb.append(selectMidList.get(i));
		}
		
		return sb.toString();
	}
	
	/**
	 * Replaces only the list reference and does not notify the view itself; the selection list is
	 * kept as is.
	 */
	public void setDataChanged(List<MineUserVmook> userVmookList){
		this.userVmookList = userVmookList;
	}
	
	@Override
	public int getCount() {
		return userVmookList.size();
	}

	@Override
	public MineUserVmook getItem(int position) {
		return userVmookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout, sizes the image to a square half the screen width, and
		// stores its views in a holder tag; a recycled row reuses that tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_magazine_item, null);
			holder.m_image_view = (ImageView)convertView.findViewById(R.id.image_view);
			holder.m_change = (ImageView)convertView.findViewById(R.id.change);
			holder.m_title = (TextView)convertView.findViewById(R.id.title);
			
			// 设置尺寸
			holder.m_image_view.setLayoutParams(new RelativeLayout.LayoutParams(MainUtils.wWidth / 2 , MainUtils.wWidth / 2));
			holder.m_image_view.setPadding(3,4,3,4);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The URL suffix asks for the cover at the same half-width square size the image view was
		// given.
		String coverUrl = getItem(position).coverURL + ImageUtils.getCustomImageUrl(MainUtils.wWidth / 2, MainUtils.wWidth / 2);
		String title = getItem(position).title;
		final String mid = getItem(position).mid;
		
		imageLoader.displayImage(coverUrl, holder.m_image_view, options);
		holder.m_title.setText(title);
		
		// Set on every bind because a recycled row still carries the previous row's mark
		// visibility.
		if(selectMidList.contains(mid)){
			holder.m_change.setVisibility(View.VISIBLE);
		}else{
			holder.m_change.setVisibility(View.GONE);
		}
		
		// Final copy so the anonymous listener can capture the holder.
		final ViewHolder holder1 = holder;

		// Re-registered on every bind so the listener captures this row's mid rather than the one
		// the recycled view showed before.
		holder.m_image_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mark's visibility matches list membership, because getView set it from
				// selectMidList.
				if(holder1.m_change.getVisibility() == View.VISIBLE){
					holder1.m_change.setVisibility(View.GONE);
					selectMidList.remove(mid);
				}else{
					holder1.m_change.setVisibility(View.VISIBLE);
					selectMidList.add(mid);
				}	
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView m_image_view;
		ImageView m_change;
		TextView m_title;
	}
}
