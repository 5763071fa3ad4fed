/*
 * Feeds a list of "hot" works where each row is an inner list of SquareHot entries. The first
 * entry's type picks the row shape: type 10 shows one full-width 16:9 cover, and any other type
 * shows up to two covers side by side. Every row inflates the same hot_ver layout, and getView
 * resizes and hides parts of it on each bind, so a recycled view can serve either shape. Tapping a
 * cover opens WebpagePreview with that work's path, title and mid. Tapping an avatar either builds
 * a UserProfileHandler or sends message 10 to MainActivity's handler, depending on
 * HttpUtil.isUserLoginId.
 */
package com.bravilin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.SquareHot;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * 热门界面
 */
public class HotViewAdapter extends BaseAdapter {
	
	/**
	 * Used to start WebpagePreview and to build UserProfileHandler from the click listeners, so it
	 * must be able to start activities.
	 */
	private Context context;
	/**
	 * Outer list is one entry per row; each inner list must hold at least one SquareHot, because
	 * getView always reads index 0 and reads index 1 when present.
	 */
	private ArrayList<ArrayList<SquareHot>> squareHotArray;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	public HotViewAdapter(Context context,ArrayList<ArrayList<SquareHot>> squareHotArray) {

		this.context = context;
		this.squareHotArray = squareHotArray;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		
		// Options for cover images: disk cache only, with default_loadimg shown while loading, for
		// an empty URI and on failure.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Options for the first avatar: memory and disk cache, with the face drawable as the
		// placeholder and fallback.
		options2 = new DisplayImageOptions.Builder()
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
	 * Only swaps the reference; the list redraws only once notifyDataSetChanged is called.
	 */
	public void setDataChanged(ArrayList<ArrayList<SquareHot>> squareHotArray) {
		this.squareHotArray = squareHotArray;
	}

	@Override
	public int getCount() {
		return squareHotArray.size();
	}

	@Override
	public ArrayList<SquareHot> getItem(int position) {
		return squareHotArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// type 10 is a single horizontal item per row, otherwise two vertical items
		int type = getItem(position).get(0).type;
		// The holder caches all findViewById lookups for both slots, so recycled rows skip them.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.hot_ver, null);
			vh.m_rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
			vh.m_imageview1 = (RoundAngleImageView) convertView.findViewById(R.id.image_view1);
			vh.m_auther_bg1 = (CircularImage) convertView.findViewById(R.id.auther_bg1);
			vh.m_title1 = (TextView) convertView.findViewById(R.id.title1);
			vh.m_date1 = (TextView) convertView.findViewById(R.id.date1);
			vh.m_liulan1 = (TextView) convertView.findViewById(R.id.liulan1);
			vh.m_fl_id1 = (TextView) convertView.findViewById(R.id.fl_id1);
			vh.m_pl_id1 = (TextView) convertView.findViewById(R.id.pl_id1);
			vh.m_auther_name1 = (TextView) convertView.findViewById(R.id.auther_name1);
			vh.m_rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
			vh.m_imageview2 = (RoundAngleImageView) convertView.findViewById(R.id.image_view2);
			vh.m_auther_bg2 = (CircularImage) convertView.findViewById(R.id.auther_bg2);
			vh.m_title2 = (TextView) convertView.findViewById(R.id.title2);
			vh.m_date2 = (TextView) convertView.findViewById(R.id.date2);
			vh.m_liulan2 = (TextView) convertView.findViewById(R.id.liulan2);
			vh.m_fl_id2 = (TextView) convertView.findViewById(R.id.fl_id2);
			vh.m_pl_id2 = (TextView) convertView.findViewById(R.id.pl_id2);
			vh.m_auther_name2 = (TextView) convertView.findViewById(R.id.auther_name2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Sizes are set on every bind, because a recycled view may come from a row of the other
		// shape. With wWidth 1080, a type 10 row is 1080 x 607 (1080*9/16 with integer division).
		if (type == 10) {
			vh.m_rl2.setVisibility(View.GONE);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					MainUtils.wWidth, MainUtils.wWidth * 9 / 16));
			convertView.setPadding(8, 16, 8,0);
			vh.m_imageview1.setLayoutParams(new RelativeLayout.LayoutParams(
					MainUtils.wWidth, MainUtils.wWidth * 9 / 16));
		} else {
			// INVISIBLE rather than GONE keeps the second slot's space, so a lone entry stays in
			// the left half.
			vh.m_rl2.setVisibility(getItem(position).size() > 1 ? View.VISIBLE : View.INVISIBLE);
			// With wWidth 1080 the row is 1080 x 720 (1080*4/6), and the first cover gets 540 x
			// 720.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					MainUtils.wWidth, MainUtils.wWidth * 4 / 6));
			convertView.setPadding(8, 16, 8, 0);
			vh.m_imageview1.setLayoutParams(new RelativeLayout.LayoutParams(
					MainUtils.wWidth / 2, MainUtils.wWidth * 4 / 6));
		}

		// Values are copied into finals so the click listeners keep this row's data even after the
		// view is rebound.
		final String mid1 = getItem(position).get(0).mid;
		final String title1 = getItem(position).get(0).title;
		String url1 = "";
		// The size suffix from ImageUtils is appended to coverURL and is chosen to match the row
		// shape.
		if(type == 10){
			url1 = getItem(position).get(0).coverURL + ImageUtils.getHorizontalImageUrl();
		} else {
			url1 = getItem(position).get(0).coverURL + ImageUtils.getVerticalImageUrl();
		}
		String date1 = getItem(position).get(0).date;
		int browse1 = getItem(position).get(0).browse;
		int like1 = getItem(position).get(0).like;
		int comment1 = getItem(position).get(0).comment;
		String avatarURL1 = getItem(position).get(0).avatarURL+ImageUtils.getAvatarImageUrl();
		final String nick1 = getItem(position).get(0).nick;
		final String murl1 = getItem(position).get(0).murl;
		final String uid1 = getItem(position).get(0).uid;
		vh.m_title1.setText(title1);
		vh.m_date1.setText(date1);
		vh.m_liulan1.setText(browse1 + "人浏览");
		vh.m_fl_id1.setText(like1 + "");
		vh.m_pl_id1.setText(comment1 + "");
		vh.m_auther_name1.setText(nick1);
		
		// The tag holds the bare coverURL without the suffix. The load is skipped when this view
		// already shows the same cover, so a rebind of the same row does not restart it.
		if (vh.m_imageview1.getTag() == null
				|| !vh.m_imageview1.getTag().equals(
						getItem(position).get(0).coverURL)) {
			imageLoader.displayImage(url1, vh.m_imageview1,options1);
			vh.m_imageview1.setTag(getItem(position).get(0).coverURL);
		}
		// A new listener replaces the old one on each bind, so a recycled view never opens the
		// previous row's work.
		vh.m_imageview1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("nickName",nick1);	
				bundle.putString("path",murl1);
				bundle.putInt("type", 1);
				bundle.putString("title",title1);
				bundle.putString("mid",mid1);
				bundle.putString("content", "");
				intent.putExtras(bundle);
				context.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// The avatar is loaded on every bind, with no tag check.
		imageLoader.displayImage(avatarURL1, vh.m_auther_bg1,options2);
		vh.m_auther_bg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If isUserLoginId is false for uid1, a UserProfileHandler is built with uid1.
				// Otherwise message what=10 with arg1=5 goes to MainActivity.instance's handler,
				// which needs that instance to be set.
				if(!HttpUtil.getInstance().isUserLoginId(uid1)){
					Bundle bundle = new Bundle();
					bundle.putString("userid", uid1);
					new UserProfileHandler(context, bundle, uid1);
				}else{
					Message text1 = MainActivity.instance.getHandler().obtainMessage(10);
					text1.arg1 = 5;
					MainActivity.instance.getHandler().sendMessage(text1);
				}
				
			}
		});

		// Type 10 rows have only the first slot, and m_rl2 is already GONE, so nothing more is
		// bound.
		if (type == 10) {

		} else {
			// Binds the second slot only when the row holds at least two entries and the second is
			// non-null; otherwise the slot keeps the old views but stays INVISIBLE.
			if (vh.m_title2 != null && getItem(position).size()>1 && getItem(position).get(1) != null ) {
				final String murl2 = getItem(position).get(1).murl;
				final String title2 = getItem(position).get(1).title;
				final String mid2 = getItem(position).get(1).mid;
				final String nick2 = getItem(position).get(1).nick;
				final String uid2 = getItem(position).get(1).uid;
				String url2 = getItem(position).get(1).coverURL+ ImageUtils.getVerticalImageUrl();
				String avatarURL2 = getItem(position).get(1).avatarURL+ImageUtils.getAvatarImageUrl();
				vh.m_title2.setText(getItem(position).get(1).title);
				vh.m_date2.setText(getItem(position).get(1).date);
				vh.m_liulan2.setText(getItem(position).get(1).browse + "人浏览");
				vh.m_fl_id2.setText(getItem(position).get(1).like + "");
				vh.m_pl_id2.setText(getItem(position).get(1).comment + "");
				vh.m_auther_name2.setText(getItem(position).get(1).nick);
				// The second cover always uses the vertical suffix and is reloaded on every bind,
				// with no tag check.
				imageLoader.displayImage(url2, vh.m_imageview2,options1);
				vh.m_imageview2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,WebpagePreview.class);
						Bundle bundle = new Bundle();
						bundle.putString("nickName",nick2);	
						bundle.putString("path",murl2);
						bundle.putInt("type", 1);
						bundle.putString("title",title2);
						bundle.putString("mid",mid2);
						bundle.putString("content", "");
						intent.putExtras(bundle);
						context.startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
				// Loaded without an options argument, so the loader's default display options
				// apply to this avatar.
				imageLoader.displayImage(avatarURL2, vh.m_auther_bg2);
				vh.m_auther_bg2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same branch as the first avatar, keyed on uid2.
						if(!HttpUtil.getInstance().isUserLoginId(uid2)){
							Bundle bundle = new Bundle();
							bundle.putString("userid", uid2);
							new UserProfileHandler(context, bundle, uid2);
						}else{
							Message text1 = MainActivity.instance.getHandler().obtainMessage(10);
							text1.arg1 = 5;
							MainActivity.instance.getHandler().sendMessage(text1);
						}
						
					}
				});

			}
		}

		// The same view, now sized and bound for this row, goes back to the list for display.
		return convertView;
	}

	/**
	 * Fields ending in 1 belong to the first entry of a row and fields ending in 2 to the second;
	 * the holder is stored as the row view's tag.
	 */
	private class ViewHolder {
		public RelativeLayout m_rl1;
		public RoundAngleImageView m_imageview1;
		public CircularImage m_auther_bg1;
		public TextView m_title1;
		public TextView m_date1;
		public TextView m_liulan1;
		public TextView m_fl_id1;
		public TextView m_pl_id1;
		public TextView m_auther_name1;
		public RelativeLayout m_rl2;
		public RoundAngleImageView m_imageview2;
		public CircularImage m_auther_bg2;
		public TextView m_title2;
		public TextView m_date2;
		public TextView m_liulan2;
		public TextView m_fl_id2;
		public TextView m_pl_id2;
		public TextView m_auther_name2;

	}

}
