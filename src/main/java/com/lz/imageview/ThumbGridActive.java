/*
 * Shows the files of the card reached through ezShare as a pull-to-refresh thumbnail grid with two
 * levels: level 0 shows one cover per folder, level 1 every file of the folder held in showDir.
 * initThumbnails fetches folders and files on a worker thread and passes the result to the UI
 * thread, where the static items list shared with ThumbAdapter is refilled and returnRes redraws
 * buttons and labels. The initOver and isLoading flags hold back taps, pulls and back navigation
 * while a load runs. The labels of the choose and downImgs buttons also record the current
 * selection and navigation mode. MyHandler takes numbered messages that trigger reloads, new-file
 * notes and queuing checked entries on DownloadService, and the sd and usb buttons change the card
 * slot through cardSwitch.
 */
package com.lz.imageview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.download.DownloadService;
import com.lz.service.UpdatePhotoService;
import com.lz.share.EZFile;
import com.lz.share.EZFolder;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrebex.pull.lib.PullToRefreshBase;
import com.solrebex.pull.lib.PullToRefreshGridView;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;
import com.bravilin.util.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ThumbGridActive extends BaseActivity {

    /**
     * When 1, returnRes skips comparing the newest loaded item with UpdatePhotoService, and
     * changeNewNote leaves newNote as it is; returnRes sets it back to 0 after each load and
     * onDestroy clears it too.
     */
    public static int settingmark = 0;
    /**
     * File count of showDir, shown in the title as "name (count)" and used to work out how many
     * pages to fetch; after a level 1 load it is replaced by the number of files that actually
     * arrived.
     */
    public static int currFolderPicCount = 0;
    public static int fileType = 0;// 0：photo；1：video
    /**
     * Set by message 3 when a newer file is reported on the card; message 4 then forces a reload
     * and clears it again.
     */
    public static boolean haveNewPhoto = false;
    /**
     * MAC read from the card after the last successful load; opening a file or downloading first
     * compares it with ezShare.deviceMac() and treats a mismatch as a different card.
     */
    public static String currentMac = null;
    /**
     * Makes message 4 reload even when items already has entries; onCreate and message 4 set it
     * back to false.
     */
    public static boolean wifichange = false; // wifi
                                              // 是否改变

    public static long lastTime = -1;
    /**
     * Together with lastTime, the creation time and name of the newest item of the last load,
     * worked out in returnRes; a lastTime of -1 means no item has been seen yet.
     */
    public static String lastFileName = "";
    /**
     * Static and shared with the adapter, which holds this same list, so clearing or filling it
     * changes what the grid shows. It is filled on the UI thread.
     */
    public static List<EZFile> items;

    public static boolean isShowAddTaskDialog = false; // 添加任务对话框是否正在显示
    /**
     * Message code that makes MyHandler queue the checked entries on DownloadService, kept apart
     * from the small codes the other cases use.
     */
    private static final int EVENT_DOWNLOAD = 10000;

    private PullToRefreshGridView mPullRefreshGridView;
    private ThumbAdapter adapter;
    private GridView gridView;
    /**
     * Page size for shareFiles, set to 200 for card type 0 and 2000 otherwise before each paging
     * loop; pageid is set back to 1 on every reload and is handed to the viewer with pageNum.
     */
    private int pageNum = 200;
    private int pageid = 1;
    /**
     * Folder whose files are listed at level 1; an empty EZFolder until a folder is tapped or
     * chosen as the fallback in initThumbnails.
     */
    private EZFolder showDir = new EZFolder();
    /**
     * Static handler created in onCreate and set to null in onDestroy, so it can only be posted to
     * while an instance of this activity exists.
     */
    public static Handler myHandler;

    public static interface AutoLoadCallBack {
        void execute(int actionType);
    }

    /**
     * False while a load runs and true once initThumbnails or levelChange has finished its fetch.
     * Item taps, pull refresh, levelChange and the reloads in messages 1 and 4 do nothing while it
     * is false, which keeps two loads from running at once.
     */
    private boolean initOver = false;
    /**
     * One flag per entry of items while selection is active, rebuilt each time selection starts;
     * EVENT_DOWNLOAD reads it by index.
     */
    private List<Boolean> status = new ArrayList<Boolean>();
    /**
     * True while checkbox selection is active; getView and checkBoxVisibility show the checkboxes
     * only then.
     */
    private boolean isVilibale = false;

    /**
     * View owned by the PhotoHostActive host and taken from it in onCreate; it signals that the
     * card has newer files.
     */
    TextView newNote;
    /**
     * The label of choose cycles select_multi, select_all and cancel, and the label of downImgs is
     * one of download, video_gallery, photo_gallery or back. The click handlers compare these
     * labels to decide what a tap does, so changing a label changes behavior.
     */
    Button choose, downImgs;
    TextView gallery = null;

    private EZShare ezShare = EZApplication.ezShare;
    ProgressDialog addTaskDialog;

    boolean ch = true;
    int existInList = -1;
    int hint = -1;
    /**
     * Set to 1 when a file is opened in ImageViewPager so further grid taps are ignored; onResume
     * sets it back to 0.
     */
    int clickitems = 0;
    private int foldIndex = -1;
    private boolean isLoading = false;
    /**
     * Current slot for card type 1, read from ezShare.isCardTab(); it decides which of sd and usb
     * gets the selected styling.
     */
    private boolean cardTab = true;
    /**
     * View placed in album_bg2 whenever no card is connected.
     */
    private NoWifiPage noWifiPage;
    /**
     * Count of checked entries, kept in step with status by the checkbox click listeners and shown
     * as "selectNum/total" in the title.
     */
    private int selectNum = 0;
    /**
     * Folders of the current fileType from the last fetch; null until the first connected load. At
     * level 0 index i of this list belongs to index i of items.
     */
    private List<EZFolder> folderList = null;
    RadioGroup radioGroup;
    RadioButton sd, usb;

    /**
     * At level 0 getView labels each cell from folderList, and taps open a folder; at level 1
     * cells are files of showDir and downImgs shows back.
     */
    int level = 0; // 0，有目录层；1，无目录层
    /**
     * Keys of folders reported by message 14 as holding new files: the folder name for card type
     * 0, the path otherwise. A key is removed once a load has flagged that folder or the folder
     * has been opened.
     */
    List<String> newFolders = new ArrayList<String>();
    /**
     * Empty-state image decoded from a drawable for the current fileType; it is recycled before
     * being replaced and when the grid is shown again.
     */
    Bitmap resourceBitmap = null;
    /**
     * Runs on the UI thread right after the worker of initThumbnails has filled items. It restores
     * the slot switch, chooses between the empty background and the grid, checks whether the
     * newest item is already known, rewrites the labels for the current level and fileType, and
     * attaches the adapter.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            // cardTab true gives sd the checked background and white text and checks sd in the
            // radio group; false does the same for usb.
            if (cardTab) {
                sd.setChecked(false);
                usb.setChecked(true);
                sd.setBackgroundResource(R.drawable.switch_left_checked);
                usb.setBackgroundResource(R.drawable.switch_right_unchecked);
                sd.setTextColor(Color.rgb(255, 255, 255));
                usb.setTextColor(Color.rgb(254, 73, 2));
                radioGroup.check(R.id.ez_radio_sd);
            } else {
                usb.setChecked(false);
                sd.setChecked(true);
                usb.setBackgroundResource(R.drawable.switch_right_checked);
                sd.setBackgroundResource(R.drawable.switch_left_unchecked);
                usb.setTextColor(Color.rgb(255, 255, 255));
                sd.setTextColor(Color.rgb(254, 73, 2));
                radioGroup.check(R.id.ez_radio_usb);
            }

            // initThumbnails disabled both slot buttons when the load started; they are enabled
            // again here.
            buttonEnable(sd, true);
            buttonEnable(usb, true);

            // With no items the empty-state drawable for the current fileType is shown; otherwise
            // the grid is shown and choose is visible only at level 1.
            if (items.size() < 1) {
                ImageView bg = (ImageView) findViewById(R.id.album_bg);
                bg.setImageBitmap(null);
                if (resourceBitmap != null && !resourceBitmap.isRecycled()) {
                    resourceBitmap.recycle();
                    resourceBitmap = null;
                }
                if (fileType == 0)
                    resourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_noimage);
                else
                    resourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_novideo);
                bg.setImageBitmap(resourceBitmap);
                bg.setVisibility(View.VISIBLE);
                LinearLayout bg_nowifi = (LinearLayout) findViewById(R.id.album_bg2);
                bg_nowifi.setVisibility(View.GONE);
                mPullRefreshGridView.setVisibility(View.VISIBLE);

            } else {
                LinearLayout bg_nowifi = (LinearLayout) findViewById(R.id.album_bg2);
                bg_nowifi.setVisibility(View.GONE);
                ImageView bg = (ImageView) findViewById(R.id.album_bg);
                bg.setVisibility(View.GONE);
                mPullRefreshGridView.setVisibility(View.VISIBLE);

                if (level == 0)
                    buttonVisible(choose, false);
                else
                    buttonVisible(choose, true);
                buttonVisible(downImgs, true);
            }

            // Finds the newest item: the largest creation time, where later items win ties because
            // of >=. Example: times 100, 250, 250 give lastTime 250 and the name of the third
            // item. Each create time must parse as a decimal long.
            lastTime = -1;
            lastFileName = "";
            if (settingmark != 1) {
                if (items != null && items.size() > 0) {
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j) == null)
                            continue;
                        if (items.get(j) == null)
                            continue;

                        if (Long.parseLong(items.get(j).getCreateTime()) >= lastTime) {
                            lastTime = Long.parseLong(items.get(j).getCreateTime());
                            lastFileName = items.get(j).getName();
                        }
                    }
                    // newNote is hidden only when the newest loaded item is at least as new as
                    // UpdatePhotoService.latestFileCTime and has the same name ignoring case;
                    // otherwise its visibility is left as it is.
                    if (lastTime >= UpdatePhotoService.latestFileCTime
                            && lastFileName.equalsIgnoreCase(UpdatePhotoService.latestFileName)) {
                        newNote.setVisibility(View.GONE);
                    }
                }
            }

            settingmark = 0;

            // At level 0 the title area shows the slot switch for card type 1 or an empty label;
            // at level 1 it shows "name (count)" and choose is enabled only when the folder has
            // files.
            if (level == 0) {
                pandoraVisible(true);
                gallery.setText("");
                buttonVisible(choose, false);
                buttonEnable(choose, false);
            } else {
                pandoraVisible(false);
                gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");
                buttonVisible(choose, true);
                if (currFolderPicCount > 0)
                    buttonEnable(choose, true);
            }

            // downImgs offers back at level 1 and, at level 0, the gallery of the other fileType.
            if (level == 1) {
                downImgs.setText(R.string.back);
                downImgs.getPaint().setTextSize(dip2px(16));
            } else {
                if (fileType == 0) {
                    downImgs.setText(R.string.video_gallery);
                    downImgs.getPaint().setTextSize(dip2px(16));
                } else {
                    downImgs.setText(R.string.photo_gallery);
                    downImgs.getPaint().setTextSize(dip2px(16));
                }
            }

            buttonEnable(downImgs, true);
            if (level == 1) {
                buttonVisible(choose, true);
                if (currFolderPicCount > 0)
                    buttonEnable(choose, true);
            } else
                buttonVisible(choose, false);

            // Ends the pull animation in case this load was started by a pull.
            mPullRefreshGridView.onRefreshComplete();

            gridView = mPullRefreshGridView.getRefreshableView();
            // The adapter is made only once and wraps the static items list, so later loads only
            // change that list; it is set on the grid again on every load.
            if (adapter == null) {
                adapter = new ThumbAdapter(items, ThumbGridActive.this);
                adapter.loadImage();
            }
            gridView.setAdapter(adapter);

            // Hiding the progress bar also clears isLoading; initOver was already set to true by
            // the worker before this step was posted.
            if (initOver)
                showProcessNote(false);
            else {
                showProcessNote(false);
                initOver = true;
            }
        }

    };

    private URL url = null;

    /**
     * Worker task that refetches folderList for the current fileType, then posts 12 to close
     * addTaskDialog or, when no card is connected, 13 to also show the connection error.
     */
    Runnable initFolders = new Runnable() {

        @Override
        public void run() {
            if (ezShare.isShare()) {
                folderList.clear();
                folderList.addAll(EZApplication.ezShare.shareFolders(fileType));

                myHandler.sendMessage(myHandler.obtainMessage(12));
                return;
            }
            myHandler.sendMessage(myHandler.obtainMessage(13));

        }
    };

    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Builds the views and starts the first load. The activity is expected to sit two levels
     * inside PhotoHostActive: getParent() owns the dialogs, and getParent().getParent() is cast to
     * PhotoHostActive to borrow its newNote view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_thumbgrid);

        // addTaskDialog serves both the adding of download tasks and the gallery folder refresh,
        // and shows the refreshing label.
        addTaskDialog = new ProgressDialog(getParent());
        String loading = getResources().getString(R.string.pull_to_refresh_refreshing_label);
        addTaskDialog.setMessage(loading);

        // Thumbnails are cached in memory and on disk by the image loader.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();

        // Created before the first load so the message cases below can run as soon as anything
        // posts to it.
        myHandler = new MyHandler();
        choose = (Button) findViewById(R.id.btn_choose);
        choose.setOnClickListener(onClickListener);
        buttonVisible(choose, false);
        downImgs = (Button) findViewById(R.id.downImgs);
        downImgs.setOnClickListener(onClickListener);

        gallery = (TextView) findViewById(R.id.ez_gallery);
        radioGroup = (RadioGroup) findViewById(R.id.ez_switch_group);
        sd = (RadioButton) findViewById(R.id.ez_radio_sd);
        usb = (RadioButton) findViewById(R.id.ez_radio_usb);
        sd.setOnClickListener(onClickListener);
        usb.setOnClickListener(onClickListener);
        // Only card type 1 has the sd/usb switch; its styling follows the slot reported by
        // ezShare.isCardTab().
        if (ezShare.getCardType() == 1) {
            cardTab = ezShare.isCardTab();
            if (cardTab) {
                sd.setChecked(false);
                usb.setChecked(true);
                sd.setBackgroundResource(R.drawable.switch_left_checked);
                usb.setBackgroundResource(R.drawable.switch_right_unchecked);
                sd.setTextColor(Color.rgb(255, 255, 255));
                usb.setTextColor(Color.rgb(254, 73, 2));
                radioGroup.check(R.id.ez_radio_sd);
            } else {
                usb.setChecked(false);
                sd.setChecked(true);
                usb.setBackgroundResource(R.drawable.switch_right_checked);
                sd.setBackgroundResource(R.drawable.switch_left_unchecked);
                usb.setTextColor(Color.rgb(255, 255, 255));
                sd.setTextColor(Color.rgb(254, 73, 2));
                radioGroup.check(R.id.ez_radio_usb);
            }
        }

        noWifiPage = new NoWifiPage(this);

        AutoLoadCallBack callback = new AutoLoadCallBack() {
            @Override
            public void execute(int actionType) {
            }
        };

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // A pull clears the image loader's disk folder on a background thread, then either shows
        // the no-card page or starts a full reload; if a load is already running (initOver false)
        // it only ends the pull animation.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    Runnable viewOrders = new Runnable() {
                        @Override
                        public void run() {
                            // Deletes each file directly inside the uil-images cache folder, so
                            // the next display fetches thumbnails from the card again.
                            File cacheDir = StorageUtils.getCacheDirectory(ThumbGridActive.this);
                            File individualCacheDir = new File(cacheDir, "uil-images");
                            if (individualCacheDir.exists()) {
                                File[] files = individualCacheDir.listFiles();
                                for (int i = 0; i < files.length; i++) {
                                    if (files[i].exists()) {
                                        files[i].delete();
                                    }
                                }
                            }
                        }
                    };
                    Thread thread = new Thread(null, viewOrders, "MagentoBackground");
                    thread.start();

                    if (!ezShare.isShare()) {
                        changeNewNote(false);
                        return;
                    }
                    // initOver is cleared before initThumbnails so taps and further pulls are held
                    // back while the reload runs.
                    if (initOver) {
                        newFolders.clear();
                        imageLoader.clearMemoryCache();
                        pageid = 1;
                        buttonEnable(downImgs, false);
                        buttonEnable(choose, false);
                        initOver = false;
                        initThumbnails(true);
                    } else {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                }

            }
        });

        // Cells are EZApplication.columnWidth wide with 1 px gaps and 4 px padding on the left,
        // top and right.
        gridView = mPullRefreshGridView.getRefreshableView();
        int space = 1;
        int margin = 4;
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setPadding(margin, margin, margin, 0);
        gridView.setColumnWidth(EZApplication.columnWidth);

        // Throws ClassCastException if the grandparent activity is not a PhotoHostActive.
        PhotoHostActive actv = (PhotoHostActive) this.getParent().getParent();
        newNote = actv.netNew;

        // initThumbnails returns right after starting its thread; the progress bar shown here is
        // hidden again by the load's UI step.
        initThumbnails(true);
        showProcessNote(true);

        wifichange = false;
    }

    /**
     * Reloads folders and files on a new worker thread and applies the result on the UI thread.
     * Must be called on the UI thread, since it disables buttons and registers the item tap
     * listener; cardSwitch posts it there for that reason.
     */
    private void initThumbnails(boolean isClear) {
        buttonEnable(sd, false);
        buttonEnable(usb, false);
        Runnable viewOrders = new Runnable() {
            @Override
            public void run() {
                // For card type 1 the slot is read back from the card so the switch styling
                // matches it.
                if (ezShare.getCardType() == 1)
                    cardTab = ezShare.isCardTab();

                // With no card connected, items is emptied and the no-card page replaces the grid;
                // initOver becomes true so a later pull or message can start a new load.
                if (!ezShare.isShare()) {
                    Runnable change = new Runnable() {
                        @Override
                        public void run() {
                            if (resourceBitmap != null && !resourceBitmap.isRecycled()) {
                                resourceBitmap.recycle();
                                resourceBitmap = null;
                            }
                            if (items != null && items.size() > 0) {
                                items.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    adapter.loadImage();
                                }
                            }

                            buttonEnable(sd, true);
                            buttonEnable(usb, true);
                            showProcessNote(false);

                            LinearLayout bg_nowifi = (LinearLayout) findViewById(R.id.album_bg2);
                            bg_nowifi.removeAllViews();
                            bg_nowifi.addView(noWifiPage);
                            ImageView bg = (ImageView) findViewById(R.id.album_bg);
                            pandoraVisible(false);
                            gallery.setText(R.string.did_not_connect_card);
                            bg_nowifi.setVisibility(View.VISIBLE);
                            bg.setVisibility(View.GONE);
                            buttonVisible(choose, false);
                            buttonVisible(downImgs, false);
                            mPullRefreshGridView.setVisibility(View.GONE);
                        }
                    };

                    initOver = true;
                    runOnUiThread(change);
                    return;
                }

                // folderList is created on the first connected load and then refilled in place, so
                // code holding it keeps the same list.
                if (folderList == null)
                    folderList = new ArrayList<EZFolder>();

                boolean isIn = false;
                if (folderList != null)
                    folderList.clear();

                folderList.addAll(ezShare.shareFolders(fileType));

                // At level 1 the open folder must still exist with the same name and path, and its
                // count is refreshed from the new listing. If it is gone, the view falls back to
                // level 0 with showDir set to the first folder, or to an empty EZFolder when there
                // are none.
                if (level == 1) {
                    if (showDir != null && showDir.getName().length() > 0) {
                        for (int i = 0; i < folderList.size(); i++) {
                            if (folderList.get(i).getName().equals(showDir.getName())
                                    && folderList.get(i).getPath().equals(showDir.getPath())) {
                                currFolderPicCount = folderList.get(i).getCount();
                                isIn = true;
                                break;
                            }
                        }
                    }

                    if (showDir == null || !isIn) {
                        level = 0;
                        if (folderList.size() > 0) {
                            currFolderPicCount = folderList.get(0).getCount();
                            showDir = folderList.get(0);
                        } else {
                            currFolderPicCount = 0;
                            showDir = new EZFolder();
                        }
                    }
                }

                if (items == null)
                    items = new ArrayList<EZFile>();

                // Results are collected in a local list and handed to the UI thread, so the shared
                // items list is only changed there.
                final List<EZFile> loaded = new ArrayList<EZFile>();

                // Level 0: one cover per folder, the first file of page 1 with a page size of 1. A
                // null is added for a missing folder or an empty result, so index i of items stays
                // at index i of folderList, which getView and item taps rely on.
                if (level == 0 && folderList != null) {
                    for (int i = 0; i < folderList.size(); i++) {
                        EZFolder folder = folderList.get(i);
                        if (folder == null) {
                            loaded.add(null);
                            continue;
                        }
                        int index = -1;
                        // A folder with files whose key (name for card type 0, path otherwise) is
                        // in newFolders is flagged as having new files, and the key is taken out.
                        if (folder.getCount() != 0) {
                            if (ezShare.getCardType() == 0)
                                index = newFolders.indexOf(folder.getName());
                            else
                                index = newFolders.indexOf(folder.getPath());

                            if (index > -1) {
                                folderList.get(i).setHaveNew(true);
                                newFolders.remove(index);
                            }
                        }

                        List<EZFile> tempList = ezShare.shareFiles(folder, fileType, 1, 1, 0);
                        if (tempList != null) {
                            if (tempList.size() > 0)
                                loaded.add(tempList.get(0));
                            else
                                loaded.add(null);
                            tempList.clear();
                        } else
                            loaded.add(null);
                    }

                } else if (level == 1 && folderList != null) {
                    // Level 1: fetches every page of showDir. Example: 450 files with a page size
                    // of 200 give 450 / 200 = 2 full pages plus 1 for the remaining 50, so pages 1
                    // to 3 are requested; 0 files request no page.
                    if (ezShare.getCardType() == 0)
                        pageNum = 200;
                    else
                        pageNum = 2000;
                    int allPage = currFolderPicCount / pageNum;
                    allPage += (currFolderPicCount % pageNum) > 0 ? 1 : 0;

                    for (int i = 0; i < allPage; i++) {
                        List<EZFile> tempList = ezShare.shareFiles(showDir, fileType, i + 1, pageNum, 0);
                        if (tempList != null) {
                            loaded.addAll(tempList);
                            tempList.clear();
                        }
                    }

                    // Opening the folder counts as seeing its new files, so its key leaves
                    // newFolders.
                    int index = -1;
                    if (ezShare.getCardType() == 0)
                        index = newFolders.indexOf(showDir.getName());
                    else
                        index = newFolders.indexOf(showDir.getPath());

                    if (index != -1)
                        newFolders.remove(index);

                    // The count shown becomes the number of files that arrived rather than the
                    // count the folder listing reported.
                    currFolderPicCount = loaded.size();
                }

                // Nothing loaded: items is emptied, the grid is hidden and the empty-state image
                // for fileType is shown, with labels reset for the current level.
                if (loaded.size() <= 0) {
                    Runnable nofile = new Runnable() {
                        @Override
                        public void run() {
                            if (items.size() > 0) {
                                items.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    adapter.loadImage();
                                }
                            }

                            buttonEnable(sd, true);
                            buttonEnable(usb, true);
                            newNote.setVisibility(View.GONE);
                            buttonEnable(downImgs, true);

                            mPullRefreshGridView.onRefreshComplete();

                            ImageView bg = (ImageView) findViewById(R.id.album_bg);
                            bg.setImageBitmap(null);
                            if (resourceBitmap != null && !resourceBitmap.isRecycled()) {
                                resourceBitmap.recycle();
                                resourceBitmap = null;
                            }
                            if (fileType == 0)
                                resourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_noimage);
                            else
                                resourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_novideo);
                            bg.setImageBitmap(resourceBitmap);
                            bg.setVisibility(View.VISIBLE);
                            LinearLayout bg_nowifi = (LinearLayout) findViewById(R.id.album_bg2);
                            bg_nowifi.setVisibility(View.GONE);

                            mPullRefreshGridView.setVisibility(View.GONE);
                            showProcessNote(false);

                            if (level == 0) {
                                gallery.setText("");
                                pandoraVisible(true);
                                buttonVisible(choose, false);
                            } else {
                                pandoraVisible(false);
                                gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");
                                buttonVisible(choose, true);
                                if (currFolderPicCount > 0)
                                    buttonEnable(choose, true);
                            }

                            if (level == 1) {
                                downImgs.setText(R.string.back);
                                downImgs.getPaint().setTextSize(dip2px(16));
                            } else {
                                if (fileType == 0) {
                                    downImgs.setText(R.string.video_gallery);
                                    downImgs.getPaint().setTextSize(dip2px(16));
                                } else {
                                    downImgs.setText(R.string.photo_gallery);
                                    downImgs.getPaint().setTextSize(dip2px(16));
                                }
                            }

                            initOver = true;

                            // Puts choose back into its normal mode so a leftover select_all or
                            // cancel label cannot remain.
                            choose.setText(R.string.select_multi);
                        }
                    };
                    runOnUiThread(nofile);
                } else {
                    // initOver is set on the worker before the UI step runs; the list swap and
                    // returnRes then happen together on the UI thread.
                    System.gc();
                    initOver = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            items.addAll(loaded);
                            returnRes.run();
                        }
                    });
                    // After a successful load the card's MAC is kept for the different-card
                    // checks, and a version string is saved under cardVersion in the carddata
                    // preferences: for card type 0, "V" + core + "/R" + res + speed, only when all
                    // three are present; otherwise "V" + core. Example: core 1.2, res 3 and speed
                    // H give V1.2/R3H.
                    currentMac = ezShare.deviceMac();
                    EZUtil version = ezShare.shareVersion();
                    if (version != null) {
                        if (ezShare.getCardType() == 0) {
                            if (version.getCoreVersion() != null && version.getResVersion() != null
                                    && version.getCardSpeed() != null) {
                                SharedPreferences.Editor sharedata = getSharedPreferences("carddata", 0).edit();
                                sharedata.putString("cardVersion", "V" + version.getCoreVersion() + "/R"
                                        + version.getResVersion() + version.getCardSpeed());
                                sharedata.commit();
                            }
                        } else {
                            if (version.getCoreVersion() != null) {
                                SharedPreferences.Editor sharedata = getSharedPreferences("carddata", 0).edit();
                                sharedata.putString("cardVersion", "V" + version.getCoreVersion());
                                sharedata.commit();
                            }
                        }
                    }
                }
            }
        };
        // The thread starts before itemClick, so the tap listener is registered while the worker
        // runs.
        Thread thread = new Thread(null, viewOrders, "viewOrders");
        thread.start();

        itemClick();
    }

    /**
     * Registers the grid's tap handler, once per initThumbnails call. At level 0 a tap opens the
     * folder at that position; at level 1 in normal mode it opens the file in ImageViewPager.
     */
    private void itemClick() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Taps are ignored while the viewer is being opened or a load runs.
                if (clickitems == 1 || !initOver)
                    return;

                // Opening a folder empties the grid at once, clears the folder's new flag and its
                // newFolders key, and reloads at level 1 only when a card is connected; without
                // one the grid stays empty at level 1.
                if (level == 0) {
                    level = 1;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    adapter.loadImage();
                    downImgs.setText(R.string.back);
                    downImgs.getPaint().setTextSize(dip2px(16));

                    showDir = folderList.get(position);
                    currFolderPicCount = folderList.get(position).getCount();
                    pandoraVisible(false);
                    gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");

                    if (folderList.get(position).isHaveNew()) {
                        folderList.get(position).setHaveNew(false);

                        int index = -1;
                        if (ezShare.getCardType() == 0)

                            index = newFolders.indexOf(folderList.get(position).getName());
                        else
                            index = newFolders.indexOf(folderList.get(position).getPath());
                        if (index != -1)
                            newFolders.remove(index);
                    }
                    buttonVisible(choose, true);
                    boolean isShare = ezShare.isShare();
                    if (isShare) {
                        buttonEnable(downImgs, false);
                        pageid = 1;
                        initOver = false;
                        initThumbnails(true);
                        showProcessNote(true);
                    }
                } else if (choose.getText().equals(getResources().getString(R.string.select_multi))) {

                    // At level 1 a tap first needs a connection and the same card as the last
                    // load; a different card clears newFolders, unlocks the tabs and posts 4 to
                    // recheck the state.
                    if (!ezShare.isShare()) {
                        DialogUtils.showShortToast(ThumbGridActive.this,
                                getString(R.string.net_error_connect_ezshare));
                        buttonEnable(downImgs, true);
                        buttonEnable(choose, true);
                        return;
                    }
                    if (currentMac != null && !currentMac.equals(ezShare.deviceMac())) {
                        newFolders.clear();
                        DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.different_card));
                        tabClickable(true);
                        myHandler.sendMessage(myHandler.obtainMessage(4));
                        buttonEnable(downImgs, true);
                        return;
                    }
                    // For fileType -1 the tap asks for confirmation and, if the card still answers
                    // with the same MAC, queues that single file on DownloadService with the MAC
                    // attached and wakes its handler with message 0.
                    if (fileType == -1) {
                        new AlertDialog.Builder(ThumbGridActive.this.getParent())
                                .setTitle(getResources().getString(R.string.download_video))
                                .setMessage(getResources().getString(R.string.download_video_content))
                                .setPositiveButton(getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (ezShare.deviceMac() == null) {
                                                    DialogUtils.showShortToast(ThumbGridActive.this,
                                                            getString(R.string.add_task_to_process_failed));
                                                    return;
                                                }
                                                if (currentMac != null && !currentMac.equals(ezShare.deviceMac())) {
                                                    newFolders.clear();
                                                    DialogUtils.showShortToast(ThumbGridActive.this,
                                                            getString(R.string.different_card));
                                                    tabClickable(true);
                                                    myHandler.sendMessage(myHandler.obtainMessage(4));
                                                    return;
                                                }
                                                EZFile ezFile = items.get(position);
                                                ezFile.setMac(currentMac);
                                                DownloadService.newTaskList.add(ezFile);

                                                Message msg = new Message();
                                                msg.what = 0;
                                                DownloadService.handler.sendMessage(msg);
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel), null).create()
                                .show();
                        return;
                    }

                    // Blocks further taps and disables both buttons until onResume runs after the
                    // viewer returns.
                    clickitems = 1;
                    buttonEnable(downImgs, false);
                    buttonEnable(choose, false);
                    if (position > items.size() - 1) {
                        buttonEnable(downImgs, true);
                        buttonEnable(choose, true);
                        return;
                    }

                    // The viewer receives the folder name, the paging values, the file name, its
                    // index, fileType and road 1.
                    int road = 1;
                    Intent intent = new Intent();
                    intent.setClass(ThumbGridActive.this, ImageViewPager.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("folderDir", showDir.getName());
                    bundle.putInt("pageId", pageid);
                    bundle.putInt("pageNum", pageNum);
                    bundle.putString("photoName", items.get(position).getName());
                    bundle.putInt("selectIndex", position);
                    bundle.putInt("type", fileType);
                    bundle.putInt("road", road);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * Returns the first non-loopback address in the order the interfaces and their addresses are
     * listed, which may be IPv4 or IPv6, or null when there is none or the interfaces cannot be
     * read.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                        return inetAddress.getHostAddress().toString();
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Hides addTaskDialog if it is on screen; when it is already hidden nothing happens.
     */
    public void dismissDialog() {
        if (addTaskDialog.isShowing())
            addTaskDialog.dismiss();
    }

    private void paserPush() {

    }

    /**
     * Closes the analytics page record that onResume opened for ThumbGridActivePage.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThumbGridActivePage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Clears clickitems so grid taps work again after returning from the viewer, and re-enables
     * downImgs and, at level 1 with files, choose.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clickitems = 0;
        buttonEnable(downImgs, true);
        if (level == 1) {
            if (currFolderPicCount > 0) {
                buttonEnable(choose, true);
                buttonVisible(choose, true);
            }
        }
        MobclickAgent.onPageStart("ThumbGridActivePage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static fields outlive this instance, so they are reset here; items is cleared rather than
     * replaced, so an adapter still holding it sees an empty list.
     */
    @Override
    public void onDestroy() {
        settingmark = 0;
        currFolderPicCount = 0;
        fileType = 0;
        myHandler = null;
        haveNewPhoto = false;
        currentMac = null;
        wifichange = false;
        if (items != null)
            items.clear();
        super.onDestroy();
    }

    /**
     * Handles numbered messages on the looper it is bound to; the no-argument constructor binds it
     * to the creating thread, which in onCreate is the UI thread.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // Queues the checked entries. At level 0 each checked index names a folder whose files
            // are fetched page by page with the same page-size rule as initThumbnails; at level 1
            // each checked index names a file in items, tagged with currentMac. The fetching runs
            // inside handleMessage, on this handler's thread.
            case EVENT_DOWNLOAD:
                try {
                    // A low-space toast is shown when the available size of fileDir, divided by
                    // 1024 twice, is under 300; any exception from this check is ignored and
                    // queuing goes on.
                    if (EZApplication.fileDir.exists()
                            && AppUtil.getAvailaleSize(EZApplication.fileDir.getPath()) / 1024 / 1024 < 300) {
                        DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.space_not_enough));
                    }
                } catch (Exception e) {
                }

                for (int i = 0; i < status.size(); i++) {
                    if (status.get(i)) {
                        if (level == 0) {
                            if (ezShare.getCardType() == 0)
                                pageNum = 200;
                            else
                                pageNum = 2000;
                            EZFolder folder = folderList.get(i);
                            int allPage = folder.getCount() / pageNum;
                            allPage += (folder.getCount() % pageNum) > 0 ? 1 : 0;
                            for (int page = 0; page < allPage; page++) {
                                List<EZFile> tempList = ezShare.shareFiles(folder, fileType, page + 1, pageNum, 0);
                                if (tempList != null) {
                                    DownloadService.newTaskList.addAll(tempList);
                                    tempList.clear();
                                }
                            }

                        } else {
                            EZFile ezFile = items.get(i);
                            if (ezFile != null) {
                                ezFile.setMac(currentMac);
                                DownloadService.newTaskList.add(ezFile);
                            }
                        }
                    }
                }

                // Message 0 wakes DownloadService.handler to pick up the queued tasks; then
                // selection mode ends and the labels return to the normal state for the level.
                Message msg1 = new Message();
                msg1.what = 0;
                DownloadService.handler.sendMessage(msg1);
                buttonEnable(downImgs, true);
                choose.setText(R.string.select_multi);
                if (level == 0) {
                    pandoraVisible(true);
                    gallery.setText("");
                    buttonVisible(choose, false);
                    buttonEnable(choose, false);
                } else {
                    pandoraVisible(false);
                    gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");
                    buttonVisible(choose, true);
                    if (currFolderPicCount > 0)
                        buttonEnable(choose, true);
                }
                if (level == 1) {
                    downImgs.setText(R.string.back);
                    downImgs.getPaint().setTextSize(dip2px(16));
                } else {
                    if (fileType == 0) {
                        downImgs.getPaint().setTextSize(dip2px(16));
                        downImgs.setText(R.string.video_gallery);
                    } else {
                        downImgs.getPaint().setTextSize(dip2px(16));
                        downImgs.setText(R.string.photo_gallery);
                    }
                }

                isVilibale = false;
                tabClickable(true);
                adapter.notifyDataSetChanged();
                adapter.loadImage();
                break;
            // Closes the add-task dialog, clears isShowAddTaskDialog and confirms that the tasks
            // were added.
            case 0:

                if (addTaskDialog.isShowing())
                    addTaskDialog.dismiss();

                isShowAddTaskDialog = false;
                DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.add_task_manager));
                break;
            // Takes folderCount from the message data, 0 when absent, leaves selection mode,
            // redraws the labels and reloads only when no load is running.
            case 1:
                int num = msg.getData().getInt("folderCount");
                currFolderPicCount = num;

                newNote.setVisibility(View.GONE);

                isVilibale = false;
                tabClickable(true);
                choose.setText(R.string.select_multi);
                if (level == 0) {
                    pandoraVisible(true);
                    gallery.setText("");
                    buttonVisible(choose, false);
                    buttonEnable(choose, false);
                } else {
                    pandoraVisible(false);
                    gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");
                    buttonVisible(choose, true);
                    if (currFolderPicCount > 0)
                        buttonEnable(choose, true);
                }
                if (level == 1) {
                    downImgs.setText(R.string.back);
                    downImgs.getPaint().setTextSize(dip2px(16));
                } else {
                    if (fileType == 0) {
                        downImgs.setText(R.string.video_gallery);
                        downImgs.getPaint().setTextSize(dip2px(16));
                    } else {
                        downImgs.setText(R.string.photo_gallery);
                        downImgs.getPaint().setTextSize(dip2px(16));
                    }
                }
                pageid = 1;
                if (initOver) {
                    initOver = false;
                    initThumbnails(true);
                    showProcessNote(true);
                }
                break;
            case 2:
                paserPush();
                break;
            // Shows newNote and sets haveNewPhoto unless the newest loaded item already matches
            // UpdatePhotoService by time and name.
            case 3:
                if (!(lastTime >= UpdatePhotoService.latestFileCTime && lastFileName
                        .equalsIgnoreCase(UpdatePhotoService.latestFileName))) {
                    newNote.setVisibility(View.VISIBLE);
                    haveNewPhoto = true;
                }

                break;
            // Rechecks the connection; nothing happens while loading. When connected, a reload
            // starts if wifichange or haveNewPhoto is set, items is null, or the list looks
            // unfilled: fewer than 2 entries for card type 1 at level 0, fewer than 1 for card
            // type 0. Example: card type 1 at level 0 with one cover reloads.
            case 4:
                boolean isShare = ezShare.isShare();
                if (isLoading) {
                    return;
                }
                changeNewNote(isShare);
                if (isShare) {
                    if (wifichange || haveNewPhoto || items == null
                            || (ezShare.getCardType() == 1 && level == 0 && items.size() < 2)
                            || (ezShare.getCardType() == 0 && items.size() < 1) || isLoading) {
                        wifichange = false;
                        pageid = 1;
                        if (initOver) {
                            initOver = false;
                            initThumbnails(true);
                            showProcessNote(true);
                        }
                        haveNewPhoto = false;
                    }
                } else if (wifichange) {
                    isVilibale = false;
                    tabClickable(true);
                    pandoraVisible(false);
                    gallery.setText(R.string.did_not_connect_card);
                    if (level == 0) {

                    }
                }
                break;
            // Cases 5 and 7 both show the wifi_change toast.
            case 5:
                DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.wifi_change));
                break;
            case 7:
                DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.wifi_change));
                break;
            // Posted by initFolders after the gallery refresh; 13 also reports the lost
            // connection.
            case 12:
                if (addTaskDialog.isShowing())
                    addTaskDialog.dismiss();
                break;
            case 13:
                DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.net_error_connect_ezshare));
                if (addTaskDialog.isShowing())
                    addTaskDialog.dismiss();
                break;
            // Records a folder reported as new, adding its key to newFolders only once. When no
            // load is running, the matching folder is flagged, compared by name for card type 0
            // and by path otherwise, with index 0 skipped in the path case; an unknown folder is
            // appended with count 1 and the new flag.
            case 14: {
                String folder = msg.getData().getString("folder");
                int index = newFolders.indexOf(folder);
                if (index < 0)
                    newFolders.add(folder);
                if (initOver) {
                    boolean exist = false;
                    if (folderList == null) {
                        folderList = new ArrayList<EZFolder>();
                    }
                    for (int i = 0; i < folderList.size(); i++) {
                        String temp = null;
                        if (ezShare.getCardType() == 0) {
                            temp = folderList.get(i).getName();
                        } else {
                            if (i == 0)
                                continue;
                            temp = folderList.get(i).getPath();
                        }

                        if (temp.equals(folder)) {
                            exist = true;
                            folderList.get(i).setHaveNew(true);
                            int n = folderList.get(i).getCount();
                            break;
                        }
                    }

                    if (!exist) {
                        EZFolder f = new EZFolder();
                        f.setCount(1);
                        if (ezShare.getCardType() == 0) {
                            f.setName(folder);
                        } else {
                            // For a path the display name is its last segment: "DCIM/100MEDIA"
                            // gives "100MEDIA"; a trailing slash makes no difference because split
                            // drops trailing empty strings.
                            String[] a = folder.split("/");
                            String name = a[a.length - 1];
                            f.setName(name);
                            f.setPath(folder);
                        }
                        f.setType(0);
                        f.setHaveNew(true);
                        folderList.add(f);
                    }
                }
                break;
            }
            // Posted 500 ms after a back tap or key to return to level 0.
            case 15:
                levelChange();
                break;
            }
        }
    }

    private void buttonEnable(Button btn, boolean enable) {
        btn.setEnabled(enable);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the title bar does not
     * shift.
     */
    private void buttonVisible(Button btn, boolean visible) {
        btn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Switches between the no-card page and the grid. When not connected, items is emptied and the
     * grid, background image, newNote, choose and downImgs are hidden; when connected, the grid is
     * shown if it has items, choose is visible only at level 1, and newNote is hidden unless
     * settingmark is 1.
     */
    private void changeNewNote(boolean isShare) {
        try {
            if (!isShare) {
                if (items != null && items.size() > 0) {
                    items.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.loadImage();
                    }
                }

                mPullRefreshGridView.setVisibility(View.GONE);

                LinearLayout bg_nowifi = (LinearLayout) findViewById(R.id.album_bg2);
                // A view can have only one parent, so the container is emptied before noWifiPage
                // is added again; adding it while it is still attached would throw
                // IllegalStateException.
                bg_nowifi.removeAllViews();
                bg_nowifi.addView(noWifiPage);
                bg_nowifi.setVisibility(View.VISIBLE);

                ImageView bg = (ImageView) findViewById(R.id.album_bg);
                bg.setVisibility(View.GONE);
                newNote.setVisibility(View.GONE);

                pandoraVisible(false);
                gallery.setText(R.string.did_not_connect_card);
                buttonVisible(choose, false);
                buttonVisible(downImgs, false);
                return;
            }
            if (items != null && items.size() > 0) {
                mPullRefreshGridView.setVisibility(View.VISIBLE);
                ImageView bg = (ImageView) findViewById(R.id.album_bg);
                bg.setImageBitmap(null);
                if (resourceBitmap != null && !resourceBitmap.isRecycled()) {
                    resourceBitmap.recycle();
                    resourceBitmap = null;
                }
                bg.setVisibility(View.GONE);
            }
            if (level == 0)
                buttonVisible(choose, false);
            else
                buttonVisible(choose, true);
            buttonVisible(downImgs, true);
            if (settingmark != 1)
                newNote.setVisibility(View.GONE);
        } catch (Error e) {

        }
    }

    /**
     * true on card type 1 shows the sd/usb switch in place of the gallery label; every other call
     * shows the label and hides the switch.
     */
    private void pandoraVisible(boolean visiable) {
        if (visiable && ezShare.getCardType() == 1) {
            gallery.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            gallery.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * isLoading is assigned only here, so it always matches the progress bar's visibility.
     */
    private void showProcessNote(boolean visiable) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.load_progress);
        pb.setVisibility(visiable ? View.VISIBLE : View.GONE);
        isLoading = visiable;
    }

    /**
     * Opens a connection for urlpath and returns its stream, which the caller must close; the url
     * field is overwritten as a side effect.
     */
    public InputStream getInputStreamFormUrl(String urlpath) throws MalformedURLException, IOException {
        url = new URL(urlpath);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        InputStream in = urlConn.getInputStream();
        return in;
    }

    /**
     * Locks or unlocks navigation around selection mode: hides or shows the host's tab bar, turns
     * pull-to-refresh off or on and, when the host handler exists, sends it message 2 with the
     * clickable flag.
     */
    private void tabClickable(boolean clickable) {
        LinearLayout main_tab_group = PhotoHostActive.main_tab_group;
        if (clickable)
            main_tab_group.setVisibility(View.VISIBLE);
        else
            main_tab_group.setVisibility(View.GONE);
        mPullRefreshGridView.setPullToRefreshEnabled(clickable);
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putBoolean("clickable", clickable);
        msg.setData(bundle);
        if (PhotoHostActive.handler != null)
            PhotoHostActive.handler.sendMessage(msg);
    }

    class AutoLoadListener implements AbsListView.OnScrollListener {
        private AutoLoadCallBack mCallback;

        public AutoLoadListener(AutoLoadCallBack callback) {
            mCallback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }
    }

    /**
     * Grid adapter over the list it is given, which is the static items list; when binding it
     * reads folderList, level, fileType and the selection state of the activity. The constructor
     * registers the scroll listener on gridView, so gridView must be set first.
     */
    class ThumbAdapter extends BaseAdapter {
        private Context context;
        private List<EZFile> thumbs;
        boolean allowLoading = true;
        int startPosition = 0;
        int endPosition = 20;
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        public ThumbAdapter(List<EZFile> thumbs, Context context) {
            this.context = context;
            this.thumbs = thumbs;
            gridView.setOnScrollListener(onScrollListener);
            // bitmaps starts with one null per thumbnail present at construction.
            for (int i = 0; i < thumbs.size(); i++)
                bitmaps.add(null);
        }

        /**
         * When scrolling stops, the visible range is stored and loadImage is called; allowLoading
         * is false only during a touch scroll.
         */
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case SCROLL_STATE_IDLE:

                    allowLoading = true;
                    // obtain the position
                    startPosition = gridView.getFirstVisiblePosition();
                    endPosition = gridView.getLastVisiblePosition();
                    loadImage();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    allowLoading = false;
                    break;
                case SCROLL_STATE_FLING:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        @Override
        public int getCount() {
            // Reads the list live, so a notify after changing items is enough to update the grid.
            return thumbs != null ? thumbs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return thumbs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New cells are square, columnWidth on each side; recycled cells keep those params.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.card_thumbgrid_item, null);
                convertView.setLayoutParams(new GridView.LayoutParams(EZApplication.columnWidth,
                        EZApplication.columnWidth));
            }

            // The position is stored as the view's tag so checkBoxVisibility can find the cell;
            // nothing is bound while folderList is empty.
            if (position < thumbs.size()) {
                if (folderList.size() <= 0)
                    return convertView;
                convertView.setTag(position);
                final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                // Clears the recycled cell's old image before the new one loads.
                imageView.setImageBitmap(null);
                final TextView videoName = (TextView) convertView.findViewById(R.id.video_name);
                final ImageView checkSign = (ImageView) convertView.findViewById(R.id.checked_sign);
                final CheckBox check = (CheckBox) convertView.findViewById(R.id.checked);
                ImageView videoImg = (ImageView) convertView.findViewById(R.id.items_video);

                EZFile th = thumbs.get(position);
                String url = "";
                if (th != null) {
                    url = th.getThumbURL();
                }

                videoName.setBackgroundColor(Color.argb(180, 255, 255, 255));
                // Photos: level 0 cells carry a "name (count)" label, red for folders with new
                // files, and level 1 cells have no label. The item's thumbnail URL is loaded
                // through the image loader; a null item leaves the cell blank.
                if (fileType == 0) {
                    if (level == 0) {
                        try {
                            if (folderList.size() > position) {
                                EZFolder folder = folderList.get(position);
                                videoName.setVisibility(View.VISIBLE);
                                String name = folder.getName();
                                // Names longer than 10 characters are cut to 8 plus "...":
                                // "HolidayPictures" becomes "HolidayP...", while a 10-character
                                // name stays whole.
                                if (name.length() > 10)
                                    name = name.substring(0, 8) + "...";
                                videoName.setText(name + " (" + folder.getCount() + ")");
                                if (folder.isHaveNew())
                                    videoName.setTextColor(Color.RED);
                                else
                                    videoName.setTextColor(Color.BLACK);
                            } else
                                videoName.setTextColor(Color.BLACK);

                        } catch (Exception e) {
                        }
                    } else {
                        videoName.setVisibility(View.GONE);
                    }

                    videoImg.setVisibility(View.GONE);

                    if (th != null)
                        imageLoader.displayImage(url, imageView, options, null);

                } else {
                    // Videos always show the placeholder drawable instead of a thumbnail; level 0
                    // labels the folder, level 1 shows the play sign and the file name.
                    videoName.setVisibility(View.VISIBLE);
                    if (level == 0) {
                        videoImg.setVisibility(View.GONE);
                        if (folderList.size() > position) {
                            EZFolder folder = folderList.get(position);
                            String name = folder.getName();
                            if (name.length() > 10)
                                name = name.substring(0, 8) + "...";
                            videoName.setText(name + " (" + folder.getCount() + ")");
                            if (folder.isHaveNew())
                                videoName.setTextColor(Color.RED);
                            else
                                videoName.setTextColor(Color.BLACK);
                        } else
                            videoName.setTextColor(Color.BLACK);

                    } else {
                        videoImg.setVisibility(View.VISIBLE);
                        if (th != null)
                            videoName.setText(thumbs.get(position).getName());
                    }
                    imageView.setImageResource(R.drawable.img_avplay_thumb);
                }

                // Listeners are set again on every bind because cells are recycled for other
                // positions; pos pins the index of this binding.
                if (isVilibale) {
                    check.setVisibility(View.VISIBLE);
                    final int pos = position;
                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                checkSign.setVisibility(View.VISIBLE);
                            else
                                checkSign.setVisibility(View.GONE);
                        }
                    });
                    // Only a user tap fires onClick, so restoring the state with setChecked below
                    // updates the check sign without changing selectNum. Example: 3 of 12 checked
                    // shows "3/12", and back at 0 the select prompt returns.
                    check.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;
                            status.set(pos, cb.isChecked());
                            if (cb.isChecked())
                                selectNum++;
                            else
                                selectNum--;

                            if (selectNum == 0) {
                                if (fileType == 0)
                                    gallery.setText(R.string.photo_select);
                                else
                                    gallery.setText(R.string.video_selete);
                            } else {
                                gallery.setText(selectNum + "/" + thumbs.size());
                            }
                        }
                    });
                    // Restores this position's state from status after the listener is set, so the
                    // check sign follows it.
                    check.setChecked(status.get(position));
                } else {
                    check.setChecked(false);
                    check.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        private void loadImage() {
        }

        /**
         * Applies the selection state to cells already on screen, which getView would not rebind
         * until they scroll. Cells are found by their position tag. The loop runs only while
         * endPosition is below getCount(); with 10 items and a last visible position of 10,
         * nothing is updated.
         */
        public void checkBoxVisibility() {
            int startPosition = mPullRefreshGridView.getRefreshableView().getFirstVisiblePosition();
            int endPosition = mPullRefreshGridView.getRefreshableView().getLastVisiblePosition();
            for (int i = startPosition; (i <= endPosition && endPosition < getCount()); i++) {
                View convertView = mPullRefreshGridView.findViewWithTag(i);
                if (convertView != null) {
                    CheckBox check = (CheckBox) convertView.findViewById(R.id.checked);
                    final ImageView checkSign = (ImageView) convertView.findViewById(R.id.checked_sign);
                    if (check != null) {
                        if (isVilibale) {
                            check.setVisibility(View.VISIBLE);
                            final int pos = i;
                            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        checkSign.setVisibility(View.VISIBLE);
                                    else
                                        checkSign.setVisibility(View.GONE);
                                }
                            });
                            check.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CheckBox cb = (CheckBox) v;
                                    status.set(pos, cb.isChecked());
                                    if (cb.isChecked())
                                        selectNum++;
                                    else
                                        selectNum--;

                                    if (selectNum == 0) {
                                        if (fileType == 0)
                                            gallery.setText(R.string.photo_select);
                                        else
                                            gallery.setText(R.string.video_selete);
                                    } else {
                                        gallery.setText(selectNum + "/" + thumbs.size());
                                    }
                                }
                            });
                            check.setChecked(status.get(i));
                        } else {
                            check.setChecked(false);
                            check.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles taps on choose, the gallery label, downImgs and the slot switch by view id; what a
     * tap does depends on the current button labels.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // choose acts only at level 1 and cycles its label: select_multi starts selection with
            // an all-false status entry per item, select_all checks everything, cancel ends
            // selection and restores the labels.
            case R.id.btn_choose: {
                if (level == 0)
                    return;
                if (choose.getText().equals(getResources().getString(R.string.select_multi))) {
                    if (!ezShare.isShare()) {
                        DialogUtils.showShortToast(ThumbGridActive.this,
                                getString(R.string.net_error_connect_ezshare));
                        return;
                    }
                    if (items.size() < 1)
                        return;

                    status.clear();
                    for (int i = 0; i < items.size(); i++) {
                        status.add(false);
                    }
                    if (fileType == 0)
                        gallery.setText(R.string.photo_select);
                    else
                        gallery.setText(R.string.video_selete);

                    selectNum = 0;
                    isVilibale = true;
                    tabClickable(false);
                    choose.setText(R.string.select_all);
                    downImgs.setText(R.string.download);
                    // Button text is reduced to 14 dp when EZApplication.isZh is false.
                    if (!EZApplication.isZh) {
                        downImgs.getPaint().setTextSize(dip2px(14));
                        choose.getPaint().setTextSize(dip2px(14));
                    }
                    adapter.checkBoxVisibility();
                } else if (choose.getText().equals(getResources().getString(R.string.select_all))) {
                    // Example: with 12 items the title shows "12/12" and selectNum becomes 12,
                    // matching status.
                    gallery.setText(items.size() + "/" + items.size());

                    for (int i = 0; i < status.size(); i++)
                        status.set(i, true);
                    selectNum = items.size();
                    isVilibale = true;
                    choose.setText(R.string.cancel);
                    if (!EZApplication.isZh) {
                        choose.getPaint().setTextSize(dip2px(14));
                    }
                    adapter.checkBoxVisibility();
                } else if (choose.getText().equals(getResources().getString(R.string.cancel))) {
                    if (level == 0) {
                        gallery.setText("");
                        buttonEnable(choose, false);
                    } else {
                        gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");
                        if (currFolderPicCount > 0)
                            buttonEnable(choose, true);
                    }
                    isVilibale = false;
                    tabClickable(true);
                    choose.setText(R.string.select_multi);// 选择
                    if (!EZApplication.isZh) {
                        choose.getPaint().setTextSize(dip2px(16));
                    }
                    if (level == 1) {
                        downImgs.setText(R.string.back);
                        downImgs.getPaint().setTextSize(dip2px(16));
                    } else {
                        if (fileType == 0) {
                            downImgs.setText(R.string.video_gallery);
                            downImgs.getPaint().setTextSize(dip2px(16));
                        } else {
                            downImgs.setText(R.string.photo_gallery);
                            downImgs.getPaint().setTextSize(dip2px(16));
                        }
                    }
                    adapter.checkBoxVisibility();
                }
                break;
            }
            // In normal mode, with no load running and choose visible, a tap on the label shows
            // addTaskDialog and refreshes folderList through initFolders.
            case R.id.ez_gallery:
                if (!choose.getText().equals(getResources().getString(R.string.select_multi)))
                    return;
                if (isLoading)
                    return;
                if (choose.getVisibility() == View.VISIBLE) {
                    addTaskDialog.show();
                    Thread thread = new Thread(null, initFolders, "viewOrders");
                    thread.start();
                }
                break;
            case R.id.downImgs:
                // In selection mode downImgs downloads. It needs a known MAC from both the last
                // load and the card, the same card, and at least one checked entry; then the
                // dialog is shown and EVENT_DOWNLOAD is posted to MyHandler.
                if (downImgs.getText().equals(getResources().getString(R.string.download))) {
                    buttonEnable(downImgs, false);
                    if (items.size() == 0)
                        return;

                    if (currentMac != null && ezShare.deviceMac() != null) {
                        if (currentMac != null && !currentMac.equals(ezShare.deviceMac())) {
                            newFolders.clear();
                            DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.different_card));
                            tabClickable(true);
                            myHandler.sendMessage(myHandler.obtainMessage(4));
                            buttonEnable(downImgs, true);
                            return;
                        }
                        if (!status.contains(true)) {
                            DialogUtils.showShortToast(ThumbGridActive.this, getString(R.string.please_select));
                            buttonEnable(downImgs, true);
                            return;
                        }

                        // 弹出添加任务对话框
                        addTaskDialog.show();
                        if (!isShowAddTaskDialog)
                            isShowAddTaskDialog = true;
                        // 添加下载任务
                        myHandler.sendMessage(myHandler.obtainMessage(EVENT_DOWNLOAD));
                    } else {
                        // Either MAC unknown: selection is cancelled, status reset and the failure
                        // toast shown.
                        isVilibale = false;
                        tabClickable(true);
                        for (int i = 0; i < status.size(); i++) {
                            status.set(i, false);
                        }

                        choose.setText(R.string.select_multi);
                        if (level == 0) {
                            gallery.setText("");
                            buttonEnable(choose, false);
                        } else {
                            gallery.setText(showDir.getName() + " (" + currFolderPicCount + ")");
                            if (currFolderPicCount > 0)
                                buttonEnable(choose, true);
                        }
                        if (fileType == 0) {
                            downImgs.setText(R.string.video_gallery);
                            downImgs.getPaint().setTextSize(dip2px(16));
                        } else {
                            downImgs.setText(R.string.photo_gallery);
                            downImgs.getPaint().setTextSize(dip2px(16));
                        }
                        adapter.notifyDataSetChanged();
                        adapter.loadImage();
                        DialogUtils.showShortToast(ThumbGridActive.this,
                                getString(R.string.add_task_to_process_failed));
                        buttonEnable(downImgs, true);
                    }
                    return;
                }

                // Switching to videos clears folderList and items and reloads with fileType 1; the
                // photo branch below mirrors it with fileType 0. The label is swapped first, so
                // the next tap goes the other way.
                if (downImgs.getText().equals(getResources().getString(R.string.video_gallery))) {
                    newNote.setVisibility(View.INVISIBLE);

                    if (!ezShare.isShare()) {
                        DialogUtils.showShortToast(ThumbGridActive.this,
                                getString(R.string.net_error_connect_ezshare));
                        return;
                    }
                    buttonEnable(downImgs, false);
                    showProcessNote(true);

                    if (folderList != null)
                        folderList.clear();
                    if (items != null)
                        items.clear();

                    pageid = 1;
                    fileType = 1;
                    downImgs.setText(R.string.photo_gallery);
                    downImgs.getPaint().setTextSize(dip2px(16));
                    initOver = false;
                    initThumbnails(true);
                    return;
                }

                if (downImgs.getText().equals(getResources().getString(R.string.photo_gallery))) {
                    newNote.setVisibility(View.INVISIBLE);

                    if (!ezShare.isShare()) {
                        DialogUtils.showShortToast(ThumbGridActive.this,
                                getString(R.string.net_error_connect_ezshare));
                        return;
                    }
                    buttonEnable(downImgs, false);
                    showProcessNote(true);

                    if (folderList != null)
                        folderList.clear();
                    if (items != null)
                        items.clear();

                    pageid = 1;
                    fileType = 0;
                    downImgs.setText(R.string.video_gallery);
                    downImgs.getPaint().setTextSize(dip2px(16));
                    initOver = false;
                    initThumbnails(true);
                    return;
                }

                // back shows progress and posts 15 after 500 ms, where levelChange returns to
                // level 0.
                if (downImgs.getText().equals(getResources().getString(R.string.back))) {
                    pandoraVisible(true);
                    showProcessNote(true);
                    myHandler.sendMessageDelayed(myHandler.obtainMessage(15), 500);
                }
                break;
            case R.id.ez_radio_sd:
            case R.id.ez_radio_usb:
                // The tap has already changed the radio states; if the button tied to cardTab
                // reports checked, the tap is taken as landing on the current slot and ignored.
                boolean ch = false;

                if (cardTab)
                    ch = sd.isChecked();
                else
                    ch = usb.isChecked();

                if (ch)
                    return;

                // While DownloadService.dirLists holds entries, the old styling is put back and
                // the switch has to be confirmed in showSwitchDialog.
                if (DownloadService.dirLists.size() > 0) {
                    if (cardTab) {
                        usb.setChecked(false);
                        sd.setChecked(true);
                        usb.setBackgroundResource(R.drawable.switch_right_unchecked);
                        sd.setBackgroundResource(R.drawable.switch_left_checked);
                    } else {
                        sd.setChecked(false);
                        usb.setChecked(true);
                        sd.setBackgroundResource(R.drawable.switch_left_unchecked);
                        usb.setBackgroundResource(R.drawable.switch_right_checked);
                    }
                    showSwitchDialog();
                    return;
                }

                // cardTab is not changed here; cardSwitch hands the current value to
                // ezShare.cradSwitch, and initThumbnails reads the slot back from
                // ezShare.isCardTab().
                if (cardTab) {
                    usb.setChecked(false);
                    sd.setChecked(true);
                    usb.setBackgroundResource(R.drawable.switch_right_checked);
                    sd.setBackgroundResource(R.drawable.switch_left_unchecked);
                    usb.setTextColor(Color.rgb(255, 255, 255));
                    sd.setTextColor(Color.rgb(254, 73, 2));
                    radioGroup.check(R.id.ez_radio_usb);
                } else {
                    sd.setChecked(false);
                    usb.setChecked(true);
                    sd.setBackgroundResource(R.drawable.switch_left_checked);
                    usb.setBackgroundResource(R.drawable.switch_right_unchecked);
                    sd.setTextColor(Color.rgb(255, 255, 255));
                    usb.setTextColor(Color.rgb(254, 73, 2));
                    radioGroup.check(R.id.ez_radio_sd);
                }

                if (cardTab) {
                    usb.setTextColor(Color.rgb(255, 255, 255));
                    sd.setTextColor(Color.rgb(254, 73, 2));
                } else {
                    sd.setTextColor(Color.rgb(255, 255, 255));
                    usb.setTextColor(Color.rgb(254, 73, 2));
                }
                cardSwitch();
                break;
            default:
                break;
            }
        }

    };

    /**
     * OK applies the other slot's styling and runs cardSwitch; cancel keeps the styling the click
     * handler restored.
     */
    private void showSwitchDialog() {
        new AlertDialog.Builder(this.getParent())
                .setTitle(R.string.save_setting_hint)
                .setMessage(R.string.pandora_switch_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (cardTab) {
                            sd.setChecked(false);
                            usb.setChecked(true);
                            usb.setBackgroundResource(R.drawable.switch_right_checked);
                            sd.setBackgroundResource(R.drawable.switch_left_unchecked);
                            usb.setTextColor(Color.rgb(255, 255, 255));
                            sd.setTextColor(Color.rgb(254, 73, 2));
                        } else {
                            usb.setChecked(false);
                            sd.setChecked(true);

                            sd.setBackgroundResource(R.drawable.switch_left_checked);
                            usb.setBackgroundResource(R.drawable.switch_right_unchecked);

                            sd.setTextColor(Color.rgb(255, 255, 255));
                            usb.setTextColor(Color.rgb(254, 73, 2));
                        }
                        cardSwitch();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Turns off the controls and switches the card slot on a worker thread, then reloads on the
     * UI thread, where initThumbnails touches the buttons and the grid before starting its own
     * thread.
     */
    private void cardSwitch() {
        // All four buttons and initOver are reset before the thread starts, so no tap or reload
        // can run during the switch.
        buttonEnable(sd, false);
        buttonEnable(usb, false);
        buttonEnable(downImgs, false);
        buttonEnable(choose, false);
        initOver = false;
        showProcessNote(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ezShare.cradSwitch(cardTab);
                // The newFolders keys belong to the old slot and are dropped.
                newFolders.clear();
                pageid = 1;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initThumbnails(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns from a folder to level 0 by rebuilding covers from the existing folderList, without
     * fetching the folder list again. initOver acts as a guard: a call while another runs returns
     * at once, so two back presses within 500 ms post two 15 messages and only the first acts.
     */
    private void levelChange() {
        if (initOver) {
            initOver = false;
        } else
            return;

        if (!choose.getText().equals(getResources().getString(R.string.select_multi))) {
            choose.setText(R.string.select_multi);
            isVilibale = false;
            tabClickable(true);
        }

        // level is set before the list is rebuilt so getView binds the new entries as folder
        // covers.
        level = 0;
        buttonVisible(choose, false);
        pandoraVisible(true);
        if (fileType == 0) {
            downImgs.setText(R.string.video_gallery);
            downImgs.getPaint().setTextSize(dip2px(16));
        } else {
            downImgs.setText(R.string.photo_gallery);
            downImgs.getPaint().setTextSize(dip2px(16));
        }

        gallery.setText("");
        buttonEnable(choose, false);
        // 3、隐藏所有内容，重新获取到的列表；
        items.clear();

        // The entries are read on a worker thread and added to the shared list on the UI thread,
        // where notify is called again.
        adapter.notifyDataSetChanged();
        final List<EZFile> loaded = new ArrayList<EZFile>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same cover rule as level 0 in initThumbnails: the first file of page 1 per
                // folder, null for missing or empty ones, keeping indexes aligned with folderList.
                if (folderList != null) {

                    for (int i = 0; i < folderList.size(); i++) {
                        EZFolder folder = folderList.get(i);
                        if (folder == null) {
                            loaded.add(null);
                            continue;
                        }

                        List<EZFile> tempList = ezShare.shareFiles(folder, fileType, 1, 1, 0);
                        if (tempList != null) {
                            if (tempList.size() > 0)
                                loaded.add(tempList.get(0));
                            else
                                loaded.add(null);
                            tempList.clear();
                        } else {
                            loaded.add(null);
                        }
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            items.addAll(loaded);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                adapter.loadImage();
                            } else {
                                // If no adapter exists yet, one is created over items and attached
                                // to the grid.
                                adapter = new ThumbAdapter(items, ThumbGridActive.this);

                                gridView.setAdapter(adapter);
                            }
                            initOver = true;

                            // Shows the grid and buttons for the connected state, then hides
                            // progress.
                            changeNewNote(true);
                            showProcessNote(false);
                        }
                    });
                } else {
                    // With no folder list yet, message 1 resets the labels for the current level.
                    myHandler.sendMessage(myHandler.obtainMessage(1));
                }
            }

        }).start();

    }

    /**
     * Back at level 1 with a card connected is consumed (true is returned) and goes up a level
     * after 500 ms; other keys and cases get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && level == 1 && ezShare.isShare()) {
            showProcessNote(true);
            myHandler.sendMessageDelayed(myHandler.obtainMessage(15), 500);
        } else
            isExit = super.onKeyDown(keyCode, event);
        return isExit;
    }

    /**
     * Converts dp to pixels with the display density: 16 dp at density 1.5 gives 16 × 1.5 + 0.5 =
     * 24.5.
     */
    private float dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }
}
