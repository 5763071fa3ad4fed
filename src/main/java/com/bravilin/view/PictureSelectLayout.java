/*
 * Horizontal strip of pictures for a multi-picture activity: a tap shows a picture, a delete badge
 * removes it, and a long press drags it to a new place. The last child is handled as an add
 * button. Its badge is hidden and tapping its image offers an album or camera choice, and drops
 * onto it or of it are ignored. Each child's first inner view carries its position as a tag; the
 * delete, tap and drop handlers read it as the index into the activity's picture list, and it is
 * renumbered after every move. The touch listener stores the touched child for the long-press
 * drag.
 */
package com.bravilin.view;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravilin.R;
import com.bravilin.data.magazine.PictureData;
import com.bravilin.ui.activity.magazine.dynamic.MultPictureActivity;
import com.bravilin.ui.adapter.magazine.PictureSelectAdapter;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;

import java.lang.ref.WeakReference;

public class PictureSelectLayout extends LinearLayout {
	private MultPictureActivity activity;
	private GestureDetector mGestureDetector;
	private View mDrapView;
	
	
	public PictureSelectLayout(Context context,AttributeSet attrs) {
   	 	super(context,attrs);
   	 	// The cast requires a MultPictureActivity as the inflating context.
   	 	activity = (MultPictureActivity) context;
    } 
	
    public void setAdapter(PictureSelectAdapter adapter)
    {
    	mGestureDetector = new GestureDetector(activity, new DrapGestureListener());
    	this.removeAllViews();
		for (int i=0;i<adapter.getCount();i++)
		{
			View view = adapter.getView(i, null, null);
			bindDrapListener(view);
			this.setOrientation(HORIZONTAL);
			this.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// The tag is read at click time rather than capturing i, so the badge still deletes
			// the right picture after drags have renumbered the tags.
			view.findViewById(R.id.delpic).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				     View image = view.findViewById(R.id.image);
				     int index = (Integer) image.getTag();
					 activity.delPicture(index);
				 	}
			 	});
			// Only the last adapter item is made into the add button.
			if (i == adapter.getCount()-1)
			{
				view.findViewById(R.id.delpic).setVisibility(View.GONE);
				
				view.findViewById(R.id.image).setOnClickListener(new OnClickListener() {
					 public void onClick(View view) {
			             String[] sf = new String[] {
			               "相册图片",
			               "直接拍照"
			             };
			             activity.imageChooseItem(view,sf,true);
					 }});
			}
		}
		//重新排tag
		for (int i = 0; i< this.getChildCount(); i++)
		{										
			// Tags go on the first child, while the delete handler finds the image by R.id.image,
			// so the image must stay the first child of each RelativeLayout.
			View imageview = ((RelativeLayout)this.getChildAt(i)).getChildAt(0);
			imageview.setTag(i);
		}
		
		
    }
    
    private void bindDrapListener(View view)
    {
    	if (view!= null){
    		view.setOnTouchListener(mOnTouchListener);
    		view.setOnDragListener(mOnDragListener);
    	}
    }
    
    
    private OnTouchListener mOnTouchListener = new OnTouchListener(){
		private float x;  
		private float y;  
        private float StartX;  
        private float StartY;  
        
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mDrapView = v;
            //获取相对屏幕的坐标，即以屏幕左上角为原点
			x=event.getRawX(); 
            // The same 25 is subtracted at DOWN and at UP, so it cancels out in the tap test.
            y=event.getRawY()-25;
			switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                      StartX=x;
                      StartY=y;
                      break;
                case MotionEvent.ACTION_UP:
               	 try {
                      // A tap counts only if the finger moved less than 1.5 px on both axes.
                      if(Math.abs(x-StartX)<1.5 && Math.abs(y-StartY)<1.5)
                      {		
                    	  ImageView thumb = (ImageView)((RelativeLayout)mDrapView).getChildAt(0);
                    	  int index = (Integer)thumb.getTag();   		  
                    	  // An index equal to pictureList.size() has no picture behind it, so it
                    	  // is skipped; any other index is shown.
                    	  if (index!=activity.pictureList.size())
                    		  activity.showPicture(index);  
                    	}
	               	 } catch (Exception e) {
	                		DialogUtils.showShortToast(activity, "操作失败（"+e.getMessage()+")");
	                 }
                  	  break;
			}
			return mGestureDetector.onTouchEvent(event);
		}
  };
    

  private OnDragListener mOnDragListener= new OnDragListener(){

		@Override
		public boolean onDrag(View target, DragEvent event) {
			switch (event.getAction()) {
		        case DragEvent.ACTION_DRAG_STARTED:
		            break;
		        case DragEvent.ACTION_DRAG_ENTERED:
		            target.setAlpha(.5f);
		            break;
		        case DragEvent.ACTION_DRAG_EXITED:
		            target.setAlpha(1);
		            break;
		        case DragEvent.ACTION_DROP:
		            // Dropped, reassign View to ViewGroup
		            View view = (View) event.getLocalState();
		            // Stays true unless the drop involves the last child; in that case nothing
		            // moves and the tags are left as they are.
		            boolean flag = true;
		            
		            try {
			            for (int i=0;i < getChildCount();i++)
			            {
			            	if (getChildAt(i)==target)
			            	{
			            		// the last item is the add button and cannot be a drop target or be dragged
			            		if (i==getChildCount()-1 || view==getChildAt(getChildCount()-1)){
			            			flag = false;
			            			break;
			            		}
					            // Remove-then-insert: dragging P onto R in [P,Q,R,Add] gives
					            // [Q,R,P,Add].
					            removeView(view);
					            addView(view, i);
			            		
					            	RelativeLayout relativeLayout = (RelativeLayout)view;
									ImageView thumb = (ImageView)relativeLayout.getChildAt(0);
									if (thumb.getTag()!=null)
									{
										// The picture is fetched at its old index and re-inserted
										// at i, mirroring the view move: [p,q,r] becomes [q,r,p]
										// for the example above.
										PictureData picture = ((MultPictureActivity)activity).pictureList.get((Integer) thumb.getTag());
										// Unboxed to int so that remove picks the by-index
										// overload; passing the Integer would call remove(Object).
										int pic_index = (Integer)thumb.getTag();
										((MultPictureActivity)activity).pictureList.remove(pic_index);
										((MultPictureActivity)activity).pictureList.add(i, picture);
									}
									
								break;
			            	}
			            }

						//重新排tag
		            	if (flag)
		            	{
			            	for (int i = 0; i< getChildCount(); i++)
							{										
								View imageview = ((RelativeLayout)getChildAt(i)).getChildAt(0);
								// Every tag is reset to its child's new position.
								imageview.setTag(i);
							}
		            	}
						
		            } catch (Exception e)
		            {
		            	DialogUtils.showShortToast(activity, "操作失败(" + e.getMessage() + ")");
		            }

		            break;
		        case DragEvent.ACTION_DRAG_ENDED:
		            target.setAlpha(1);
		        default:
		            break;
		        }
			
			// Returning true keeps each child receiving the whole drag sequence.
			return true;

		}
  };
  
    
    
    
    
    private class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {

    	  public boolean onSingleTapConfirmed(MotionEvent e) {
    	     return super.onSingleTapConfirmed(e);
    	  }
    	  
    	  public void onLongPress(MotionEvent e) {
    	      super.onLongPress(e);
    	      final ClipData dragData = ClipData.newPlainText("","");
    	      MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
    	      // The drag starts from the child stored by onTouch and passes it as local state for
    	      // ACTION_DROP.
    	      mDrapView.startDrag(dragData, shadowBuilder,mDrapView,0);
    	  }

    	  public boolean onDown(MotionEvent e) {
    		  return true;
    	  }
    	}
    
	private class MyDragShadowBuilder extends View.DragShadowBuilder {
		private final WeakReference<View> mView;

		public MyDragShadowBuilder(View v) {
			super(v);
			mView = new WeakReference<View>(v);
		}

		//定义一个回调，把阴影尺寸和触摸点传递给系统
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// The view is held weakly; if it is gone, only a warning is logged.
			final View view = mView.get();
			if (view != null) {

				//获取View的宽高乘1.2倍数，作为阴影的宽高
				float w = view.getWidth()*1.2f;
				// A 100x80 view gives a 120x96 shadow touched at (60,48).
				float h = view.getHeight()*1.2f;	
				
				// 设定阴影的宽高
				size.set((int)w, (int)h);

				// 设置触摸点的位置 放在阴影的正中间
				touch.set((int)w/2, (int)h/2);

			} else {
				LogUtils.w("View", "Asked for drag thumb metrics but no view");
			}
		}
		
		// 定义一个回调，在一个Canvas内画阴影，Canvas的尺寸由onProvideShadowMetrics()传递
		@Override
		public void onDrawShadow(Canvas canvas) {
			// Matches the 1.2 enlargement set in onProvideShadowMetrics.
			canvas.scale(1.2f, 1.2f);
			super.onDrawShadow(canvas);
		}
	}
}
