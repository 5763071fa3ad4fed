/*
 * Runs the editor screen for a multi-page magazine. On creation it builds the Magazine from intent
 * extras: an existing magazine, a set of pages (optionally batch-uploading shared images into
 * them) or a single page. It shows the current Page in a PageViewFragment and, on demand, a
 * PageSortFragment. Picture, music, background and effect edits are written into the current Page
 * or the Magazine and set draft. Worker threads and network callbacks reach the UI by posting
 * Messages to getHandler(), which handlerMessage dispatches by the EVENT_ codes. Saving and
 * publishing both send the Gson-serialized magazine through PublishDynamicHandler with flag "0".
 */
package com.bravilin.ui.activity.magazine.dynamic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.view.PopupMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.data.magazine.PageData;
import com.bravilin.data.magazine.PictureData;
import com.bravilin.data.vo.Magazine;
import com.bravilin.data.vo.Page;
import com.bravilin.ui.activity.magazine.PictureSelectActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.UploadPic2QiNiu;
import com.bravilin.ui.fragment.magazine.PageSortFragment;
import com.bravilin.ui.fragment.magazine.PageViewFragment;
import com.bravilin.ui.fragment.mycenter.MagazineFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.PublishDynamicHandler;
import com.bravilin.ui.popup.MagazineMenuPopup;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.util.UploadUtils;
import com.bravilin.util.VersionUtils;
import com.bravilin.view.GobackView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The static instance field points at the most recently created editor. Most state below is shared
 * between onCreate, activity results, handler messages and background threads, so the order in
 * which those run matters.
 */
public class MagazineEditActivity extends BaseActivity {
    /**
     * Message what codes dispatched by handlerMessage. EVENT_PUBDRAFT and EVENT_UPLOADNOTIFY are
     * private and are posted only from this class; the public ones can be posted by other classes.
     */
    private static final int EVENT_PUBDRAFT = 10001;
    public static final int EVENT_ADDEFFECT = 10002;
    public static final int EVENT_ADDMUSIC = 10003;
    public static final int EVENT_SETBG = 10004;
    public static final int EVENT_REFRESHVIEW = 10005;
    public static final int EVENT_REFRESHTITLE = 10006;
    public static final int EVENT_GENERATESORT = 10007;
    public static final int EVENT_SHOWSORT = 10008;
    public static final int EVENT_MULTPICTURE = 10009;
    public static final int EVENT_MUSIC_UPLOAD = 10010;
    private static final int EVENT_UPLOADNOTIFY = 40000;
    /**
     * These request codes share onActivityResult with the literal codes 0 (crop), 1 (camera) and 2
     * (album), so they must not take those values.
     */
    private static final int REQUEST_ADD_PAGE = 1000; // 添加页面
    private static final int RESULT_PICTURE_SELECTED = 2002; // 多图片选择
    public static final int RESULT_MUSIC_SELECTED = 1001; //音乐选择

    private GobackView btn_back;
    private GobackView btn_preview;
    private ImageView img_insert; // 添加页面
    private ImageView img_menu; // 快捷菜单
    private ImageView img_sort;//上划页面
    private RelativeLayout rl_page_sort;
    private RelativeLayout rly_cue_pages; //提示
    private RelativeLayout rly_page_bottom;

    private TextView txt_page_title; // 页面标题

    private Page mPageData; // 当前页面信息
    private Magazine magazine = new Magazine(); // 微杂志信息

    private PageViewFragment pvFragment; // 样式显示界面
    private MagazineMenuPopup pop_menu; // 底部的菜单组合弹出框
    private PopupMenu mPopup = null;
    /**
     * Set by selectPicture and read after the camera, album and crop round trips: its width and
     * height size the crop, and uploadPicture hands it the final URL. A later selectPicture call
     * replaces it.
     */
    private PictureCallback callback; // 图片选择回调
    /**
     * Refetched before every upload. getBase() plus the uploaded key forms the stored picture URL.
     */
    private UploadUtils.UploadToken upload_token = null;
    /**
     * Assigned in onCreate before the intent is read, so it is set even if the activity then
     * finishes.
     */
    public static MagazineEditActivity instance;

    // 批量上传图片的进度与结果
    private ProgressDialog pBar = null;
    /**
     * Handshake between the batch-upload worker and the upload completion handler. null means the
     * upload is pending. The completion handler writes "success" or "failed" only when its key
     * still equals upkey, so a late completion for an earlier file is ignored.
     */
    private volatile String upstatus = "";
    private volatile String upkey = null;
    /**
     * URLs of successfully uploaded images, in upload order. showPage consumes them from the
     * front.
     */
    private List<String> upfiles = new ArrayList<String>();

    /**
     * True while an initPageCover worker is running. It blocks a second worker and is cleared only
     * when EVENT_SHOWSORT is handled.
     */
    private boolean flag = false;
    /**
     * Set once the intent has been read successfully. Both onCreate and getIntentData skip their
     * setup when it is already true.
     */
    private boolean initflag = false; // 首次调用标志

    /**
     * Marks unsaved edits. Every edit path sets it to true, and a successful publish sets it to
     * false. saveDraft skips the server request when it is false.
     */
    public boolean draft = true;
    private Resources res;
    /**
     * Value of the "from" extra. "mine" adds confirmation dialogs before publishing and saving,
     * and adds the re-edit flag to the preview.
     */
    String from = "";

    // 记录onTouch事件的监听列表
    private ArrayList<MyOntouchListener> touchListeners = new ArrayList<MyOntouchListener>();

    /**
     * The 640 x 360 defaults are always overwritten by the constructor. Subclasses read width and
     * height as this.width and this.height when sizing the displayed image.
     */
    public abstract class PictureCallback {
        public int width = 640;
        public int height = 360;

        PictureCallback(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public abstract void onSuccess(String url);

        public abstract void onFailed(String reason);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initflag) {
            setContentView(R.layout.activity_magazine_edit);
            res = getResources();
            initView();
            initCuePage(); // 在这个地方就显示了页面引导

            MagazineEditActivity.instance = this;
            if (!getIntentData()) {
                finish();
            } else {
                flag = false;
                initflag = true;
            }
        }
    }

    @Override
    protected void onResume() {
        // The page view is rebuilt on every resume. It stays empty while mPageData is null, for
        // example during a batch upload, until showPage sets the first page.
        super.onResume();
        initPageView();
        if (rl_page_sort.getVisibility() == View.VISIBLE) {
            showPageSortView();
        }
        setViewTitleText();
    }

    /**
     * Returns false only for an unknown "from" value or any exception while reading extras; both
     * finish the activity. With no extras at all it returns true, leaving an empty magazine and a
     * null mPageData.
     */
    private boolean getIntentData() {
        try {
            if (initflag) {
                return true;
            }

            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                from = bundle.getString("from");
                // 已有的微杂志信息
                if ("mine".equalsIgnoreCase(from) || "draft".equalsIgnoreCase(from)
                        || "dynamic".equalsIgnoreCase(from)) {
                    // The passed magazine is copied field by field into this activity's own
                    // Magazine, so its mid is kept and later saves target the same record.
                    Magazine temp = (Magazine) bundle.getSerializable("magazine");
                    magazine.setCover(temp.getCover());
                    magazine.setTitle(temp.getTitle());
                    magazine.setBgMusic(temp.getBgMusic());
                    magazine.setStyle(temp.getStyle());
                    magazine.setActivity(temp.getActivity());
                    magazine.setTag(temp.getTag());
                    magazine.setMid(temp.getMid());
                    for (int i = 0; i < temp.getPages().size(); i++) {
                        Page page = temp.getPages().get(i);
                        // Clearing each thumbnail makes initPageCover treat every page as needing
                        // a new one before the sort view can open.
                        page.setThumbnail(null);

                        magazine.addPage(page);
                    }
                    mPageData = magazine.getPage(0);
                }
                // 选中多个组合页面信息
                else if ("multipage".equalsIgnoreCase(from)) {
                    MultiPageData multiPage;
                    multiPage = (MultiPageData) bundle.getSerializable("multipage");
                    magazine.setTitle(multiPage.title);
                    magazine.setBgMusic(multiPage.bgmusic);
                    for (int i = 0; i < multiPage.pageDataList.size(); i++) {
                        magazine.addPage(multiPage.pageDataList.get(i));
                    }
                    // With share_list present, mPageData stays null here and is set by showPage
                    // once the upload reaches 100.
                    if (getIntent().getSerializableExtra("share_list") != null) {
                        List<String> filelist = (ArrayList<String>) getIntent().getSerializableExtra("share_list");
                        // 批量上传文件
                        pBar = new ProgressDialog(this);
                        pBar.setCancelable(false);
                        pBar.setCanceledOnTouchOutside(false);
                        pBar.setTitle("进度提示");
                        pBar.setMessage("图片上传中请稍候...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pBar.show();
                        batchUpload(filelist);
                    } else {
                        mPageData = magazine.getPage(0);
                    }

                }// 单个页面信息
                else if ("singlepage".equalsIgnoreCase(from)) {
                    PageData tempPage = (PageData) getIntent().getExtras().getSerializable("page");
                    if (tempPage != null) {
                        // addPage returns the page it stored, and that page becomes the current
                        // page.
                        mPageData = magazine.addPage(tempPage);
                    }

                } else { // 参数错误
                    DialogUtils.showShortToast(this, "参数类型错误");
                    return false;
                }
            }
        } catch (Exception e) {
            DialogUtils.showShortToast(this, "参数获取错误");
            return false;
        }
        return true;
    }

    /**
     * An empty or null list immediately posts progress 100, which shows the pages with their
     * original pictures. A token failure, whether thrown or returned as null, closes the screen.
     * Otherwise one worker thread uploads the files one after another.
     */
    private void batchUpload(final List<String> filelist) {
        if (filelist == null || filelist.size() == 0) {
            getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOADNOTIFY, 100));
            return;
        }

        // 获取上传token
        try {
            upload_token = UploadUtils.getUploadToken(this, "picture");
        } catch (Exception e) {
        }

        if (upload_token == null) {
            DialogUtils.showShortToast(this, "获取文件上传令牌失败");
            finish();
            return;
        }

        // The title stays hidden until showPage restores it, because there is no current page to
        // number yet.
        txt_page_title.setVisibility(View.GONE);
        // File i is paired with picture i of this flattened list, which runs across pages in
        // order. The list must therefore have at least as many pictures as filelist has files.
        final List<PictureData> pictureList = getPictureList(magazine);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Integer step per file. With 3 files, speed is 33 and progress goes 33, 66, 99,
                // then the final 100. With more than 100 files, speed is 0 and only the final
                // message moves the bar.
                int speed = 100 / filelist.size();
                for (int i = 0; i < filelist.size(); i++) {
                    long start = System.currentTimeMillis();
                    // Key is a random UUID with the dashes removed, plus ".jpg".
                    final String filename = UUID.randomUUID().toString().trim().replaceAll("-", "") + ".jpg";
                    // Resetting upstatus and upkey under the lock before put() ensures only this
                    // file's completion can set the status polled below.
                    synchronized (MagazineEditActivity.this) {
                        upstatus = null;
                        upkey = filename;
                    }
                    UploadManager uploadManager = new UploadManager();
                    PictureData picture = pictureList.get(i);
                    // The image is cropped to the target picture's proportions. If it cannot be
                    // decoded, the file counts as a progress step and nothing is uploaded.
                    byte[] image = getImageBytes(filelist.get(i), picture.w, picture.h);
                    if (image == null) {
                        getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOADNOTIFY, (i + 1)
                                * speed));
                        continue;
                    }
                    // put() returns before the upload finishes; the completion handler reports
                    // later, and the loop below polls for it.
                    uploadManager.put(image, filename, upload_token.getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            synchronized (MagazineEditActivity.this) {
                                if (!filename.equals(upkey)) {
                                    return;
                                }
                                if (info.isOK()) {
                                    upstatus = "success";
                                } else {
                                    upstatus = "failed";
                                }
                            }
                        }
                    }, null);

                    // Polls every 50 ms for at most 10 seconds. On timeout upstatus stays null,
                    // the file is treated as not uploaded, and the worker moves on.
                    while (System.currentTimeMillis() - start < 10 * 1000) {
                        if (upstatus == null) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }
                        } else {
                            break;
                        }
                    }

                    // Failed or timed-out files add no URL. The URLs that follow then land on
                    // earlier pictures in showPage's in-order assignment.
                    if ("success".equalsIgnoreCase(upstatus)) {
                        upfiles.add(upload_token.getBase() + filename);
                    }

                    getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOADNOTIFY, (i + 1)
                            * speed));
                    System.gc();
                }

                // Progress 100 is always sent last. The handler uses it to close the dialog and
                // call showPage.
                getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOADNOTIFY, 100));
            }
        }).start();
    }

    /**
     * w and h are fractions of a 640 x 1008 frame; an unparsable value keeps 640. For example, w
     * "1" and h "0.5" give a 640 x 504 target. The file is decoded once for bounds, then
     * subsampled and cropped to the target's aspect ratio.
     */
    private byte[] getImageBytes(String filepath, String w, String h) {
        int width = 640;
        int height = 640;
        try {
            width = (int) Math.round(640 * Double.parseDouble(w));
        } catch (Exception e) {
        }
        try {
            height = (int) Math.round(1008 * Double.parseDouble(h));
        } catch (Exception e) {
        }

        Bitmap mBitmap, newbmp;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, opts);
        int width_tmp = opts.outWidth;
        int height_tmp = opts.outHeight;

        // These are integer divisions. For a 3000 x 2000 source and a 640 x 504 target,
        // scale_width is 4 and scale_height is 3, so be is 3.
        int scale_width = Math.round(width_tmp / width);
        int scale_height = Math.round(height_tmp / height);
        int be = scale_width <= scale_height ? scale_width : scale_height;

        opts.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two and treats values of 1 or less
        // as 1. In the example, 3 decodes at half size, 1500 x 1000; a source smaller than the
        // target gives be 0 and decodes at full size.
        opts.inSampleSize = be;
        mBitmap = BitmapFactory.decodeFile(filepath, opts);
        if (mBitmap == null) {
            return null;
        }

        // 截图
        if (scale_width <= scale_height) {
            int new_width = mBitmap.getWidth();
            int new_height = Math.round(((float) height / width) * mBitmap.getWidth());
            int y = (mBitmap.getHeight() - new_height) / 4;
            y = y < 0 ? 0 : y;
            if (y + new_height > mBitmap.getHeight()) {
                new_height = mBitmap.getHeight() - y;
            }

            newbmp = Bitmap.createBitmap(mBitmap, 0, y, new_width, new_height, null, true);
        } else {
            // This branch keeps the full height and cuts width, centred. In the example:
            // round(640/504 x 1000) = 1270 wide and x = (1500 - 1270) / 2 = 115.
            int new_width = Math.round(((float) width / height) * mBitmap.getHeight());
            int new_height = mBitmap.getHeight();
            int x = (mBitmap.getWidth() - new_width) / 2;
            x = x < 0 ? 0 : x;
            if (x + new_width > mBitmap.getWidth()) {
                new_width = mBitmap.getWidth() - x;
            }

            newbmp = Bitmap.createBitmap(mBitmap, x, 0, new_width, new_height, null, true);
        }

        // The bytes are produced before both bitmaps are recycled. The returned array does not
        // depend on either bitmap afterwards.
        byte[] bytes = ImageUtils.bitmap2Bytes(newbmp);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (newbmp != null && !newbmp.isRecycled()) {
            newbmp.recycle();
        }
        return bytes;
    }

    /**
     * Flattens all pictures, page by page in page order. This order must match showPage's order so
     * file i and URL i refer to the same picture.
     */
    private List<PictureData> getPictureList(Magazine magazine) {
        List<PictureData> pictureList = new ArrayList<PictureData>();
        for (int i = 0; i < magazine.getPages().size(); i++) {
            pictureList.addAll(magazine.getPages().get(i).getPicture());
        }

        return pictureList;
    }

    /**
     * All five controls share clickListener, which tells them apart by view id.
     */
    private void initView() {
        btn_back = (GobackView) findViewById(R.id.magazine_edit_back);
        btn_back.setTextId(R.string.back_and_save);
        btn_preview = (GobackView) findViewById(R.id.magazine_edit_preview);
        btn_preview.setBtnIds(R.drawable.edit_review, R.drawable.edit_review_click, R.string.magazine_edit_preview); // 预览和发布
        img_insert = (ImageView) findViewById(R.id.magazine_edit_insert);
        img_menu = (ImageView) findViewById(R.id.magazine_edit_menu);
        img_sort = (ImageView) findViewById(R.id.magazine_edit_sort);
        txt_page_title = (TextView) findViewById(R.id.magazine_edit_title);
        rly_page_bottom = (RelativeLayout) findViewById(R.id.magazine_edit_bottom);
        rl_page_sort = (RelativeLayout) findViewById(R.id.rl_fragment_pagesortview);
        rly_cue_pages = (RelativeLayout) findViewById(R.id.magazine_cue_pages); //提示新功能

        btn_back.setOnClickListener(clickListener);
        btn_preview.setOnClickListener(clickListener);
        img_insert.setOnClickListener(clickListener);
        img_menu.setOnClickListener(clickListener);
        img_sort.setOnClickListener(clickListener);
    }

    /**
     * Shows the guide overlay unless "cue_again" in the "cachedata" preferences is false. Each tap
     * on the overlay advances img1 to img2, then to img3 plus the option layout. The OK button
     * hides the overlay and, only if the checkbox is ticked, stores false so the guide is not
     * shown again.
     */
    private void initCuePage() {

        final SharedPreferences sp = getSharedPreferences("cachedata", MODE_PRIVATE);
        boolean display = sp.getBoolean("cue_again", true);
        if (display) {
            rly_cue_pages.setVisibility(View.VISIBLE);
            rly_cue_pages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView img1 = (ImageView) findViewById(R.id.magazine_cue_img1);
                    ImageView img2 = (ImageView) findViewById(R.id.magazine_cue_img2);
                    if (img1.getVisibility() == View.VISIBLE) {
                        img1.setVisibility(View.GONE);
                        img2.setVisibility(View.VISIBLE);

                    } else if (img2.getVisibility() == View.VISIBLE) {
                        ImageView img3 = (ImageView) findViewById(R.id.magazine_cue_img3);
                        LinearLayout layout = (LinearLayout) findViewById(R.id.magazine_cue_layout);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                    }

                }
            });

            Button btn_ok = (Button) findViewById(R.id.magazine_cue_button);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) findViewById(R.id.magazine_cue_checked);
                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("cue_again", false);
                        editor.commit();
                    }
                    rly_cue_pages.setVisibility(View.GONE);
                }
            });

        } else {
            rly_cue_pages.setVisibility(View.GONE);
        }
    }


    /**
     * The fragment is created once from the first non-null mPageData and reused afterwards. Later
     * page switches reach it through setPage and handler messages. commitAllowingStateLoss lets
     * this run from onResume and from handler messages without failing after state is saved.
     */
    private void initPageView() {
        if (mPageData != null) {
            FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
            if (pvFragment == null) {
                pvFragment = PageViewFragment.getInstance(mPageData);
            }
            fragTrans.replace(R.id.rl_fragment_pageview, pvFragment);
            fragTrans.commitAllowingStateLoss();

        }
    }


    /**
     * Adds a fresh PageSortFragment on each call. It dereferences pvFragment, so a page view must
     * already exist.
     */
    public void showPageSortView() {
        FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
        PageSortFragment sortFragment = new PageSortFragment();
        fragTrans.replace(R.id.rl_fragment_pagesortview, sortFragment);
        fragTrans.commitAllowingStateLoss();
        pvFragment.setSortMode(true);

    }

    // 为缺少缩略图的页面逐个生成缩略图，全部就绪时返回true。
    private boolean initPageCover() {
        if (flag) {
            return false;
        } else {
            final List<Page> pages = new ArrayList<Page>();
            for (int i = 0; i < magazine.getPages().size(); i++) {
                if (StringUtils.isEmpty(magazine.getPages().get(i).getThumbnail())) {
                    pages.add(magazine.getPages().get(i));
                }
            }

            if (pages.size() > 0) {
                flag = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int speed = 100 / pages.size();
                        Page previous = null;
                        for (int i = 0; i < pages.size(); i++) {
                            long start = System.currentTimeMillis();
                            GenerateSort generateSort = new GenerateSort();
                            generateSort.page = pages.get(i);

                            // Percent example: with 4 pages, speed is 25 and the sequence is 0,
                            // 25, 50, 100. The "generating" toast fires only for percent 0. A
                            // single page gets 100 straight away, so it shows no toast.
                            if (i == pages.size() - 1) {
                                generateSort.percent = 100;
                            } else {
                                generateSort.percent = i * speed;
                            }

                            while (System.currentTimeMillis() - start < 10 * 1000) {
                                if (previous != null && StringUtils.isEmpty(previous.getThumbnail())) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    break;
                                }
                            }

                            getHandler().sendMessage(
                                    getHandler().obtainMessage(EVENT_GENERATESORT, generateSort));
                            previous = generateSort.page;
                        }

                        // 等待最后一个页面的缩略图生成
                        long start = System.currentTimeMillis();
                        while (System.currentTimeMillis() - start < 10 * 1000) {
                            if (StringUtils.isEmpty(pages.get(pages.size() - 1).getThumbnail())) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                            } else {
                                getHandler().sendEmptyMessage(EVENT_SHOWSORT);
                                break;
                            }
                        }
                    }
                }).start();
                return false;
            }
        }

        return true;
    }

    /**
     * showtype 2 is passed to the page-mode chooser. Its result is handled under REQUEST_ADD_PAGE
     * and appends a page.
     */
    private void setToAddPage() {
        Intent intent = new Intent(this, PageModeSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("showtype", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_PAGE);
    }

    /**
     * The whole current page is sent. The returned page replaces the page at its own index.
     */
    private void selectMultPicture(Page mPage) {
        Intent intent = new Intent(this, MultPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mpage", mPage);
        intent.putExtras(bundle);
        startActivityForResult(intent, RESULT_PICTURE_SELECTED);
    }

    /**
     * 选取封面图
     */
    public void selectCover(final ImageView picture, final DisplayImageOptions options, int width, int height) {
        selectPicture(null, picture, options, width, height);
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.setIOnDismissListener(new PopupMenu.IOnDismissListener() {
                @Override
                public void onDismiss() {
                    pop_menu.coverDisplay();
                    mPopup.setIOnDismissListener(null);
                }
            });
        }
    }

    /**
     * Stores a new callback and opens the album/camera chooser. The upload result arrives in
     * onSuccess only after the crop and upload steps in onActivityResult.
     */
    public void selectPicture(final PictureData pictureData, final ImageView picture, final DisplayImageOptions options, int width, int height) {
        callback = new PictureCallback(width, height) {
            @Override
            public void onSuccess(String url) {
                // An empty URL leaves everything unchanged. A page picture gets its url set and
                // pvFragment receives message 5 after 500 ms. A cover goes to the bottom menu.
                if (!StringUtils.isEmpty(url)) {
                    if (pictureData != null) {
                        pictureData.url = url;
                        if (pvFragment != null) {
                            showProgress();
                            pvFragment.getHandler().sendEmptyMessageDelayed(5, 500);
                        }
                    } else {
                        if (pop_menu != null) {
                            pop_menu.coverSelected(url);
                        }
                    }

                    // this.width and this.height here are the callback's crop size, not fields of
                    // the activity, so the loaded image matches the crop.
                    String mUrl = url + ImageUtils.getCustomImageUrl(this.width, this.height);
                    ImageLoader.getInstance().displayImage(mUrl, picture, options);
                    draft = true;
                }
            }

            @Override
            public void onFailed(String reason) {
            }
        };

        String[] items = {"相册图片", "直接拍照"};
        imageChooseItem(picture, items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The crop result is handled whatever resultCode is; only missing data stops it.
            // Before Honeycomb the cropped bitmap comes in the "data" extra. Later versions read
            // it from the file at ImageUtils.getProtraitPath after scanning that file.
            case 0: { // 剪裁后返回
                if (data == null) {
                    return;
                }

                try {
                    if (!VersionUtils.hasHoneycomb()) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            uploadPicture(
                                    UUID.randomUUID().toString().toLowerCase()
                                            .replaceAll("-", "")
                                            + ".jpg", (Bitmap) extras
                                    .getParcelable("data"));
                        }

                    } else {
                        ImageUtils.scanPhoto(this, ImageUtils.getProtraitPath());
                        uploadPicture(
                                UUID.randomUUID().toString().toLowerCase()
                                        .replaceAll("-", "")
                                        + ".jpg",
                                BitmapFactory.decodeFile(ImageUtils.getProtraitPath()));
                    }

                } catch (Exception e) {
                    LogUtils.e(null, "图片上传失败", e);
                    DialogUtils.showLongToast(this, "图片上传失败" + "(" + e.getMessage() + ")");
                }
                break;
            }

            case 1: {
                // 拍照后返回，进入剪裁
                if (resultCode == RESULT_OK) {
                    // The URI from ImageUtils.getCropUri is preferred; the intent's data URI is
                    // used only when that is null.
                    Uri camera_uri = ImageUtils.getCropUri();
                    if (camera_uri == null && data != null) {
                        camera_uri = data.getData();
                    }

                    if (camera_uri == null) {
                        DialogUtils.showShortToast(this, "图片获取失败");
                        break;
                    }

                    if (callback == null) {
                        DialogUtils.showShortToast(this, "回调处理不能为空");
                        break;
                    }

                    ImageUtils.startActionCrop(MagazineEditActivity.this,
                            0, camera_uri, callback.width,
                            callback.height, callback.width, callback.height);
                }
                break;
            }

            case 2: { // 相册选择后返回，进入剪裁
                if (resultCode == RESULT_OK) {
                    if ((data.getExtras() != null) && (data.getExtras().getSerializable("share_list") != null)) {
                        // Only the first path is used, which matches the album request asking for
                        // exactly one picture.
                        List<String> files = (ArrayList<String>) data.getExtras().getSerializable("share_list");
                        File file1 = new File(files.get(0));

                        if (callback == null) {
                            DialogUtils.showShortToast(this, "回调处理不能为空");
                            break;
                        }
                        ImageUtils.startActionCrop(MagazineEditActivity.this,
                                0, Uri.fromFile(file1),
                                callback.width, callback.height, callback.width, callback.height);
                        break;
                    }
                    DialogUtils.showShortToast(this, "图片获取失败");
                }
                break;
            }

            case REQUEST_ADD_PAGE: {
                if (data != null && data.getExtras() != null) {
                    PageData pageData = (PageData) data
                            .getExtras().getSerializable("page");
                    // The added page becomes the current page, and the view is refreshed through
                    // the handler.
                    mPageData = magazine.addPage(pageData);
                    getHandler().sendEmptyMessage(EVENT_REFRESHVIEW);
                    draft = true;
                }
                break;
            }

            case RESULT_PICTURE_SELECTED: {
                if (data != null && data.getExtras() != null) {
                    Page page = (Page) data.getExtras().getSerializable("page");
                    if (page != null) {
                        // The page replaces the magazine page at its own index. The current page
                        // is then read back from the magazine, so it is the stored instance.
                        magazine.setPage(page.getIndex(), page);
                        setPageData(page);
                        mPageData = magazine.getPage(page.getIndex());
                        getHandler().sendEmptyMessage(EVENT_REFRESHVIEW);
                        draft = true;
                    }
                }
                break;
            }

            case RESULT_MUSIC_SELECTED: { // 音乐选择
                Uri uri = (data == null ? null : data.getData());
                if (uri != null) {
                    try {
                        // Exceptions from the menu, including one thrown when pop_menu is still
                        // null, are swallowed and the selection is dropped.
                        pop_menu.localMusicSelected(uri);
                    } catch (Exception e1) {

                    }
                }
            }
            break;
        }
    }

    /**
     * Fetches a fresh token and requires a callback, showing a toast and returning on either
     * failure. The progress dialog shown before put() is dismissed in the completion handler. On
     * success the URL is the token base plus picfile.
     */
    private void uploadPicture(final String picfile,
                               Bitmap picdata) {
        try {
            upload_token = UploadUtils.getUploadToken(this, "picture");
            if (upload_token == null) {
                DialogUtils.showShortToast(this, "TOKEN获取失败");
                return;
            }
        } catch (Exception e) {
            DialogUtils.showShortToast(this, "TOKEN获取失败" + "(" + e.getMessage()
                    + ")");
            return;
        }

        if (callback == null) {
            DialogUtils.showShortToast(this, "回调处理不能为空");
            return;
        }

        showProgress();
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(ImageUtils.bitmap2Bytes(picdata), picfile, upload_token.getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject response) {
                dismissDialog();
                if (!info.isOK()) {
                    DialogUtils.showShortToast(MagazineEditActivity.this,
                            "图片上传失败");
                } else {
                    callback.onSuccess(upload_token.getBase()
                            + picfile);
                    LogUtils.d(null, "upload success(" + picfile + ")");
                }
            }

        }, null);
    }

    /**
     * Each item's id is its index in items. id 0 opens the single-picture album (request 2) and id
     * 1 the camera (request 1); no other ids are handled. Nothing is shown while callback is null,
     * and any open popup is replaced.
     */
    private void imageChooseItem(View v, String[] items) {
        if (callback != null) {
            ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
            int size = items.length;
            for (int i = 0; i < size; i++) {
                PopupMenu.ItemBean item = new PopupMenu.ItemBean();
                item.setValue(items[i]);
                item.setId(i);

                list.add(item);
            }

            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            mPopup = new PopupMenu(this);
            mPopup.setData(v, list);
            mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
                @Override
                public void onClick(View v, PopupMenu.ItemBean obj) {
                    if (obj.getId() == 0) {
                        Intent intent = new Intent(MagazineEditActivity.this, PictureSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 30);
                        bundle.putInt("min_counts", 1);
                        bundle.putInt("max_counts", 1);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else if (obj.getId() == 1) {
                        ImageUtils.startActionCamera(MagazineEditActivity.this, 1);
                    }
                }
            });
        }
    }

    /**
     * Returns the activity's own Magazine rather than a copy. Changes made through it are what
     * saving and publishing serialize.
     */
    public Magazine getMagazine() {
        return magazine;
    }

    public Page getPageData() {
        return mPageData;
    }

    public void setPageData(Page page) {
        this.mPageData = page;
    }

    /**
     * Preview needs at least one page and, for "mine", a confirmation. The menu opens only while
     * the sort panel is hidden; the popup is built once and its icon is swapped back on dismiss.
     * Sort toggles the panel and in both directions sets isObserver and sends message 3 to the
     * page fragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.magazine_edit_back:
                    finished();
                    break;
                case R.id.magazine_edit_preview: {
                    if (magazine.getPages() == null || magazine.getPages().size() == 0) {
                        DialogUtils.showShortToast(MagazineEditActivity.this, "请先添加微杂志页面");
                    } else {
                        if ("mine".equalsIgnoreCase(from)) {
                            DialogUtils.showDialogAlert(MagazineEditActivity.this, "提示",
                                    "预览后，可发布修改完成的微杂志。（发布后，原微杂志内容会被覆盖。）\n"
                                            + "如取消发布，原微杂志会变为草稿状态。重新发布后，会恢复为正常发布状态。",
                                    "确定", "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            publishDraft();
                                            MagazineFragment.refreshData = true;
                                        }
                                    }, null);
                        } else {
                            publishDraft();
                        }
                    }
                }
                break;
                case R.id.magazine_edit_menu:
                    if (rl_page_sort.getVisibility() == View.GONE) {
                        if (pop_menu == null) {
                            pop_menu = new MagazineMenuPopup(MagazineEditActivity.this, img_menu);
                            pop_menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    img_menu.setImageResource(R.drawable.magazine_edit_menu);
                                }
                            });
                        }
                        img_menu.setImageResource(R.drawable.magazine_edit_menu_click);
                        pop_menu.show(1, rly_page_bottom.getHeight() + 2);
                    }
                    break;
                case R.id.magazine_edit_insert:
                    setToAddPage();
                    break;
                case R.id.magazine_edit_sort:
                    if (rl_page_sort.getVisibility() == View.GONE) {
                        // When thumbnails are still missing, nothing opens here. The worker's
                        // EVENT_SHOWSORT opens the panel instead.
                        if (initPageCover()) {
                            rl_page_sort.setVisibility(View.VISIBLE);
                            showPageSortView();
                            pvFragment.isObserver = true; //改变观察者的观察标示。
                            pvFragment.getHandler().sendEmptyMessage(3);
                        }

                    } else {
                        rl_page_sort.setVisibility(View.GONE);
                        pvFragment.setSortMode(false);
                        pvFragment.isObserver = true;
                        pvFragment.getHandler().sendEmptyMessage(3);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case EVENT_PUBDRAFT: {
                PublishDynamicHandler handler = (PublishDynamicHandler) msg.obj;
                if (StringUtils.isEmpty(handler.getErrorMsg())) {
                    magazine.setMid(handler.getMid());
                    magazinePreview(handler.getUrl());
                    draft = false;
                } else {
                    DialogUtils.showLongToast(this, handler.getErrorMsg());
                }
                break;
            }
            // 特效（映入、渐入）更新
            case EVENT_ADDEFFECT: {
                String tumo = msg.getData().getString("tumo");
                String footfg = msg.getData().getString("footfg");
                String footbg = msg.getData().getString("footbg");
                mPageData.setTumo(tumo);
                mPageData.setFootfg(footfg);
                mPageData.setFootbg(footbg);
                // Applying the tumo and foot settings always resets the page animation to 0.
                mPageData.setAnimation(0);
                draft = true;
                break;
            }

            case EVENT_ADDMUSIC: {
                String base = msg.getData().getString("base");
                String murl = msg.getData().getString("url");
                if (StringUtils.isEmpty(base)) {
                    showProgress();
                    uploadMusic(murl);
                } else {
                    magazine.setBgMusic(murl); // 添加音乐
                }
                draft = true;
                break;
            }

            // 设置背景色
            case EVENT_SETBG: {
                String color = msg.getData().getString("color");
                mPageData.setBgcolor(color);
                draft = true;
                if (pvFragment != null) {
                    pvFragment.setPage(mPageData);
                    pvFragment.getHandler().sendEmptyMessage(2);
                }
                break;
            }
            // 页面更新
            case EVENT_REFRESHVIEW:
                if (pvFragment != null) {
                    pvFragment.setPage(mPageData);
                    pvFragment.getHandler().sendEmptyMessage(1);
                    setViewTitleText();
                }
                break;
            // 头部标题更新
            case EVENT_REFRESHTITLE:
                setViewTitleText();
                break;
            // 排序数据生成
            case EVENT_GENERATESORT: {
                GenerateSort genObj = (GenerateSort) msg.obj;
                if (genObj.page != null) {
                    setPageData(genObj.page);
                    getHandler().sendEmptyMessage(EVENT_REFRESHVIEW);
                    // Percent 0 is the first page of a generation run, so the toast appears once
                    // per run.
                    if (genObj.percent == 0) {
                        DialogUtils.showShortToast(MagazineEditActivity.this, "缩略图生成中请稍候...");
                    }
                }
                break;
            }

            case EVENT_SHOWSORT: {
                rl_page_sort.setVisibility(View.VISIBLE);
                showPageSortView();
                pvFragment.isObserver = true; //修改 fragment 的观察标示
                pvFragment.getHandler().sendEmptyMessage(3);
                // This is the only place flag is cleared, which lets initPageCover start again.
                flag = false;
                break;
            }

            case EVENT_MULTPICTURE: {
                selectMultPicture(mPageData);
                break;
            }
            // 音乐上传
            case EVENT_MUSIC_UPLOAD: {
                dismissDialog();
                break;
            }
            // 批量上传进度，完成后显示页面
            case EVENT_UPLOADNOTIFY: {
                // Messages arriving after the dialog was closed are ignored. Only the value 100
                // triggers showPage.
                int message = (Integer) msg.obj;
                if (pBar != null) {
                    pBar.setProgress(message);
                    if (message == 100) {
                        pBar.cancel();
                        pBar = null;
                        showPage();
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Payload of EVENT_GENERATESORT: the page to show and the progress value used for the
     * first-page toast.
     */
    public class GenerateSort {
        public Page page;
        public int percent;
    }

    // 保存并发布预览
    private void publishDraft() {
        DialogUtils.showShortToast(this, "草稿已保存，数据正在上传中，请稍后...");
        if (StringUtils.isEmpty(magazine.getTitle())) {
            magazine.setTitle("");
        }

        try {
            for (int i = 0; i < magazine.getPages().size(); i++) {
                if (magazine.getPages().get(i).getPicture().size() > 0) {
                    magazine.setCover(magazine.getPages().get(i)
                            .getPicture().get(0).url);
                    break;
                }
            }
        } catch (Exception e) {
            magazine.setCover("");
        }

        final PublishDynamicHandler handler = new PublishDynamicHandler();
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(magazine.getMid())) {
            bundle.putString("mid", magazine.getMid());
        }
        bundle.putString("flag", "0"); // 保存草稿
        bundle.putString("magazine", new Gson().toJson(magazine));
        handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                // 这里先停一下
                getHandler().sendMessageDelayed(getHandler().obtainMessage(EVENT_PUBDRAFT, handler), 1000);
            }
        });
    }

    /**
     * Success stores the remote URL as background music. Success and error both post
     * EVENT_MUSIC_UPLOAD, which only closes the progress dialog; after an error bgMusic keeps its
     * previous value.
     */
    private void uploadMusic(String path) {
        UploadPic2QiNiu.getInstance().uploadImage(path,
                new UploadPic2QiNiu.QiniuUploadUitlsListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSucess(String fileUrl) {
                        magazine.setBgMusic(fileUrl);
                        getHandler().sendEmptyMessage(EVENT_MUSIC_UPLOAD);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        getHandler().sendEmptyMessage(EVENT_MUSIC_UPLOAD);
                    }
                });
    }

    /**
     * Hands out upfiles in order across the pages' pictures, consuming the list, and clears the
     * thumbnail of each page it reaches. Example: pages holding 2 and 3 pictures with 4 URLs give
     * page 0 both its URLs and page 1 its first two. The third picture of page 1 keeps its url.
     */
    private void showPage() {
        // 整理图片信息
        try {
            for (int i = 0; i < magazine.getPages().size(); i++) {
                if (upfiles.size() == 0) {
                    break;
                }

                List<PictureData> pictures = magazine.getPages().get(i).getPicture();
                for (int j = 0; j < pictures.size(); j++) {
                    if (upfiles.size() == 0) {
                        break;
                    }
                    pictures.get(j).url = upfiles.remove(0);
                }

                magazine.getPages().get(i).setThumbnail(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        txt_page_title.setVisibility(View.VISIBLE);
        mPageData = magazine.getPage(0);
        initPageView();
        setViewTitleText();
    }

    // 预览
    private void magazinePreview(String url) {
        Intent intent = new Intent(this, WebpagePreview.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "2");
        bundle.putSerializable("magazine", magazine);
        bundle.putString("path", url);
        bundle.putString("mid", magazine.getMid());
        bundle.putString("title", magazine.getTitle());
        bundle.putString("cover", magazine.getCover());
        if ("mine".equalsIgnoreCase(from)) {
            bundle.putBoolean("re-edit",true);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 设置头部标题
     */
    private void setViewTitleText() {
        if (mPageData != null) {
            String txt = (mPageData.getIndex() + 1) + " / " + magazine.getPages().size();
            String pageTitle = String.format(res.getString(R.string.magazine_edit_title), txt);
            txt_page_title.setText(pageTitle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 首先获取到事件的第一手信息，然后循环遍历处理之
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (MyOntouchListener listener : touchListeners) {
            listener.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }


    /**
     * Duplicates, judged by equals via indexOf, are ignored, so a listener is notified at most
     * once per event.
     */
    public void registerListener(MyOntouchListener listener) {
        if (touchListeners.indexOf(listener) < 0) {
            touchListeners.add(listener);
        }
    }

    public void unRegisterListener(MyOntouchListener listener) {
        if (touchListeners.indexOf(listener) >= 0) {
            touchListeners.remove(listener);
        }
    }

    public interface MyOntouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * 微杂志编辑页面，屏蔽了返回功能，启用菜单功能。
     */
    private void finished() {
        String[] items;
        if ("mine".equalsIgnoreCase(from)) {
            items = new String[]{"保存草稿", "不修改"};
        } else {
            items = new String[]{"保存草稿", "不保存"};
        }
        ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
        int size = items.length;
        for (int i = 0; i < size; i++) {
            PopupMenu.ItemBean item = new PopupMenu.ItemBean();
            item.setValue(items[i]);
            item.setId(i);
            list.add(item);
        }

        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mPopup = new PopupMenu(this);
        mPopup.setData(btn_back, list);
        mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
            @Override
            public void onClick(View v, PopupMenu.ItemBean obj) {
                if (obj.getId() == 0) {
                    if ("mine".equalsIgnoreCase(from)) {
                        DialogUtils.showDialogAlert(MagazineEditActivity.this, "提示",
                                "原微杂志内容会被覆盖，并且会变为草稿状态。重新发布后，可恢复为正常发布状态。",
                                "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MagazineFragment.refreshData = true;
                                        saveDraft();
                                    }
                                }, null);
                    } else {
                        saveDraft();
                    }
                } else if (obj.getId() == 1) {
                    finish();
                }
            }
        });
    }

    /**
     * When draft is false the screen closes at once without a request, though the saving toast
     * still appears. Otherwise the payload is built as in publishDraft, and the screen closes only
     * after the request's callback.
     */
    private void saveDraft() {
        DialogUtils.showShortToast(this, "微杂志草稿保存中...");
        if (draft) {
            if (StringUtils.isEmpty(magazine.getTitle())) {
                magazine.setTitle("");
            }

            try {
                for (int i = 0; i < magazine.getPages().size(); i++) {
                    if (magazine.getPages().get(i).getPicture().size() > 0) {
                        magazine.setCover(magazine.getPages().get(i).getPicture().get(0).url);
                        break;
                    }
                }

            } catch (Exception e) {
                magazine.setCover("");
            }

            final PublishDynamicHandler handler = new PublishDynamicHandler();
            Bundle bundle = new Bundle();
            if (!StringUtils.isEmpty(magazine.getMid())) {
                bundle.putString("mid", magazine.getMid());
            }
            bundle.putString("flag", "0"); // 保存草稿
            bundle.putString("magazine", new Gson().toJson(magazine));
            handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
                @Override
                public void doingCallBack() {
                    finish();
                }
            });

        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the save/discard menu instead of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finished();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
