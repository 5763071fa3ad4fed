/*
 * Backs a GridView of square image cells from a list of Images. Each picture is fetched through
 * the shared Constant.loader, and a placeholder shows until it arrives. Each cell view is tagged
 * with its position. recyclePart and imageClear use that tag with findViewWithTag to find cells
 * still on screen, blank them, and then tell the loader to release the matching bitmaps.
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

import com.bravilin.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Static window shared by every instance. isContainPosition tests against it inclusively, so
     * with 3 and 8 set, positions 3 through 8 all count as inside.
     */
    public static int startPostion = 0;
    public static int endPosition = 0;

    public static boolean isContainPosition(int position) {
        if (position >= startPostion && position <= endPosition) {
            return true;
        }
        return false;
    }

    private Context context;
    private List<Images> imagesList;
    GridView gridView;
    int columnWidth;

    public GridViewAdapter(Context context, List<Images> list, GridView gridView, int columnWidth) {
        this.context = context;
        this.imagesList = list;
        this.gridView = gridView;
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return imagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Images images = imagesList.get(position);
        // A cell is inflated only when no recycled view is offered. Its columnWidth square layout
        // params are set once here and kept whenever the view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imageitem, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
        // recyclePart and imageClear look up this position tag later, so it is rewritten on every
        // bind, including for reused views.
        convertView.setTag(position);
        ImageView photo = (ImageView) convertView.findViewById(R.id.share_select_photo);
        // The placeholder is set first so a reused cell does not keep showing the previous item's
        // picture while the loader works. A non-null return is a cache hit; otherwise CallbackImpl
        // fills the view later.
        photo.setImageResource(R.drawable.img_back);
        if (images != null) {
            CallbackImpl callback = new CallbackImpl(photo);
            Bitmap cacheImage = Constant.loader.loadDrawable(images.get_data(), callback, 0, 0);
            if (cacheImage != null) {
                photo.setImageBitmap(cacheImage);
            }
        }
        return convertView;
    }

    /**
     * Works on the inclusive range startposition..endPosition. For items outside it, on-screen
     * cells are blanked first and then the loader releases their bitmaps, so no ImageView is left
     * pointing at a released bitmap. A negative bound makes the call do nothing.
     */
    public void recyclePart(int startposition, int endPosition) {
        if (startposition < 0 || endPosition < 0) {
            return;
        }
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (i < startposition || i > endPosition) {
                View view = gridView.findViewWithTag(i);
                if (view != null) {
                    ImageView temp = (ImageView) view
                            .findViewById(R.id.share_select_photo);
                    if (temp != null)
                        temp.setImageBitmap(null);
                }
            }
        }

        for (int i = 0; i < count; i++) {
            if (i < startposition || i > endPosition) {
                Images images = imagesList.get(i);
                Constant.loader.recycle(images.get_data());
            }
        }
    }

    public void recycleAll() {
        imageClear();
        for (int i = 1; i < getCount(); i++) {
            Images images = imagesList.get(i);
            Constant.loader.recycle(images.get_data());
        }
    }

    private void imageClear() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View view = gridView.findViewWithTag(i);
            if (view != null) {
                ImageView temp = (ImageView) view
                        .findViewById(R.id.share_select_photo);
                if (temp != null) {
                    temp.setImageBitmap(null);
                }
            }
        }
    }
}
