/*
 * Horizontal strip of page thumbnails for a magazine being edited: a tap selects a page and opens
 * an edit menu, and a long press drags a thumbnail to a new position. setAdapter builds one child
 * per adapter item and tags each child's first inner view with its position. The touch, drop and
 * menu code read that tag as the page index, so tags are renumbered after every move. The touch
 * listener stores the touched child in mDrapView before forwarding the event to the gesture
 * detector, whose long press starts the drag from that child. A drop moves both the child view and
 * the matching page in the magazine, so the two orders stay aligned.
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

import com.bravilin.data.vo.Magazine;
import com.bravilin.data.vo.Page;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.adapter.magazine.PageSortAdapter;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PageSortLayout extends LinearLayout {
	private MagazineEditActivity activity;
	private Magazine magazine;
	private GestureDetector mGestureDetector;
	private PageMenu mPopup = null;
	/**
	 * Child most recently touched; it is overwritten on every touch event and serves both as the
	 * tapped item on ACTION_UP and as the drag source on long press.
	 */
	private View mDrapView;
	private PageSortAdapter adapter;
	
	
	public PageSortLayout(Context context,AttributeSet attrs) {
   	 	super(context,attrs);
   	 	// The cast requires a MagazineEditActivity as the inflating context; any other context
   	 	// throws ClassCastException here. The magazine reference is captured once, at
   	 	// construction.
   	 	activity = (MagazineEditActivity) context;
   	 	magazine = activity.getMagazine();
    } 
	
    public void setAdapter(PageSortAdapter adapter)
    {
    	this.adapter = adapter;
    	// The detector must exist before any child gets the touch listener below, because onTouch
    	// forwards every event to it.
    	mGestureDetector = new GestureDetector(activity, new DrapGestureListener());
    	this.removeAllViews();
		// Each adapter item becomes one child, in adapter order; the previous children were
		// removed just above, so nothing is reused.
		for (int i=0;i<adapter.getCount();i++)
		{
			View view = adapter.getView(i, null, null);
			bindDrapListener(view);
			this.setOrientation(HORIZONTAL);
			this.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		//重新排tag
		for (int i = 0; i< this.getChildCount(); i++)
		{										
			// Each child is cast to LinearLayout, and its first child holds the tag; position
			// becomes the page index, so the third thumbnail gets tag 2.
			View imageview = ((LinearLayout)this.getChildAt(i)).getChildAt(0);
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
			// The same 25 is subtracted at DOWN and at UP, so it cancels out in the movement check
			// below.
			y=event.getRawY()-25;
			switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                      StartX=x;
                      StartY=y;
                      break;
                case MotionEvent.ACTION_UP:
                	 try {
	                      // A tap counts only if the finger moved less than 1.5 px on both axes;
	                      // DOWN at (100,200) with UP at (101,200.5) qualifies, but UP at
	                      // (102,200) does not.
	                      if(Math.abs(x-StartX)<1.5 && Math.abs(y-StartY)<1.5)
	                      {		
	                    	  ImageView thumb = (ImageView)((LinearLayout)mDrapView).getChildAt(0);
	                    	  int index = (Integer)thumb.getTag();
	                      
	                    	  activity.setPageData(magazine.getPage(index));
	                    	  // The tapped page becomes the activity's current page and message
	                    	  // 10005 is posted; only then is the menu opened.
	                    	  activity.getHandler().sendEmptyMessage(10005);
	                    	  
	                    	  popupMenu(thumb, magazine.getPage(index));	
		                  }
                	 } catch (Exception e) {
                		// Any failure, such as a missing tag that fails to unbox, is shown as a
                		// short toast carrying the exception message.
                		DialogUtils.showShortToast(activity, "操作失败（"+e.getMessage()+")");
                	 }
                  	  break;
			}
			// Every event, DOWN and UP included, also goes to the gesture detector. Because onDown
			// returns true, the rest of the gesture is delivered, which lets a long press be
			// detected.
			return mGestureDetector.onTouchEvent(event);
		}
    	
    };
    
    /**
     * Installed on every child, so target is the thumbnail under the drag, not this layout.
     */
    private OnDragListener mOnDragListener= new OnDragListener(){

		@Override
		public boolean onDrag(View target, DragEvent event) {
			switch (event.getAction()) {
		        case DragEvent.ACTION_DRAG_STARTED:
		            break;
		        case DragEvent.ACTION_DRAG_ENTERED:
		            // Half alpha marks the hovered thumbnail; it is reset on exit and again when
		            // the drag ends.
		            target.setAlpha(.5f);
		            break;
		        case DragEvent.ACTION_DRAG_EXITED:
		            target.setAlpha(1);
		            break;
		        case DragEvent.ACTION_DROP:
		            // Dropped, reassign View to ViewGroup
		            View view = (View) event.getLocalState();
		            
		            
		            try {
			            for (int i=0;i < getChildCount();i++)
			            {
			            	if (getChildAt(i)==target)
			            	{
					            // Remove-then-insert at the target's old position: dragging A onto
					            // C in [A,B,C,D] gives [B,C,A,D], while dragging D onto B gives
					            // [A,D,B,C].
					            removeView(view);
					            addView(view, i);
			            		
					            if (magazine!=null)
					            {
					            	LinearLayout linear = (LinearLayout)view;
									ImageView thumb = (ImageView)linear.getChildAt(0);
									if (thumb.getTag()!=null)
									{
										// The old tag is the page's index before the move, so
										// removing there and inserting at i repeats the view move
										// on the page list. For example, with pages [a,b,c,d],
										// removePage(0) then insertPage(2) gives [b,c,a,d].
										Page page = magazine.removePage((Integer) thumb.getTag());
										magazine.insertPage(i, page);
									}
					            }
								break;
			            	}
			            }

						//重新排tag
						for (int i = 0; i< getChildCount(); i++)
						{										
							// Positions changed, so every tag is reset to its child's new index
							// before the next tap or drop reads it.
							View imageview = ((LinearLayout)getChildAt(i)).getChildAt(0);
							imageview.setTag(i);
						}
						
		            } catch (Exception e)
		            {
		            	DialogUtils.showShortToast(activity, "操作失败(" + e.getMessage() + ")");
		            }
		            break;
		        case DragEvent.ACTION_DRAG_ENDED:
		            target.setAlpha(1);
		            break;
		        default:
		            break;
		        }
			
			// Returning true for every action, including DRAG_STARTED, keeps each child receiving
			// the later events of the drag.
			return true;

		}
    };
    

    
    
    
    /**
     * Opens an edit menu anchored at the thumbnail, first dismissing any menu still showing; a
     * null page opens nothing. Item id 1 deletes the page and id 0 duplicates it.
     */
    private void popupMenu(View view,final Page page)
    {
    	if (page!=null)
    	{
	    	if (mPopup!=null && mPopup.isShowing()) 
	    	{
	    		mPopup.dismiss();
	    	}
			mPopup = new PageMenu(activity);
			mPopup.setData(view);
			mPopup.setIOnClickListener(new PageMenu.IOnClickListener() {
				@Override
				public void onClick(View v,PageMenu.ItemBean obj) {
					try {
						if (obj.getId()==1)
						{
							if (magazine.getPages().size() > 1)
							{
								// The current index is read before removal. If it still fits in
								// the shrunk list it is kept, otherwise it steps back one: with 3
								// pages and index 2 current, any deletion leaves 2 pages and
								// selects index 1.
								int current_index = activity.getPageData().getIndex();
								magazine.removePage(page.getIndex());
								// The adapter entry is removed at the same index as the page,
								// keeping both lists in step.
								adapter.removeObject(page.getIndex());
								activity.showPageSortView();
								if (current_index < magazine.getPages().size())
									activity.setPageData(magazine.getPage(current_index));
								else
									activity.setPageData(magazine.getPage(current_index-1));
								
								activity.getHandler().sendEmptyMessage(10005);
							}
							else
								DialogUtils.showShortToast(activity, "最后一页不能删除");
						}
						else if (obj.getId()==0)
						{
							// The copy goes in at the source page's index; the new adapter item
							// takes the clone's thumbnail and index, and the clone becomes the
							// current page.
							Page clone = magazine.insertPage(page.getIndex(),page.getCopy());
							Map<String,Object> item = new HashMap<String, Object>();
							item.put("image", clone.getThumbnail());
							item.put("index", clone.getIndex());
							adapter.addObject(item);	
							activity.showPageSortView();
							activity.setPageData(clone);
							activity.getHandler().sendEmptyMessage(10005);
						}

					} catch (Exception e)
					{
						DialogUtils.showShortToast(activity, "操作失败(" + e.getMessage() + ")");
					}
				}
			});
    	}
    }
    
    
    
    private class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {

    	  public boolean onSingleTapConfirmed(MotionEvent e) {
    	     return super.onSingleTapConfirmed(e);
    	  }
    	  
    	  public void onLongPress(MotionEvent e) {
    	      super.onLongPress(e);
    	      final ClipData dragData = ClipData.newPlainText("","");
    	      MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
    	      // The drag reads mDrapView, which onTouch set before forwarding this gesture's
    	      // events. The child itself is passed as local state for ACTION_DROP, and no drag
    	      // flags are set.
    	      mDrapView.startDrag(dragData, shadowBuilder,mDrapView,0);
    	  }
    	  
    	  

    	  public boolean onDown(MotionEvent e) {
    		  return true;
    	  }
    	}
    
	/**
	 * The drag shadow is the view drawn 1.2 times larger, with the touch point at its center.
	 */
	private class MyDragShadowBuilder extends View.DragShadowBuilder {

		/**
		 * Holds the view weakly. If the view has been collected, no metrics are set and a warning
		 * is logged.
		 */
		private final WeakReference<View> mView;
		// Defines the constructor for myDragShadowBuilder

		public MyDragShadowBuilder(View v) {

			// Stores the View parameter passed to myDragShadowBuilder.
			super(v);
			mView = new WeakReference<View>(v);

		}

		// Defines a callback that sends the drag shadow dimensions and touch point back to the
		// system.
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			final View view = mView.get();
			if (view != null) 
			{
				// A 100x80 view gives a 120x96 shadow touched at (60,48); the cast applies before
				// the halving, so 121.2 becomes 121, and 121/2 gives 60.
				float w = view.getWidth()*1.2f;
				float h = view.getHeight()*1.2f;

				// Sets the size parameter's width and height values. These get back to
				// the system through the size parameter.
				size.set((int)w, (int)h);

				// Sets the touch point's position to be in the middle of the drag shadow
				touch.set((int)w/2, (int)h/2);

			} else {
				LogUtils.w("View", "Asked for drag thumb metrics but no view");
			}
		}
		
		// Defines a callback that draws the drag shadow in a Canvas that the system constructs
		// from the dimensions passed in onProvideShadowMetrics().
		@Override
		public void onDrawShadow(Canvas canvas) {
			// Scaling by the same 1.2 makes the default drawing fill the enlarged shadow canvas.
			canvas.scale(1.2f, 1.2f);
			super.onDrawShadow(canvas);
		}
	}
}
