/*
 * Shows a swipeable pager of picture files above a grid. Depending on EZApplication.isZh, the grid
 * lists either image folders (four columns, where a tap switches the pager's folder) or web-page
 * history entries (two columns). LoadRunnable reads a bucket's images into File objects on a
 * worker thread, then creates or refreshes MyPagerAdapter through runOnUiThread. MyAlbumHandler
 * does three jobs: message 1 opens the folder picker, 4 starts a background rescan in refresh(),
 * and 2 applies that rescan's result. onResume re-syncs the pager with EZApplication.fileDir and
 * with static state set by other screens. Grid scrolling toggles the static ALLOWLODING flag.
 */
package com.lz.ezshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.beauty.Bucket;
import com.lz.beauty.Constant;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.beauty.ImgGridViewAdapter;
import com.lz.beauty.MeituFolderSelectActivity;
import com.bravilin.BaseActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.MainUtils;
import com.lz.imageview.LocalImageView;
import com.lz.imageview.share.NetworkChecked;
import com.lz.magazine.VmookRecordHost;
import com.lz.magazine.WebpageHistory;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity {
    /**
     * Cleared while the folder grid is touched or flinging and set again when it comes to rest; it
     * is public and static, so code outside this activity can read it.
     */
    public static boolean ALLOWLODING = true;
    /**
     * When true, refresh() rescans the first shared bucket instead of the selected folder and does
     * not try to keep the shown picture; message 2 clears it once applied, and onResume clears it
     * on the first load.
     */
    public static boolean folderChanged = false;
    /**
     * Assigned in onCreate on the UI thread, so messages from refresh()'s worker thread are
     * handled on the main looper; being static, each new instance replaces it.
     */
    public static MyAlbumHandler handler;
    /**
     * Grid position of the folder last tapped; written when the selection changes.
     */
    public static int selectedposition = 0;
    /**
     * onResume compares this with "PhotoHostActive"; on a match it reloads all buckets and then
     * resets this to an empty string so the reload runs once.
     */
    public static String activityname = "";
    /** Height of the exhibition pager; MyPagerAdapter sizes its pictures to it. */
    public static int exHeight;
    AlbumGridAdapter albumAdapter;
    ImageView defaultView;
    /**
     * Last visible grid position recorded when scrolling stops; passed to recyclePart together
     * with startPosition.
     */
    private int endPosition;
    GridView folderGrid;
    TextView folderName;
    HistoryWebPageGridAdapter historyAdaptre;
    RelativeLayout history_webpage_title;
    MoreView more;
    LinearLayout mydocument_title;
    NetworkChecked network;
    private ViewPager pager;
    private MyPagerAdapter pagerAdapter;
    /**
     * First visible grid position recorded when scrolling stops.
     */
    private int startPosition;
    /**
     * Width of one folder column, computed in onCreate and handed to both grid adapters.
     */
    int columnWidth = 0;
    ArrayList<Bucket> folderList = new ArrayList();
    ArrayList<File> fileList = new ArrayList();
    /**
     * Time in milliseconds of the previous page selection, used to spot selections 500 ms or less
     * apart.
     */
    long lastTime = 0;
    /**
     * Stays true until the first onPause, so the first onResume skips the re-sync that later
     * resumes perform.
     */
    boolean firstLoad = true;
    /**
     * True while grid position 0 is the selected folder; it is written when the selection changes.
     */
    boolean isWorkFolder = true;
    /**
     * Cleared in onResume and set again once a message 2 result has been applied.
     */
    boolean updateFinish = true;
    /**
     * Modification time of the folder that the latest rescan read; message 2 compares it with
     * oldModified.
     */
    long lastModified = 0;
    /**
     * Modification time of the folder whose files were last put into the pager; message 2 replaces
     * the pager contents only if this differs from lastModified or folderChanged is set.
     */
    long oldModified = 0;
    /**
     * Path of the folder the pager shows, used in the isZh branch of onResume to tell whether
     * EZApplication.fileDir has moved to another folder.
     */
    String fordnameM = "";

    /**
     * A tap on the folder that is already selected is ignored. For example, tapping position 3
     * while 3 is selected does nothing, and tapping 0 while 3 is selected marks the work folder
     * and reloads the pager.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            if (position != albumAdapter.getSelectItem()) {
                if (position == 0) {
                    isWorkFolder = true;
                } else {
                    isWorkFolder = false;
                }
                albumAdapter.setSelectItem(position);
                albumAdapter.notifyDataSetChanged();
                folderName.setText(folderList.get(position).getName());
                // The bucket is read off the UI thread, and the pager changes only when
                // LoadRunnable posts its result back.
                new Thread(new LoadRunnable(position)).start();
                selectedposition = position;
            }
        }
    };

    /**
     * Taps on the placeholder image go through message 1, which opens the folder picker; nothing
     * is sent if no handler exists yet.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_my_album);
        mydocument_title = (LinearLayout) findViewById(R.id.mydocument_title);
        history_webpage_title = (RelativeLayout) findViewById(R.id.history_webpage_title);
        // The language flag picks both the title bar and which adapter the grid uses; only the
        // non-isZh grid reacts to item taps.
        if (EZApplication.isZh) {
            mydocument_title.setVisibility(View.GONE);
            history_webpage_title.setVisibility(View.VISIBLE);
            more = (MoreView) findViewById(R.id.history_webpage_more);
            more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyAlbumActivity.this,
                            VmookRecordHost.class);
                    startActivity(intent);
                }
            });
        } else {
            mydocument_title.setVisibility(View.VISIBLE);
            history_webpage_title.setVisibility(View.GONE);
        }
        folderName = (TextView) findViewById(R.id.main_album_fname);
        folderName.setText(EZApplication.fileDir.getName());
        fordnameM = EZApplication.fileDir.getPath();
        pager = ((ViewPager) findViewById(R.id.main_exhibition));
        defaultView = ((ImageView) findViewById(R.id.main_exhibition_default));
        defaultView.setOnClickListener(click);
        folderGrid = ((GridView) findViewById(R.id.main_album_grid));
        // Exhibition height is 7/11 of the usable width, the full screen width since no frame of
        // the old main screen surrounds this one; e.g. 440 usable pixels give 280 pixels of
        // height. The same params are then shared by the pager and its placeholder image so both
        // occupy the same box.
        exHeight = (int) ((7.0F * MainUtils.wWidth) / 11.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -1, exHeight);
        defaultView.setLayoutParams(params);
        pager.setLayoutParams(params);
        pager.setOnPageChangeListener(new MyPageChangeListener());
        // The scrollbar width is counted twice, once for each side of the grid.
        int scrollWidth = folderGrid.getVerticalScrollbarWidth() * 2;
        // Four columns share the width left after twice the scrollbar width and the grid's left
        // padding counted on both sides; e.g. 720 - 10 - 2*10 = 690, giving 172 per column after
        // integer division.
        columnWidth = (MainUtils.wWidth - scrollWidth
                - this.folderGrid.getPaddingLeft() * 2) / 4;
        handler = new MyAlbumHandler();
        // folderList is filled from the shared bucket list at this moment; later, message 2 reads
        // folder names from it by index.
        folderList.addAll(ImageManager.bucketList);
        albumAdapter = new AlbumGridAdapter(this, folderList, folderGrid,
                columnWidth, 0);
        historyAdaptre = new HistoryWebPageGridAdapter(this,
                folderGrid, columnWidth);
        folderGrid.setFastScrollEnabled(false);
        if (!EZApplication.isZh) {
            folderGrid.setNumColumns(4);
            folderGrid.setAdapter(albumAdapter);
            folderGrid.setOnItemClickListener(itemClickListener);
        } else {
            folderGrid.setNumColumns(2);
            folderGrid.setAdapter(historyAdaptre);
        }
        // Bucket 0 is loaded into the pager at start in both grid modes.
        new Thread(new LoadRunnable(0)).start();
        folderGrid
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        switch (scrollState) {
                            // State 0 is idle. The visible range is recorded and handed to the
                            // adapter's recyclePart, a collection is requested, and loading is
                            // allowed again before the grid redraws.
                            case 0:
                                if (!EZApplication.isZh) {
                                    setPosition(
                                            folderGrid.getFirstVisiblePosition(),
                                            folderGrid.getLastVisiblePosition());
                                    albumAdapter.recyclePart(startPosition,
                                            endPosition);
                                    System.gc();
                                    ALLOWLODING = true;
                                    albumAdapter.notifyDataSetChanged();
                                } else {
                                    startPosition = folderGrid.getFirstVisiblePosition();
                                    endPosition = folderGrid.getLastVisiblePosition();
                                    historyAdaptre.recyclePart(startPosition,
                                            endPosition);
                                    System.gc();
                                    ALLOWLODING = true;
                                    historyAdaptre.notifyDataSetChanged();
                                }
                                break;
                            // States 1 (touch scroll) and 2 (fling) both block loading until the
                            // grid is idle again.
                            case 1:
                                ALLOWLODING = false;
                                break;
                            case 2:
                                ALLOWLODING = false;
                                break;
                            default:
                                break;
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                });
        network = new NetworkChecked(this);
    }

    /**
     * The exhibit screen returns the picture index it ended on in "index"; a missing extra reads
     * as -1 and leaves the pager as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.MAIN_EXHIBIT_CODE) {
            if (data != null) {
                int position = data.getIntExtra("index", -1);
                if ((position != -1) && (pagerAdapter != null)) {
                    pagerAdapter.setItemIndex(position);
                    pager.setCurrentItem(position);
                }
            }
        }
    }

    /**
     * Releases the pager adapter's images and stops the album adapter refreshing. Clearing
     * firstLoad makes every later onResume take the re-sync path.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAlbumPage");
        MobclickAgent.onPause(this);
        if (pagerAdapter != null)
            pagerAdapter.recycleAll();
        if (albumAdapter != null) {
            albumAdapter.setRefreshable(false);
            albumAdapter.imageClear();
        }
        firstLoad = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null)
            pagerAdapter.recycleAll();
    }

    /**
     * The dir argument is not used; this always yields the first bucket. If the shared bucket list
     * is empty it is rebuilt first, and a rebuild that finds no buckets yields an empty one.
     */
    private Bucket setBucket(File dir) {
        Bucket bucket = null;
        if ((ImageManager.bucketList != null)
                && (ImageManager.bucketList.size() > 0))
            bucket = ImageManager.bucketList.get(0);
        else {
            ImageManager.loadAllBucketList(this);
            bucket = ImageManager.bucketList.isEmpty() ? new Bucket(null, null)
                    : ImageManager.bucketList.get(0);
        }
        return bucket;
    }

    /**
     * Skipped on the first resume. After that there are three isZh paths: a folder change, a
     * reload requested by activityname, or a return from the image grid marked by
     * ImgGridViewAdapter.clickposition. Other modes only redraw the adapters.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyAlbumPage");
        MobclickAgent.onResume(this);
        if (!firstLoad) {
            if (EZApplication.isZh) {
                if (historyAdaptre != null) {
                    historyAdaptre.resetItems();
                    historyAdaptre.notifyDataSetChanged();
                }
                // A clickposition of -1 means the user did not come back from clicking a picture
                // in the image grid. Pager changes in this path also need a pager adapter to
                // exist.
                if (ImgGridViewAdapter.clickposition == -1) {
                    if (albumAdapter != null) {
                        albumAdapter.setRefreshable(true);
                        albumAdapter.notifyDataSetChanged();
                    }
                    updateFinish = false;
                    if (pagerAdapter != null) {
                        // The pager is rebuilt only when the current folder path differs from the
                        // one it last showed.
                        if (!fordnameM.equals(EZApplication.fileDir
                                .getPath())) {
                            if (pager.getVisibility() == View.GONE)
                                pager.setVisibility(View.VISIBLE);
                            defaultView.setVisibility(View.GONE);
                            fordnameM = EZApplication.fileDir.getPath();
                            ArrayList<File> fileList = new ArrayList();
                            Bucket bucketvalue = null;
                            for (int i = 0; i < ImageManager.bucketList.size(); i++) {
                                // Bucket paths carry a trailing slash. For example, fileDir
                                // "/sdcard/DCIM" matches a bucket whose path is "/sdcard/DCIM/".
                                if ((EZApplication.fileDir.getPath() + "/")
                                        .equals(ImageManager.bucketList.get(i)
                                                .getPath())) {
                                    bucketvalue = ImageManager.bucketList
                                            .get(i);
                                    break;
                                }
                            }
                            // If no bucket matches, or the matching one has no images, the
                            // placeholder replaces the pager.
                            if (bucketvalue != null) {
                                List<Images> data = bucketvalue.getImages();
                                if (data.size() != 0) {
                                    for (int i = 0; i < data.size(); i++) {
                                        String path = data.get(i).get_data();
                                        File file = new File(path);
                                        fileList.add(i, file);
                                    }
                                    pagerAdapter.refresh(fileList);
                                    pagerAdapter.setItemIndex(0);
                                    pager.setCurrentItem(0);
                                } else {
                                    defaultView
                                            .setVisibility(View.VISIBLE);
                                    pager.setVisibility(View.GONE);
                                }
                            } else {
                                defaultView.setVisibility(View.VISIBLE);
                                pager.setVisibility(View.GONE);
                            }
                        } else {
                            // If the folder is the same, a full bucket reload happens only on the
                            // "PhotoHostActive" marker; otherwise the pager is just redrawn.
                            if (activityname.equals("PhotoHostActive")) {
                                activityname = "";
                                ImageManager.bucketList = ImageManager
                                        .loadAllBucketList(this);
                                if (pager.getVisibility() == View.GONE)
                                    pager.setVisibility(View.VISIBLE);
                                defaultView.setVisibility(View.GONE);
                                List<Images> data = new ArrayList();
                                ArrayList<File> fileList = new ArrayList();
                                data.addAll(setBucket(EZApplication.fileDir)
                                        .getImages());
                                if (data.size() != 0) {
                                    for (int i = 0; i < data.size(); i++) {
                                        String path = data.get(i).get_data();
                                        File file = new File(path);
                                        fileList.add(i, file);
                                    }
                                    pagerAdapter.refresh(fileList);
                                    pagerAdapter.setItemIndex(0);
                                    pager.setCurrentItem(0);
                                } else {
                                    defaultView.setVisibility(View.VISIBLE);
                                    pager.setVisibility(View.GONE);
                                }
                            } else {
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // The user came back from a picture click. clickposition is reset to -1 so the
                    // next resume does not take this path again.
                    if (pager.getVisibility() == View.GONE)
                        pager.setVisibility(View.VISIBLE);
                    defaultView.setVisibility(View.GONE);
                    ImgGridViewAdapter.clickposition = -1;
                    ArrayList<File> fileList = new ArrayList();
                    // With no files picked in MeituFolderSelectActivity, the pager falls back to
                    // the first bucket's images, and the remembered folder position is reset to 0.
                    if (MeituFolderSelectActivity.fileList.size() == 0) {
                        ImgGridViewAdapter.remFoldPosition = 0;
                        List<Images> data = new ArrayList();
                        data.addAll(setBucket(EZApplication.fileDir)
                                .getImages());
                        if (data.size() != 0) {
                            for (int i = 0; i < data.size(); i++) {
                                String path = data.get(i).get_data();
                                File file = new File(path);
                                fileList.add(i, file);
                            }
                            pagerAdapter.refresh(fileList);
                            pagerAdapter.setItemIndex(0);
                            pager.setCurrentItem(0);
                        } else {
                            defaultView.setVisibility(View.VISIBLE);
                            pager.setVisibility(View.GONE);
                        }
                    } else {
                        for (int i = 0; i < MeituFolderSelectActivity.fileList
                                .size(); i++) {
                            File file = new File(
                                    MeituFolderSelectActivity.fileList.get(i)
                                            .getPath());
                            fileList.add(i, file);
                        }
                        pagerAdapter.refresh(fileList);
                        // The page to show is LocalImageView.itemIndex shifted by changesize; for
                        // example, 5 + 2 gives page 7. changesize is zeroed afterwards so the
                        // shift is applied only once.
                        pagerAdapter
                                .setItemIndex(LocalImageView.itemIndex
                                        + MeituFolderSelectActivity.changesize);
                        pager.setCurrentItem(LocalImageView.itemIndex
                                + MeituFolderSelectActivity.changesize);
                        MeituFolderSelectActivity.changesize = 0;
                    }
                }
            } else {
                // In the non-isZh mode nothing is reloaded here; the adapters are only told to
                // redraw.
                if (albumAdapter != null) {
                    albumAdapter.setRefreshable(true);
                    albumAdapter.notifyDataSetChanged();
                }
                updateFinish = false;
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else {
            folderChanged = false;
        }
    }

    /**
     * The selected folder path and the file shown at the pager's index are captured on the UI
     * thread. An index past the end of fileList leaves the file null, so nothing is restored. A
     * worker thread then rebuilds the bucket and file lists and posts them as message 2.
     */
    private void refresh() {
        if (pagerAdapter != null) {
            String lastPath = folderList.get(albumAdapter.getSelectItem())
                    .getPath();
            File selectedFile = null;
            int i = pagerAdapter.getItemIndex();
            try {
                if (i < fileList.size())
                    selectedFile = fileList.get(i);
            } catch (Exception e) {

            }
            final File lastSelectedFile = selectedFile;
            final String currentPath = EZApplication.fileDir.getPath();
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<Bucket> buckets = new ArrayList();
                    ArrayList<File> files = new ArrayList();
                    File lastSelectedFolder = null;
                    // With folderChanged set, the first shared bucket is scanned instead of the
                    // selected folder.
                    if (folderChanged) {
                        lastSelectedFolder = new File(
                                ImageManager.bucketList.get(0).getPath());
                    } else {
                        lastSelectedFolder = new File(lastPath);
                    }
                    // The folder's modification time lets message 2 skip replacing the pager when
                    // the folder is unchanged.
                    lastModified = lastSelectedFolder.lastModified();
                    int itemIndex = -1;
                    int listIndex = 0;
                    // Every bucket is copied into the result. Only the folder that matches
                    // contributes files, and its image loop stops at the first null entry.
                    // listIndex stays 0 if no bucket matches.
                    for (int i = 0; i < ImageManager.bucketList.size(); i++) {
                        Bucket bucket = ImageManager.bucketList.get(i);
                        File sourceFile = new File(bucket.getPath());
                        if (lastSelectedFolder.getPath().equals(
                                sourceFile.getPath())) {
                            listIndex = i;
                            for (int m = 0; m < bucket.getImages().size(); m++) {
                                if (bucket.getImages().get(m) == null)
                                    break;
                                File file = new File(bucket.getImages().get(m)
                                        .get_data());
                                // itemIndex becomes the position of the previously shown file
                                // within the rescanned list. It stays -1 if that file is gone or
                                // folderChanged is set.
                                if (!folderChanged)
                                    if ((lastSelectedFile != null)
                                            && (lastSelectedFile.getPath()
                                            .equals(file.getPath())))
                                        itemIndex = m;
                                files.add(file);
                            }
                        }
                        buckets.add(bucket);
                    }
                    // The lists travel to the UI thread as serializable Bundle extras under
                    // message 2.
                    Message message = new Message();
                    message.what = 2;
                    Bundle data = new Bundle();
                    data.putInt("itemindex", itemIndex);
                    data.putInt("listindex", listIndex);
                    data.putSerializable("buckets", buckets);
                    data.putSerializable("files", files);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Without internet access only a toast appears. Otherwise the history item's url, title,
     * content and cover bytes are passed to the preview screen with type 1.
     */
    public void preViewHistoryWebpage(WebpageHistory.HistoryItem item) {
        if (!network.internetEnable()) {
            EZApplication.ezToast.setText(R.string.check_wifi_unconnected);
            EZApplication.ezToast.show();
        } else {
            Intent intent = new Intent(this, WebpagePreview.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", item.url);
            bundle.putString("title", item.title);
            bundle.putString("content", item.content);
            bundle.putByteArray("cbyte", item.cover);
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The first button records connectWiFi(false) and opens the general settings screen. The
     * neutral button records connectWiFi(true) and opens the Wi-Fi settings screen.
     */
    private void showWifiDialog() {
        Dialog wifi_dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.setting_share_wifi_connection)
                .setPositiveButton(
                        getResources().getString(R.string.setting_gprs),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                network.connectWiFi(false);
                                Intent intent = new Intent(
                                        "android.settings.SETTINGS");
                                startActivity(intent);
                            }
                        })
                .setNeutralButton(
                        getResources().getString(R.string.setting_wifi),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                network.connectWiFi(true);
                                Intent intent = new Intent(
                                        "android.settings.WIFI_SETTINGS");
                                startActivity(intent);
                            }
                        }).create();
        wifi_dialog.show();
    }

    /**
     * Replaces fileList with a new list holding one File per image path of the bucket at this
     * index. A null bucket entry leaves fileList unchanged. The caller must keep the index within
     * bucketList, because get throws otherwise.
     */
    private void listFiles(int position) {
        if (null != ImageManager.bucketList.get(position)) {
            List<Images> data = ImageManager.bucketList.get(position)
                    .getImages();
            ArrayList<File> data2 = new ArrayList();
            if (data.size() != 0) {
                for (int i = 0; i < data.size(); i++) {
                    String path = data.get(i).get_data();
                    File file = new File(path);
                    data2.add(i, file);
                }
            }
            fileList = data2;
        }
    }

    private void setPosition(int start, int end) {
        this.startPosition = start;
        this.endPosition = end;
    }

    class LoadRunnable implements Runnable {
        int position;

        public LoadRunnable(int position) {
            this.position = position;
        }

        /**
         * run is synchronized on the runnable itself. The inner block locks the activity, so
         * listFiles and the read of fileList from two loads cannot interleave.
         */
        public synchronized void run() {
            // Positions past the end of the shared bucket list are ignored, and the pager is left
            // as it was.
            if (position < ImageManager.bucketList.size()) {
                final ArrayList<File> files;
                synchronized (MyAlbumActivity.this) {
                    listFiles(position);
                    files = fileList;
                }
                // The pager adapter is created lazily on the first load. Later loads move back to
                // item 0 before handing over the new files.
                runOnUiThread(new Runnable() {
                    public void run() {
                        fileList = files;
                        if (null == pagerAdapter) {
                            pagerAdapter = new MyPagerAdapter(
                                    MyAlbumActivity.this, fileList, pager, true);
                            // 用PagerAdapter进行填充滑动。
                            pager.setAdapter(pagerAdapter);
                        } else {
                            pager.setCurrentItem(0);
                            pagerAdapter.setItemIndex(0);
                            pagerAdapter.refresh(fileList);
                        }
                        // An empty folder shows the placeholder image in place of the pictures.
                        if (fileList.size() == 0)
                            defaultView.setVisibility(View.VISIBLE);
                        else
                            defaultView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Two page selections 500 ms or less apart mark a fast fling; for example, selections at 1000
     * and 1400 ms differ by 400. This listener only ever sets the flag to true. While the adapter
     * reports a fast fling, the single-picture load is skipped.
     */
    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public void onPageSelected(int position) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastTime <= 500) {
                pagerAdapter.setFastFlig(true);
            }
            lastTime = nowTime;
            // The adapter first recycles around the new position and records it. Then, if this
            // position's picture has been recycled, it is loaded again on its own.
            pagerAdapter.recycle(position);
            pagerAdapter.setItemIndex(position);
            if (!pagerAdapter.isFastFlig()) {
                if (pagerAdapter.isRecycle(position)) {
                    pagerAdapter.singleLoad(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Message 1 opens the folder picker in album mode with intentFlag 1. Message 4 starts
     * refresh(), and message 2 applies its result. Messages 2 and 4 are ignored in isZh mode.
     */
    class MyAlbumHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(MyAlbumActivity.this, MeituFolderSelectActivity.class);
                    Bundle data = new Bundle();
                    data.putString(Constant.ACTIVITY_INTENT_KEY, Constant.ALBUM_ACTIVITY);
                    data.putInt("intentFlag", 1);
                    intent.putExtras(data);
                    startActivity(intent);
                    break;
                case 2:
                    if (!EZApplication.isZh) {
                        Bundle d = msg.getData();
                        int itemIndex = d.getInt("itemindex");
                        int listIndex = d.getInt("listindex");
                        @SuppressWarnings("unchecked")
                        ArrayList<Bucket> buckets = (ArrayList<Bucket>) d.getSerializable("buckets");
                        @SuppressWarnings("unchecked")
                        ArrayList<File> files = (ArrayList<File>) d.getSerializable("files");
                        // The grid always takes the rescanned bucket list and selection, even when
                        // the pager keeps its files.
                        albumAdapter.setSelectItem(listIndex);
                        albumAdapter.refresh(buckets);
                        if (folderChanged || lastModified != oldModified) {
                            fileList = files;
                            pagerAdapter.setItemIndex(itemIndex);
                            // The pager is moved to the restored item only when there is more than
                            // one file. An itemIndex of -1 is still passed to the adapter.
                            if (fileList.size() > 1) {
                                pager.setCurrentItem(itemIndex);
                            }
                            pagerAdapter.refresh(fileList);
                            oldModified = lastModified;
                        }
                        if (fileList.size() == 0) {
                            defaultView.setVisibility(View.VISIBLE);
                        } else {
                            defaultView.setVisibility(View.GONE);
                        }
                        // The title is read from folderList at the rescanned index, which is 0
                        // when the folder was not found.
                        folderName.setText(folderList.get(listIndex).getName());
                        updateFinish = true;
                        folderChanged = false;
                    }
                    break;
                case 4:
                    if (!EZApplication.isZh) {
                        refresh();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
