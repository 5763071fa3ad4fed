/*
 * Backs an ExpandableListView of downloads in which each group is a directory (a File) and each
 * child is a DownloadTask row. Group headers are built in code from a title and a count TextView.
 * Child rows are inflated from a layout and filled either from the FileDownloader at the same
 * group and child index in DownloadService.downloads or, when there is none, from the task's
 * stored status and the progress kept by EZApplication.fileService. A per-group list of checked
 * child positions drives the batch start, pause and delete actions, which act on
 * DownloadService.downloads and tasklists by those same indices, so all these lists must stay
 * aligned with groups and children. A scroll listener toggles allowLoading, which gates the live
 * progress writes that updateProgress makes into visible rows found by their position tag.
 */
package com.lz.imageview.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.share.ImageExifInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<File> groups;
    private List<List<DownloadTask>> children;
    private LayoutInflater inflater;
    ExpandableListView exlist;
    /**
     * Cleared while the user touch-scrolls through the middle of group 0. While it is false,
     * updateProgress changes nothing, and the next idle scroll state sets it again.
     */
    private boolean allowLoading = true;
    /**
     * startPosition and endPosition are a visible window shared by updateProgress, loadImage and
     * the scroll listener. In updateProgress they are relative to the group's first child; in the
     * other two they are raw list positions.
     */
    int startPosition = 0;
    int endPosition = 20;
    /**
     * A value of 1 shows the row check boxes; any other value hides them.
     */
    int mode;
    /**
     * Static, so one adapter survives across calls to getInstance until a different context or
     * list view is passed.
     */
    private static ExAdapter instance;
    private Dialog mDialog;
    
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Holds one inner list of checked child positions per group, in group order. The outer list is
     * synchronized and the inner lists are plain ArrayLists. If there are fewer entries than
     * groups, isChildChecked reports false for the missing groups and setChildChecked throws.
     */
    private List<List<Integer>> checkedPosList;
    
    private ExAdapter(Context context, List<File> groups,
                    List<List<DownloadTask>> children,
                    ExpandableListView exlist, int mode) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.inflater = LayoutInflater.from(context);
        this.exlist = exlist;
        this.mode = mode;
        // Thumbnails are cached in memory and on disc, so a recycled row that rebinds the same URL
        // does not refetch it.
        options = new DisplayImageOptions.Builder().cacheInMemory()
                        .cacheOnDisc().build();
        // imageLoader is an instance field and is always null at this point, so the shared
        // ImageLoader singleton is taken.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // The listener is attached at construction so that allowLoading follows the list's scroll
        // state from the start.
        exlist.setOnScrollListener(scrollListener);
        checkedPosList = Collections.synchronizedList(new ArrayList<List<Integer>>());
        // Starts with one empty check list per group, so that every later index into
        // checkedPosList is valid.
        for (int i = 0; i < groups.size(); i++) {
            List<Integer> childList = new ArrayList<Integer>();
            checkedPosList.add(childList);
        }
    }
    
    /**
     * The adapter is a single instance per context and list view: a new context or list view
     * builds a new adapter from the arguments; other calls only update the mode and return it.
     */
    public static ExAdapter getInstance(Context context, List<File> groups,
                    List<List<DownloadTask>> children,
                    ExpandableListView exlist, int mode) {
        if (instance == null || instance.context != context || instance.exlist != exlist) {
            instance = new ExAdapter(context, groups, children, exlist, mode);
        }
        // Applied on both paths; when the cached adapter is returned, this is the only argument
        // that takes effect.
        instance.mode = mode;
        return instance;
    }
    
    public void changeCheckPosList(List<File> groupList) {
        // Rebuilds the check lists only when the group count differs, and all checks are lost when
        // it does. With an equal count the existing checks are kept even if the groups are now
        // different. Example: 3 check lists and a groupList of 2 gives 2 empty lists.
        if (groupList.size() != checkedPosList.size()) {
            checkedPosList.clear();
            for (int i = 0; i < groupList.size(); i++) {
                List<Integer> childList = new ArrayList<Integer>();
                checkedPosList.add(childList);
            }
        }
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    @Override
    public int getGroupCount() {
        return groups.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for any failure, such as a group index outside children, because the exception
        // is swallowed. The loops in updateProgress and loadImage rely on this to bound
        // themselves.
        int reslute = 0;
        try {
            reslute = children.get(groupPosition).size();
        } catch (Exception ex) {
        }
        return reslute;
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
    
    @Override
    public void onGroupExpanded(int groupPosition) {
        // Collapses every other group index, but only while the list already reports groupPosition
        // itself as expanded; the test does not look at group i.
        for (int i = 0; i < getGroupCount(); i++) {
            if (groupPosition != i && exlist.isGroupExpanded(groupPosition)) {
                exlist.collapseGroup(i);
            }
        }
        // Expanding any group except index 1 re-enables the progress updates that the scroll
        // listener may have switched off.
        if (groupPosition != 1) {
            allowLoading = true;
        }
        super.onGroupExpanded(groupPosition);
    }
    
    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Collapsing group 1 clears canLoad, which ends the loadImage thread at its next check;
        // recycleAll has an empty body.
        if (groupPosition == 1) {
            canLoad = false;
            recycleAll();
        }
        super.onGroupCollapsed(groupPosition);
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                    View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            LinearLayout localFileView = new LinearLayout(inflater.getContext());
        }
        // A fresh title and count pair is built on every call, and the new header wraps them, so
        // convertView is never reused here.
        TextView[] mytext = myTextView();
        String groupname = groups.get(groupPosition).getPath();
        // Only the first prefix that matches is stripped, and replace removes every occurrence of
        // it. Example: "/storage/sdcard0/DCIM" becomes "/sdcard0/DCIM", while a path that contains
        // "/mnt" loses only "/mnt".
        String mount1 = "/mnt";
        String mount2 = "/storage";
        if (groupname.contains(mount1)) {
            groupname = groupname.replace(mount1, "");
        } else if (groupname.contains(mount2)) {
            groupname = groupname.replace(mount2, "");
        }
        
        // Shows the child count of the group, for example "(12)" for twelve tasks.
        String endString = "(" + getChildrenCount(groupPosition) + ")";
        mytext[0].setText(groupname);
        mytext[1].setText(endString);
        
        mytext[0].setTextColor(0xff474747);
        mytext[1].setTextColor(0xff474747);
        
        // Sums the paddings of both views, so that the overflow test compares the full drawn width
        // with the screen width.
        int textwidth = mytext[0].getTotalPaddingLeft()
                        + mytext[0].getTotalPaddingRight()
                        + mytext[1].getTotalPaddingLeft()
                        + mytext[1].getTotalPaddingRight();
        WindowManager wm = (WindowManager) inflater.getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        
        // Checks whether the measured title and count text plus all padding exceed the display
        // width. Example: on a 720 px screen, a 650 px title, a 50 px count and 40 px of padding
        // make 740, which is over the width.
        boolean overwidth = (mytext[0].getPaint().measureText(groupname)
                        + mytext[1].getPaint().measureText(endString) + textwidth) > width;
        
        // shrink the title so the count stays visible
        if (overwidth) {
            // The count keeps its own text width plus padding, and the title gets what remains and
            // is ellipsized at the end. Continuing the example: 50 + 0 + 5 gives 55, so the title
            // is set to 665 px.
            int textwidth2 = (int) mytext[1].getPaint()
                            .measureText(endString)
                            + mytext[1].getTotalPaddingLeft()
                            + mytext[1].getTotalPaddingRight();
            int mytextwidth = width - textwidth2;
            mytext[0].getLayoutParams().width = mytextwidth;
            mytext[1].getLayoutParams().width = textwidth2;
            mytext[0].setEllipsize(TextUtils.TruncateAt.END);
        }
        
        // A RelativeLayout is needed because the count view's RIGHT_OF rule places it after the
        // title inside this parent.
        RelativeLayout tbll = new RelativeLayout(inflater.getContext());
        
        tbll.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT));
        tbll.setBackgroundColor(0xffeeeeee);
        tbll.addView(mytext[0]);
        tbll.addView(mytext[1]);
        
        // The header is returned wrapped in a new LinearLayout around the RelativeLayout.
        LinearLayout localFileView = new LinearLayout(inflater.getContext());
        localFileView.addView(tbll);
        return localFileView;
    }
    
    private TextView[] myTextView() {
        TextView[] mytext = new TextView[2];
        DisplayMetrics metric = new DisplayMetrics();
        // The inflater's context is cast to Activity, so the adapter must be built with an
        // Activity context or this throws ClassCastException.
        WindowManager wm = (WindowManager) ((Activity) inflater.getContext())
                        .getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);
        float densityDpi = (float) (metric.densityDpi);
        
        TextView title = new TextView(inflater.getContext());
        // Row height and left padding scale with screen density. Example: at 320 dpi the height is
        // 320 / 4 = 80 px and the title's left padding is 320 / 4.5, truncated to 71 px.
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) (densityDpi / 4.0f));
        title.setGravity(Gravity.CENTER_VERTICAL);
        titleparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        title.setPadding((int) (densityDpi / 4.5), 0, 0, 0);
        title.setLayoutParams(titleparams);
        title.setTextSize(16);
        title.setSingleLine();
        title.setFocusable(false);
        title.setFocusableInTouchMode(false);
        // The fixed ids let the count's RIGHT_OF rule find the title. Each header has its own
        // RelativeLayout, so the ids do not clash between headers.
        title.setId(31);
        mytext[0] = title;
        
        TextView mDescription = new TextView(inflater.getContext());
        RelativeLayout.LayoutParams decriptionparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) (densityDpi / 4.0f));
        decriptionparams.addRule(RelativeLayout.RIGHT_OF, title.getId());
        mDescription.setGravity(Gravity.CENTER_VERTICAL);
        
        mDescription.setPadding(0, 0, 5, 0);
        mDescription.setLayoutParams(decriptionparams);
        mDescription.setTextSize(16);
        mDescription.setSingleLine();
        mDescription.setFocusable(false);
        mDescription.setFocusableInTouchMode(false);
        mDescription.setId(301);
        mytext[1] = mDescription;
        return mytext;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition,
                    boolean isLastChild, View convertView, ViewGroup parent) {
        DownloadTask file;
        // A row is inflated only when there is no view to recycle; after that its child views are
        // rebound on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_downloadview, null);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        ImageView downImg = (ImageView) convertView.findViewById(R.id.downThumb);
        ImageView downstatus = (ImageView) convertView
                        .findViewById(R.id.download_status);
        TextView nameView = (TextView) convertView.findViewById(R.id.filename);
        TextView sizeView = (TextView) convertView.findViewById(R.id.filesize);
        ProgressBar progressBar = (ProgressBar) convertView
                        .findViewById(R.id.downloadbar);
        TextView statusView = (TextView) convertView.findViewById(R.id.statusView);
        // check boxes are only shown in selection mode
        if (mode == 1) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The check state is set on every bind because a recycled row keeps the state from its
        // previous position.
        boolean isChecked = isChildChecked(groupPosition, childPosition);
        if (isChecked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        
        // When the position falls outside children, the row is returned with all views except the
        // check box as its previous use left them.
        if (groupPosition < children.size()
                        && childPosition < children.get(groupPosition).size()) {
            file = children.get(groupPosition).get(childPosition);
            // Clears the old bitmap so that a recycled row does not show another file's thumbnail
            // while the new one loads.
            downImg.setImageBitmap(null);
            // The row is tagged with its child position only, which is how updateProgress and
            // loadImage find it with findViewWithTag. The progress bar is kept under a keyed tag
            // for direct access.
            convertView.setTag(childPosition);
            convertView.setTag(R.id.downloadbar, progressBar);
            progressBar.setVisibility(View.VISIBLE);
            
            // A live downloader at the same indices takes precedence over the task's stored state.
            if (groupPosition < DownloadService.downloads.size()
                            && childPosition < DownloadService.downloads.get(groupPosition)
                                            .size()) {
                // 当前文件处于下载线程中
                FileDownloader downer = DownloadService.downloads.get(
                                groupPosition).get(childPosition);
                progressBar.setMax(downer.getFileSize());
                progressBar.setProgress(downer.getDownsize());
                // Status -1 and 2 both show the waiting text, 1 shows pause, 0 shows downloading,
                // 6 and 7 show connection messages, and 4 shows an error. Any other value leaves
                // the previous text and icon in place.
                if (downer.getStatus() == -1) {
                    statusView.setText(R.string.download_waiting);
                    downstatus.setImageResource(R.drawable.status_start);
                } else if (downer.getStatus() == 2) {
                    statusView.setText(R.string.download_waiting);
                    downstatus.setImageResource(R.drawable.status_start);
                } else if (downer.getStatus() == 1) {
                    statusView.setText(R.string.download_pause);
                    downstatus.setImageResource(R.drawable.status_pause);
                } else if (downer.getStatus() == 0) {
                    statusView.setText(R.string.downloding_title);
                    downstatus.setImageResource(R.drawable.status_start);
                } else if (downer.getStatus() == 6) {
                    statusView.setText(R.string.no_ezshare_connection);
                    downstatus.setImageResource(R.drawable.status_start);
                } else if (downer.getStatus() == 7) {
                    statusView.setText(R.string.ezshare_changed);
                    downstatus.setImageResource(R.drawable.status_start);
                } else if (downer.getStatus() == 4) {
                    statusView.setText(R.string.download_error);
                    downstatus.setImageResource(R.drawable.status_failure);
                }
            } else {
                // With no live downloader, the bar's maximum is the task size and the progress
                // comes from fileService for status 2 and 3. Any other stored status shows as
                // waiting with zero progress.
                progressBar.setMax(file.getSize());
                if (file.getStatus() == 2) {
                    // 被暂停了
                    progressBar.setProgress(EZApplication.fileService.getDownloadingData(
                                    file.getImgURL(), file.getName(),
                                    file.getFiledir()));
                    statusView.setText(R.string.download_pause);
                    downstatus.setImageResource(R.drawable.status_pause);
                } else if (file.getStatus() == 3) {
                    progressBar.setProgress(EZApplication.fileService.getDownloadingData(
                                    file.getImgURL(), file.getName(),
                                    file.getFiledir()));
                    statusView.setText(R.string.download_error);
                    downstatus.setImageResource(R.drawable.status_failure);
                } else {
                    progressBar.setProgress(0);
                    statusView.setText(R.string.download_waiting);
                    downstatus.setImageResource(R.drawable.status_start);
                }
            }
            String url = file.getThumbURL();
            // The thumbnail URL is loaded asynchronously into the row's ImageView using the
            // caching options built in the constructor.
            imageLoader.displayImage(url, downImg, options, null);
            
            nameView.setText(file.getName());
            double currentSize = file.getSize();
            ImageExifInfo exifInfo = new ImageExifInfo();
            // The size label is the task size formatted by ImageExifInfo.getFileSize.
            sizeView.setText(exifInfo.getFileSize(currentSize));
        }
        return convertView;
    }
    
    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    public void recycle(int position) {
    }
    
    public void recycleMount() {
        int fir = exlist.getFirstVisiblePosition();
        int las = exlist.getLastVisiblePosition();
        System.gc();
    }
    
    public void recycleAll() {
    }
    
    // 加载下载文件进度
    public void updateProgress(int groupId, int position, int size) {
        // head is the flat list position of the group's first child, so subtracting it turns
        // visible flat positions into child indices. Example: if group 1's header sits at flat
        // position 5, head is 6, and visible rows 4 to 12 give a window of -2 to 6.
        int head = exlist.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupId)) + 1;
        startPosition = exlist.getFirstVisiblePosition() - head;
        endPosition = exlist.getLastVisiblePosition() - head;
        // The window is widened by one row on each side. In the example above, positions -3 to 7
        // are accepted, so a row just off screen still gets updated.
        if (exlist.isGroupExpanded(groupId) && position >= startPosition - 1
                        && position <= endPosition + 1 && allowLoading) {
            try {
                if (exlist.isGroupExpanded(groupId) && allowLoading) {
                    FileDownloader downer = DownloadService.downloads
                                    .get(groupId).get(position);
                    // Rows are redrawn only while the reporting downloader has status 0. The
                    // reported position gets the new size, and every other visible row in the
                    // window is refreshed from its own downloader's downsize.
                    if (downer.getStatus() == 0
                                    && allowLoading) {
                        for (int i = startPosition - 1; i <= endPosition + 1; i++) {
                            // Clamps the loop index to valid child positions, because the widened
                            // window can start below 0 or end past the last child.
                            if (i >= 0 && i < this.getChildrenCount(groupId)) {
                                View thisview = exlist.findViewWithTag(i);
                                if (thisview != null) {
                                    ProgressBar progressBar = (ProgressBar) thisview
                                                    .getTag(R.id.downloadbar);
                                    if (i == position && allowLoading) {
                                        progressBar.setProgress(size);
                                    } else if (i != position) {
                                        progressBar.setProgress(DownloadService.downloads
                                                        .get(groupId).get(i)
                                                        .getDownsize());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Marks loading as allowed, takes the raw visible range and then clamps its end. The end is
     * cut down to the last child of group 1 and then raised to at least 20. Example: with 8
     * children and a last visible position of 10, the end becomes 7 and then 20.
     */
    private void loadImage() {
        canLoad = true;
        startPosition = exlist.getFirstVisiblePosition();
        endPosition = exlist.getLastVisiblePosition();
        if (endPosition >= getChildrenCount(1)) {
            endPosition = getChildrenCount(1) - 1;
        }
        if (endPosition < 20) {
            endPosition = 20;
        }
        System.gc();
        // Walks the children of group 1 on a background thread, limited to the window widened by
        // two rows. For each one it posts a lookup of that row's thumbnail view to the UI thread.
        Thread thread = new Thread(new Runnable() {
            public synchronized void run() {
                try {
                    for (int i = 0; i < getChildrenCount(1) && canLoad; i++) {
                        if (i >= startPosition - 2 && i <= endPosition + 2) {
                            DownloadTask ezFile = children.get(1).get(i);
                            File localpath = new File(ezFile.getFiledir(),
                                            ezFile.getName());
                            LocalFile localFile = new LocalFile();
                            localFile.setFile(localpath);
                            // The test is true only while canLoad holds. Once stopLoad or a
                            // collapse of group 1 clears it, the loop and the thread end.
                            if ((localpath.length() != ezFile.getSize() || canLoad)
                                            && canLoad) {
                                final int position = i;
                                ((Activity) inflater.getContext())
                                                .runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        View thisview = exlist
                                                                        .findViewWithTag(position);
                                                        if (thisview != null) {
                                                            ImageView showView = (ImageView) thisview
                                                                            .findViewById(R.id.downThumb);
                                                        }
                                                    }
                                                });
                            } else {
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError ex) {
                }
            }
        });
        thread.start();
    }
    
    public void stopLoad() {
        // The background loop in loadImage checks this flag on each iteration.
        canLoad = false;
    }
    
    boolean canLoad = true;
    /**
     * When the list goes idle, loading is allowed again. During a touch scroll with group 0
     * expanded, loading is blocked unless the first visible position is 0 or the last equals group
     * 0's final child index. When group 0 is collapsed, touch scrolling always blocks it, and a
     * fling leaves the flag unchanged.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    allowLoading = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (exlist.isGroupExpanded(0)) {
                        startPosition = exlist.getFirstVisiblePosition();
                        endPosition = exlist.getLastVisiblePosition();
                        
                        if (startPosition != 0
                                        && endPosition != getChildrenCount(0) - 1) {
                            allowLoading = false;
                        } else {
                            allowLoading = true;
                        }
                    } else {
                        allowLoading = false;
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
            
        }
    };
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Resets to one empty list per current group. The batch actions call this after deletions have
     * shrunk groups, so the check lists realign with the groups.
     */
    public void clearCheckedPosList() {
        checkedPosList.clear();
        for (int i = 0; i < groups.size(); i++) {
            List<Integer> childList = new ArrayList<Integer>();
            checkedPosList.add(childList);
        }
    }
    
    public boolean isChildChecked(int groupPosition, int childPosition) {
        // Groups beyond the check lists count as unchecked. contains matches the autoboxed
        // position by value.
        if (groupPosition >= checkedPosList.size()) {
            return false;
        }
        boolean res = checkedPosList.get(groupPosition).contains(childPosition);
        return res;
    }
    
    public void setChildChecked(int groupPosition, int childPosition) {
        // Guarded so that a position is never stored twice; a group index beyond checkedPosList
        // throws on the get.
        if (!isChildChecked(groupPosition, childPosition)) {
            checkedPosList.get(groupPosition).add(childPosition);
        }
    }
    
    public void removeChildChecked(int groupPosition, int childPosition) {
        if (isChildChecked(groupPosition, childPosition)) {
            // Integer.valueOf makes this List.remove(Object), which removes the value; a bare int
            // would remove by index.
            checkedPosList.get(groupPosition).remove(
                            Integer.valueOf(childPosition));
        }
    }
    
    /**
     * Works as a toggle. If not everything is checked, each group's list is filled with 0 to n-1;
     * otherwise all lists are emptied. Example: groups with 2 and 3 children become
     * [[0,1],[0,1,2]].
     */
    public void setAllChildChecked() {
        if (!isChildAllChecked()) {
            for (int groupPos = 0; groupPos < checkedPosList.size(); groupPos++) {
                List<Integer> childList = checkedPosList.get(groupPos);
                childList.clear();
                for (int childPos = 0; childPos < children.get(groupPos).size(); childPos++) {
                    childList.add(childPos);
                }
            }
        } else {
            for (int groupPos = 0; groupPos < checkedPosList.size(); groupPos++) {
                List<Integer> childList = checkedPosList.get(groupPos);
                childList.clear();
            }
        }
    }
    
    public boolean isChildAllChecked() {
        // Compares sizes only: a group counts as fully checked when its check list is at least as
        // long as its child list. An empty checkedPosList returns true.
        for (int groupPos = 0; groupPos < checkedPosList.size(); groupPos++) {
            List<Integer> childList = checkedPosList.get(groupPos);
            if (this.children.get(groupPos).size() > childList.size()) {
                return false;
            }
        }
        return true;
    }
    
    public boolean hasChecked() {
        for (int groupPos = 0; groupPos < checkedPosList.size(); groupPos++) {
            List<Integer> childList = checkedPosList.get(groupPos);
            if (childList.size() > 0) {
                return true;
            }
        }
        return false;
    }
    
    public void setCheckedStartDownload() {
        // Only checked pairs that have a live downloader are touched. Each one has its thread flag
        // cleared, its status set to 2, and "complete" stored for its task in fileService, and
        // then the checks are reset and the list refreshed.
        if (hasChecked()) {
            for (int groupPos = 0; groupPos < checkedPosList.size(); groupPos++) {
                for (int i = 0; i < checkedPosList.get(groupPos).size(); i++) {
                    int childPos = checkedPosList.get(groupPos).get(i);
                    if (groupPos < DownloadService.downloads.size()
                                    && childPos < DownloadService.downloads.get(
                                                    groupPos).size()) {
                        FileDownloader downer = DownloadService.downloads.get(
                                        groupPos).get(childPos);
                        downer.setThreadRun(false);
                        downer.setStatus(2);
                        
                        // tasklists is read at the same indices as downloads and must be at least
                        // as long. No handler is set up here, so an IndexOutOfBoundsException
                        // propagates to the caller.
                        DownloadTask ezFile = DownloadService.tasklists.get(
                                        groupPos).get(childPos);
                        EZApplication.fileService.updateDownloadingStatus(
                                        ezFile.getImgURL(), ezFile.getName(),
                                        "complete", ezFile.getFiledir());
                    }
                }
            }
            clearCheckedPosList();
            notifyDataSetChanged();
        }
    }
    
    public void setCheckedPause() {
        // Same walk as setCheckedStartDownload, but each live downloader is paused and "pause" is
        // stored for its task.
        if (hasChecked()) {
            for (int groupPos = 0; groupPos < checkedPosList.size(); groupPos++) {
                for (int i = 0; i < checkedPosList.get(groupPos).size(); i++) {
                    int childPos = checkedPosList.get(groupPos).get(i);
                    if (groupPos < DownloadService.downloads.size()
                                    && childPos < DownloadService.downloads.get(
                                                    groupPos).size()) {
                        FileDownloader downer = DownloadService.downloads.get(
                                        groupPos).get(childPos);
                        downer.setThreadRun(false);
                        downer.pause();
                        
                        DownloadTask ezFile = DownloadService.tasklists.get(
                                        groupPos).get(childPos);
                        EZApplication.fileService.updateDownloadingStatus(
                                        ezFile.getImgURL(), ezFile.getName(),
                                        "pause", ezFile.getFiledir());
                    }
                }
            }
            clearCheckedPosList();
            notifyDataSetChanged();
        }
    }
    
    /**
     * 删除某些下载的文件
     */
    public void setCheckedDelete() {
        if (hasChecked()) {
            // The dialog is built on the parent of the adapter's Activity context, so that context
            // must be an Activity with a parent.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                            ((Activity) context).getParent());
            builder.setTitle(R.string.save_setting_hint);
            builder.setMessage(R.string.conform_delete);
            builder.setPositiveButton(context.getResources().getString(
                            R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        for (int groupPos = 0; groupPos < checkedPosList
                                        .size(); groupPos++) {
                            List<Integer> childPosList = checkedPosList
                                            .get(groupPos);
                            // Sorting in descending order removes higher positions first, so the
                            // lower indices still to be removed stay valid. Example: with [1,3]
                            // checked, 3 is removed before 1; removing 1 first would shift 3 to 2.
                            Collections.sort(childPosList,
                                            Collections.reverseOrder());
                            for (int i = 0; i < childPosList.size(); i++) {
                                int childPos = childPosList.get(i);
                                if (groupPos < DownloadService.downloads.size()
                                                && childPos < DownloadService.downloads
                                                                .get(groupPos)
                                                                .size()) {
                                    
                                    FileDownloader downer = DownloadService.downloads
                                                    .get(groupPos).get(childPos);
                                    // Each deletion cancels the live downloader and removes it by
                                    // index. It then asks the DownloadService handler for message
                                    // 3 after 500 ms and deletes the name.tmp partial file and the
                                    // fileService record.
                                    downer.cancle();
                                    DownloadService.downloads.get(groupPos)
                                                    .remove(childPos);
                                    DownloadService.handler.sendMessageDelayed(
                                                    DownloadService.handler.obtainMessage(3),
                                                    500);
                                    DownloadTask ezFile = DownloadService.tasklists
                                                    .get(groupPos).get(childPos);
                                    File file = new File(ezFile.getFiledir(),
                                                    ezFile.getName() + ".tmp");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    EZApplication.fileService.deleteDownloading(
                                                    ezFile.getImgURL(),
                                                    ezFile.getName(),
                                                    ezFile.getFiledir());
                                    // The task entry is removed only if it still exists at that
                                    // index.
                                    if (DownloadService.tasklists.get(groupPos)
                                                    .size() > childPos) {
                                        DownloadService.tasklists.get(groupPos)
                                                        .remove(childPos);
                                    }
                                    // When a group's task list becomes empty, the group is dropped
                                    // from tasklists, groups, downloads and checkedPosList
                                    // together. The index is then stepped back and the inner loop
                                    // left, so the outer increment revisits the same index, which
                                    // now holds the next group.
                                    if (DownloadService.tasklists.get(groupPos)
                                                    .size() < 1) {
                                        DownloadService.tasklists
                                                        .remove(groupPos);
                                        groups.remove(groupPos);
                                        DownloadService.downloads
                                                        .remove(groupPos);
                                        checkedPosList.remove(groupPos);
                                        groupPos--;
                                        break;
                                    }
                                }
                            }
                        }
                        // Checks are reset to match the new group count and the list is refreshed.
                        // Any exception is printed and ends the remaining deletions, but it does
                        // not stop the dialog from closing.
                        clearCheckedPosList();
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A null listener makes the negative button simply dismiss the dialog without changing
            // anything.
            builder.setNegativeButton(context.getResources().getString(
                            R.string.cancel), null);
            builder.create().show();
        }
    }
}
