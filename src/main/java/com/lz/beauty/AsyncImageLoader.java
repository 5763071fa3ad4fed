/*
 * Loads image thumbnails for file paths without blocking the caller. loadDrawable answers from an
 * in-memory map of soft references; on a miss it returns null and starts a thread that decodes
 * through loadImageFromUrl, caches the bitmap and posts it to the caller's thread, where the
 * ImageCallback receives it. Decodes from every instance are serialized on the static lock.
 * loadImageFromUrl first checks a disk share cache looked up by a CRC64 of the path and the file's
 * modification time.
 */
package com.lz.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lz.imageview.AppUtil;
import com.lz.imageview.download.LocalFile;
import com.bravilin.util.ImageUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AsyncImageLoader {
    
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private Vector<String> cacheList = new Vector<String>();
    Context context;

    public AsyncImageLoader(Context context) {
    	this.context = context;
    	
    }
    public static int counts = 0;
    public static Object lock = new Object();
    public static Object lock2 = new Object();

    public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback ,final int imgWidth,final int imgHeight) {
    	if(imageUrl == null || imageUrl.startsWith("?")) return null;//无效的路径
        // A cleared soft reference or a recycled bitmap falls through to a fresh load.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null && !softReference.get().isRecycled()) {
                return softReference.get();
            }
        }
        // Built on the calling thread, so loadDrawable must be called from a thread with a Looper,
        // normally the UI thread, and the callback runs there.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
            	callback.imageLoaded((Bitmap)message.obj);
            }
        };

        new Thread() {
        	@Override
        	public void run() {
        		
        		// The lock is static, so only one decode runs at a time across all loaders while
        		// the other threads wait here.
        		synchronized(lock) {
        			// Read only once the lock is held, so turning the flag off skips loads that
        			// are still waiting, and their callbacks never fire.
        			if (ParentActivity.IMGDOWLODING) {
                        	Bitmap drawable = loadImageFromUrl(imageUrl , imgWidth,imgHeight);
        				if (drawable != null && !drawable.isRecycled()) {
        					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
        					cacheList.add(imageUrl);
        					Message message = handler.obtainMessage(0, drawable);
        					handler.sendMessage(message);
        				}
        			}
        		}
            }
        }.start();
        return null;
    }

    protected Bitmap loadImageFromUrl(String imageUrl ,int imgWidth,int imgHeight) {
    	if(imageUrl == null || imageUrl.startsWith("?")){
    		return null;//无效路径
    	}
    	Bitmap bitmap = null;
    	try{
    		long crc64 = AppUtil.Crc64Long(imageUrl);
    		bitmap = AppUtil.createFromShareCache(context, crc64, new File(imageUrl).lastModified(), true);
    		// On a miss the file is decoded to a thumbnail of the requested size and written back
    		// under the file's index id, or a CRC64 of its path when that id is -1.
    		if(bitmap == null){
    			bitmap = ImageUtils.getImageThumbnail(imageUrl, imgWidth, imgHeight); 
    			if(bitmap != null){
    				LocalFile localFile = new LocalFile();
    				File file = new File(imageUrl);
    				localFile.setFile(file);
    				crc64 = localFile.getIndexId();
    				if(crc64 == -1){
    					crc64 = AppUtil.Crc64Long(localFile.getPath());
    				}
    				
    				File tmpFile = AppUtil.getShareCatchDir(context, crc64, file.lastModified(), true);
    				if(!tmpFile.exists()){
    					AppUtil.writeToShareCache(context, crc64, localFile.getLastModifyTime(), bitmap, true);
    				}
    			}
    		}
    		return bitmap;
    	}catch (Exception e) {
    		e.printStackTrace();
    	}catch (Error e) {
			e.printStackTrace();
		}
        return null;
    }

    public void recycle(int url){
    	SoftReference<Bitmap> softReference = imageCache.get(url);
    	if(softReference != null){
    		Bitmap bitmap = softReference.get();
    		if(bitmap != null){
    			bitmap.recycle();
    		}
    		imageCache.remove(url);
    	}
    }
    
    /**
     * Views still showing this bitmap should drop it first, since drawing a recycled Bitmap
     * throws.
     */
    public void recycle(String imgUrl){
    	SoftReference<Bitmap> softReference = imageCache.get(imgUrl);
        if(softReference != null){
        	Bitmap bitmap = softReference.get();
        	if(bitmap != null){
        		bitmap.recycle();
        	}
        	imageCache.remove(imgUrl);
        }
    }
    
    public void recycleAll(){
    	// Iterating a synchronizedMap's values needs the map's own lock, which also keeps puts and
    	// removes out until the clear.
    	synchronized(imageCache) {
    	Collection<SoftReference<Bitmap>> collection = imageCache.values();
    	Iterator<SoftReference<Bitmap>> i = collection.iterator();
    	while(i.hasNext()){
    		SoftReference<Bitmap> softReference = i.next();
    		Bitmap bitmap = softReference.get();
    		if(bitmap != null){
    			bitmap.recycle();
    		}
    	}
    	imageCache.clear();
    	}
    }
    
    
    
    /**
     * Called on the Handler's thread, and only with a bitmap that is non-null and not recycled.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable);
    }
}
