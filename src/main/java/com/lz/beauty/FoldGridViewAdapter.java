/*
 * Grid adapter over ImageManager.bucketList that shows one cell per folder with its name, image
 * count and a thumbnail of its first image. Thumbnails come from Constant.loader: a cache hit is
 * drawn at once, otherwise CallbackImpl later finds the ImageView by its "position"+n tag. Each
 * cell is also tagged with its Integer position, which recyclePart and recycleAll use to find and
 * blank thumbnails.
 */
package com.lz.beauty;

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
import android.widget.TextView;

import com.bravilin.R;

public class FoldGridViewAdapter extends BaseAdapter {
	
	private ParentActivity parentActivity;
	
	GridView gridView;
	
	/**
	 * Range read by isContainPosition; both ends are inclusive, so with 3 and 7 the positions 3 to
	 * 7 match.
	 */
	static public int startPostion =0;
	static public  int endPosition =0 ;

	@SuppressWarnings("unused")
	private Context context;
	
	public FoldGridViewAdapter(ParentActivity context, GridView gridView,
			boolean isFolder) {
		this.parentActivity = context;
		this.context = context;
		this.gridView = gridView;

	}
	
	public static boolean isContainPosition(int position){
		return (position>=startPostion && position<=endPosition);
	}


	@Override
	public int getCount() {
		return ImageManager.bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		return ImageManager.bucketList.size();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Bucket b = null;
		// b stays null for an empty folder, which then shows its name with a count of 0.
		if (ImageManager.bucketList.get(position).getImages().size() > 0) {
			b = ImageManager.bucketList.get(position);
		}
		if (view == null) {
			LayoutInflater inflater = LayoutInflater
					.from((ParentActivity) parentActivity);
			// Inflated without a parent, so the cell is sized explicitly as a columnWidth square.
			view = inflater.inflate(R.layout.imageviewitem, null);

		
			view.setLayoutParams(new AbsListView.LayoutParams(
					((ParentActivity) parentActivity).columnWidth, ((ParentActivity) parentActivity).columnWidth));
			view.setPadding(10, 10, 10, 0);

		}
		
		view.setTag(position);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.fold_first_photo);
		imageView.setTag("position"+position);
		TextView textView = (TextView) view.findViewById(R.id.fold_details);
		
		if (parentActivity.getCurrentFoldPosition() == position) {
			textView.setTextColor(0xfffd4902);
		} else {
			textView.setTextColor(0xff474747);
		}
		// The placeholder goes in first so a reused cell does not keep the previous folder's image
		// while the new one loads.
		imageView.setImageDrawable(parentActivity.getResources()
				.getDrawable(R.drawable.img_back));
		// The thumbnail is columnWidth minus 20 of side padding, at 4:3; for columnWidth 180 that
		// gives 160 by 120.
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				((ParentActivity) parentActivity).columnWidth - 20,
				(((ParentActivity) parentActivity).columnWidth - 20) * 3 / 4);
		imageView.setLayoutParams(params);
		// With FOLDDOWLODING off, even a non-empty folder shows "(0)" and no thumbnail is
		// requested.
		if (b != null && ParentActivity.FOLDDOWLODING) {
			textView.setText(b.getName() + "(" + b.getImageCount() + ")");
			if (b.getImages().get(0) != null) {
				CallbackImpl callback = new CallbackImpl(gridView, "position"+position,
						1);
				Bitmap bitmap = Constant.loader.loadDrawable(b.getImages()
						.get(0).get_data(), callback,
						((ParentActivity) parentActivity).columnWidth - 20,
						(((ParentActivity) parentActivity).columnWidth - 20)
								* 3 / 4);
				if (bitmap != null && !bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
					// A cache hit returns here; otherwise the placeholder stays until the callback
					// sets the image.
					return view;
				} else {
					imageView.setImageDrawable(parentActivity.getResources()
							.getDrawable(R.drawable.img_back));
				}
			}
		} else {
			if (b == null) {
				b = ImageManager.bucketList.get(position);
			}
			textView.setText(b.getName() + "(0)");
		}
		return view;
	}
	
	public void recyclePart(int start,int end){
		if(start<0||end<0)return;
		// Views are blanked before their bitmaps are recycled, because a view still holding a
		// recycled bitmap would throw when drawn; the given range and the current folder are kept.
		for (int q= 0; q < getCount(); q++) {
			if(q>=start && q<=end) continue;
			if(q==parentActivity.getCurrentFoldPosition()) continue;
			View view = gridView.findViewWithTag(q);
			if (view != null) {
				ImageView imageview = (ImageView) view.findViewById(R.id.fold_first_photo);
				if (imageview != null) {
					imageview.setImageBitmap(null);
				}
			}
		}
		
		for (int q = 0; q < getCount(); q++) {
			if(q>=start && q<=end) continue;
			if(q==parentActivity.getCurrentFoldPosition()) continue;
			if (  ImageManager.bucketList.get(q).getImages().size() > 0) {
				Constant.loader.recycle(ImageManager.bucketList.get(q).getImages().get(0).get_data());
			}
		}
		
	}
	
	/**
	 * Only blanks the visible thumbnails; cached bitmaps are not recycled.
	 */
	public void recycleAll(){
		imageClear();
	}
	
	private void imageClear(){
		for (int i = 0; i < getCount(); i++) {
			View view = gridView.findViewWithTag(i);
			if (view != null) {
				ImageView imageview = (ImageView) view.findViewById(R.id.fold_first_photo);
				if (imageview != null) {
					imageview.setImageBitmap(null);
				}
			}
		}
	}
}
