/*
 * Drives one page of a paged grid of magazines inside a ScrollLayout, showing up to nine cells
 * taken from the list at an offset set by pageNo. With isFromCenter, cell 0 of page 1 is an add
 * tile that opens AddMagazineActivity for a result, and every later item shifts one cell. Other
 * cells open a web preview on tap, and only with isFromCenter can a long press reveal a delete
 * button. Tapping that button shows a progress dialog and sends a DelMagazineHandler request,
 * whose callback posts to mHandler. On success mHandler removes the item from the list and
 * RefreshTask redraws every page's grid.
 */
package com.bravilin.ui.adapter.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.MineUserVmook;
import com.lz.social.mine.ScrollLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.mine.AddMagazineActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.DelMagazineHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumMagaPageAdapter extends BaseAdapter {
	/**
	 * Used as both the Message.what for delete results and the request code passed to
	 * startActivityForResult.
	 */
	public static final int REQUEST_DEL_MAGAZINE = 1;
	/**
	 * Cells per page; each cell is a third of the ScrollLayout width wide.
	 */
	public static final int MAGAZINE_PAGE_MAXNUM = 9;
	private List<MineUserVmook> mUserVmookList;
	private LayoutInflater inflater; 
	private ScrollLayout mScrollLayout;
	private int pageNo;
	private boolean isFromCenter;
	private int maxPageNum;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Positions whose delete button is showing, read in getView so recycled cells get the right
	 * visibility.
	 */
	private Map<Integer,ImageButton> delButtonMap = new HashMap<Integer,ImageButton>();
	private String m_albumId;
	private Dialog mDialog;
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the adapter.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();

            switch (msg.what) {
	            case REQUEST_DEL_MAGAZINE: {
	            	DelMagazineHandler dmHandler = (DelMagazineHandler)msg.obj;
	            	int position = msg.arg1;
	            	String result = dmHandler.getResult();
	            	// Fails when an error message is present or the result is not "ok", compared
	            	// ignoring case.
	            	if(!StringUtils.isEmpty(dmHandler.getErrorMsg()) || !result.equalsIgnoreCase("ok")){
                        DialogUtils.showLongToast((Activity) mContext , "删除失败!");   		
	            	}else{
                        DialogUtils.showLongToast((Activity) mContext , "删除成功!");
                        // getItem must run before the list shrinks, since it maps the position to
                        // an index in the list as it is now.
                        delButtonMap.remove(position);
                        mUserVmookList.remove(getItem(position));
                        // The task does nothing in the background; it only moves the grid refresh
                        // into onPostExecute.
                        new RefreshTask().execute(position);
	            	}            	
            		break;
	            }
	            default:
	            		break;
            	}
        	}
	};
	
	public AlbumMagaPageAdapter(Context context, List<MineUserVmook> mUserVmookList, ScrollLayout mScrollLayout, final int pageNo, boolean isFromCenter, String albumId){
		this.mContext = context;
		this.mUserVmookList = mUserVmookList;
		this.mScrollLayout = mScrollLayout;
		this.pageNo = pageNo;	
		this.isFromCenter = isFromCenter;
		this.m_albumId = albumId;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default2_loadimg) 					//设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default2_loadimg) 				//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default2_loadimg)						//设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)																		//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)																			//设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)				
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		if(isFromCenter){
			// Counts the add tile as a cell, e.g. 9 items give 9/9+1 = 2 pages, because 10 cells
			// do not fit on one page.
			maxPageNum = (mUserVmookList.size()) / MAGAZINE_PAGE_MAXNUM + 1;
		}else{
			// Without the add tile, 9 items give 8/9+1 = 1 page and 10 give 9/9+1 = 2; an empty
			// list still gives (-1)/9+1 = 1, since integer division truncates toward zero.
			maxPageNum = (mUserVmookList.size() - 1) / MAGAZINE_PAGE_MAXNUM + 1;
		}
	}
	
	@Override
	public int getCount() {
		if(isFromCenter){
			if(pageNo >= maxPageNum){
				// Last page holds what is left after the full pages, plus the add tile. Example:
				// 10 items from center gives 2 pages, and page 2 shows 10+1-9 = 2 cells. Counted from
				// the list as it is now, since deletes shrink it after the pages are made.
				return Math.max(0, mUserVmookList.size() + 1 - (pageNo - 1) * MAGAZINE_PAGE_MAXNUM);
			}else{
				// A page before the last is full: for example 20 items from center with page 1
				// give min(9, 21) = 9.
				return Math.max(0, Math.min(MAGAZINE_PAGE_MAXNUM, mUserVmookList.size() + 1 - (pageNo - 1) * MAGAZINE_PAGE_MAXNUM));
			}
		}else{
			if(pageNo >= maxPageNum){
				// For example 20 items not from center on page 3 give 20 - 18 = 2 cells; max(0,
				// ...) keeps a page emptied by deletes at zero.
				return Math.max(0, mUserVmookList.size() - (pageNo - 1) * MAGAZINE_PAGE_MAXNUM);
			}else{
				return Math.max(0, Math.min(MAGAZINE_PAGE_MAXNUM, mUserVmookList.size() - (pageNo - 1) * MAGAZINE_PAGE_MAXNUM));
			}
		}
	}

	@Override
	public MineUserVmook getItem(int position) {
		int listPos = 0;
		if(isFromCenter){
			// Subtracts one for the add tile: page 1 cell 1 is index 0, and page 2 cell 0 is
			// (2-1)*9+0-1 = 8.
			listPos = (pageNo - 1) * MAGAZINE_PAGE_MAXNUM + position - 1;
			return mUserVmookList.get(listPos);
		}else{
			listPos = (pageNo - 1) * MAGAZINE_PAGE_MAXNUM + position;
			return mUserVmookList.get(listPos);
		}
		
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
			// Only the first cell of page 1 in the center view uses the add-tile layout; every
			// other cell uses the magazine item layout.
			if(isFromCenter && pageNo == 1 && position == 0){
				convertView = inflater.inflate(R.layout.addimageviewlayout, null);
				((RelativeLayout) convertView).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				convertView.setLayoutParams(new AbsListView.LayoutParams( mScrollLayout.getWidth() / 3, mScrollLayout.getWidth() / 3));
				convertView.setPadding(3,6,3,6);
				holder.m_addImageView = (RoundAngleImageView)convertView.findViewById(R.id.add_image);
				holder.m_addImageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(mScrollLayout.getWidth() * 0.3 * 0.9 * 0.8), (int)(mScrollLayout.getWidth() * 0.3 * 0.9 * 0.7)));
			}else{			
				convertView = inflater.inflate(R.layout.special_dialog_item, null);
				((RelativeLayout) convertView).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				convertView.setLayoutParams(new AbsListView.LayoutParams( mScrollLayout.getWidth() / 3, mScrollLayout.getWidth() / 3));
				convertView.setPadding(3,6,3,6);
				holder.m_dialog_item = (RelativeLayout)convertView.findViewById(R.id.dialog_item);
				holder.m_imageview = (RoundAngleImageView)convertView.findViewById(R.id.imageview);
				holder.m_descrip = (TextView)convertView.findViewById(R.id.descrip);
				holder.m_delete_button = (ImageButton)convertView.findViewById(R.id.delete_speclia);
				// The cover is sized from the container width, e.g. width 900 gives (int)194.4 =
				// 194 by (int)170.1 = 170 pixels.
				holder.m_imageview.setLayoutParams(new RelativeLayout.LayoutParams((int)(mScrollLayout.getWidth() * 0.3 * 0.9 * 0.8), (int)(mScrollLayout.getWidth() * 0.3 * 0.9 * 0.7)));
			}
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Listeners are set on every bind so they capture this cell's position and item rather
		// than a recycled view's.
		if(isFromCenter && pageNo == 1 && position == 0){
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					createNewVoolAlbum(m_albumId);
				}
			});
		}else{
			final String mid = getItem(position).mid;
			// The URL suffix asks for a 200 by 200 cover.
			String coverurl = getItem(position).coverURL + ImageUtils.getCustomImageUrl(200, 200);
			final String murl = getItem(position).murl;
			final String title = getItem(position).title;
			
			imageLoader.displayImage(coverurl, holder.m_imageview, options);
			holder.m_descrip.setText(title);
			
			// Opens the preview with the item's murl as path, its title and its mid, type 1, and
			// empty nickName and content.
			holder.m_dialog_item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebpagePreview.class);
					Bundle bundle = new Bundle();
					bundle.putString("nickName", "");
					bundle.putString("path", murl);
					bundle.putInt("type", 1);
					bundle.putString("title",title);
					bundle.putString("mid",mid);
					bundle.putString("content","");
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
						
			// 判断是否显示删除图标
			if(delButtonMap.containsKey(position)){
				holder.m_delete_button.setVisibility(View.VISIBLE);
			}else{
				holder.m_delete_button.setVisibility(View.GONE);
			}
			
			// “我的”可以长按删除，“他的”不可以删除
			if(isFromCenter){
				// Final copy so the long-click listener can capture the holder.
				final ViewHolder holder1 = holder;
				holder1.m_dialog_item.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						// A long press only reveals the button and records the position; returning
						// true consumes the press.
						if(holder1.m_delete_button.getVisibility() == View.GONE){
							holder1.m_delete_button.setVisibility(View.VISIBLE);
							delButtonMap.put(position, holder1.m_delete_button);
						}
						return true;
					}
				});
			}

			// The button can become visible only through the long press above, so in the other
			// mode it stays hidden.
			holder.m_delete_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deleteVmook(m_albumId, mid, position);
				}
			});
			
			
		}

		return convertView;
	}

	
	/**
	 * Casts the context to Activity, so the adapter must be built with an Activity for this tile
	 * to work.
	 */
	private void createNewVoolAlbum(String albumId){
		Intent intent = new Intent(mContext, AddMagazineActivity.class);
		intent.putExtra("albumid", albumId);
		((Activity) mContext).startActivityForResult(intent, REQUEST_DEL_MAGAZINE);
	}
		
	/**
	 * The position captured at tap time travels as arg1, and the request handler as obj, to
	 * mHandler, which closes the dialog shown here.
	 */
	private void deleteVmook(String albumId, String mids, final int position){
		showProgress();
		Bundle param = new Bundle();
		param.putString("albumid", albumId);
		param.putString("mids", mids);
		
        final DelMagazineHandler handler = new DelMagazineHandler();
         
        handler.request(mContext, param, new BaseHandler.IRequestCallBack(){
            @Override
            public void doingCallBack() {
                    // Posting through mHandler moves result handling onto the handler's looper
                    // thread, whatever thread runs the callback.
                    mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DEL_MAGAZINE,
                    		position, 0, handler));
            }
        });	
	}
	
	/**
	 * Each call builds a new dialog and overwrites mDialog, so dismissDialog can reach only the
	 * latest one.
	 */
	public void showProgress() {
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_loading_process);
	}
	
	/**
	 * The null check covers messages handled before any progress dialog was shown.
	 */
	public void dismissDialog() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private class ViewHolder {
		RelativeLayout m_dialog_item;
		RoundAngleImageView m_imageview;
		TextView m_descrip;
		ImageButton m_delete_button;
		RoundAngleImageView m_addImageView;
	}
	
	/**
	 * Refreshes the grid of every page on the main thread after the deleted item's delete-button
	 * entry and its data have been removed, since the items after it move up on all pages.
	 */
	private class RefreshTask extends AsyncTask<Integer,Void,Void>{
		@Override
		protected Void doInBackground(Integer... params) {
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			// Casts each child of mScrollLayout to a GridView whose adapter is a BaseAdapter, so
			// every page must be built that way.
			for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
				((BaseAdapter) ((GridView) mScrollLayout.getChildAt(i)).getAdapter()).notifyDataSetChanged();
			}
	    }
	}
	
}
