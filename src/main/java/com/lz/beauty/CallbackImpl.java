/*
 * Delivers a loaded bitmap to the target chosen by the constructor. List and grid targets are
 * looked up by tag when the image arrives, so a reused row or cell that now shows other data is
 * not overwritten. A direct ImageView target is set at once.
 */
package com.lz.beauty;

import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

public class CallbackImpl implements AsyncImageLoader.ImageCallback {
	
	private ListView listView;
	
	private GridView gridview;
	
	private ImageView imageView;

	private String tag;
	
	private int symbol=-1;
	
	private int position;
	
	private GridViewAdapter gridViewAdapter;
	
	public CallbackImpl(GridView gridview,String tag,int symbol) {
		this.gridview = gridview;		
		this.tag = tag;
		this.symbol =symbol;
	}
	
	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public CallbackImpl(ImageView imageView,int symbol) {
		this.imageView = imageView;
		this.symbol =symbol;
	}
	
	public CallbackImpl(ListView listView, String tag) {
		this.listView = listView;		
		this.tag = tag;
	}

	public void imageLoaded(Bitmap imageDrawable) {
		if (imageDrawable != null && !imageDrawable.isRecycled()) {
			// A list target is served first, whatever symbol holds.
			if (listView != null) {
				
				// findViewWithTag returns null once the view has been reused for another tag, and
				// the bitmap is then dropped.
				ImageView image = (ImageView) listView.findViewWithTag(tag);
				if (image != null) {
						image.setImageBitmap(imageDrawable);
				}
							
			}else if(symbol==1 && gridview!=null ){
				
				ImageView image = (ImageView) gridview.findViewWithTag(tag);
				
				if (image != null) {
					image.setImageBitmap(imageDrawable);
					// symbol is reset after the first delivery, so any later call falls through to
					// the last branch.
					symbol=-1;
				}
			}
			else if(symbol==2&& imageView!=null){
				imageView.setImageBitmap(imageDrawable);	
				symbol=-1;
			}else if(symbol==3 && imageView!=null){
				imageView.setImageBitmap(imageDrawable);
				symbol=-1;
			}else{
				if (gridViewAdapter==null) {
					imageView.setImageBitmap(imageDrawable);
				}
				
			}
			
		}
	}
}
