/*
 * Fills a list view with rows that each show one or two content entries from an inner list, with a
 * cover image, an author avatar, a title, a date and counts. getView reads the type of the first
 * entry to choose between a full-width single slot (type 10, horizontal cover) and a two-slot
 * layout whose first cover takes half the screen width. Tapping a cover opens WebpagePreview with
 * that entry's path, title and mid. Tapping an avatar opens MyCenterActivity when the entry's uid
 * matches the uid in HttpUtil.USERINFO, and otherwise builds a UserProfileHandler. Rows are
 * recycled through a ViewHolder kept in the view tag, so each call rewrites the fields it shows.
 */
package com.lz.social.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.magazine.WebpagePreview;
import com.lz.social.data.SquareHot;
import com.lz.social.mine.MyCenterActivity;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.handler.UserProfileHandler;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;

import java.util.ArrayList;

public class HotViewAdapter extends BaseAdapter {
	private static final int REQUEST_DATA = 1;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Each outer element becomes one row. Index 0 of an inner list fills the first slot and index
	 * 1, when present, fills the second. get(0) is read without a check, so every inner list must
	 * be non-empty.
	 */
	private ArrayList<ArrayList<SquareHot>> squareHotArray;
	private ImageLoader imageLoader;
	/**
	 * options1 decorates first-slot covers with the default_loadimg placeholder, and options2
	 * decorates second-slot covers with default2_loadimg. Both cache in memory and on disk, decode
	 * as RGB_565 and subsample by an integer factor.
	 */
	private DisplayImageOptions options1, options2;

	public HotViewAdapter(Context context, ArrayList<ArrayList<SquareHot>> squareHotArray) {
		this.context = context;
		this.squareHotArray = squareHotArray;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        
		this.options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_loadimg) // resource or drawable
		.showImageForEmptyUri(R.drawable.default_loadimg) // resource or drawable
		.showImageOnFail(R.drawable.default_loadimg) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		this.options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default2_loadimg) // resource or drawable
		.showImageForEmptyUri(R.drawable.default2_loadimg) // resource or drawable
		.showImageOnFail(R.drawable.default2_loadimg) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	}

	/**
	 * The count is the number of groups, not the number of entries: three inner lists holding five
	 * entries give three rows.
	 */
	public int getCount() {
		return squareHotArray.size();
	}

	public ArrayList<SquareHot> getItem(int position) {
		return squareHotArray.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds the row at this position, inflating it once and then reusing the recycled view. Layout
	 * size, visibility, texts, images and click listeners are all set again on every call, because
	 * a recycled view may last have shown a row of the other type.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		String mid1,title1,url1,date1,avatarURL1,nick1,murl1,uid1;
		int browse1, like1, comment1,type;

		// Only the first entry's type is consulted. A type set on the second entry never affects
		// the layout.
		type = getItem(position).get(0).type;//type 10 只显示一个条目

		// The row is inflated with a null parent, so the AbsListView.LayoutParams set below are
		// what size it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hot_ver, null);
			holder.m_rl1 = (RelativeLayout)convertView.findViewById(R.id.rl1);
            holder.m_imageview1 = (RoundAngleImageView)convertView.findViewById(R.id.image_view1);
            holder.m_auther_bg1 = (CircularImage)convertView.findViewById(R.id.auther_bg1);
            holder.m_title1 = (TextView)convertView.findViewById(R.id.title1);
            holder.m_date1 = (TextView)convertView.findViewById(R.id.date1);
            holder.m_liulan1 = (TextView)convertView.findViewById(R.id.liulan1);
            holder.m_fl_id1 = (TextView)convertView.findViewById(R.id.fl_id1);
            holder.m_pl_id1 = (TextView)convertView.findViewById(R.id.pl_id1);
            holder.m_auther_name1 = (TextView)convertView.findViewById(R.id.auther_name1);

            holder.m_rl2 = (RelativeLayout)convertView.findViewById(R.id.rl2);
            holder.m_imageview2 = (RoundAngleImageView)convertView.findViewById(R.id.image_view2);
            holder.m_auther_bg2 = (CircularImage)convertView.findViewById(R.id.auther_bg2);
            holder.m_title2 = (TextView)convertView.findViewById(R.id.title2);
            holder.m_date2 = (TextView)convertView.findViewById(R.id.date2);
            holder.m_liulan2 = (TextView)convertView.findViewById(R.id.liulan2);
            holder.m_fl_id2 = (TextView)convertView.findViewById(R.id.fl_id2);
            holder.m_pl_id2 = (TextView)convertView.findViewById(R.id.pl_id2);
            holder.m_auther_name2 = (TextView)convertView.findViewById(R.id.auther_name2);
            convertView.setTag(holder);

		} else {
            holder = (ViewHolder) convertView.getTag();
        }

		// Row height comes from the screen width with integer division. With wWidth 1080, a type
		// 10 row is 1080*9/16 = 607 tall and its image is 1080 wide. A two-slot row is 1080*4/6 =
		// 720 tall and its first image is 540 wide.
		if(type == 10){
			holder.m_rl2.setVisibility(View.GONE);
			convertView.setLayoutParams(new AbsListView.LayoutParams(MainUtils.wWidth, MainUtils.wWidth * 9 / 16));
			convertView.setPadding(8, 16, 8, 0);
			holder.m_imageview1.setLayoutParams(new RelativeLayout.LayoutParams(MainUtils.wWidth, MainUtils.wWidth * 9 / 16));
		}else{
			// Setting VISIBLE here also undoes an earlier GONE or INVISIBLE left on a recycled
			// row.
			holder.m_rl2.setVisibility(View.VISIBLE);
			convertView.setLayoutParams(new AbsListView.LayoutParams(MainUtils.wWidth, MainUtils.wWidth * 4 / 6));
			convertView.setPadding(8, 16, 8, 0);
			holder.m_imageview1.setLayoutParams(new RelativeLayout.LayoutParams(MainUtils.wWidth / 2, MainUtils.wWidth * 4 / 6));
		}
        mid1 = getItem(position).get(0).mid;
        title1 = getItem(position).get(0).title;
        // The size suffix appended to the cover URL comes from ImageUtils: a horizontal size for
        // the full-width slot and a vertical one otherwise.
        if(type == 10){
        	url1 = getItem(position).get(0).coverURL + ImageUtils.getHorizontalImageUrl();//type 10 使用横版图片
        }else{
        	url1 = getItem(position).get(0).coverURL + ImageUtils.getVerticalImageUrl();
        }
        date1 = getItem(position).get(0).date;
        browse1 = getItem(position).get(0).browse;
        like1 = getItem(position).get(0).like;
        comment1 = getItem(position).get(0).comment;
        avatarURL1 = getItem(position).get(0).avatarURL + ImageUtils.getAvatarImageUrl();
        nick1 = getItem(position).get(0).nick;
        murl1 = getItem(position).get(0).murl;
        uid1 = getItem(position).get(0).uid;

        holder.m_title1.setText(title1);
        holder.m_date1.setText(date1);
        // The counts are turned into strings by concatenation, because TextView.setText(int) would
        // treat the number as a string resource id.
        holder.m_liulan1.setText(browse1+"人浏览");
        holder.m_fl_id1.setText(like1+"");
        holder.m_pl_id1.setText(comment1+"");
        holder.m_auther_name1.setText(nick1);
        imageLoader.displayImage(url1, holder.m_imageview1, options1);

    	// A new listener is attached on each bind and replaces the recycled view's previous one.
    	// It captures this row's values, so a tap always opens the entry currently shown.
    	holder.m_imageview1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent =new Intent(context,WebpagePreview.class);
			Bundle bundle=new Bundle();
			bundle.putString("nickName", nick1);
			bundle.putString("path", murl1);
			bundle.putInt("type", 1);
			bundle.putString("title",title1);
			bundle.putString("mid",mid1);
			bundle.putString("content", "");
			intent.putExtras(bundle);
			context.startActivity(intent);
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
		}
    	});

    	// No options are passed here, so the avatar uses the ImageLoader's configured default
    	// display options, not options1.
    	imageLoader.displayImage(avatarURL1, holder.m_auther_bg1);
    	holder.m_auther_bg1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// An entry written by the logged-in user opens MyCenterActivity. For anyone else,
				// constructing the UserProfileHandler is the whole call, and the instance is not
				// kept.
				if(!HttpUtil.USERINFO.get("uid").equals(uid1)){
					Bundle bundle= new Bundle();
					bundle.putString("userid", uid1);
					new UserProfileHandler(context,bundle, uid1);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, MyCenterActivity.class);
					intent.putExtra("userid", uid1);
					context.startActivity(intent);
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
    	});

    	// When a two-slot row has only one entry, the second slot is hidden, so none of the
    	// recycled row's text, images or click targets can be seen or tapped.
    	if(type != 10){//第二个条目使用竖版图片
    		// The check lets the adapter work with a layout that lacks the second-slot views.
    		if(holder.m_title2 != null){
    			// A null second entry or a missing index 1 hides the second slot instead of
    			// throwing.
    			if(getItem(position).size()>1 && getItem(position).get(1) != null){
    				// These values are copied into final locals so that the click listeners below
    				// can capture them.
    				final String murl2=getItem(position).get(1).murl;
    				final String title2=getItem(position).get(1).title;
    				final String mid2=getItem(position).get(1).mid;
    				final String nick2=getItem(position).get(1).nick;
    	            final String uid2 = getItem(position).get(1).uid;
    			
    				String url2=getItem(position).get(1).coverURL + ImageUtils.getVerticalImageUrl();
    				String avatarURL2= getItem(position).get(1).avatarURL + ImageUtils.getAvatarImageUrl();

    	            holder.m_title2.setText(getItem(position).get(1).title);
    	            holder.m_date2.setText(getItem(position).get(1).date);
    	            holder.m_liulan2.setText(getItem(position).get(1).browse+"人浏览");
    	            holder.m_fl_id2.setText(""+getItem(position).get(1).like+"");
    	            holder.m_pl_id2.setText(""+getItem(position).get(1).comment+"");
    	            holder.m_auther_name2.setText(getItem(position).get(1).nick);
    	            imageLoader.displayImage(url2, holder.m_imageview2, options2);

    				// This listener mirrors the first slot's, sending the second entry's path,
    				// title, mid and nick to WebpagePreview.
    				holder.m_imageview2.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					Intent intent =new Intent(context,WebpagePreview.class);
    					Bundle bundle=new Bundle();
    					bundle.putString("nickName", nick2);
    					bundle.putString("path", murl2);
    					bundle.putInt("type", 1);
    					bundle.putString("title",title2);
    					bundle.putString("mid",mid2);
    					bundle.putString("content", "");
    					intent.putExtras(bundle);
    					context.startActivity(intent);
    					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
    				}
    			});

    				imageLoader.displayImage(avatarURL2, holder.m_auther_bg2);
    				holder.m_auther_bg2.setOnClickListener(new View.OnClickListener(){
    					@Override
    					public void onClick(View arg0) {

    						// The same own-versus-other user check as the first avatar, applied to
    						// the second entry's uid.
    						if(!HttpUtil.USERINFO.get("uid").equals(uid2)){
    							Bundle bundle= new Bundle();
    							bundle.putString("userid", uid2);
    							new UserProfileHandler(context,bundle, uid2);
    						} else {
    							Intent intent = new Intent();
    							intent.setClass(context, MyCenterActivity.class);
    							intent.putExtra("userid", uid2);
    							context.startActivity(intent);
    							AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
    						}
    					}
    		    	});
    			} else {
    				// INVISIBLE keeps the empty slot's space in the layout, while GONE is used for
    				// type 10 rows.
    				holder.m_rl2.setVisibility(View.INVISIBLE);
    			}
    		}
    	}
			
		return convertView;
	}

	/**
	 * Holds view references looked up once at inflation. Suffix 1 belongs to the first slot and
	 * suffix 2 to the second.
	 */
	private class ViewHolder {
		RelativeLayout m_rl1,m_rl2;
		RoundAngleImageView m_imageview1,m_imageview2;
		CircularImage m_auther_bg1,m_auther_bg2;
		TextView m_title1,m_title2, m_date1,m_date2, m_liulan1,m_liulan2, m_fl_id1,m_fl_id2, m_pl_id1,m_pl_id2, m_auther_name1,m_auther_name2;
	}
}
