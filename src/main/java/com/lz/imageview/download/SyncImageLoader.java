/*
 * Produces square grid thumbnails for local photos and videos. loadImageBitmap first asks
 * AppUtil's cache for a bitmap stored under the file's index id, or a key derived from its path,
 * together with its last-modified time. On a miss it decodes the file through loadImageFromUrl and
 * writes the result back to the cache; loadImageFromUrl reads only the bounds first, picks a
 * power-of-two sample size, then decodes and applies the EXIF rotation. RAW names first have Dcraw
 * extract an embedded JPEG into the raw cache directory, and that JPEG is what gets decoded.
 * Videos bypass the cache and get a platform micro thumbnail.
 */
package com.lz.imageview.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lorvino.dcraw.Dcraw;
import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.bravilin.R;
import com.bravilin.util.StorageUtils;

import java.io.File;

public class SyncImageLoader
{

    /**
     *  Decode a Bitmap downsampled toward the specified dimension (maxWidth, maxHeight)
     *  and rotated according to its EXIF orientation
     * @param path PicPath
     * @param maxWidth maxWidth
     * @param maxdHeight maxHeight
     * @return the decoded Bitmap, or null if the image size could not be read
     */
    public Bitmap loadImageFromUrl(String path,int maxWidth,int maxdHeight)throws Exception
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // These two flags let the decoder's pixel memory be reclaimed and its input shared on
        // platforms that honour them; newer platform releases ignore them.
        options.inPurgeable = true;

        options.inInputShareable = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size is known before the real decode; the flag is cleared next so the second
        // decode returns pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int be = 1;
        int widthTmp = options.outWidth;
        int heightTmp = options.outHeight;
        // These integer ratios feed the sample size only when a target is zero or negative; they
        // are 0 whenever the target is smaller than the image side.
        int widhtScale = maxWidth/widthTmp;
        int heightScale = maxdHeight/heightTmp;
        if(widthTmp > 0 && heightTmp > 0){
            if(maxWidth > 0 && maxdHeight >0) {
                while (true) {
                    // Halve both sides while both exceed 1.5 times their targets. Example,
                    // 4000x3000 toward 300x300: 2000x1500 (be 2), 1000x750 (be 4), 500x375 (be 8);
                    // 375 is not above 450, so the loop stops with be 8. An image already within
                    // 1.5 times either target keeps be at 1, full size.
                    if ((widthTmp > 1.5*maxWidth) && (heightTmp > 1.5*maxdHeight)) {
                        widthTmp /= 2;
                        heightTmp /= 2;
                        be *= 2;
                    } else {
                        break;
                    }
                }
            }else{
                // Reached only when a target is not positive; the decoder treats a sample size of
                // 1 or less as 1, so that means full resolution.
                be = Math.min(heightScale, widhtScale);
            }

            options.inSampleSize = (be);

            bitmap = BitmapFactory.decodeFile(path, options);
            // Anything thrown while reading EXIF or rotating, out-of-memory errors included, is
            // swallowed, so the decoded but unrotated bitmap is still returned.
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                // -1 is the fallback when the tag is absent; that and every value other than the
                // three rotations, flips included, leave degree at 0 and the bitmap untouched.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                int degree = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degree = 270;
                }

                if (degree != 0) {
                    Matrix m = new Matrix();
                    // 旋转图片 动作
                    m.postRotate(degree);
                    // 创建新的图片
                    Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    // 使用矩阵重新分配图片大小
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        // setScale replaces the rotation in the reused matrix, so the next
                        // createBitmap only scales b. The factor is the integer quotient of the
                        // unrotated long side over the short side, e.g. 500x375 gives 500/375 = 1.
                        m.setScale(bitmap.getWidth() / bitmap.getHeight(), bitmap.getWidth() / bitmap.getHeight());
                    } else {
                        m.setScale(bitmap.getHeight() / bitmap.getWidth(), bitmap.getHeight() / bitmap.getWidth());
                    }
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                    // createBitmap may hand back its own source when nothing changes; the original
                    // is recycled only when a distinct object came back, since recycling the
                    // returned one would free the result.
                    if (b.equals(bitmap) == false) {
                        bitmap.recycle();
                    }
                    bitmap = b;
                }
            }catch(Exception e){

            }catch(Error e){

            }
        }
        // Null when the bounds pass reported no positive width and height, so nothing was decoded.
        return bitmap;
    }

    /**
     * Returns a thumbnail for a cell columnWidth pixels square, or null. video == 0 selects the
     * still-image path, any other value the video path. A missing file yields the deleted-image
     * placeholder and a failed RAW load the rawimage placeholder; neither placeholder is written
     * to the cache.
     */
    public Bitmap loadImageBitmap(Context context,int video,LocalFile localFile,int columnWidth){
        Bitmap bitmap = null;
        if(video == 0){
            bitmap = null;
            // -1 means no index id was assigned, so the key falls back to AppUtil.Crc64Long of the
            // path; the same key is used for the write-back below, so later lookups find what is
            // stored here.
            long crc64  = localFile.getIndexId();
            if(crc64==-1)
                crc64 = AppUtil.Crc64Long(localFile.getPath());
            // The last-modified time is passed with the key on both lookup and write-back.
            bitmap = AppUtil.createFromCache(context,crc64,localFile.getLastModifyTime(),true);
            if(bitmap!=null){
                return bitmap;
            }
            String filename = localFile.getName();

            // Checked after the cache, so a cached thumbnail is still returned for a file that has
            // since been removed.
            if(!localFile.getFile().exists()){
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_img_delete);
                return bitmap;
            }
            // PNG and BMP names take the direct decode branch even if isRAW accepts them.
            if(EZApplication.ezShare.isRAW(filename)&&!filename.toLowerCase().endsWith("png")&&!filename.toLowerCase().endsWith("bmp")){

                try {
                    File cacheDir = StorageUtils.getRawCacheDirectory(context);
                    String[] sp = localFile.getName().split("\\.");
                    // The thumbnail name uses only the text before the first dot. Names like
                    // a.b.raw and a.c.raw, or the same name in two folders, share one file, so it
                    // is extracted afresh for this file whenever the bitmap cache above misses.
                    File cacheFile = new File(cacheDir,sp[0]+".thumb.jpg");
                    // Removing the old file first means a failed extraction leaves nothing to
                    // decode, so loadImageFromUrl returns null and the rawimage placeholder is
                    // used instead of another file's thumbnail.
                    cacheFile.delete();
                    Dcraw.ExtractThumb(localFile.getPath(),cacheDir.getPath());
                    bitmap = loadImageFromUrl(cacheFile.getPath(), columnWidth, columnWidth);
                    // Only a real decode is cached; because the placeholder is not, extraction is
                    // retried on the next call.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        AppUtil.writeToCache(context,crc64,localFile.getLastModifyTime(), bitmap, true);
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rawimage);
                    }
                }catch (Exception e){
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rawimage);
                }
            }else{
                try {
                    // On an exception or an out-of-memory error bitmap stays null and nothing is
                    // cached.
                    bitmap = loadImageFromUrl(localFile.getPath(), columnWidth, columnWidth);
                    if (bitmap != null) {
                        if(!bitmap.isRecycled())
                            AppUtil.writeToCache(context,crc64,localFile.getLastModifyTime(),bitmap,true);
                    }
                }catch(Exception e){
                }
                catch(OutOfMemoryError e){
                }
            }
        }
        else{
            try {
                // Built afresh on every call; nothing is read from or written to the cache for
                // videos.
                bitmap = ThumbnailUtils.createVideoThumbnail(localFile.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
            }catch(Exception e){

            }
        }
        // A recycled bitmap is never returned; callers get null instead.
        if(bitmap!=null&&!bitmap.isRecycled())
            return bitmap;
        return null;
    }



    /**
     * Returns the first column of the MediaStore image row whose stored path and byte size both
     * match the file, or -1 when the query yields no cursor or no row.
     */
    private long getImageId(ContentResolver cr,File file){
        long imageId = -1;
        String where="_data = ? and _size = ?";
        String [] selectionArgs={file.getPath(),String.valueOf(file.length())};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, selectionArgs, null);
        if(cursor==null)
            return imageId;
        if(cursor!=null){
            // On an empty result moveToFirst leaves the cursor past the end, which the isAfterLast
            // check detects before any value is read.
            cursor.moveToFirst();
            if(!cursor.isAfterLast()){
                imageId = cursor.getInt(0);
            }
            cursor.close();

        }
        return imageId;
    }



}
