/*
 * Shows finished downloads in an expandable list. Each group is a File whose path is shown, and
 * each child is a DownloadTask row with a thumbnail, name, size and a finished or not-found
 * status. Only one group is meant to stay open; its index is kept in currentGroup, and bitmapList
 * holds one thumbnail slot per child of that group, indexed by child position. Expanding a group
 * or calling notifyDataSetChanged adds null slots and calls loadImage. loadImage decodes
 * thumbnails near the visible range on a background thread and posts each one to the row tagged
 * with its child position, while scroll events start loading and free far-off bitmaps.
 */
package com.lz.imageview.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.share.ImageExifInfo;
import com.bravilin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExFinishAdapter extends BaseExpandableListAdapter {

	/**
	 * The outer index matches the index in groups; getChildrenCount treats a missing inner list as
	 * zero children.
	 */
	private List<List<DownloadTask>> children = new ArrayList<List<DownloadTask>>();
	private ArrayList<File> groups = new ArrayList<File>();
	/**
	 * Thumbnail slots for currentGroup only, indexed by child position. A null slot means not
	 * loaded yet or freed. Every read and write is wrapped in synchronized (bitmapList), because
	 * the loader thread and the UI thread share it.
	 */
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Held by each loader thread for its whole loop, so a second loadImage call waits until the
	 * earlier pass ends instead of decoding alongside it.
	 */
	private final Object loadLock = new Object();
    private boolean allowLoading = true;
    private LayoutInflater inflater;
    SyncImageLoader syncImageLoader;
    ExpandableListView exlist;
	public ExFinishAdapter(Context context, ArrayList<File> groups, List<List<DownloadTask>> children, ExpandableListView exlist) {
		this.groups = groups;
		this.children = children;
		this.inflater = LayoutInflater.from(context);
		this.exlist=exlist;
		syncImageLoader = new SyncImageLoader();
		// setOnScrollListener replaces any listener already set on the list, so the list's scroll
		// events now go to this adapter.
		exlist.setOnScrollListener(scrollListener); 
	}


	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size=0;
		// Returns 0 instead of throwing when groupPosition has no inner list, for example after
		// the data shrank.
		try{
			size = children.get(groupPosition).size();
		}catch(Exception e){}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	/**
	 * Child range the loader decodes around; loadImage resets both from the visible rows. canLoad
	 * is cleared by stopLoad and checked inside the loader loop.
	 */
	int startPosition = 0;
	int endPosition = 20;
	boolean canLoad = true;
	int currentGroup = 0;
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Frees the bitmaps of the previously shown group and empties bitmapList before this
		// group's slots are added.
		recycleAll();
		//only one expand
		for (int i = 0; i < getGroupCount(); i++) {
			if(groupPosition != i && exlist.isGroupExpanded(groupPosition))
				exlist.collapseGroup(i);
		}
		// Adds one null slot per child, for example 30 nulls for 30 children, so
		// bitmapList.get(childPosition) in getChildView stays in range.
		synchronized (bitmapList) {
		for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			bitmapList.add(0, null);
		}
		}
		// Set before loadImage because toChildPosition and the loader thread both read
		// currentGroup.
		currentGroup = groupPosition;
		loadImage();
		super.onGroupExpanded(groupPosition);
		
	}
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Frees every thumbnail when a group closes; bitmapList stays empty until a group is
		// expanded again.
		recycleAll();
		super.onGroupCollapsed(groupPosition);
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
	    if (convertView==null) {
			new LinearLayout(inflater.getContext());
		}
		// Builds two new TextViews and a new row on every call; convertView is not reused.
		final TextView[] myTextView = myTextView();
	    String groupname = groups.get(groupPosition).getPath();
	    String mntPrefix = "/mnt";
	    String storagePrefix = "/storage";
        // Only one prefix is stripped, with "/mnt" tested first, and replace removes every
        // occurrence. For example, "/storage/emulated/0/DCIM" becomes "/emulated/0/DCIM".
        if (groupname.contains(mntPrefix)) {
            groupname = groupname.replace(mntPrefix, "");
        }else if (groupname.contains(storagePrefix)) {
            groupname = groupname.replace(storagePrefix, "");
        }
	    // Child count shown after the name, for example "(12)".
	    String endString = "(" + getChildrenCount(groupPosition)
				+ ")";
	    myTextView[0].setText(groupname);
	    myTextView[1].setText(endString);
	    
	    myTextView[0].setTextColor(0xff474747);
	    myTextView[1].setTextColor(0xff474747);
	    int sizesum = myTextView[0].getTotalPaddingLeft()
				+ myTextView[0].getTotalPaddingRight()
				+ myTextView[1].getTotalPaddingLeft()
				+ myTextView[1].getTotalPaddingRight();
	    
	    WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
	    int  screenWidth = wm.getDefaultDisplay().getWidth();
	    // True when the two texts plus their paddings are wider than the screen. For example, a
	    // 900 px name, a 40 px count and 60 px of padding on a 960 px screen gives 1000 > 960.
	    boolean overflow = myTextView[0].getPaint().measureText(groupname)
				+ myTextView[1].getPaint().measureText(endString)
				+ sizesum>screenWidth
		          ? true : false;
	    if (overflow) {
	    	// On overflow, the count keeps its full measured width and the name gets the rest, cut
	    	// with an ellipsis. For example, a 1080 px screen with a 60 px count leaves 1020 px
	    	// for the name.
	    	int endWidth = (int) myTextView[1].getPaint().measureText(endString) + myTextView[1].getTotalPaddingLeft() + myTextView[1].getTotalPaddingRight();
	    	int groupNameWidth = screenWidth-endWidth;
	    	myTextView[0].getLayoutParams().width = groupNameWidth;
	    	myTextView[1].getLayoutParams().width = endWidth;
	    	myTextView[0].setEllipsize(TextUtils.TruncateAt.END);
	    }	    
	    RelativeLayout rl= new RelativeLayout(inflater.getContext());
	    rl.setLayoutParams(new RelativeLayout.LayoutParams(-1,-1));
	    rl.setBackgroundColor(0xffeeeeee);
	    rl.addView(myTextView[0]);
	    rl.addView(myTextView[1]);
	    LinearLayout ll1= new LinearLayout(inflater.getContext());
	    ll1.addView(rl);
		return ll1;
	}

	/**
	 * Row height is densityDpi/4 pixels and the name's left padding is densityDpi/4.5; at 480 dpi
	 * that is 120 px and 106 px. The cast requires the adapter to be built with an Activity
	 * context.
	 */
	private TextView[] myTextView() {
		TextView[] myTextView = new TextView[2];
        DisplayMetrics metric = new DisplayMetrics();  
        ((Activity)inflater.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);  
        float densityDpi = metric.densityDpi;
		TextView textView = new TextView(inflater.getContext());
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (densityDpi/4));
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    textView.setGravity(Gravity.CENTER_VERTICAL);
	    textView.setPadding( (int)(densityDpi/4.5) , 0, 0, 0);
	    textView.setLayoutParams(params);
	    textView.setTextSize(16);
	    textView.setSingleLine();
	    textView.setFocusable(false);
	    textView.setFocusableInTouchMode(false);
	    // Gives the name view an id so the count view's RIGHT_OF rule can place the count after
	    // it.
	    textView.setId(302);
		myTextView[0] =textView;
		
		TextView textView1 = new TextView(inflater.getContext());
	    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (densityDpi/4));
	    params1.addRule(RelativeLayout.RIGHT_OF,textView.getId());
	    textView1.setGravity(Gravity.CENTER_VERTICAL);
	    textView1.setPadding( 0 , 0, 5, 0);
	    textView1.setLayoutParams(params1);
	    textView1.setTextSize(16);
	    textView1.setSingleLine();
	    textView1.setFocusable(false);
	    textView1.setFocusableInTouchMode(false);
	    myTextView[1] =textView1;
		return myTextView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_downloadview, null);
		}
		final ImageView downImg = (ImageView) convertView
				.findViewById(R.id.downThumb);
		final ImageView downstatus = (ImageView) convertView
				.findViewById(R.id.download_status);
		final TextView nameView = (TextView) convertView
				.findViewById(R.id.filename);
		final TextView sizeView = (TextView) convertView
				.findViewById(R.id.filesize);

		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.downloadbar);
		final TextView statusView = (TextView) convertView
				.findViewById(R.id.statusView);
		final DownloadTask file = children.get(groupPosition).get(childPosition);
		// Clears the picture a recycled row may still show from another child before the new one
		// is chosen.
		downImg.setImageBitmap(null);
		// The loader thread finds this row again with findViewWithTag(childPosition). Only the
		// child index is used, since one group is open at a time.
		convertView.setTag(childPosition);
	    if(getChildrenCount(groupPosition) != 0){  
	    	progressBar.setVisibility(View.INVISIBLE);
			File localpath = new File(file.getFiledir(),file.getName());
			// If the file on disk differs in length from the recorded size, or the status is 5, a
			// deleted-image placeholder is shown instead of a thumbnail.
			if (localpath.length() != file.getSize() || file.getStatus() == 5) {
				downImg.setImageResource(R.drawable.thumb_delete_image);
			} else {
				if (!EZApplication.ezShare.isVideo(file.getName())) {
					// Uses the cached thumbnail only if it has been loaded and not recycled;
					// otherwise the row stays blank until the loader posts one.
					if (bitmapList.get(childPosition) != null && !bitmapList.get(childPosition).isRecycled()) {
						downImg.setImageBitmap(bitmapList.get(childPosition));
					}
				}else if (EZApplication.ezShare.isVideo(file.getName())) {
					downImg.setImageResource(R.drawable.local_avplay_thumb);
				}
			}
			nameView.setText(file.getName());
			// Status 4 shows as finished; any other status shows as file not found.
			if (file.getStatus() == 4) {
				downstatus.setImageResource(R.drawable.status_finish);
				statusView.setText(R.string.download_finish);
			} else {
				downstatus.setImageResource(R.drawable.status_failure);
				statusView.setText(R.string.file_not_found);
			}
			
			double currentSize = (double)file.getSize();
			sizeView.setText(new ImageExifInfo().getFileSize(currentSize));
	    }
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		boolean load = false;
	    if(currentGroup < getGroupCount() && exlist.isGroupExpanded(currentGroup)){  
			synchronized (bitmapList) {
			// Pads bitmapList so its size matches the child count. For example, 10 slots and 13
			// children inserts 3 nulls at index 0, which moves the existing bitmaps up by 3. A
			// negative count adds nothing.
			int count = getChildrenCount(currentGroup) - bitmapList.size();
	    	for (int i = 0; i < count; i++) {
				bitmapList.add(0, null);
			}
			}
	    	load = true;
	    }
		// The list is refreshed first so that loadImage reads the new visible positions.
		super.notifyDataSetChanged();
		if (load) {
	    	loadImage();
		}
	}
    
	
	AbsListView.OnScrollListener scrollListener  = new AbsListView.OnScrollListener() 
    { 
         @Override 
         public void onScrollStateChanged(AbsListView view, int scrollState) 
         { 
        	switch (scrollState) { 
                // sliding stops-load data 
        	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
                    // When scrolling stops, thumbnails around the visible rows are loaded, then
                    // bitmaps far outside them are freed.
                    allowLoading = true; 
                    loadImage();
                    recycleMount();
                    break; 
                    // while touch-scrolling, only allow loading at either end of the list
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
                	if (currentGroup < getGroupCount()) {
						boolean isGroupExpanded = exlist.isGroupExpanded(currentGroup);
						if (isGroupExpanded) {
							// allowLoading becomes true only when the first visible flat position
							// is 0 or the last one equals the last child index.
							startPosition = exlist.getFirstVisiblePosition();
							endPosition = exlist.getLastVisiblePosition();
							if (startPosition == 0 || endPosition == getChildrenCount(currentGroup) - 1)
								allowLoading = true;
							else
								allowLoading = false;
						} else {
							allowLoading = false;
						}
					}
                	break; 
         } 
        } 
         @Override 
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
         { 
         } 
     };

	public void recycle(int position){
		synchronized (bitmapList) {
		// Recycles the bitmap and removes its slot, shifting later slots down by one. This throws
		// if position is out of range.
		if (bitmapList.get(position) != null && !bitmapList.get(position).isRecycled()) {
			bitmapList.get(position).recycle();
		}
		bitmapList.remove(position);
		}
	}
	public void recycleMount(){
        int startPos = toChildPosition(exlist.getFirstVisiblePosition());
        int endPos = toChildPosition(exlist.getLastVisiblePosition());
		synchronized (bitmapList) {
		for (int i = 0; i < bitmapList.size(); i++) {
			// Keeps bitmaps within 16 children of the visible range. For example, with children 40
			// to 50 visible, slots below 24 or above 66 are recycled and set to null. The slot
			// stays in place so indexes still match child positions.
			if ( (i < startPos-16 || i > endPos+16) && bitmapList.get(i)!=null && !bitmapList.get(i).isRecycled()) {
				bitmapList.get(i).recycle();
				bitmapList.set(i, null);
			}
		}
		}
		System.gc();
	}
	public void recycleAll(){
		synchronized (bitmapList) {
		for (int i = 0; i < bitmapList.size(); i++) {
			if (bitmapList.get(i)!=null && !bitmapList.get(i).isRecycled()) {
				bitmapList.get(i).recycle();
			}
		}
		bitmapList.clear();
		}
		System.gc();
	}
	private int toChildPosition(int flatPos) {
		// Subtracts the group header's flat position and one more for the header itself. For
		// example, with the header at flat 3, flat 10 gives child 6. If the header is visible, it
		// maps to -1.
		return flatPos - exlist.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(currentGroup)) - 1;
	}
	private void loadImage() { 
		// Resetting canLoad lets a new pass run after an earlier stopLoad.
		canLoad = true;
        startPosition =  toChildPosition(exlist.getFirstVisiblePosition());
        endPosition =  toChildPosition(exlist.getLastVisiblePosition());
		if (currentGroup < getGroupCount()) {
			// Caps the end at the last child, then raises it to at least 20 so the first screen
			// loads. For example, with 5 children the end becomes 4 and then 20; the loop still
			// stops at the child count.
			if (endPosition >= getChildrenCount(currentGroup))
				endPosition = getChildrenCount(currentGroup) - 1;
			if (endPosition < 20) {
				endPosition = 20;
			}
			System.gc();
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							synchronized (loadLock) {
							try {
								if (currentGroup < getGroupCount())
									for (int i = 0; i < getChildrenCount(currentGroup) && canLoad && currentGroup < getGroupCount(); i++) {
										// Only children from startPosition-2 to endPosition+2 are
										// touched. For example, 10 to 25 loads slots 8 to 27.
										if (i < startPosition - 2 || i > endPosition + 2) {
										} else {
											Bitmap bitmap;
											synchronized (bitmapList) {
												bitmap = bitmapList.get(i);
											}
											if (null == bitmap || bitmap.isRecycled()) {
												DownloadTask ezFile = children
														.get(currentGroup)
														.get(i);
												File localpath = new File(ezFile
														.getFiledir(), ezFile
														.getName());
												LocalFile localFile = new LocalFile();
												localFile.setFile(localpath);
												// Decodes only files that are complete (status 4)
												// and whose length on disk matches the recorded
												// size. Other files leave bitmap as it was, and the
												// post below changes nothing.
												if (localpath.length() == ezFile
														.getSize()
														&& ezFile.getStatus() == 4) {
													// stopLoad is checked before and after the slow
													// decode so the thread can exit early.
													if (!canLoad) // avoid wasted CPU
														return;
													bitmap = syncImageLoader
																	.loadImageBitmap(inflater.getContext(),
																			0,
																			localFile,
																			EZApplication.columnWidth);
													if (null != bitmap && !bitmap.isRecycled()) {
														synchronized (bitmapList) {
													    bitmapList.set(i, bitmap);
														}
													}
												}
												if (!canLoad) // avoid wasted CPU
													return;
												
												final Bitmap thumb = bitmap;
												final int position = i;
												((Activity)inflater
														.getContext()).runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														final View view = exlist.findViewWithTag(position);
														if (null != view) {
															final ImageView imageview = (ImageView) view.findViewById(R.id.downThumb);
															if (null != thumb && !thumb.isRecycled()) {
														    	imageview.setImageBitmap(thumb);
															}
														}
													}
												});
											}
										}
									}
							} catch (Exception | OutOfMemoryError e) {}
							}
						};
					}).start();
		}
	}
	public void stopLoad(){
		// The running loader sees this on its next loop check or around a decode and returns.
		canLoad = false;
	}
}
