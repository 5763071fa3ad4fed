/*
 * Supplies a ViewPager with one page per image file, decoding each picture on a small thread pool
 * and rotating it by its EXIF orientation. instantiateItem inflates a page tagged with its
 * position, then shows a cached bitmap, submits a decode through loadImage, or, while fastFlig is
 * set, hands the path to ImageLoader. fastFlig and itemIndex are shared by the pager callbacks,
 * the worker runnables and the Handler: while fastFlig is true, workers drop any position other
 * than itemIndex. singleLoad posts a delayed message that clears fastFlig and reloads one page;
 * recycle and recycleAll free bitmaps.
 */
package com.lz.ezshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravilin.R;
import com.bravilin.util.MainUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyPagerAdapter extends PagerAdapter implements View.OnTouchListener {
	/**
	 * Pairs a file with its decoded bitmap and its EXIF rotation. The bitmap is null until loaded
	 * or after recycling, and the rotation is read once, here.
	 */
	class ExhibitionFile {
		public ExhibitionFile(File file) {
			super();
			this.file = file;
			this.degree = getDegree(file.getPath());
		}
		File file;
		Bitmap bitmap;
		int degree = 0;
	}

	ArrayList<ExhibitionFile> fileList = new ArrayList<ExhibitionFile>();
	Context context;
	boolean fastFlig;
	int itemIndex = 0;
	BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(3);
	/**
	 * One core thread, up to three threads and a queue of three. With CallerRunsPolicy, a submit
	 * made while all three threads are busy and the queue is full runs the decode on the calling
	 * thread.
	 */
	ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5000,
			TimeUnit.MICROSECONDS, queue,
			new ThreadPoolExecutor.CallerRunsPolicy());
	Bitmap getbitmap;
	boolean albumActive = true;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by singleLoad. The index is checked against the current list, which may have
			// been refreshed during the delay, and a page that already holds a live bitmap is left
			// alone.
			case 0: // 自动加载图片
				Bundle data = msg.getData();
				int index = data.getInt("index");
				if (index < fileList.size()) {
					try {
						ExhibitionFile exFile = fileList.get(index);
						if (index < index - 1 && index > index + 1)
							break;
						if (exFile.bitmap != null
								&& !exFile.bitmap.isRecycled())
							break;
						// Clearing fastFlig first lets loadImage's gate pass for this index even
						// when it differs from itemIndex.
						fastFlig = false;
						// The tag set in instantiateItem finds the page. If the pager has not
						// created it, nothing is loaded.
						View view = pager.findViewWithTag(index);
						if (view != null) {
							ImageView iv = (ImageView) view
									.findViewById(R.id.main_exhibition_item_view);
							iv.setImageBitmap(null);
							loadImage(index, iv);
						}
					} catch (Exception err) {
					}
				}
				
				break;
			case 1:
				lastTime = 0;
				break;
			}

		}
	};
	long lastTime = 0;
	int lastItem = 0;
	/**
	 * Sends message 1 to the album activity, only when albumActive is set and that handler exists.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(albumActive){
				if(MyAlbumActivity.handler != null)
					MyAlbumActivity.handler.sendEmptyMessage(1);
			}
		}
	};
	ViewPager pager;
	protected GestureDetector gesture;
	public MyPagerAdapter(Context context, ArrayList<File> fileList,
			ViewPager pager, boolean albumActive) {
		super();
		this.context = context;
		for (int i = 0; i < fileList.size(); i++) {
			ExhibitionFile file = new ExhibitionFile(fileList.get(i));
			this.fileList.add(file);
		}
		this.pager = pager ;
		this.albumActive = albumActive ;
		// Fed by onTouch for every page, so taps are detected on the whole page layout.
		gesture = new  GestureDetector (new  MyOnGestureListener ());
		mImageLoader = new ImageLoader(context);
		
	}

	
	private ImageLoader mImageLoader;
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object instantiateItem(View view, int position) {
		FrameLayout imageLayout = (FrameLayout) LayoutInflater.from(context)
				.inflate(R.layout.main_exhibition_item, null );
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.main_exhibition_item_view);
		// The position tag is how the Handler and recycleAll find this page again.
		imageLayout.setTag( position);
		imageLayout.setOnTouchListener(this) ;
		ExhibitionFile exFile = fileList.get(position);
		if (exFile.bitmap != null && !exFile.bitmap.isRecycled()) {
			// Rotated-sideways images fit inside the page; the others fill it and are cropped.
			if (exFile.degree == 90 || exFile.degree == 270) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageView.setImageBitmap(exFile.bitmap);
		} else if (!fastFlig) {		
				System.out.println("fastFlig=false");
				loadImage(position, imageView);
		} else {
			System.out.println("fastFlig=true");
			mImageLoader.DisplayImage(fileList.get(position).file.getPath(), imageView , false);
		}
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

	public void singleLoad(int index) {
		Message message ; 
		message = new Message();
		message.what = 0;
		Bundle data = new Bundle();
		data.putInt("index", index);
		message.setData(data);
		// Each call posts its own message after 500 ms; earlier messages are not cancelled.
		handler.sendMessageDelayed(message, 500);
	}
	
	/**
	 * Keeps only the bitmaps at position-1 to position+1; for position 5 it keeps 4, 5 and 6 and
	 * recycles every other one.
	 */
	public void recycle(int position){
		for (int i = 0; i < fileList.size(); i++) {
			if(i < position-1 || i > position+1){
				Bitmap bit = fileList.get(i).bitmap;
				if(bit != null && !bit.isRecycled()){
					bit.recycle();
					fileList.get(i).bitmap = null;
				}
			}
		}
		System.gc();
	}
	
	public void refresh(ArrayList<File> fileList){
		// Recycling runs before the list is cleared, while old indices still match the page tags.
		recycleAll() ;
		this.fileList.clear(); 
		this.fastFlig = false ;
		for (int i = 0; i < fileList.size(); i++) {
			ExhibitionFile file = new ExhibitionFile(fileList.get(i));
			this.fileList.add(file);
		}
		// Since getItemPosition returns POSITION_NONE, this makes the pager rebuild every page.
		this.notifyDataSetChanged();
	}
	
	public void recycleAll(){
		for (int i = 0; i < fileList.size(); i++) {
			Bitmap bit = fileList.get(i).bitmap;
			if(bit != null && !bit.isRecycled()){
				View view = pager.findViewWithTag(i);
				if (view != null) {
					ImageView iv = (ImageView) view
							.findViewById(R.id.main_exhibition_item_view);
					// The ImageView is cleared before recycling so it never draws a recycled
					// bitmap.
					iv.setImageBitmap(null);
				}
				bit.recycle();
				fileList.get(i).bitmap = null;
			}
		}
		System.gc();
	}
	
	public boolean isRecycle(int position){
		// Side effect: the checked position becomes itemIndex, the page that workers keep loading
		// while fastFlig is set.
		itemIndex = position;
		Bitmap bit = fileList.get(position).bitmap;
		if(bit == null || bit.isRecycled()){
			return true;
		}
		return false ;
	}
	
	
	private void loadImage(final int position,final ImageView imageView) {
		System.out.println("position=" + position);
		// While fastFlig is true, only itemIndex is submitted.
		if (!fastFlig || position == itemIndex) {
			Runnable run = new Runnable() {
				@Override
				public synchronized void run() {
					try {
						ExhibitionFile exFile = fileList.get(position);						
						Bitmap bitmap  = exFile.bitmap;
							if(bitmap == null || bitmap .isRecycled()){
						try {
							// Checked again on the worker because fastFlig and itemIndex can
							// change while the task waits in the queue.
							if (fastFlig && position != itemIndex) {
								return;
							}
							exFile.file.getName();
							// A missing file shows the bg_img_delete image; an existing file is
							// decoded only when it is within one of itemIndex.
							if (!exFile.file.exists()) {
								bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_img_delete);
								} else {
									if (position < itemIndex - 1)
										return;
									if (position > itemIndex + 1)
										return;
									try {
										bitmap = loadImageFromUrl(exFile);
									} catch (OutOfMemoryError e) {
									}
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace() ;
						} catch (Exception err) {
							err.printStackTrace() ;
						}
						// Decode failure, out-of-memory or unreadable bounds all end here and show
						// the loading_failed image.
						if (bitmap == null ) {
							try {
								bitmap = BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.loading_failed);
							} catch (Error e) {
							}
						}
							}
						// The user has moved on, so the result is dropped; a freshly decoded
						// bitmap is recycled, but the one already stored in exFile is not.
						if(fastFlig && itemIndex != position){
							if(bitmap != null && bitmap != exFile.bitmap){
								bitmap.recycle() ;
							}
							return ;
						}
						exFile.bitmap = bitmap ;
						((Activity) context).runOnUiThread(new Thread(new Runnable() {
							public void run() {
								// Rechecked on the UI thread because recycle or recycleAll may
								// have freed the bitmap after it was stored.
								if (exFile.bitmap != null && !exFile.bitmap.isRecycled()) {
									if(exFile.degree == 90 || exFile.degree== 270){
										imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									}else{
										imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									}
									imageView.setImageBitmap(exFile.bitmap) ;
								}
							}
						}));
					} catch (Exception e2) {
					}
				}
			};
			executor.submit(run);
		}
	}

	private Bitmap loadImageFromUrl(ExhibitionFile exFile) throws IOException {
		
		String url = exFile.file.getPath() ;
			Bitmap getbitmap = null;
			// getOptions reads only the bounds, so outWidth and outHeight are set without decoding
			// pixels.
			BitmapFactory.Options opts = getOptions(url) ;
			if ( getbitmap != null &&   ! getbitmap .isRecycled())
			  getbitmap .recycle();
			int width_tmp = opts.outWidth;
			int height_tmp = opts.outHeight;
			// A zero maxWidth or maxHeight throws ArithmeticException on the divisions below. The
			// caller catches that as an Exception, and the loading_failed image is shown instead.
			// the pager spans the screen width (no frame of the old main screen around it)
			int maxWidth = MainUtils.wWidth  ;
			int maxHeight = MyAlbumActivity.exHeight ;
			// Integer ratios. For 4000x3000 on a 1080x1920 area, widthScale is 3 and heightScale
			// is 1.
			int widthScale = width_tmp / maxWidth;
			int heightScale = height_tmp / maxHeight;
			if (width_tmp > 0 && height_tmp > 0) {
				int scale = Math.max(widthScale, heightScale);
				// Upright images take the smaller ratio. In the example that gives 1, and the
				// 4000x3000 result is 12,000,000 pixels, above 2,560,000, so the scale becomes 3.
				// Sideways images take the larger ratio, also 3 here.
				if (exFile.degree != 90 && exFile.degree != 270) {
					scale = Math.min(widthScale, heightScale);
					if (scale < 1)
						scale = 1;
					int cropWidth = width_tmp / scale;
					int cropHeight = height_tmp / scale;
					if (cropWidth * cropHeight > 2560000) {
						scale = scale + 2;
					} 
				}else{
					if (scale < 1)
						scale = 1;
				}
				// BitmapFactory may round inSampleSize down to a power of two.
				opts.inSampleSize = scale;
				getbitmap = BitmapFactory.decodeFile(url, opts);
				try {
					if (exFile.degree != 0) {
						Matrix m = new Matrix();
						// Rotates the decoded bitmap by the EXIF degree with filtering.
						m.postRotate(exFile.degree);
						Bitmap b = Bitmap.createBitmap(getbitmap, 0, 0,
								getbitmap.getWidth(), getbitmap.getHeight(), m,
								true);
						if(getbitmap.getWidth() > getbitmap.getHeight()){
							// The second pass scales by the integer ratio of long to short side of
							// the decoded bitmap; for 1333x1000 that is 1, so the size is kept.
							m.setScale(getbitmap.getWidth()/getbitmap.getHeight(), getbitmap.getWidth()/getbitmap.getHeight());
						}else{
							m.setScale(getbitmap.getHeight()/getbitmap.getWidth(), getbitmap.getHeight()/getbitmap.getWidth());
						}
						return Bitmap.createBitmap(b, 0, 0,
								b.getWidth(), b.getHeight(), m,
								true);
					}					
				} catch (Exception | Error err) {
				}
				return getbitmap;
			} else {
				return null;
			}
	}

	// 取得decode options
	private BitmapFactory.Options getOptions(String url) {
		// The same options object serves twice: first for a bounds-only decode, then, after
		// inJustDecodeBounds is cleared, for the real decode with inSampleSize set by the caller.
		BitmapFactory.Options opts = null ;
		opts = new BitmapFactory.Options();
		opts.inPurgeable = true;// 使用或更新pixel内存时相当安全
		opts.inInputShareable = true;// 为inPurgeable利用。
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inJustDecodeBounds = true;
		getbitmap = BitmapFactory.decodeFile(url, opts);
		opts.inJustDecodeBounds = false;
		return opts;
	}

	/**
	 * Maps EXIF orientation 6, 3 and 8 to 90, 180 and 270. Any other value, a missing tag (-1) or
	 * an unreadable file gives 0.
	 */
	private int getDegree(String url) {
		int degree = 0;
		try {
			ExifInterface exifReader = new ExifInterface(url);
			int orc = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orc == 6) {
				degree = 90;
			} else if (orc == 3) {
				degree = 180;
			} else if (orc == 8) {
				degree = 270;
			}
		} catch (Exception err) {
		}
		return degree;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged rebuild every page rather than keep the old ones.
		return POSITION_NONE;
	}

	public boolean isFastFlig() {
		return fastFlig;
	}

	/**
	 * While true, instantiateItem uses ImageLoader and the workers skip every position except
	 * itemIndex.
	 */
	public void setFastFlig(boolean fastFlig) {
		this.fastFlig = fastFlig;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getItemIndex() {
		return itemIndex;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gesture.onTouchEvent(event) ;
		return true;
	}
	
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override  
        public boolean onSingleTapUp(MotionEvent e) {
			if(albumActive){
				if(MyAlbumActivity.handler != null)
					MyAlbumActivity.handler.sendEmptyMessage(1);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
		 
	}  
}
