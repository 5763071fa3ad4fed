/*
 * Shows the webpage history as GridView cells, each with a cover image, a title split over two
 * TextViews and a date; a click passes the item to MyAlbumActivity.preViewHistoryWebpage. Items
 * come from EZApplication.fileService when the adapter is built and again in resetItems, and a
 * parallel holders array keeps one ViewHolder per position with its cached cover bitmap and a
 * loading flag. getView starts a background thread for each uncached position; getImage decodes
 * the stored cover bytes, or else downloads a cover next to the page's URL, and stores the bitmap
 * in the holder. recyclePart and recycleAll recycle holder bitmaps so that later getView calls
 * load them again.
 */
package com.lz.ezshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.magazine.WebpageHistory;
import com.bravilin.R;
import com.bravilin.util.MainUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class HistoryWebPageGridAdapter extends BaseAdapter{

	private Activity parentActivity;
	private ArrayList<WebpageHistory.HistoryItem> items;
	private GridView historyGridView;
	private int columnWidth;
	/**
	 * Indexed by position and built with the same length as items; it is rebuilt whenever items is
	 * reloaded.
	 */
	private ViewHolder holders[];
	
	public HistoryWebPageGridAdapter(MyAlbumActivity parentActivity, GridView gridView,int ci) {
		this.parentActivity = parentActivity;
		this.items = new ArrayList<WebpageHistory.HistoryItem>();
		this.historyGridView = gridView;
		// A fixed 45dp converted to pixels, e.g. density 2 gives 90.5, truncated to 90.
		this.columnWidth = (int) dip2px(45);
		items.addAll(EZApplication.fileService.getWebpageItems());
		holders = new ViewHolder[items.size()];
		for(int i=0;i<items.size();i++){
			holders[i] = new ViewHolder();
		}
	}
	
	public void resetItems(){
		if(items == null){
			return ;
		}
		// Recycles through the old holders before the items and the holders are replaced.
		recycleAll();
		items.clear();
		items.addAll(EZApplication.fileService.getWebpageItems());
		holders = new ViewHolder[items.size()];
		for(int i=0;i<items.size();i++){
			holders[i] = new ViewHolder();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Depends on holders having an entry for every position of items.
		ViewHolder holder = holders[position];
		if (convertView == null) {
			convertView = LayoutInflater.from(parentActivity).inflate(R.layout.history_webpage, null);	
		}
		
		convertView.setTag(position);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.history_webpage_imageview);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));
		TextView date = (TextView)convertView.findViewById(R.id.history_webpage_date);
		TextView[] titleTextView = new TextView[2];
		titleTextView[0] = (TextView)convertView.findViewById(R.id.history_webpage_title1);
		titleTextView[1] = (TextView)convertView.findViewById(R.id.history_webpage_title2);
		for(int i=0;i<titleTextView.length;i++){
			titleTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		// The first line is not ellipsized because getTextIndex already cuts it to the width that
		// fits; any overflow of the remainder is ellipsized at the end of the second line.
		titleTextView[0].setEllipsize(null);
		titleTextView[1].setEllipsize(TextUtils.TruncateAt.END);
		int nLines = ceilShowTextLines(titleTextView[0],date);
		
		setTitleTextView(titleTextView,nLines,items.get(position).title);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)  {
				((MyAlbumActivity)parentActivity).preViewHistoryWebpage(items.get(position));
			}
		});
		
		date.setText(items.get(position).date);
		date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		

		// A recycled bitmap counts as missing, so a cell whose cover was recycled by recyclePart
		// loads it again.
		if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
			try{
				imageView.setImageBitmap(holder.bitmap);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			imageView.setImageBitmap(null);
			if(MyAlbumActivity.ALLOWLODING){
				// The flag stops a second thread from starting for the same position; getImage
				// clears it on the UI thread after setting a decoded cover, or directly when a
				// download yields no bitmap.
				if(!holder.isLoading){
					holder.isLoading = true;
					final WebpageHistory.HistoryItem item = items.get(position);
					new Thread(new Runnable() {
						public synchronized void run() {
							getImage(item,position);
						}
					}).start();
				}
			}
		}	
		
		return convertView;
	}
	
	private void setTitleTextView(TextView[] titleTextView,int nLines, String titleString){
		// An index of -1 means the whole title stays on the first line.
		int index = getTextIndex(titleTextView[0],titleString);
		if(index == -1){
			titleTextView[0].setVisibility(View.VISIBLE);
			titleTextView[1].setVisibility(View.GONE);
			titleTextView[0].setText(titleString);
		}else{
			titleTextView[0].setVisibility(View.VISIBLE);
			titleTextView[1].setVisibility(View.VISIBLE);
			// E.g. "ABCDEF" with index 3 puts "ABC" on the first line and "DEF" on the second.
			titleTextView[0].setText(titleString.substring(0, index));
			titleString = titleString.substring(index, titleString.length());	
			titleTextView[1].setText(titleString);
		}
	
	}
	private int getTextIndex(TextView textView,String titleString){
		int leftPadding = textView.getPaddingLeft();
		int rightPadding = textView.getPaddingRight();
		// Half the screen width, less 8dp margins on each side, 1.5dp on each side, the image
		// column and the text paddings; e.g. width 720 at density 2 gives (720-33)/2 - 7 - 90 =
		// 246.5 px before padding.
		float limitedWidth = (((MainUtils.wWidth - dip2px(8) * 2)) / 2 - dip2px(1.5f) * 2 - columnWidth - leftPadding - rightPadding);
		float w = textView.getPaint().measureText(titleString);
		if(w < limitedWidth ){
			return -1;
		}else{
			// Grows the prefix one character at a time and returns the length of the longest
			// prefix that fits; 0 gives an empty first line, and -1 is returned when only the full
			// string was too wide.
			for(int i = 1; i< titleString.length();i++){
				float deltaW = textView.getPaint().measureText(titleString.substring(0, i));
				if(deltaW> limitedWidth){
					return i-1;
				}else if(deltaW == limitedWidth){
					return i;
				}
			}
			return -1;
		}
	}
	private int getFontHeigh(TextView titleView){
		Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
		// Line height is ceil(descent - ascent) + 2, e.g. ascent -14.2 and descent 3.6 give 18 + 2
		// = 20 px.
		return (int) Math.ceil(fm.descent - fm.ascent) + 2;		
	}
	
	private int ceilShowTextLines(TextView titleView,TextView dataView){
		int Fh1 = getFontHeigh(dataView);
		int Fh2 = getFontHeigh(titleView);
		int nLines = 2;
		// Returns the largest n with n title lines plus one date line under columnWidth, at least
		// 1; e.g. line heights 22 and 20 with a 90 px column: 64 and 86 fit and 108 does not, so
		// the result is 3.
		while (Fh2*nLines+Fh1<columnWidth) {
			nLines++;
		}
		return nLines-1;
	}
	

	 public void recyclePart(int firstPosition,int lastPosition){
		  
		 // Widens the window by 20 positions on each side and clamps it to the list, e.g. 30..45
		 // of 100 items keeps 10..65.
		 firstPosition = firstPosition - 20 ;
		 if(firstPosition < 0){
			 firstPosition = 0;
		 }
		 
		 lastPosition = lastPosition + 20;
		 if(lastPosition >= getCount()){
			 lastPosition = getCount() -1;
		 }
		 
		 try
		 {
	        for(int i = 0;i <getCount() ;i++){
				if(i<firstPosition||i>lastPosition)
				{ 					
					View v = historyGridView.findViewWithTag(i);
					if(v!=null){
							ImageView img=(ImageView)v.findViewById(R.id.webpage_history_cover);
							img.setImageBitmap(null);
					}

					// The holder keeps the recycled reference, which getView treats as missing and
					// reloads.
					Bitmap tmpBitmap = holders[i].bitmap;
					if (tmpBitmap != null) {
						tmpBitmap.recycle();
					}
				}
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 } 

		  
	  }

	  public void recycleAll(){	
		  try{
			  for(int i =0;i <getCount() ;i++){
					View v = historyGridView.findViewWithTag(i);
					if(v!=null){
						ImageView img=(ImageView)v.findViewById(R.id.webpage_history_cover);
						img.setImageBitmap(null);
					}
					Bitmap tmpBitmap = holders[i].bitmap;
					if (tmpBitmap != null) {
						tmpBitmap.recycle();
					}
				}
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	}
	  class ViewHolder {
	      Bitmap bitmap;
	      boolean isLoading = false;
	  }
	
	private void getImage(WebpageHistory.HistoryItem item,final int position){
		// Works on the array as it was when the thread started; the length check guards a position
		// that is not in that array.
		final ViewHolder[] loadHolders = holders;
		if (position >= loadHolders.length) {
			return;
		}
		final ViewHolder holder = loadHolders[position];
		byte[] bytes = item.cover;
		// Stored cover bytes take precedence, and the network is used only when they are empty and
		// a URL exists.
		if(bytes!=null&& bytes.length!=0){
			Bitmap bmpout = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if(bmpout!=null&&!bmpout.isRecycled()){
			holder.bitmap = bmpout;
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When the cell has scrolled off or been reused, no view carries this tag and
					// the bitmap stays only in the holder.
					View v = historyGridView.findViewWithTag(position);
					if(v!=null){
						ImageView imageview =(ImageView)v.findViewById(R.id.history_webpage_imageview);

						imageview.setImageBitmap(holder.bitmap);
					}			
					holder.isLoading = false;
				}
			});
		   }
		}else if(item.url != null)
		{
			// the cover image sits next to the page, named 1.jpg
			String urlpath = item.url.replace("magazine.html", "1.jpg");
			URL url = null;
			Bitmap tmpBitmap = null;
			HttpURLConnection connection = null;
			InputStream is = null;
			try {
				url = new URL(urlpath);
				connection = (HttpURLConnection) url.openConnection();
				is = connection.getInputStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image dimensions, and it consumes the stream,
				// which is why the connection is opened again for the real decode.
				opts.inJustDecodeBounds = true;

				tmpBitmap = BitmapFactory.decodeStream(is, null, opts);
				opts.inJustDecodeBounds = false;
				if (is != null) {
					is.close();
				}
				is = null;
				// The subsample factor is the larger ratio to 45dp, e.g. a 400x300 image with 90
				// px gives 4 and 3, so the factor is 4; smaller images give 0, which is raised to
				// 1.
				int candidateW = opts.outWidth / (int) dip2px(45);
				int candidateH = opts.outHeight / (int) dip2px(45);
				int scale = Math.max(candidateW, candidateH);
				if (scale < 1) {
					scale = 1;
				}
				opts.inSampleSize = scale;

				url = new URL(urlpath);
				connection = (HttpURLConnection) url.openConnection();
				is = connection.getInputStream();
				tmpBitmap = BitmapFactory.decodeStream(is, null, opts);
			} catch (Exception e) {
				
			} catch (Error error) {
				
			}

			// The stream is closed and the connection disconnected whether or not the decode
			// succeeded.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
			if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
				holder.bitmap = tmpBitmap;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View v = historyGridView.findViewWithTag(position);
						if(v!=null){
								ImageView img=(ImageView)v.findViewById(R.id.webpage_history_cover);									
								img.setImageBitmap(holder.bitmap);
						}					
						holder.isLoading = false;
					}
				});

			} else {
				// Clears the flag when no bitmap was obtained, so a later getView can try again.
				holder.isLoading = false;
			}
		}
	}
	

	private void runOnUiThread(Runnable runnable) {
	}
	
	private float dip2px(float dipValue)
	{

		final float scale = parentActivity.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds the value when callers cast it to int, e.g. 45 × 1.5 = 67.5 becomes
		// 68.
		return dipValue * scale + 0.5f;
	}
}
