/*
 * Turns a list of Bucket objects into square GridView cells, each showing the first image of its
 * bucket as a thumbnail, with a marker on the selected cell. Thumbnails come from Constant.loader,
 * which is given a CallbackImpl bound to the cell's ImageView. Each cell is tagged with its
 * position, so the recycle methods can find on-screen cells with findViewWithTag, clear their
 * bitmaps and then ask the loader to recycle the cached entries. refresh empties the views and the
 * cache before it swaps in the new data.
 */
package com.lz.ezshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lz.beauty.Bucket;
import com.lz.beauty.CallbackImpl;
import com.lz.beauty.Constant;
import com.lz.beauty.Images;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {
 

 	private Context context;
 	private List<Bucket> imagesList;
 	
 	/**
 	 * Static, so the window is shared by every instance; isContainPosition treats both ends as
 	 * inclusive.
 	 */
 	public static int startPostion = 0;

 	public static int endPosition = 0;
 	int columnWidth = 0;
 	int selectItem = 0;
 	int padding = 0;
 	GridView gridView;
	boolean refreshable= true;
 	
 	public AlbumGridAdapter(Context context, List<Bucket> imagesList,GridView gridview,int columnWidth,int initSelecttion){
 		this.context = context;
 		this.imagesList = imagesList;
 		this.gridView = gridview;
 		this.columnWidth = columnWidth;
 		selectItem = initSelecttion;
 		// Inner padding is 6/125 of the column width, e.g. a 250 px column gives 12 px on each
 		// side.
 		padding = 	(int) (columnWidth*6/125.0f);
 	}
 	public static boolean isContainPosition(int position) {
 		return position >= startPostion && position <= endPosition;
 	}

 	/**
 
 	 * 得到数据的条目数
 
 	 */
 
 	public int getCount() {
 
 		return imagesList.size();
 
 	}

 	/**
 	  
 	 * 取得数据的条目对象 
 	  
 	 */

 	public Object getItem(int position) {
 		
 		return imagesList.get(position);

 	}

 	/**
 	  
 	 * 得到条目的id  
 	  
 	 */ 

 	public long getItemId(int position) {

 		return position;

 	}
 	
 	
 	@Override
 	public View getView(final int position, View convertView, ViewGroup parent) {


 		Images it = null;

			// An empty bucket leaves it null, so that cell shows only the placeholder.
			if(imagesList.get(position).getImages().size()>0){
				it = imagesList.get(position).getImages().get(0);
			}	
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imageitem, null);
			
			
			// Only newly inflated cells get square layout params; a reused convertView keeps the
			// ones it already has.
			convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth,columnWidth) );
		}
		// The position tag is what recyclePart and imageClear look up, and a reused view is
		// retagged here with its new position.
		convertView.setTag(position);
		ImageView share_select_photo = (ImageView)convertView.findViewById(R.id.share_select_photo); 
		ImageView share_select_folder = (ImageView)convertView.findViewById(R.id.share_select_folder); 
		RelativeLayout share_select_photo_layout =  (RelativeLayout)convertView.findViewById(R.id.share_select_photo_layout);
		share_select_photo_layout.setPadding(padding, padding, padding, padding);
		// A value of -1 means nothing is selected.
		if(selectItem!=-1&&selectItem == position){
			
			share_select_folder.setVisibility(View.VISIBLE);
			
		}else{
			share_select_folder.setVisibility(View.GONE);
		}
		// Setting the placeholder first keeps a reused cell from briefly showing the previous
		// bucket's thumbnail.
		share_select_photo.setImageResource(R.drawable.img_back);
		
		if (it != null&& MyAlbumActivity.ALLOWLODING) { 
			CallbackImpl cpl = new CallbackImpl(share_select_photo);

			// A non-null, unrecycled bitmap returned here is shown at once; otherwise the cell
			// keeps the placeholder and the loader holds the callback.
			Bitmap bit = Constant.loader.loadDrawable(it.get_data(), cpl,columnWidth, columnWidth);
			if(bit != null && !bit.isRecycled()){
				share_select_photo.setImageBitmap(bit);
			}					
		} else {
			share_select_photo.setImageResource(R.drawable.img_back);
		}
		
 		return convertView;

 	}
  	public void setSelectItem(int set) {
		this.selectItem  = set;
	}

	public int getSelectItem() {
		return selectItem;
	}
	public void refresh(ArrayList<Bucket> views) {
		
		// Runs before the list is cleared, because recycling reads the old buckets' image paths.
		recycleAll();

		imagesList.clear();
		imagesList.addAll(views);
		notifyDataSetChanged();
		
 	}
	 public void recyclePart(int firstPosition,int lastPosition){
		  // Does nothing when either bound is negative or the window spans fewer than 12
		  // positions, e.g. 0..10 gives 10 and returns.
		  if(firstPosition<0||lastPosition<0||(lastPosition-firstPosition)<12)
			  return;
	        // Clears the views outside the window before the second loop recycles their cached
	        // bitmaps, so no cell still shows a recycled bitmap.
	        for(int i = 0;i <getCount() ;i++){
				if(i<firstPosition||i>lastPosition)
				{ 					
					View v = gridView.findViewWithTag(i);
					if(v!=null){
						ImageView img=(ImageView)v.findViewById(R.id.share_select_photo);
						if(img!=null)
							img.setImageBitmap(null);
					}
				
				}
			}
        for(int i = 0;i <getCount() ;i++){
			if(i<firstPosition||i>lastPosition)
			{	
				// Buckets outside the window that hold no image are skipped.
				if(imagesList.get(i).getImages().size()>0)
					Constant.loader.recycle(imagesList.get(i).getImages().get(0).get_data());
			}
		}
		  
	  }
	  public void recycleAll(){	
		    imageClear();
	        for(int i = 1;i <getCount() ;i++){
	 				// With refreshable false, cache entries are kept, though imageClear has
	 				// already detached the bitmaps from the views.
	 				if( refreshable&&imagesList.get(i).getImages().size()>0)
	 				{					
	 					Constant.loader.recycle(imagesList.get(i).getImages().get(0).get_data());
	 				
	 				}
	 			}
		  }	
	  public void imageClear(){
	        for(int i = 0;i <getCount() ;i++){
	 				
	 					// Returns null for positions that have no bound cell, and those are
	 					// skipped.
	 					View v = gridView.findViewWithTag(i);
	 					if(v!=null){
	 						ImageView img=(ImageView)v.findViewById(R.id.share_select_photo);
	 						if(img!=null)
	 							img.setImageBitmap(null);
	 					}
	 				
	 			
	 			}
		  }	
	  public boolean isRefreshable() {
	  			return refreshable;
	  		}

	  		/**
	  	 	 * @param refreshable 是否需要刷新
	  	 	 */
	  public void setRefreshable(boolean refreshable) {
		  this.refreshable = refreshable;
	  }
 }
