/*
 * Shows author search results, one SearchAuthor per row, with avatar, nick and uid. The whole row
 * is clickable, and fromWhere picks the action. When fromWhere is 2, the chosen uid and nick go
 * back to the hosting activity as its result and that activity finishes. In any other case, a uid
 * that HttpUtil reports as the login id switches MainActivity's tab, and any other uid is handed
 * to UserProfileHandler.
 */
package com.bravilin.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lz.social.data.SearchAuthor;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.view.CircularImage;

import java.util.List;

public class SearchAuthorAdapter extends BaseAdapter{
	private List<SearchAuthor> mAuthorList;
	private LayoutInflater inflater;
	/**
	 * Kept as an Activity for setResult and finish. When fromWhere is not 2 and the uid is the
	 * login id, it is cast to MainActivity, so it must be one on that path.
	 */
	private Activity mContext;
	/**
	 * Only the value 2 is tested; every other value takes the profile or tab path.
	 */
	private int fromWhere;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public SearchAuthorAdapter(Activity context,List<SearchAuthor> authorList,int where){
		mContext = context;
		mAuthorList = authorList;
		fromWhere = where;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		
		// Avatar options: memory and disk cache, with the face drawable as the placeholder and
		// fallback.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.face)
			.showImageForEmptyUri(R.drawable.face)
			.showImageOnFail(R.drawable.face)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	/**
	 * Only replaces the list reference; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setDataSetChanged(List<SearchAuthor> authorData){
		mAuthorList = authorData;
	}
	
	@Override
	public int getCount() {
		return mAuthorList.size();
	}

	@Override
	public SearchAuthor getItem(int position) {
		return mAuthorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_item, null);
			vh.m_cirImage = (CircularImage)convertView.findViewById(R.id.auther_bg);
			vh.m_name = (TextView)convertView.findViewById(R.id.auther_name);
			vh.m_bravilinId = (TextView)convertView.findViewById(R.id.bravilin_id);
			vh.m_attention = (TextView)convertView.findViewById(R.id.attention_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Copied into finals so the row listener uses this position's uid.
		final String avatarUrl = getItem(position).avatarURL;
		final String name = getItem(position).nick;
		final String uid = getItem(position).uid;
		
		// The attention view is hidden on every bind, so it never shows in this list.
		vh.m_attention.setVisibility(View.GONE);
		
		imageLoader.displayImage(avatarUrl, vh.m_cirImage,options);
		
		vh.m_name.setText(name);
		vh.m_bravilinId.setText("图朵号：" + uid);
		// The listener is replaced on each bind, so a recycled row never acts on the author it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fromWhere == 2){// return the picked author to the calling activity
					Intent intent = new Intent();
					Bundle config = new Bundle();
					config.putString("uid", getItem(position).uid);
					config.putString("nick", getItem(position).nick);
					intent.putExtras(config);
					// -1 is the value of Activity.RESULT_OK, and the intent extras carry "uid" and
					// "nick".
					mContext.setResult(-1, intent);
					mContext.finish();
				}else{
					// Sends SET_TO_TAB with INDEX_CENTER to MainActivity's handler; no profile is
					// built on this path.
					if(HttpUtil.getInstance().isUserLoginId(uid)){
						Message text = new Message();
						text.what = MainActivity.SET_TO_TAB;
						text.arg1 = MainActivity.INDEX_CENTER;
						((MainActivity) mContext).getHandler().sendMessage(text);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("userid", uid);
						new UserProfileHandler(mContext, bundle,uid);
						
					}
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Lookups are cached on first inflate and stored as the row tag.
	 */
	private class ViewHolder{
		private CircularImage m_cirImage;
		private TextView m_name;
		private TextView m_bravilinId;
		private TextView m_attention;
	}

	
}
