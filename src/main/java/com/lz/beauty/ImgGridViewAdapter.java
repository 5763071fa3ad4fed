/*
 * Adapts a flat list of Images to a ListView. The first row shows one large square picture and
 * each later row shows two side-by-side cells, so row 0 holds index 0 and row n holds indices 2n-1
 * and 2n. Bitmaps come from a soft-reference cache, or are loaded on a background thread. That
 * thread first recycles rows more than five away from the last bound row, then posts the result
 * through a handler to the cell's callback. Taps either toggle share selection in the
 * ParentActivity or, depending on the hosting activity's class name, hand the picked image to the
 * editing or wish screens.
 */
package com.lz.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lz.imageview.AppUtil;
import com.lz.imageview.download.LocalFile;
import com.bravilin.R;
import com.bravilin.util.ImageUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ImgGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    public static int startPostion = 0;
    public static int endPosition = 0;
    /**
     * onClick forwards request data to MeituFolderSelectActivity only while this is 0, and resets
     * it to 0 after starting the editor.
     */
    public static int backtag = 0;
    /**
     * Records the list index of the last tap handled outside selection mode.
     */
    public static int clickposition = -1;
    public static int remFoldPosition = 0;
    /**
     * Lock shared by all instances. Each background load holds it for its whole
     * recycle-then-decode step, so background loads run one at a time.
     */
    public static Object imageLock = new Object();
    /**
     * Set to the row being bound on each getView call. Loader threads read it when they run, not
     * when they are created, to centre their keep window.
     */
    public int currentPostion = 0;
    /**
     * Taps outside selection mode are ignored until the handler below sets this to true, 600 ms
     * after construction.
     */
    Boolean clickable = false;
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            clickable = true;
        };
    };

    int clickItem = 0;
    /**
     * A concurrent map, because loader threads add entries while the UI thread reads and recycles
     * them. With soft references the VM may drop bitmaps under memory pressure; get() then returns
     * null and the image is loaded again.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    private Vector<String> cacheList = new Vector<String>();
    public int counts = 0;
    private Context context;
    ListView listView;
    private List<Images> imagesList;
    private ParentActivity parentActivity;
    public int state;// 0:为不是显示滑过的图片1：为显示滑过的图片

    /**
     * A null list is replaced with an empty one so getCount and getView can call size() safely.
     * The delayed empty message starts the 600 ms click lock-out.
     */
    public ImgGridViewAdapter(ParentActivity context, List<Images> list,
            ListView listView2) {
        this.context = context;
        this.listView = listView2;
        this.imagesList = list;
        if (imagesList == null) {
            this.imagesList = new ArrayList<Images>();
        }
        this.parentActivity = context;
        handler.sendEmptyMessageDelayed(0, 600);
        state = 0;
    }

    public void setImageList(List<Images> list) {
        this.imagesList = list;
    }

    /**
     * Maps a row to the list index of its left cell: row 1 gives 1, row 2 gives 3, row 3 gives 5.
     * With one image or none it returns 0. getView reads index 0 directly for row 0 instead of
     * calling this.
     */
    private int getImageIndex(int position) {
        int imageIndex = (int) (position * 2) - 1;
        if (imagesList.size() <= 1) {
            imageIndex = 0;
        }
        return imageIndex;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * With zero or one image there are that many rows. Otherwise there is one row for image 0 plus
     * one per pair of the rest, and the last pair may be half full. Example: 5 images give
     * (5-1)%2==0, so 4/2+1 = 3 rows (0 | 1,2 | 3,4). 6 images give 6/2+1 = 4 rows, the last
     * holding only image 5.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (imagesList.size() == 1 || imagesList.size() == 0) {
            size = imagesList.size();
        } else {
            int size2 = (imagesList.size() - 1) % 2 == 0 ? (imagesList.size() - 1) / 2 + 1
                    : imagesList.size() / 2 + 1;
            size = size2;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        int imageIndex = getImageIndex(position);
        Images im = imagesList.get(imageIndex);
        return im;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Remembered so that background loads started later keep the rows around this one.
        currentPostion = position;
        Boolean isFirst = position == 0 ? true : false;
        Images[] images = null;
        ImageView[] photo = null;
        // Row 0 inflates imageitem as a square two column widths on a side, holding image 0. Other
        // rows inflate imageitem2, two column widths wide and one tall, holding the pair from
        // getImageIndex. A fresh view is inflated on every call; convertView is not reused.
        // Example with columnWidth 200: row 0 is 400×400 and other rows are 400×200.
        if (isFirst) {
            convertView = LayoutInflater.from(parentActivity).inflate(
                    R.layout.imageitem, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    (int) (parentActivity.columnWidth * 2),
                    (int) (parentActivity.columnWidth * 2)));
            images = new Images[1];
            images[0] = imagesList.get(position);
        } else {
            convertView = LayoutInflater.from(parentActivity).inflate(
                    R.layout.imageitem2, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    (int) (parentActivity.columnWidth * 2),
                    parentActivity.columnWidth));
            images = new Images[2];
            int imageIndex = getImageIndex(position);
            Images im = imagesList.get(imageIndex);
            images[0] = im;
            // The right-hand slot stays null when the list ends on an odd index; for example, row
            // 3 of a six-image list holds only image 5.
            if (imageIndex + 1 < imagesList.size()) {
                Images im2 = imagesList.get(imageIndex + 1);
                images[1] = im2;
            }
        }
        // Integer row tag that imageClear uses with findViewWithTag to find rows still on screen.
        convertView.setTag(position);
        RelativeLayout[] layouts = null;

        if (isFirst) {
            photo = new ImageView[1];
            photo[0] = (ImageView) convertView
                    .findViewById(R.id.share_select_photo);
            photo[0]
                    .setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
                            (int) (parentActivity.columnWidth * 2),
                            (int) (parentActivity.columnWidth * 2)));
            photo[0].setImageResource(R.drawable.img_back);
            if (parentActivity.isContainImage(imagesList.get(position)
                    .get_data()))
                ((ImageView) convertView.findViewById(R.id.share_celected))
                        .setVisibility(View.VISIBLE);
            else
                ((ImageView) convertView.findViewById(R.id.share_celected))
                        .setVisibility(View.GONE);
            photo[0].setOnClickListener(this);
            // Photo tags hold the list index as a string. onClick parses it back to pick the image
            // and, by parity, which check mark to toggle.
            photo[0].setTag("0");

        } else {
            int imageIndex = getImageIndex(position);
            photo = new ImageView[2];
            layouts = new RelativeLayout[2];
            layouts[0] = (RelativeLayout) convertView
                    .findViewById(R.id.share_select_layout1);
            layouts[1] = (RelativeLayout) convertView
                    .findViewById(R.id.share_select_layout2);
            photo[0] = (ImageView) convertView
                    .findViewById(R.id.share_select_photo1);
            photo[1] = (ImageView) convertView
                    .findViewById(R.id.share_select_photo2);

            // Each cell is a columnWidth square with 5 px padding on every side, so the photo
            // inside is columnWidth - 10 on each edge, e.g. 190 for a 200 column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    parentActivity.columnWidth, parentActivity.columnWidth);
            layouts[0].setLayoutParams(params);
            layouts[0].setPadding(5, 5, 5, 5);
            photo[0]
                    .setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
                            (parentActivity.columnWidth - 10),
                            (parentActivity.columnWidth - 10)));
            photo[0].setImageResource(R.drawable.img_back);
            photo[0].setTag(imageIndex + "");
            photo[0].setOnClickListener(this);
            // Each cell's check mark mirrors whether ParentActivity already holds that image path
            // among its chosen share images.
            if (parentActivity.isContainImage(imagesList.get(imageIndex)
                    .get_data()))
                ((ImageView) convertView.findViewById(R.id.share_celected1))
                        .setVisibility(View.VISIBLE);
            else
                ((ImageView) convertView.findViewById(R.id.share_celected1))
                        .setVisibility(View.GONE);

            Images im = imagesList.get(imageIndex);
            images[0] = im;
            // The right cell is set up only when a right-hand image exists. Otherwise it is left
            // as inflated, with no size, placeholder, tag or click listener.
            if (imageIndex + 1 < imagesList.size()) {
                Images im2 = imagesList.get(imageIndex + 1);
                layouts[1].setLayoutParams(new LinearLayout.LayoutParams(
                        parentActivity.columnWidth, parentActivity.columnWidth));
                layouts[1].setPadding(5, 5, 5, 5);
                photo[1]
                        .setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
                                (parentActivity.columnWidth - 10),
                                (parentActivity.columnWidth - 10)));
                photo[1].setImageResource(R.drawable.img_back);
                photo[1].setTag((imageIndex + 1) + "");

                if (parentActivity.isContainImage(imagesList
                        .get(imageIndex + 1).get_data()))
                    ((ImageView) convertView
                            .findViewById(R.id.share_celected2))
                            .setVisibility(View.VISIBLE);
                else
                    ((ImageView) convertView
                            .findViewById(R.id.share_celected2))
                            .setVisibility(View.GONE);
                photo[1].setOnClickListener(this);
            }

        }

        // Images are fetched only while ParentActivity.IMGDOWLODING is set. A non-recycled cache
        // hit is shown at once; otherwise loadImage returns null and the CallbackImpl receives the
        // bitmap later. state is reduced to 0 or 1 and passed along, so the loader can drop a job
        // begun in state 0 once state has moved to 1.
        if (images != null && ParentActivity.IMGDOWLODING) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    CallbackImpl callback = new CallbackImpl(photo[i], 3);
                    int currentState = state == 0 ? 0 : 1;
                    Bitmap cacheImage = loadImage(position,
                            images[i].get_data(), images[i].get_id(), callback,
                            parentActivity.columnWidth - 10,
                            parentActivity.columnWidth - 10, currentState);
                    if (cacheImage != null && !cacheImage.isRecycled()) {
                        photo[i].setImageBitmap(cacheImage);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Recycles cached bitmaps, both cells per row, for every row outside the inclusive window
     * startposition..endPosition. Row 0 is never touched because the loop starts at 1. Negative
     * bounds or a missing ListView make the call do nothing. Example: window 7..17 over 30 rows
     * recycles rows 1–6 and 18–29.
     */
    public void recyclePart(int startposition, int endPosition) {
        if (startposition < 0 || endPosition < 0 || listView == null) {
            return;
        }
        int count = getCount();
        for (int i = 1; i < count; i++) {
            if (i < startposition || i > endPosition) {
                int imageIndex = getImageIndex(i);
                Images images = imagesList.get(imageIndex);
                if (images != null) {
                    recycle(images.get_data());
                }
                if (imageIndex + 1 < imagesList.size()) {
                    Images images2 = imagesList.get(imageIndex + 1);
                    if (images2 != null) {
                        recycle(images2.get_data());
                    }
                }
            }
        }
    }

    public void recycleAllImage() {
        imageClear();

    }

    /**
     * Works in two passes. First, every on-screen row found by its tag has its ImageViews cleared.
     * Then the cached bitmaps for rows 1 onward are recycled, so no visible view is left drawing a
     * recycled bitmap. Right-hand images are also released from the shared Constant.loader.
     */
    public void imageClear() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View view = listView.findViewWithTag(i);
            if (view != null) {
                if (i == 0) {
                    ImageView temp = (ImageView) view
                            .findViewById(R.id.share_select_photo);
                    if (temp != null) {
                        temp.setImageBitmap(null);
                    }
                } else {
                    ImageView temp = (ImageView) view
                            .findViewById(R.id.share_select_photo1);
                    if (temp != null) {
                        temp.setImageBitmap(null);
                    }
                    temp = (ImageView) view
                            .findViewById(R.id.share_select_photo2);
                    if (temp != null) {
                        temp.setImageBitmap(null);
                    }
                }
            }
        }
        for (int i = 1; i < getCount(); i++) {
            int imageIndex = getImageIndex(i);
            Images images = imagesList.get(imageIndex);
            if (images != null) {
                recycle(images.get_data());
            }
            if (imageIndex + 1 < imagesList.size()) {
                Images images2 = imagesList.get(imageIndex + 1);
                if (images2 != null) {
                    Constant.loader.recycle(images2.get_data());
                    recycle(images2.get_data());
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        String name = getRunningActivityName();
        if (parentActivity.getBottomVisible()) {
            int pos = Integer.parseInt((String) v.getTag());
            if (parentActivity.isContainImage(imagesList.get(pos).get_data())) {
                parentActivity.removeShareImage(imagesList.get(pos));
                if (pos == 0) {
                    ((ImageView) ((View) v.getParent())
                            .findViewById(R.id.share_celected))
                            .setVisibility(View.GONE);
                } else if (pos % 2 != 0) {
                    ((ImageView) ((View) v.getParent())
                            .findViewById(R.id.share_celected1))
                            .setVisibility(View.GONE);
                } else if (pos % 2 == 0) {
                    ((ImageView) ((View) v.getParent())
                            .findViewById(R.id.share_celected2))
                            .setVisibility(View.GONE);
                }
            } else {
                // At the limit the tap changes nothing, and this adapter gives no feedback.
                if (parentActivity.getSharefilesName().size() < parentActivity
                        .getMaxImageCounts()) {
                    parentActivity.addShareImageView(imagesList.get(pos));
                    if (pos == 0) {
                        ((ImageView) ((View) v.getParent())
                                .findViewById(R.id.share_celected))
                                .setVisibility(View.VISIBLE);
                    } else if (pos % 2 != 0) {
                        ((ImageView) ((View) v.getParent())
                                .findViewById(R.id.share_celected1))
                                .setVisibility(View.VISIBLE);
                    } else if (pos % 2 == 0) {
                        ((ImageView) ((View) v.getParent())
                                .findViewById(R.id.share_celected2))
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (clickable) {
                int pos = Integer.parseInt((String) v.getTag());
                clickposition = pos;
                if (name.equals("MeituFolderSelectActivity")) {
                    // When MeituFolderSelectActivity holds request data and backtag is 0, the
                    // request origin decides. From the album, the data is posted to its handler
                    // unchanged. From share or web page, the tapped path is added as the
                    // replacement and then posted. In both of these cases the editor is not
                    // started. Any other origin has its key overwritten with "0" and falls through
                    // to startFeather.
                    Bundle data = MeituFolderSelectActivity.Meitudata;
                    if (data != null && backtag == 0) {
                        String from = data
                                .getString(Constant.ACTIVITY_INTENT_KEY);
                        if (from != null && from.equals(Constant.ALBUM_ACTIVITY)) {
                            if (MeituFolderSelectActivity.meituHandler != null) {
                                Message message = new Message();
                                message.what = 0;
                                message.setData(data);
                                MeituFolderSelectActivity.meituHandler
                                        .sendMessage(message);
                            }
                            return;
                        }
                        data.putString(Constant.ACTIVITY_INTENT_KEY, "0");
                        if (from != null
                                && (from.equals(Constant.SHARE_ACTIVITY) || from
                                        .equals(Constant.WEBPAGE_ACTIVITY))) {
                            data.putString(Constant.REPLACE_INTENT_KEY,
                                    imagesList.get(pos).get_data());
                            if (MeituFolderSelectActivity.meituHandler != null) {
                                Message message = new Message();
                                message.what = 0;
                                message.setData(data);
                                MeituFolderSelectActivity.meituHandler
                                        .sendMessage(message);
                            }
                            return;
                        }
                    }
                    Uri uri = Uri.parse(imagesList.get(pos).get_data());
                    if (uri != null) {
                        parentActivity.startFeather(uri,
                                imagesList.get(pos).get_data());
                        backtag = 0;
                    }
                }
                // The wish flow passes only the file path to startWish.
                if (name.equals("WishFolderSelectActivity")) {
                    Uri uri = Uri.parse(imagesList.get(pos).get_data());
                    if (uri != null) {
                        parentActivity.startWish(imagesList.get(pos)
                                .get_data());
                    }
                }
            }
        }

    }

    /**
     * Relies on the ClassName@hash form of toString: the text between the last '.' and the '@' is
     * the simple class name. For example, "com.example.WishFolderSelectActivity@4a5b" gives
     * "WishFolderSelectActivity".
     */
    private String getRunningActivityName() {
        String contextString = context.toString();
        String activityName = contextString.substring(
                contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
        return activityName;
    }

    /**
     * 返回缓存中的图片；未命中时在后台线程加载，加载完成后通过回调返回
     */
    public Bitmap loadImage(final int loadIndex, final String imageUrl,
            final int id, final AsyncImageLoader.ImageCallback callback, final int imageWidth,
            final int imageHeight, final int myState) {

        // The image path is the cache key. A cleared or recycled entry is treated as a miss.
        SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
        if (softReference != null) {
            Bitmap cached = softReference.get();
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }

        // The handler is created on the calling thread, normally the UI thread inside getView, so
        // callback.imageLoaded runs there with the decoded bitmap.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callback.imageLoaded((Bitmap) message.obj);
            }
        };
        new Thread() {
            // Under imageLock, builds a keep window of five rows either side of currentPostion,
            // clamped to 0..getCount(). It recycles everything outside that window and loads only
            // if this request still falls inside it. Example: currentPostion 12 with 30 rows keeps
            // 7..17, so a pending load for row 3 is dropped. A request made in state 0 is also
            // dropped if state has since become 1.
            public void run() {
                synchronized (imageLock) {
                    int startposition = (currentPostion - 5 >= 0) ? (currentPostion - 5)
                            : 0;
                    int endPosition = (currentPostion + 5 > getCount()) ? getCount()
                            : (currentPostion + 5);
                    recyclePart(startposition, endPosition);
                    if (loadIndex >= startposition && loadIndex <= endPosition) {
                        if (myState == 0 && state == 1) {
                            return;
                        }
                        Bitmap drawable = loadImageFromUrl(imageUrl, id,
                                imageWidth, imageHeight);
                        if (drawable != null && !drawable.isRecycled()) {
                            imageCache.put(imageUrl,
                                    new SoftReference<Bitmap>(drawable));
                            Message message = handler.obtainMessage(0, drawable);
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        }.start();

        // A miss always returns null here; if the image loads, it arrives through the callback.
        return null;
    }

    /**
     * First tries the persistent share cache, keyed by the path's CRC-64 and the file's
     * last-modified time. On a miss it decodes a thumbnail at the requested size. It then writes
     * that thumbnail to the share cache under LocalFile's index id, or under the path's CRC when
     * that id is -1, unless the cache file already exists. Any Exception or Error,
     * OutOfMemoryError included, is printed and yields null.
     */
    protected Bitmap loadImageFromUrl(String imageUrl, int id, int imgWidth,
            int imgHeight) {
        try {
            long indexid = AppUtil.Crc64Long(imageUrl);
            java.io.File file = new File(imageUrl);
            Bitmap bitmap = AppUtil.createFromShareCache(context, indexid,
                    file.lastModified(), true);
            if (bitmap != null) {
                return bitmap;
            }

            bitmap = ImageUtils.getImageThumbnail(imageUrl, imgWidth, imgHeight);
            if (bitmap == null)
                return null;

            if (bitmap != null) {
                LocalFile localFile = new LocalFile();
                File camFile = new File(imageUrl);
                localFile.setFile(camFile);
                long indexIdLong = localFile.getIndexId();
                if (indexIdLong == -1) {
                    indexIdLong = AppUtil.Crc64Long(localFile.getPath());
                }
                File tmpFile = AppUtil.getShareCatchDir(context, indexIdLong,
                        camFile.lastModified(), true);
                if (!tmpFile.exists()) {
                    AppUtil.writeToShareCache(context, indexIdLong,
                            localFile.getLastModifyTime(), bitmap, true);
                }
            }
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recycles the bitmap if the soft reference still holds one, then removes the entry; a path
     * with no entry is ignored. Any ImageView still showing that bitmap needs clearing first, as
     * imageClear does.
     */
    public void recycle(String imgUrl) {
        SoftReference<Bitmap> softReference = imageCache.get(imgUrl);
        if (softReference != null) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
            imageCache.remove(imgUrl);
        }
    }

    /**
     * 回收缓存中的所有图片
     * */
    public void recycleAll() {
        // Recycles every bitmap still referenced, then empties the cache. Visible views are not
        // cleared here.
        Collection<SoftReference<Bitmap>> c = imageCache.values();
        Iterator<SoftReference<Bitmap>> i = c.iterator();
        while (i.hasNext()) {
            SoftReference<Bitmap> tempSoftReference = i.next();
            Bitmap bitmap = tempSoftReference.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        imageCache.clear();
    }
}
