/*
 * Supplies the template grid with one square cell per entry of PosterModel.posterDemoImage, a
 * static list that PosterModel fills before it attaches this adapter. Each cell shows one of two
 * things. When the entry is a numeric resource id, it shows a packaged drawable. When the entry is
 * a file path containing "thumbnail", it shows an image decoded from disk. The cell count comes
 * from the bitmaps array, which the constructor sizes to 16 and setData resizes from the
 * downloadtest directory listing.
 */
package com.lz.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.bravilin.R;

import java.io.File;

class GridViewAdapter extends BaseAdapter {
    private Context context;
    private GridView gridView;
    private Bitmap bitmaps[];
    private ImageView imageViews[];
    private LinearLayout imageViewLayout[];

    private String[] filelist;
    String path;

    public GridViewAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
        imageViewLayout = new LinearLayout[16];
        imageViews = new ImageView[16];
        bitmaps = new Bitmap[16];
    }

    /**
     * Creates EZApplication.fileDir/downloadtest if it is missing, lists it, and grows the three
     * arrays to the entry count plus 16, so three files make getCount return 19. If the listing is
     * null, the arrays keep their previous size.
     */
    public void setData() {
        String parentString = EZApplication.fileDir + File.separator + "downloadtest";
        File file = new File(parentString);
        if (!file.exists() && !file.isFile()) {
            file.mkdir();
        }

        filelist = file.list();
        if (filelist != null) {
            int length = filelist.length + 16;
            imageViewLayout = new LinearLayout[length];
            imageViews = new ImageView[length];
            bitmaps = new Bitmap[length];
        }

    }

    public String[] getFileList() {
        return filelist;
    }

    @Override
    public int getCount() {
        return bitmaps.length;
    }

    /**
     * Returns the raw posterDemoImage string, which PosterModel.onItemClick casts back to String
     * to find the template's group.
     */
    @Override
    public Object getItem(int position) {
        return PosterModel.posterDemoImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh item view on every call without reusing convertView, sizes it to
     * PosterModel.width by PosterModel.height with 20 px padding, and sets its id to the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.imageitem_poster, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(PosterModel.width, PosterModel.height);
        v.setLayoutParams(layoutParams);
        v.setPadding(20, 20, 20, 20);
        v.setId(position);
        ImageView photo = (ImageView) v.findViewById(R.id.poster_photo);
        // Built-in templates are stored as resource ids, downloaded ones as thumbnail file paths
        if (!PosterModel.posterDemoImage.get(position).contains("thumbnail")) {

            photo.setImageResource(Integer.parseInt(PosterModel.posterDemoImage.get(position)));
        } else {
            String pathName = PosterModel.posterDemoImage.get(position);
            Bitmap tempBitmap = BitmapFactory.decodeFile(pathName);
            photo.setImageBitmap(tempBitmap);
        }
        return v;
    }
}
