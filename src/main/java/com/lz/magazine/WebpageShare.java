/*
 * Runs the share screen for a finished magazine: the user writes a short description, picks theme
 * and activity tags and the social channels to post to, then taps send. Sending checks the network
 * and login, then uploadFile runs on a worker thread. It uploads each image and the optional
 * background music through the blocking uploadImage, builds the magazine JSON from the intent
 * extras and the chosen tags, posts it, and keeps the returned link in magazineURL. Progress
 * updates and sharing all go through handlerMessage: EVT_SHARE_CIRCLE starts a fixed chain
 * (circle, sina, zone, tencent, weixin, renren, douban, qq), and each step shares only if its
 * icon's tag is set before it posts the next event. Channel choices live in the icon tags and tag
 * choices live in hotTheme and hotActivity, keyed by button text. When the chain ends, finishPub
 * closes this screen and any editor or preview activities held in the static fields.
 */
package com.lz.magazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.ui.activity.magazine.classic.MyProgressDialog;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.ui.activity.magazine.classic.AddDifineTagDialog;
import com.lz.EZApplication;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.imageview.share.NetworkChecked;
import com.bravilin.ui.activity.magazine.classic.UploadPic2QiNiu;
import com.bravilin.ui.activity.magazine.classic.UploadPic2QiNiu.QiniuUploadUitlsListener;
import com.lz.social.BaseActivity;
import com.bravilin.util.ShareManager;
import com.bravilin.util.ShareManager.ShareCallback;
import com.lz.social.mine.ui.RegisterActivity;
import com.bravilin.network.HttpUtil;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show share form
 */
public class WebpageShare extends BaseActivity {

    /**
     * Filled from the "title" extra in onCreate, which may leave it null. It is written into the
     * magazine JSON, passed to every share call, and used by both getDescription fallbacks.
     */
    private String title = "";
    /**
     * Filled from the "content" extra and cut to its first 75 characters in onCreate.
     */
    private String descrip = "";
    /**
     * Cleared in onDestroy. uploadFile checks it inside the lock and starts no worker thread once
     * the screen is gone.
     */
    private boolean isActive = true;
    /**
     * What codes for handlerMessage. For EVT_THEME_TAG and EVT_ACTIVITY_TAG the fetched JSON text
     * travels in msg.obj; EVT_HOT_TAG carries nothing because the worker thread has already stored
     * its result in tagInfo.
     */
    private static final int EVT_HOT_TAG = 10001;
    private static final int EVT_THEME_TAG = 10002;
    private static final int EVT_ACTIVITY_TAG = 10003;
    /**
     * Progress codes: each EVT_SHOW_PROGRESS either opens the dialog at 0 or adds progressUnit to
     * it; EVT_HIDE_PROGRESS resets the bar to 0 and dismisses it.
     */
    private static final int EVT_SHOW_PROGRESS = 10004;
    private static final int EVT_HIDE_PROGRESS = 10005;
    /**
     * Share-chain codes. The chain does not run in numeric order: circle runs first, then sina,
     * zone, tencent, weixin, renren, douban and finally qq, each step posting the next one.
     */
    private static final int EVT_SHARE_SINA = 10010;
    private static final int EVT_SHARE_TENCENT = 10011;
    private static final int EVT_SHARE_CIRCLE = 10012;
    private static final int EVT_SHARE_WEIXIN = 10013;
    private static final int EVT_SHARE_ZONE = 10014;
    private static final int EVT_SHARE_QQ = 10015;
    private static final int EVT_SHARE_RENREN = 10016;
    private static final int EVT_SHARE_DOUBAN = 10017;

    private EditText desEdit;
    private TextView desCount;
    /**
     * Clickable rows for each channel. The on or off choice is not kept on these rows but on the
     * tag of the matching *_icon ("checked" or null), which the share chain reads.
     */
    private RelativeLayout sina;
    private RelativeLayout circle;
    private RelativeLayout qzone;
    private RelativeLayout tencent;
    private RelativeLayout weixin;
    private RelativeLayout qq;
    private RelativeLayout douban;
    private RelativeLayout renren;
    private RelativeLayout declareView;
    /**
     * Back control; its clicks go through listener to resultBack, the same path as the hardware
     * back key.
     */
    private GobackView back;
    private TextView titleView;

    /**
     * Set in uploadFile from the uploaded key of image 0 behind a fixed image host. The sina,
     * tencent, renren and douban steps send it with a fixed query suffix appended.
     */
    private String coverUrl = null;
    /**
     * Local path of the first image, recorded during upload. The circle, weixin, zone and qq steps
     * pass it as the share image instead of coverUrl.
     */
    private String cover = null;
    /**
     * The "txt_msg" value from the publish response; every share step sends it as the link. It
     * stays null until a publish succeeds.
     */
    private String magazineURL = null;
    /**
     * Set by the upload onError callback so the polling loop in uploadImage can stop without a
     * result. It is reset at the start of each uploadImage call.
     */
    private boolean errorvalue = false;
    /**
     * Custom tag name. setUserDefineTag reloads it from the "defingTag" preferences; an empty name
     * hides tag_define_button.
     */
    private String tagDefineName = "";
    /**
     * True from a successful publish until the qq step ends the chain. While it is true, the first
     * back or close press only shows a toast.
     */
    private boolean sharing = false;

    /**
     * One flag per chain step. Each step sets its flag before doing anything, so a repeated or
     * late message for the same event does nothing and each channel is tried at most once for this
     * activity.
     */
    private boolean sina_shared = false;
    private boolean qq_shared = false;
    private boolean weixin_shared = false;
    private boolean circle_shared = false;
    private boolean zone_shared = false;
    private boolean tencent_shared = false;
    private boolean douban_shared = false;
    private boolean renren_shared = false;

    /**
     * Counts back and close presses in resultBack and finishPub; it is never reset. With sharing
     * true the first press warns and any later press goes through.
     */
    private int exit_counts = 0;

    /**
     * 导入微杂志的草稿
     */
    private boolean isDraft = false;
    /**
     * Draft key from the "drafttime" extra. After a successful publish of a draft (isDraft) it is
     * passed to deleteDraftItem.
     */
    private String draftTime = null;
    /**
     * Dialog for editing the custom tag. Its dismiss listener, set in onCreate, reloads the saved
     * name and refreshes tag_define_button.
     */
    private AddDifineTagDialog defineTagDialog;
    /**
     * The "aid" extra. initTagLay preselects the hot activity whose aid equals it and puts it into
     * hotActivity.
     */
    private String activityId = null;
    /**
     * These three static references are set outside this class. finishPub finishes each one that
     * is non-null after finishing this screen.
     */
    public static WebpagePreview activityPreview = null;
    public static WebpageTemplateEditActivity templateEdit = null;
    public static WebpageEditActivity claasicEdit = null;
    /**
     * Set by the progress dialog's cancel button. The worker thread checks it before every upload
     * attempt. uploadFile also sets it just before the publish post, so a cancel tap after that
     * point reports failure.
     */
    private boolean cancelled = false;
    /**
     * Result slot for uploadImage: cleared at each call and written by the success callback.
     * uploadFile reads it after the two attempts for an image; null means that image failed.
     */
    private String qiniuPath = null;

    /**
     * Request code for the login screen started by publishMagazine. onActivityResult starts
     * uploadFile when a result with this code comes back.
     */
    private static final int BRAVILIN_LOGIN_CODE = 1101;

    /**
     * 右上角布局及相关子控件声明
     */
    private LinearLayout layout_share_send;
    /**
     * Its text becomes "关闭" once the share chain starts. resultBack compares against that text to
     * decide between finishPub and a plain finish.
     */
    private TextView share_send_tv;
    private ImageView share_send_iv;

    // ------标签--------
    private Button tag_define_button;// 用户自定义标签
    /**
     * Row of theme buttons built by initTagLay; it is looked up lazily there because initTagLay
     * may run from onCreate or later from EVT_HOT_TAG.
     */
    private LinearLayout hot_theme_lay;// 热门主题
    private TextView more_theme_tv;
    private LinearLayout hot_activity_lay;// 热门活动
    private TextView more_activity_tv;
    private TextView wei_share_tag_hotchannel;// 标签
    /**
     * Selected theme tags, keyed by button text with the button's String tag as value. The values
     * become the "tag" array of the magazine JSON. buttonListener refuses new entries once there
     * are five.
     */
    private HashMap<String, String> hotTheme;// 已选中的热门主题标签
    /**
     * Selected activity, keyed by name with the value {aid, name}. buttonListener allows only one
     * entry. uploadFile turns each entry into an {aid, aname} object.
     */
    private HashMap<String, String[]> hotActivity;// 已选中的热门活动标签

    // 屏幕宽度
    private int screenWidth;
    // 热门标签信息
    private String tagInfo;
    // 图标资源
    private ImageView sina_icon;
    private ImageView circle_icon;
    private ImageView qzone_icon;
    private ImageView tencent_icon;
    private ImageView weixin_icon;
    private ImageView qq_icon;
    private ImageView douban_icon;
    private ImageView renren_icon;

    // 最终组装成的微杂志内容
    private JSONObject coverInfoJson;// 封面信息
    /**
     * Descriptions per image: index 0 describes the cover and index i the page built from image i.
     * It must have at least as many entries as imagePath.
     */
    private String[] bodyContent;// 正文内容
    /**
     * Local image paths from the intent, in magazine order. The first becomes the cover, and the
     * length sets progressUnit.
     */
    private String[] imagePath;// 图片地址
    private String end;// 结尾标语
    /**
     * "0", "1" or "2". It picks the style name and the publish endpoint. "0" also adds end and
     * bgClassic, while any other value adds display and the cover metadata.
     */
    private String position;// 微杂志样式
    private String animation;// 动画效果
    /**
     * Raw cover JSON text. onCreate parses it into coverInfoJson only when it is longer than one
     * character.
     */
    private String coverString;// 封面信息的json串
    /**
     * JSON text for the classic background; null is turned into "" in onCreate, and "" means none.
     * It is parsed only when position is "0".
     */
    private String classicalBackground;// 背景图片和文字
    private String bgMusic;// 背景音乐文件地址
    /**
     * Reset to "" at the start of each upload. It becomes the uploaded key of bgMusic, or null if
     * both upload attempts fail.
     */
    private String bgMusicUrl;// 背景音乐文件的上传后地址

    /**
     * Guards the isActive check and the thread start in uploadFile. It is created early in
     * onCreate, before any path can call uploadFile.
     */
    private Object lock;
    /**
     * Horizontal bar with a maximum of 100 that cannot be dismissed by back. Its positive button
     * runs cancleListener; handlerMessage drives its value.
     */
    private MyProgressDialog progress;
    /**
     * Created on the first checkInternet call and reused after that, including by the wifi
     * dialog's buttons.
     */
    private NetworkChecked network;

    /*
     * 为方便模拟进度条的效果，定义进度条进度显示的基本单元值
     */
    private int progressUnit;

    /*
     * 为方便进度条进度的累加计算而定义的变量
     */
    private int progressValue;

    // 点击取消时的监听事件
    DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {

        // The first tap sets cancelled, and the worker stops at its next check, which comes before
        // the next upload attempt, not in the middle of one. Any later tap finds the flag already
        // set and shows the failure toast.
        @Override
        public void onClick(DialogInterface arg0, int which) {
            if (WebpageShare.this.cancelled) {
                DialogUtils.showShortToast(WebpageShare.this, "取消失败");
            } else {
                WebpageShare.this.cancelled = true;
                DialogUtils.showShortToast(WebpageShare.this, "取消成功");
            }
        }
    };

    /**
     * 监听文本编辑框中的剩余字数
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // remain is the full length of the text. Only the displayed count is capped at 120, so
            // 130 characters still show "120/120".
            int remain = s.length();
            // Updates only while the description field has focus, so text set without focus leaves
            // the counter unchanged.
            if (desEdit.isFocused()) {
                desCount.setText(new StringBuilder().append(remain > 120 ? 120 : remain)
                        .append("/").append("120").toString());
            }
        }
    };

    /**
     * 同时监听按钮点击事件
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every channel row hides the keyboard first and toggles only when checkInternet
            // passes. Offline, the wifi dialog appears instead. A null icon tag means the channel
            // is off, so a click turns it on, and a non-null tag turns it off.
            switch (v.getId()) {
                case R.id.btn_share_back:
                    hideKeyboard();
                    resultBack();
                    break;
                case R.id.webpage_share2sina:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (sina_icon.getTag() == null) {
                            setSinaState(true);
                        } else {
                            setSinaState(false);
                        }
                    }
                    break;
                case R.id.webpage_share2cicle:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (circle_icon.getTag() == null) {
                            // Turning the circle channel on requires the wechat API to report the
                            // app installed and API support; otherwise only a toast is shown.
                            // Turning it off needs no check.
                            if (ShareManager.getInstance().getWechatApi(WebpageShare.this)
                                    .isWXAppInstalled()
                                    && ShareManager.getInstance().getWechatApi(WebpageShare.this)
                                            .isWXAppSupportAPI()) {
                                setWeixinCircle(true);
                            } else {
                                DialogUtils.showShortToast(
                                        WebpageShare.this,
                                        getText(R.string.share_wechat_not_supported)
                                                .toString());
                            }
                        } else {
                            setWeixinCircle(false);
                        }
                    }
                    break;
                case R.id.webpage_share2qzone:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (qzone_icon.getTag() == null) {
                            setQzoneState(true);
                        } else {
                            setQzoneState(false);
                        }
                    }
                    break;
                case R.id.webpage_share2tencent:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (tencent_icon.getTag() == null) {
                            setTencentState(true);
                        } else {
                            setTencentState(false);
                        }
                    }
                    break;
                case R.id.webpage_share2weixin:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (weixin_icon.getTag() == null) {
                            // Same install and API-support check as the circle row, applied to
                            // weixin.
                            if (ShareManager.getInstance().getWechatApi(WebpageShare.this)
                                    .isWXAppInstalled()
                                    && ShareManager.getInstance().getWechatApi(WebpageShare.this)
                                            .isWXAppSupportAPI()) {
                                setWeixinState(true);
                            } else {
                                DialogUtils.showShortToast(
                                        WebpageShare.this,
                                        getText(R.string.share_wechat_not_supported)
                                                .toString());
                            }
                        } else {
                            setWeixinState(false);
                        }
                    }
                    break;
                case R.id.webpage_share2qq:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (qq_icon.getTag() == null) {
                            setQQState(true);
                        } else {
                            setQQState(false);
                        }
                    }
                    break;
                case R.id.webpage_share2douban:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (douban_icon.getTag() == null) {
                            setDoubanState(true);
                        } else {
                            setDoubanState(false);
                        }
                    }
                    break;
                case R.id.webpage_share2renren:
                    hideKeyboard();
                    if (checkInternet()) {
                        if (renren_icon.getTag() == null) {
                            setRenrenState(true);
                        } else {
                            setRenrenState(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 标签按钮的监听事件
     */
    OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Button must be tested first because Button is a subclass of TextView. Buttons are
            // tag toggles; plain TextViews are the "more" links that fetch the full tag lists.
            if (view instanceof android.widget.Button) {
                // 已选中，操作改为取消
                boolean bol = !(((Button) view).isSelected());
                if (bol) {
                    // 如果已选主题达到5个 作出提示
                    if (hotTheme.size() >= 5) {
                        DialogUtils.showShortToast(WebpageShare.this,
                                "您最多只能同时添加5个标签");
                    } else {
                        // 主题标签
                        if (view.getTag() instanceof String) {
                            String key = ((Button) view).getText().toString();
                            // Entries are keyed by button text. If the text is already selected
                            // through another button, such as the same tag in the "more" dialog,
                            // this button is not added and stays unselected.
                            if (!hotTheme.containsKey(key)) {
                                hotTheme.put(key, (String) view.getTag());
                                ((Button) view).setSelected(bol);
                                ((Button) view).setTextColor(0xffc11924);
                            }
                        } else {
                            // 有活动标签，先修改
                            if (hotActivity.size() >= 1) {
                                DialogUtils.showShortToast(WebpageShare.this,
                                        "每篇微杂志只能添加一个活动标签");
                            } else {
                                String key = ((Button) view).getText()
                                        .toString();
                                if (!hotActivity.containsKey(key)) {
                                    hotActivity.put(key,
                                            (String[]) view.getTag());
                                    ((Button) view).setSelected(bol);
                                    ((Button) view).setTextColor(0xffc11924);
                                }
                            }
                        }
                    }
                } else {
                    ((Button) view).setSelected(bol);
                    ((Button) view).setTextColor(0xff666666);
                    // 已选中，操作为取消选择
                    if (view.getTag() instanceof String) {
                        String key = ((Button) view).getText().toString();
                        if (hotTheme.containsKey(key)) {
                            hotTheme.remove(key);
                        }
                    } else {
                        String key = ((Button) view).getText().toString();
                        if (hotActivity.containsKey(key)) {
                            hotActivity.remove(key);
                        }
                    }
                }
            } else if (view instanceof TextView) {
                // The tag was set in onCreate to "theme" or "activity". A TextView with any other
                // String tag does nothing, and one with no tag would fail on equalsIgnoreCase.
                final String textViewTag = (String) view.getTag();

                // 更多热门主题
                if (textViewTag.equalsIgnoreCase("theme")) {
                    // Fetched on a worker thread so the network call stays off the UI thread. A
                    // null result or a missing handler drops the request silently and no dialog
                    // appears.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String resultString = HttpUtil.magazineGetInfo(
                                    "tag/theme.json", "", WebpageShare.this);
                            if (resultString != null) {
                                if (getHandler() != null) {
                                    Message msg = new Message();
                                    msg.what = EVT_THEME_TAG;
                                    msg.obj = resultString;
                                    getHandler().sendMessage(msg);
                                }
                            }
                        }
                    }).start();

                } else if (textViewTag.equalsIgnoreCase("activity")) {
                    // 更多热门活动
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String resultString = HttpUtil.magazineGetInfo(
                                    "tag/activity.json", "", WebpageShare.this);
                            if (resultString != null) {
                                if (getHandler() != null) {
                                    Message msg = new Message();
                                    msg.what = EVT_ACTIVITY_TAG;
                                    msg.obj = resultString;
                                    getHandler().sendMessage(msg);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see com.lz.social.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras, binds the controls and wires their listeners, builds the tag rows or
        // fetches their data, and prepares the progress and custom-tag dialogs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_webpage_send);

        // 设置屏幕大小属性
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // screenWidth is the limit for every tag row, both here and in the "more" dialog.
        screenWidth = display.getWidth();

        /**
         * 取得传入数据
         */
        lock = new Object();

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                title = bundle.getString("title");
                descrip = bundle.getString("content");
                imagePath = bundle.getStringArray("imagePath");
                bodyContent = bundle.getStringArray("bodyContent");
                end = bundle.getString("end");
                animation = bundle.getString("animation");
                // An empty or missing animation falls back to "default", which is sent as
                // "display" for non-classic styles.
                if (StringUtils.isEmpty(animation)) {
                    animation = "default";
                }
                position = bundle.getString("position");
                tagInfo = bundle.getString("tagInfo");
                classicalBackground = bundle.getString("classicalBackground");
                if (StringUtils.isEmpty(classicalBackground)) {
                    classicalBackground = "";
                }
                coverString = bundle.getString("coverInfoJson");
                bgMusic = bundle.getString("bgMusic");

                // Keeps only the first 75 characters of the content extra; a shorter text is left
                // unchanged.
                if (descrip.length() > 75) {
                    descrip = descrip.substring(0, 75);
                }
                isDraft = bundle.getBoolean("isdraft");
                draftTime = bundle.getString("drafttime");
                activityId = bundle.getString("aid");
            }
        }

        // 将coverInfo从String转成JSONObject
        if (coverString != null && coverString.length() > 1) {
            try {
                coverInfoJson = new JSONObject(coverString);
            } catch (JSONException e) {
                LogUtils.e(null, "convert magazine to json failed", e);
                DialogUtils.showShortToast(this, "微杂志数据转换失败");
            }
        }

        // Map from image index ("0", "1", ...) to uploaded key. It is filled by uploadFile and
        // cleared at the start of each run.
        imgUrl = new HashMap<String, String>();

        back = (GobackView) findViewById(R.id.btn_share_back);

        // 右上角布局及相关子控件绑定
        layout_share_send = (LinearLayout) findViewById(R.id.layout_share_send);
        share_send_tv = (TextView) findViewById(R.id.share_send_tv);
        share_send_iv = (ImageView) findViewById(R.id.share_send_iv);

        // The first send tap publishes. EVT_SHARE_CIRCLE later replaces this listener with
        // finishPub, which turns the same control into close.
        layout_share_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                publishMagazine();
            }
        });
        // Only swaps the colour and icon on press and release. It returns false so the click
        // listener still receives the tap.
        layout_share_send.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    share_send_tv.setTextColor(Color.parseColor("#c11924"));
                    share_send_iv.setImageResource(R.drawable.send_click);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    share_send_tv.setTextColor(Color.parseColor("#666666"));
                    share_send_iv.setImageResource(R.drawable.send_unclick);
                }
                return false;
            }
        });

        declareView = (RelativeLayout) findViewById(R.id.share_webpage_declare);
        titleView = (TextView) findViewById(R.id.webpage_center_title);
        titleView.setText(R.string.share_webpage_share);

        // bind controls
        desCount = (TextView) findViewById(R.id.webpage_share_editor_count);
        desEdit = (EditText) findViewById(R.id.wei_share_editor);
        // The watcher only updates the counter text; it does not limit what can be typed.
        desEdit.addTextChangedListener(watcher);

        sina = (RelativeLayout) findViewById(R.id.webpage_share2sina);
        sina_icon = (ImageView) findViewById(R.id.share2sina_icon);

        circle = (RelativeLayout) findViewById(R.id.webpage_share2cicle);
        circle_icon = (ImageView) findViewById(R.id.share2circle_icon);

        qzone = (RelativeLayout) findViewById(R.id.webpage_share2qzone);
        qzone_icon = (ImageView) findViewById(R.id.share2qzone_icon);

        tencent = (RelativeLayout) findViewById(R.id.webpage_share2tencent);
        tencent_icon = (ImageView) findViewById(R.id.share2tencent_icon);

        weixin = (RelativeLayout) findViewById(R.id.webpage_share2weixin);
        weixin_icon = (ImageView) findViewById(R.id.share2weixin_icon);

        qq = (RelativeLayout) findViewById(R.id.webpage_share2qq);
        qq_icon = (ImageView) findViewById(R.id.share2qq_icon);

        douban = (RelativeLayout) findViewById(R.id.webpage_share2douban);
        douban_icon = (ImageView) findViewById(R.id.share2douban_icon);

        renren = (RelativeLayout) findViewById(R.id.webpage_share2renren);
        renren_icon = (ImageView) findViewById(R.id.share2renren_icon);

        // The back button and all eight channel rows share listener, which tells them apart by
        // view id.
        back.setOnClickListener(listener);
        sina.setOnClickListener(listener);
        circle.setOnClickListener(listener);
        qzone.setOnClickListener(listener);
        tencent.setOnClickListener(listener);
        weixin.setOnClickListener(listener);
        qq.setOnClickListener(listener);
        douban.setOnClickListener(listener);
        renren.setOnClickListener(listener);

        // ----热门推荐标签----
        wei_share_tag_hotchannel = (TextView) findViewById(R.id.wei_share_tag_hotchannel);
        // 用户自定义按钮
        tag_define_button = (Button) findViewById(R.id.tag_define_button);
        // Routed through buttonListener. setUserDefineTag gives it a String tag, so selecting it
        // counts as a theme tag and counts toward the five-tag cap.
        tag_define_button.setOnClickListener(buttonListener);

        // 更多热门主题按钮
        more_theme_tv = (TextView) findViewById(R.id.more_theme_tv);
        more_theme_tv.setOnClickListener(buttonListener);
        // These tags choose the fetch branch in buttonListener; "theme" and "activity" must match
        // the strings tested there.
        more_theme_tv.setTag("theme");

        // 更多热门活动按钮
        more_activity_tv = (TextView) findViewById(R.id.more_activity_tv);
        more_activity_tv.setOnClickListener(buttonListener);
        more_activity_tv.setTag("activity");

        // Both maps must exist before initTagLay, which may put a preselected activity into
        // hotActivity.
        hotTheme = new HashMap<String, String>();
        hotActivity = new HashMap<String, String[]>();

        // 获取热门标签相关的信息
        if (tagInfo == null) {
            if (HttpUtil.checkInternet(WebpageShare.this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tagInfo = HttpUtil.magazineGetInfo("tag/hot.json", null, WebpageShare.this);
                        if (tagInfo != null) {
                            getHandler().sendEmptyMessage(EVT_HOT_TAG);
                        }
                    }
                }).start();
            }
        } else {
            // 初始化标签布局操作
            initTagLay();
        }

        // 设置用户自己的标签
        setUserDefineTag();

        // check weixin installed or not
        if (ShareManager.getInstance().getWechatApi(this).isWXAppInstalled()) {
            setWeixinCircle(true);
        }

        progress = new MyProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(getResources().getText(R.string.uploading_to_server));
        progress.setCancelable(false);
        progress.setButton(ProgressDialog.BUTTON_POSITIVE, getText(R.string.cancel).toString(),
                cancleListener);
        progress.setMax(100);// 设置进度最大值为100

        // The dialog starts with the current custom name. On dismiss, and only when getDefineState
        // is true, the name is reloaded from preferences through setUserDefineTag so that the
        // button matches what was saved.
        defineTagDialog = new AddDifineTagDialog(this, tagDefineName);

        // 自定义标签监听
        defineTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (defineTagDialog.getDefineState()) {
                    tagDefineName = defineTagDialog.getDefingTagName();
                    setUserDefineTag();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO results are forwarded to the matching handler first so that channel authorisation
        // can finish. A return from the login screen then starts uploadFile whatever resultCode
        // is, without checking the login again.
        super.onActivityResult(requestCode, resultCode, data);
        // 分享授权回调
        if (ShareManager.getInstance().getController() != null) {
            UMSsoHandler ssoHandler = ShareManager.getInstance().getController().getConfig()
                    .getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        if (requestCode == BRAVILIN_LOGIN_CODE) {
            uploadFile();
        }
    }

    // 初始化标签布局操作
    private void initTagLay() {
        // Builds the single visible row of theme buttons and the single row of activity buttons
        // from tagInfo. Buttons that would overflow the row width are created but never added.
        if (hot_theme_lay == null) {
            hot_theme_lay = (LinearLayout) findViewById(R.id.hot_theme_lay);
        }
        if (hot_activity_lay == null) {
            hot_activity_lay = (LinearLayout) findViewById(R.id.hot_activity_lay);
        }

        // Row width is the screen width minus twice dip2px(20). Example: a 720 px screen where
        // dip2px(20) gives 40 leaves 640 px.
        final int layWidth = screenWidth - (int) AppUtil.dip2px(WebpageShare.this, 20) * 2;
        try {
            /*
             * 创建表示用户自定义的Button
             */
            Button user_defined = new Button(WebpageShare.this);
            String user_definedString = "自定义";
            user_defined.setText(user_definedString);
            // 计算表示用户自定义TextView的长度
            int definedWidth = ((int) user_defined.getPaint().measureText(user_definedString))
                    + (int) AppUtil.dip2px(WebpageShare.this, 8) * 2 + 2;

            LayoutParams definedParams = new LayoutParams(definedWidth, LayoutParams.WRAP_CONTENT);
            definedParams.setMargins(0, 0, (int) AppUtil.dip2px(WebpageShare.this, 8), 0);
            user_defined.setLayoutParams(definedParams);
            user_defined.setPadding((int) AppUtil.dip2px(WebpageShare.this, 8),
                    (int) AppUtil.dip2px(WebpageShare.this, 2),
                    (int) AppUtil.dip2px(WebpageShare.this, 8),
                    (int) AppUtil.dip2px(WebpageShare.this, 2));
            user_defined.setBackgroundResource(R.drawable.tag_selector);
            user_defined.setSelected(false);
            user_defined.setTextColor(0xff666666);
            user_defined.setTag(user_definedString);
            // This button does not go through buttonListener. It opens the custom tag dialog,
            // filled with the current name.
            user_defined.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    defineTagDialog.setCUrrentName(tagDefineName);
                    defineTagDialog.show();
                }
            });

            // 计算所有button占用的总宽度
            int user_definedWidth = definedWidth + (int) AppUtil.dip2px(WebpageShare.this, 8);
            int totalWidth1 = user_definedWidth;

            // tagInfo must hold a "theme" array of strings and an "activity" array of objects with
            // "name" and "aid". A missing key or wrong type throws, and the catch below leaves
            // whatever was already added.
            JSONObject tagJson = new JSONObject(tagInfo);
            JSONArray themeArray = (JSONArray) tagJson.getJSONArray("theme");
            for (int i = 0; i < themeArray.length(); i++) {
                Button button = new Button(WebpageShare.this);
                button.setText((String) themeArray.get(i));
                // 计算每个TextView的长度
                int width = ((int) button.getPaint().measureText((String) themeArray.get(i)))
                        + (int) AppUtil.dip2px(WebpageShare.this, 8) * 2 + 2;

                LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, (int) AppUtil.dip2px(WebpageShare.this, 8), 0);
                button.setLayoutParams(params);
                button.setPadding((int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2),
                        (int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2));
                button.setBackgroundResource(R.drawable.tag_selector);
                // 设置未选中时默认灰色
                button.setSelected(false);
                button.setTextColor(0xff666666);
                button.setTag((String) themeArray.get(i));
                button.setOnClickListener(buttonListener);

                // 如果未超过限定的长度，则显示该button
                int componentWidth = width + (int) AppUtil.dip2px(WebpageShare.this, 8);
                totalWidth1 += componentWidth;
                // The running total only grows, so once one theme overflows, no later theme is
                // shown either. Example with 640 px: 122 + 98 × 5 = 612 fits, but a sixth 98 px
                // button gives 710 and is skipped.
                if (totalWidth1 <= layWidth) {
                    hot_theme_lay.addView(button);
                }
            }

            // The custom button always goes last in the row, even though its width was counted
            // first.
            hot_theme_lay.addView(user_defined);

            int totalWidth2;
            JSONArray activityArray = (JSONArray) tagJson.getJSONArray("activity");
            // The activity row starts from 0 because it has no custom button.
            totalWidth2 = 0;
            for (int i = 0; i < activityArray.length(); i++) {
                JSONObject activityJson = (JSONObject) activityArray.getJSONObject(i);
                Button button = new Button(WebpageShare.this);
                button.setText(activityJson.getString("name"));
                // 计算每个TextView的长度
                int width = ((int) button.getPaint().measureText(activityJson.getString("name")))
                        + (int) AppUtil.dip2px(WebpageShare.this, 8) * 2 + 2;
                LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

                button.setLayoutParams(params);
                params.setMargins(0, 0, (int) AppUtil.dip2px(WebpageShare.this, 8), 0);
                button.setPadding((int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2),
                        (int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2));
                button.setBackgroundResource(R.drawable.tag_selector);
                // 设置未选中时默认灰色
                button.setSelected(false);
                button.setTextColor(0xff666666);
                button.setText(activityJson.getString("name"));
                String[] tagString = new String[2];
                tagString[0] = activityJson.getString("aid");
                tagString[1] = activityJson.getString("name");
                button.setTag(tagString);
                button.setOnClickListener(buttonListener);

                // 如果跳转时带有指定的活动id，则默认可以被选定
                if (activityId != null && activityId.equals(tagString[0])) {
                    hotActivity.put(tagString[1], tagString);
                    button.setSelected(true);
                    button.setTextColor(0xffc11924);
                }
                // 如果未超过限定的长度，则显示该button
                int componentWidth = width + (int) AppUtil.dip2px(WebpageShare.this, 8);
                totalWidth2 += componentWidth;
                // Same fit rule as the theme row: once the running total passes the row width, no
                // later activity is shown.
                if (totalWidth2 <= layWidth) {
                    hot_activity_lay.addView(button);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lz.social.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen returns to the foreground.
        hideKeyboard();
    }

    /*
     * (non-Javadoc)
     * @see com.lz.social.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Blocks any later uploadFile call from starting a thread. A thread that is already
        // running is not stopped.
        isActive = false;
        super.onDestroy();
    }

    /**
     * Filled by uploadFile and read back when the cover and pages are built.
     */
    private HashMap<String, String> imgUrl;// 图片上传后返回的URL

    /**
     * Blocks the calling thread until the upload callback reports success or an error, so it must
     * only run on a worker thread, as in uploadFile. It returns the uploaded path, or null after
     * onError.
     */
    private String uploadImage(final String imagePath) {
        // Both result fields are reset first so that a value left by the previous image cannot end
        // this wait early.
        qiniuPath = null;
        errorvalue = false;
        UploadPic2QiNiu.getInstance().uploadImage(imagePath, new QiniuUploadUitlsListener() {

            @Override
            public void onSucess(String qiniuImagePath) {
                qiniuPath = qiniuImagePath;
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError(int code, String bodyString) {
                errorvalue = true;
                LogUtils.e(null, bodyString);
            }
        });

        // 等待上传完成或出错
        while (qiniuPath == null) {
            if (errorvalue) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        return qiniuPath;
    }

    // 设置自定义标签信息
    private void setUserDefineTag() {
        // Reads "defineTagName" from the private "defingTag" preferences. A non-empty name becomes
        // the button's text and String tag and makes it visible; an empty name hides it.
        SharedPreferences preferences = getSharedPreferences("defingTag", MODE_PRIVATE);
        tagDefineName = preferences.getString("defineTagName", "");
        if (!tagDefineName.equalsIgnoreCase("")) {
            tag_define_button.setText(tagDefineName);
            tag_define_button.setTag(tagDefineName);
            tag_define_button.setVisibility(View.VISIBLE);
        } else {
            tag_define_button.setVisibility(View.GONE);
        }
    }

    /**
     * Content of the most recent "more" dialog. Its children are removed before a new one is
     * built, so the old buttons are detached from it.
     */
    private LinearLayout moreLinearlayout;

    // 拼合更多标签
    public LinearLayout setMoreTag(String tagName, String contentString) throws JSONException {
        LinearLayout moreLinearLayout = new LinearLayout(this);
        LayoutParams layParam = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
        moreLinearLayout.setLayoutParams(layParam);
        moreLinearLayout.setBackgroundColor(Color.WHITE);
        moreLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // Same usable width as the main tag row: the screen width minus twice dip2px(20).
        final int childWidth = screenWidth - (int) AppUtil.dip2px(WebpageShare.this, 20) * 2;
        if (tagName.equalsIgnoreCase("theme")) {
            JSONArray themeArray = new JSONArray(contentString);
            // The visible custom tag is appended to the theme list so it can be chosen from this
            // dialog too.
            if (tag_define_button.getVisibility() == View.VISIBLE) {
                // 如果存在用户自己的标签，则添加进去
                themeArray.put(tag_define_button.getText().toString());
            }

            Button[] buttons = new Button[themeArray.length()];
            int[] buttonsWidth = new int[themeArray.length()];
            for (int i = 0; i < themeArray.length(); i++) {
                Button button = new Button(WebpageShare.this);
                button.setText((String) themeArray.get(i));
                // 计算每个TextView的长度
                int width = ((int) button.getPaint().measureText((String) themeArray.get(i)))
                        + (int) AppUtil.dip2px(WebpageShare.this, 8) * 2 + 2;

                LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, (int) AppUtil.dip2px(WebpageShare.this, 8), 0);
                button.setLayoutParams(params);
                button.setPadding((int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2),
                        (int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2));
                button.setBackgroundResource(R.drawable.tag_selector);
                // Selection reflects hotTheme by text, so tags picked from the main row already
                // appear selected here.
                if (hotTheme.containsKey((String) themeArray.get(i))) {
                    button.setSelected(true);
                    button.setTextColor(0xffc11924);
                } else {
                    button.setSelected(false);
                    button.setTextColor(0xff666666);
                }
                button.setTag((String) themeArray.get(i));
                button.setOnClickListener(buttonListener);

                int componentWidth = width + (int) AppUtil.dip2px(WebpageShare.this, 8);
                buttons[i] = button;
                buttonsWidth[i] = componentWidth;
            }

            // 按宽度分行，symbol记录每行最后一个button的下标
            int row = 1;
            int totalWidth = 0;
            Vector<String> symbol = new Vector<String>();
            symbol.add("-1");

            for (int i = 0; i < buttonsWidth.length; i++) {
                totalWidth += buttonsWidth[i];
                if (totalWidth > childWidth) {
                    row++;
                    // The button that overflowed starts the next row, so the total restarts at its
                    // own width.
                    totalWidth = buttonsWidth[i];
                    symbol.add("" + (i - 1));
                }
            }
            // Closes the last row at the final index. With an empty array this gives {-1, -1}, so
            // the single row stays empty.
            symbol.add("" + (buttonsWidth.length - 1));
            LinearLayout[] childLayouts = new LinearLayout[row];
            for (int i = 0; i < row; i++) {
                childLayouts[i] = new LinearLayout(this);
                childLayouts[i]
                        .setLayoutParams(new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
                childLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                childLayouts[i].setPadding((int) AppUtil.dip2px(WebpageShare.this, 20),
                        (int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 20),
                        (int) AppUtil.dip2px(WebpageShare.this, 8));
            }

            for (int i = 0; i < row; i++) {
                // Row i spans from the entry after symbol[i] up to symbol[i+1], inclusive.
                int startPosition = Integer.parseInt(symbol.get(i)) + 1;
                int endPosition = Integer.parseInt(symbol.get(i + 1));
                for (int j = startPosition; j <= endPosition; j++) {
                    childLayouts[i].addView(buttons[j]);
                }
                moreLinearLayout.addView(childLayouts[i]);
            }
        } else {
            // Activity branch: the same row-wrapping as themes, with each button tagged {aid,
            // name} so buttonListener treats it as an activity.
            JSONArray activityArray = new JSONArray(contentString);
            Button[] buttons = new Button[activityArray.length()];
            int[] buttonsWidth = new int[activityArray.length()];

            for (int i = 0; i < activityArray.length(); i++) {
                JSONObject actJson = activityArray.getJSONObject(i);
                String actName = actJson.getString("name");
                String actID = actJson.getString("aid");
                Button button = new Button(WebpageShare.this);
                button.setText(actName);
                // 计算每个TextView的长度
                int width = ((int) button.getPaint().measureText(actName))
                        + (int) AppUtil.dip2px(WebpageShare.this, 8) * 2 + 2;
                LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

                params.setMargins(0, 0, (int) AppUtil.dip2px(WebpageShare.this, 8), 0);
                button.setLayoutParams(params);
                button.setPadding((int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2),
                        (int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 2));
                button.setBackgroundResource(R.drawable.tag_selector);
                // Selection is looked up by name, which is the key buttonListener uses in
                // hotActivity.
                if (hotActivity.containsKey(actName)) {
                    button.setSelected(true);
                    button.setTextColor(0xffc11924);
                } else {
                    button.setSelected(false);
                    button.setTextColor(0xff666666);
                }
                String[] tagString = new String[2];
                tagString[0] = actID;
                tagString[1] = actName;
                button.setTag(tagString);
                button.setOnClickListener(buttonListener);

                int componentWidth = width + (int) AppUtil.dip2px(WebpageShare.this, 8);
                buttons[i] = button;
                buttonsWidth[i] = componentWidth;
            }

            // 按宽度分行，symbol记录每行最后一个button的下标
            int row = 1;
            int totalWidth = 0;
            Vector<String> symbol = new Vector<String>();
            symbol.add("-1");

            for (int i = 0; i < buttonsWidth.length; i++) {
                totalWidth += buttonsWidth[i];
                if (totalWidth > childWidth) {
                    row++;
                    totalWidth = buttonsWidth[i];
                    symbol.add("" + (i - 1));
                }
            }
            symbol.add("" + (buttonsWidth.length - 1));
            LinearLayout[] childLayouts = new LinearLayout[row];
            for (int i = 0; i < row; i++) {
                childLayouts[i] = new LinearLayout(this);
                childLayouts[i]
                        .setLayoutParams(new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
                childLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                childLayouts[i].setPadding((int) AppUtil.dip2px(WebpageShare.this, 20),
                        (int) AppUtil.dip2px(WebpageShare.this, 8),
                        (int) AppUtil.dip2px(WebpageShare.this, 20),
                        (int) AppUtil.dip2px(WebpageShare.this, 8));
            }

            for (int i = 0; i < row; i++) {
                int startPosition = Integer.parseInt(symbol.get(i)) + 1;
                int endPosition = Integer.parseInt(symbol.get(i + 1));
                for (int j = startPosition; j <= endPosition; j++) {
                    childLayouts[i].addView(buttons[j]);
                }
                moreLinearLayout.addView(childLayouts[i]);
            }
        }
        return moreLinearLayout;
    }

    /*
     * (non-Javadoc)
     * @see com.lz.social.BaseActivity#handlerMessage(android.os.Message)
     */
    @Override
    protected void handlerMessage(final Message msg) {
        // Dispatches the EVT_ codes this class posts through getHandler(): tag data, progress
        // changes and the steps of the share chain.
        switch (msg.what) {
            case EVT_HOT_TAG:
                // The worker thread has already stored the fetched JSON in tagInfo before sending
                // this message.
                initTagLay();
                break;
            case EVT_THEME_TAG:
                String themeString = (String) msg.obj;
                try {
                    if (moreLinearlayout != null) {
                        moreLinearlayout.removeAllViews();
                    }
                    moreLinearlayout = setMoreTag("theme", themeString);
                    MoreTagDialog moreDialog = new MoreTagDialog(WebpageShare.this,
                            moreLinearlayout, "#热门主题#");
                    // Choices made in the dialog change hotTheme but not the main row buttons. On
                    // dismiss, every main row button is re-marked from hotTheme by text.
                    moreDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            for (int i = 0; i < hot_theme_lay.getChildCount(); i++) {
                                Button child = (Button) hot_theme_lay.getChildAt(i);
                                if (hotTheme.containsKey(child.getText().toString())) {
                                    ((Button) hot_theme_lay.getChildAt(i)).setSelected(true);
                                    ((Button) hot_theme_lay.getChildAt(i))
                                            .setTextColor(0xffc11924);
                                } else {
                                    ((Button) hot_theme_lay.getChildAt(i)).setSelected(false);
                                    ((Button) hot_theme_lay.getChildAt(i))
                                            .setTextColor(0xff666666);
                                }
                            }
                        }
                    });

                    // The dialog is pinned to the top-left corner. Its y offset is dip2px(39) plus
                    // the height of declareView plus dip2px(10), which places it just under that
                    // view.
                    Window dialogWindow = moreDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                    int y = (int) AppUtil.dip2px(WebpageShare.this, 39) + declareView.getHeight()
                            + (int) AppUtil.dip2px(WebpageShare.this, 10);
                    lp.x = 0;
                    lp.y = y;
                    dialogWindow.setAttributes(lp);
                    moreDialog.show();

                } catch (JSONException e) {
                    DialogUtils.showShortToast(WebpageShare.this, "主题标签选择失败");
                    e.printStackTrace();
                }
                break;
            case EVT_ACTIVITY_TAG:
                String activityString = (String) msg.obj;
                if (moreLinearlayout != null) {
                    moreLinearlayout.removeAllViews();
                }
                try {
                    if (moreLinearlayout != null) {
                        moreLinearlayout.removeAllViews();
                    }
                    moreLinearlayout = setMoreTag("activity", activityString);
                    MoreTagDialog moreDialog = new MoreTagDialog(WebpageShare.this,
                            moreLinearlayout, "#热门活动#");
                    moreDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // The same resync as for themes, using hotActivity and the activity
                            // row.
                            for (int i = 0; i < hot_activity_lay.getChildCount(); i++) {
                                Button child = (Button) hot_activity_lay.getChildAt(i);
                                if (hotActivity.containsKey(child.getText().toString())) {
                                    ((Button) hot_activity_lay.getChildAt(i)).setSelected(true);
                                    ((Button) hot_activity_lay.getChildAt(i)).setTextColor(
                                            0xffc11924);
                                } else {
                                    ((Button) hot_activity_lay.getChildAt(i)).setSelected(false);
                                    ((Button) hot_activity_lay.getChildAt(i)).setTextColor(
                                            0xff666666);
                                }
                            }
                        }
                    });
                    Window dialogWindow = moreDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                    // The activity dialog sits lower than the theme dialog: on top of the theme
                    // offset it adds the heights of the hot channel label, the theme row and the
                    // "more themes" link, plus fixed dip2px gaps.
                    int y = (int) AppUtil.dip2px(WebpageShare.this, 39) + declareView.getHeight()
                            + (int) AppUtil.dip2px(WebpageShare.this, 10)
                            + wei_share_tag_hotchannel.getHeight()
                            + (int) AppUtil.dip2px(WebpageShare.this, 5)
                            + hot_theme_lay.getHeight()
                            + (int) AppUtil.dip2px(WebpageShare.this, 8)
                            + more_theme_tv.getHeight()
                            + (int) AppUtil.dip2px(WebpageShare.this, 5);

                    lp.x = 0; // 新位置 X 坐标
                    lp.y = y; // 新位置 Y 坐标
                    dialogWindow.setAttributes(lp);
                    moreDialog.show();
                } catch (JSONException e) {
                    DialogUtils.showShortToast(WebpageShare.this, "活动标签选择失败");
                    e.printStackTrace();
                }
                break;
            case EVT_SHOW_PROGRESS:
                // The first message opens the dialog at 0; each later one adds progressUnit.
                // Example with 4 images and no music: progressUnit is 20, so the bar reads 0, 20,
                // 40, 60, 80, and a successful publish sets it to 100.
                if (progress.isShowing()) {
                    progressValue += progressUnit;
                    progress.setProgress(progressValue);
                } else {
                    progress.setProgress(0);
                    progressValue = 0;
                    progress.show();
                }
                break;
            case EVT_HIDE_PROGRESS:
                // Resets the bar and progressValue so that the next EVT_SHOW_PROGRESS opens it at
                // 0 again.
                if (progress.isShowing()) {
                    progress.setProgress(0);
                    progressValue = 0;
                    progress.dismiss();
                }
                break;
            case EVT_SHARE_SINA:
                // Second step of the chain. A checked channel shares and moves to zone as soon as
                // its callback arrives; an unchecked one skips to zone after 100 ms.
                if (!sina_shared) {
                    sina_shared = true;
                    if (sina_icon.getTag() != null) {
                        ShareManager.getInstance().shareToSina(WebpageShare.this,
                                title,
                                getDescription2(desEdit.getText().toString()),
                                magazineURL,
                                coverUrl + "?imageView2/2/w/320", new ShareCallback() {

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                if (eCode == 200) {
                                    DialogUtils.showShortToast(WebpageShare.this, "新浪微博分享成功");
                                } else {
                                    DialogUtils.showShortToast(WebpageShare.this, "新浪微博分享失败");
                                }
                                // This is the only step that posts its next event without a delay
                                // once the share completes.
                                getHandler().sendEmptyMessage(EVT_SHARE_ZONE);
                            }
                        });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_ZONE), 100);
                    }
                }
                break;
            case EVT_SHARE_TENCENT:
                // Fifth step: after tencent comes weixin, 1000 ms after the callback or 100 ms
                // when skipped.
                if (!tencent_shared) {
                    tencent_shared = true;
                    if (tencent_icon.getTag() != null) {
                        ShareManager.getInstance().shareToTencent(WebpageShare.this,
                                title,
                                getDescription2(desEdit.getText().toString()),
                                magazineURL,
                                coverUrl + "?imageView2/2/w/320", new ShareCallback() {

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                if (eCode == 200) {
                                    DialogUtils.showShortToast(WebpageShare.this, "腾讯微博分享成功");
                                } else {
                                    DialogUtils.showShortToast(WebpageShare.this, "腾讯微博分享失败");
                                }
                                getHandler().sendMessageDelayed(
                                        getHandler().obtainMessage(EVT_SHARE_WEIXIN), 1000);

                            }
                        });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_WEIXIN), 100);
                    }
                }
                break;
            case EVT_SHARE_CIRCLE:
                // First step of the chain, posted 100 ms after a successful publish. The progress
                // dialog closes, and the send control becomes a close button that runs finishPub.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                share_send_tv.setText("关闭");
                layout_share_send.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finishPub();
                    }
                });
                // The label and listener change every time this event arrives, but the share
                // itself happens only once because of circle_shared.
                if (!circle_shared) {
                    DialogUtils.showShortToast(WebpageShare.this, "微杂志上传完毕，请稍候...");
                    circle_shared = true;
                    if (circle_icon.getTag() != null) {
                        ShareManager
                                .getInstance()
                                .shareToCircle(WebpageShare.this,
                                        title,
                                        getDescription1(desEdit.getText().toString()),
                                        magazineURL, cover, new ShareCallback() {

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                        if (eCode == 200) {
                                            DialogUtils.showShortToast(WebpageShare.this,
                                                    "微信朋友圈分享成功");
                                        } else {
                                            DialogUtils.showShortToast(WebpageShare.this,
                                                    "微信朋友圈分享失败");
                                        }
                                        getHandler().sendMessageDelayed(
                                                getHandler().obtainMessage(EVT_SHARE_SINA), 1000);
                                    }
                                });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_SINA), 100);
                    }
                }
                break;
            case EVT_SHARE_WEIXIN:
                // Sixth step: weixin, then renren.
                if (!weixin_shared) {
                    weixin_shared = true;
                    if (weixin_icon.getTag() != null) {
                        ShareManager
                                .getInstance()
                                .shareToWeixin(WebpageShare.this,
                                        title,
                                        getDescription1(desEdit.getText().toString()),
                                        magazineURL, cover, new ShareCallback() {

                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                        if (eCode == 200) {
                                            DialogUtils.showShortToast(WebpageShare.this,
                                                    "微信好友分享成功");
                                        } else {
                                            DialogUtils.showShortToast(WebpageShare.this,
                                                    "微信好友分享失败");
                                        }
                                        getHandler().sendMessageDelayed(
                                                getHandler().obtainMessage(EVT_SHARE_RENREN), 1000);
                                    }
                                });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_RENREN), 100);
                    }
                }
                break;
            case EVT_SHARE_ZONE:
                // Third step: zone, then tencent.
                if (!zone_shared) {
                    zone_shared = true;
                    if (qzone_icon.getTag() != null) {
                        ShareManager.getInstance().shareToZone(WebpageShare.this,
                                title,
                                getDescription1(desEdit.getText().toString()),
                                magazineURL, cover, new ShareCallback() {

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                if (eCode == 200) {
                                    DialogUtils.showShortToast(WebpageShare.this, "QQ空间分享成功");
                                } else {
                                    DialogUtils.showShortToast(WebpageShare.this, "QQ空间分享失败");
                                }
                                getHandler().sendMessageDelayed(
                                        getHandler().obtainMessage(EVT_SHARE_TENCENT), 1000);

                            }
                        });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_TENCENT), 100);
                    }
                }
                break;
            case EVT_SHARE_QQ:
                // Last step. Clearing sharing before finishPub makes finishPub close the screen at
                // once instead of asking for a second press, so the screen closes by itself when
                // the chain ends.
                if (!qq_shared) {
                    qq_shared = true;
                    if (qq_icon.getTag() != null) {
                        ShareManager.getInstance().shareToQQ(WebpageShare.this,
                                title,
                                getDescription1(desEdit.getText().toString()),
                                magazineURL,
                                cover, new ShareCallback() {

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                if (eCode == 200) {
                                    DialogUtils.showShortToast(WebpageShare.this, "QQ好友分享成功");
                                } else {
                                    DialogUtils.showShortToast(WebpageShare.this, "QQ好友分享失败");
                                }
                                sharing = false;
                                finishPub();
                            }
                        });
                    } else {
                        sharing = false;
                        finishPub();
                    }
                }
                break;
            case EVT_SHARE_RENREN:
                // Seventh step: renren, then douban.
                if (!renren_shared) {
                    renren_shared = true;
                    if (renren_icon.getTag() != null) {
                        ShareManager.getInstance().shareToRenren(WebpageShare.this,
                                title,
                                getDescription2(desEdit.getText().toString()),
                                magazineURL,
                                coverUrl + "?imageView2/2/w/320", new ShareCallback() {
                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                if (eCode == 200) {
                                    DialogUtils.showShortToast(WebpageShare.this, "人人网分享成功");
                                } else {
                                    DialogUtils.showShortToast(WebpageShare.this, "人人网分享失败");
                                }
                                getHandler().sendMessageDelayed(
                                        getHandler().obtainMessage(EVT_SHARE_DOUBAN), 1000);
                            }
                        });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_DOUBAN), 100);
                    }
                }
                break;
            case EVT_SHARE_DOUBAN:
                // Eighth step: douban, then the final qq step.
                if (!douban_shared) {
                    douban_shared = true;
                    if (douban_icon.getTag() != null) {
                        ShareManager.getInstance().shareToDouban(WebpageShare.this,
                                title,
                                getDescription2(desEdit.getText().toString()),
                                magazineURL,
                                coverUrl + "?imageView2/2/w/320", new ShareCallback() {
                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int eCode) {
                                if (eCode == 200) {
                                    DialogUtils.showShortToast(WebpageShare.this, "豆瓣分享成功");
                                } else {
                                    DialogUtils.showShortToast(WebpageShare.this, "豆瓣分享失败");
                                }
                                getHandler().sendMessageDelayed(
                                        getHandler().obtainMessage(EVT_SHARE_QQ), 1000);
                            }
                        });
                    } else {
                        getHandler().sendMessageDelayed(
                                getHandler().obtainMessage(EVT_SHARE_QQ), 100);
                    }
                }
                break;
        }
    }

    /**
     * Fallback text for an empty description, built around the title. It is used by the sina,
     * tencent, renren and douban steps.
     */
    private String getDescription2(String desc) {
        return StringUtils.isEmpty(desc) ? "我分享了一篇微杂志《" + title + "》，请点开链接查看 " : desc;
    }

    /**
     * Fallback for an empty description: the title alone. It is used by the circle, weixin, zone
     * and qq steps.
     */
    private String getDescription1(String desc) {
        return StringUtils.isEmpty(desc) ? title : desc;
    }

    /**
     * 发布完毕后的handle操作，回到主界面的逻辑
     */
    private void finishPub() {
        // Example: while sharing, the first call makes exit_counts 1 and only shows a toast; the
        // next call makes it 2 and closes. When sharing is false, the first call closes.
        exit_counts++;
        if (sharing && exit_counts <= 1) {
            DialogUtils.showShortToast(WebpageShare.this, "确认分享完毕后，再按一次关闭");
        } else {
            // When MainActivity's static handler exists, it is sent message 11 and no new
            // MainActivity is started. Otherwise MainActivity is started explicitly. Both paths
            // then finish this screen and the non-null editor and preview activities.
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(11);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
                if (activityPreview != null) {
                    activityPreview.finish();
                }

                if (claasicEdit != null) {
                    claasicEdit.finish();
                }

                if (templateEdit != null) {
                    templateEdit.finish();
                }

            } else {
                Intent gintent = new Intent();
                gintent.setClass(WebpageShare.this, MainActivity.class);
                startActivity(gintent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
                if (activityPreview != null) {
                    activityPreview.finish();
                }

                if (claasicEdit != null) {
                    claasicEdit.finish();
                }

                if (templateEdit != null) {
                    templateEdit.finish();
                }
            }
        }
    }

    /**
     * 返回按钮的逻辑
     */
    private void resultBack() {
        // Also counts toward exit_counts. Once the send control reads "关闭", the upload has
        // finished and back behaves like close; before that, back just leaves with the reverse
        // slide animation.
        exit_counts++;
        if (sharing && exit_counts <= 1) {
            DialogUtils.showShortToast(WebpageShare.this, "确认分享完毕后，再按一次返回");
        } else {
            // The label is the only marker of a completed publish that this method reads.
            if ("关闭".equalsIgnoreCase(share_send_tv.getText().toString())) {
                finishPub();
            } else {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back button and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * hide keyboard
     */
    private void hideKeyboard() {
        // Hides the soft keyboard from whichever view has focus; with nothing focused it does
        // nothing, and any exception is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {

                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * select/unselect share2sina
     */
    private void setSinaState(boolean checked) {
        // The "checked" tag is the marker the click handler and the share chain test; the icon
        // image only reflects it.
        if (checked) {
            sina_icon.setImageResource(R.drawable.umeng_socialize_sina_on);
            sina_icon.setTag("checked");
        } else {
            sina_icon.setImageResource(R.drawable.umeng_socialize_sina_off);
            sina_icon.setTag(null);
        }
    }

    /**
     * select/unselect share2weixin
     */
    private void setWeixinState(boolean checked) {
        if (checked) {
            weixin_icon.setImageResource(R.drawable.umeng_socialize_wechat);
            weixin_icon.setTag("checked");
        } else {
            weixin_icon.setImageResource(R.drawable.umeng_socialize_wechat_gray);
            weixin_icon.setTag(null);
        }
    }

    /**
     * select/unselect share2weixin_circle
     */
    private void setWeixinCircle(boolean checked) {
        if (checked) {
            circle_icon.setImageResource(R.drawable.umeng_socialize_wxcircle);
            circle_icon.setTag("checked");
        } else {
            circle_icon.setImageResource(R.drawable.umeng_socialize_wxcircle_gray);
            circle_icon.setTag(null);
        }
    }

    /**
     * select/unselect share2tengxunweibo
     */
    private void setTencentState(boolean checked) {
        if (checked) {
            tencent_icon.setImageResource(R.drawable.umeng_socialize_tx_on);
            tencent_icon.setTag("checked");
        } else {
            tencent_icon.setImageResource(R.drawable.umeng_socialize_tx_off);
            tencent_icon.setTag(null);
        }
    }

    /**
     * select/unselect share2qzone
     */
    private void setQzoneState(boolean checked) {
        if (checked) {
            qzone_icon.setImageResource(R.drawable.umeng_socialize_qzone_on);
            qzone_icon.setTag("checked");
        } else {
            qzone_icon.setImageResource(R.drawable.umeng_socialize_qzone_off);
            qzone_icon.setTag(null);
        }
    }

    /**
     * Same on/off pattern as the other channels: the tag is "checked" when on and null when off.
     */
    private void setQQState(boolean checked) {
        if (checked) {
            qq_icon.setImageResource(R.drawable.umeng_socialize_qq_on);
            qq_icon.setTag("checked");
        } else {
            qq_icon.setImageResource(R.drawable.umeng_socialize_qq_off);
            qq_icon.setTag(null);
        }
    }

    private void setDoubanState(boolean checked) {
        if (checked) {
            douban_icon.setImageResource(R.drawable.umeng_socialize_douban_on);
            douban_icon.setTag("checked");
        } else {
            douban_icon.setImageResource(R.drawable.umeng_socialize_douban_off);
            douban_icon.setTag(null);
        }
    }

    private void setRenrenState(boolean checked) {
        if (checked) {
            renren_icon.setImageResource(R.drawable.umeng_socialize_renren_on);
            renren_icon.setTag("checked");
        } else {
            renren_icon.setImageResource(R.drawable.umeng_socialize_renren_off);
            renren_icon.setTag(null);
        }
    }

    /**
     * 发表微杂志
     */
    private void publishMagazine() {
        // Needs a network first. When HttpUtil.ISLOGIN is false, the login screen opens for a
        // result and onActivityResult starts the upload; otherwise the upload starts at once.
        hideKeyboard();
        if (checkInternet()) {
            Intent intent = new Intent();
            if (!HttpUtil.ISLOGIN) {
                DialogUtils.showShortToast(this, "请登录后发表微杂志");
                intent.putExtra("fromMainActivity", false);
                intent.setClass(WebpageShare.this, RegisterActivity.class);
                startActivityForResult(intent, BRAVILIN_LOGIN_CODE);
            } else {
                uploadFile();
            }
        }
    }

    /**
     * The NetworkChecked instance is created lazily. When there is no connection, the settings
     * dialog is shown and false is returned, so callers simply stop.
     */
    private boolean checkInternet() {
        if (network == null) {
            network = new NetworkChecked(this);
        }

        if (!network.internetEnable()) {
            showWifiDialog();
            return false;
        }
        return true;
    }

    /**
     * 网络不可用时提示用户打开网络设置
     */
    private void showWifiDialog() {
        // The first button calls connectWiFi(false) and opens the general settings screen; the
        // neutral button calls connectWiFi(true) and opens the wifi settings. Neither retries the
        // action that failed.
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.setting_share_wifi_connection)
                .setPositiveButton(getResources().getString(R.string.setting_gprs),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                network.connectWiFi(false);
                                Intent intent = new Intent("android.settings.SETTINGS");
                                startActivity(intent);
                            }
                        })
                .setNeutralButton(getResources().getString(R.string.setting_wifi),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                network.connectWiFi(true);
                                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                startActivity(intent);
                            }
                        })
                .create();
        dialog.show();
    }

    /**
     * Upload file
     */
    private void uploadFile() {
        // Clears any earlier cancel so the new run is not aborted at once. Each call that passes
        // the isActive check starts its own worker thread.
        cancelled = false;

        synchronized (lock) {
            if (!isActive) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clears results from any previous run so a retry rebuilds them from
                        // scratch.
                        bgMusicUrl = "";
                        imgUrl.clear();
                        // 初始化进度条，便于模拟显示进度的累加
                        if (!StringUtils.isEmpty(bgMusic)) {
                            // One progress unit for each image, one for the publish and one more
                            // when music is present. Example: 4 images with music gives 100 / 6 =
                            // 16, so the bar reads 64 after the images and 80 after the music
                            // before the final 100.
                            progressUnit = 100 / (imagePath.length + 1 + 1);
                        } else {
                            progressUnit = 100 / (imagePath.length + 1);
                        }
                        // Opens the progress dialog at 0 before the first upload.
                        getHandler().sendEmptyMessage(EVT_SHOW_PROGRESS);
                        // 图片单张图片上传
                        for (int i = 0; i < imagePath.length; i++) {
                            String filePath = imagePath[i];
                            // 第一张图片作为封面
                            if (i == 0) {
                                // The cover path is recorded even if the upload of this image
                                // later fails.
                                cover = filePath;
                            }
                            // 每张图片最多尝试上传两次
                            for (int j = 0; j < 2; j++) {
                                if (cancelled)
                                    return;

                                String fileUrl = uploadImage(filePath);
                                if (fileUrl != null) {
                                    imgUrl.put("" + i, fileUrl);
                                    getHandler().sendEmptyMessage(EVT_SHOW_PROGRESS);
                                    break;
                                }
                            }

                            // qiniuPath still null after the attempts means both failed. The
                            // dialog is hidden and the whole publish stops, with no partial
                            // magazine sent.
                            if (qiniuPath == null) {
                                getHandler().sendEmptyMessage(EVT_HIDE_PROGRESS);
                                DialogUtils
                                        .showShortToast(WebpageShare.this, "微杂志上传失败，请稍后再试");
                                return;
                            }
                        }
                        // 获取背景音乐上传后对应的地址
                        if (!StringUtils.isEmpty(bgMusic)) {
                            for (int j = 0; j < 2; j++) {
                                if (cancelled)
                                    return;
                                bgMusicUrl = uploadImage(bgMusic);
                                if (!StringUtils.isEmpty(bgMusicUrl)) {
                                    getHandler().sendEmptyMessage(EVT_SHOW_PROGRESS);
                                    break;
                                }
                            }
                        }

                        // 将相关的信息组装到json当中
                        JSONObject json = new JSONObject();
                        // 设置微杂志的标题，该标题由上传界面传入
                        json.put("title", title);

                        // 设置微杂志的tag
                        JSONArray tag = new JSONArray();
                        // Only the values of hotTheme go into "tag", not the button texts used as
                        // keys.
                        if (hotTheme != null && hotTheme.size() > 0) {
                            for (Iterator<String> iterator = hotTheme.keySet().iterator(); iterator
                                    .hasNext();) {
                                String key = (String) iterator.next();
                                String tagName = (String) hotTheme.get(key);
                                if (tagName != null) {
                                    tag.put(tagName);
                                }
                            }
                        }
                        json.put("tag", tag);

                        // 设置微杂志拥有的活动id以及活动名称
                        JSONArray activity = new JSONArray();
                        // At most one activity is normally present because buttonListener limits
                        // hotActivity to one entry.
                        if (hotActivity != null && hotActivity.size() > 0) {
                            for (Iterator<String> iterator = hotActivity.keySet().iterator(); iterator
                                    .hasNext();) {
                                String key = (String) iterator.next();
                                String[] activityName = (String[]) hotActivity.get(key);
                                JSONObject activityJson = new JSONObject();
                                activityJson.put("aid", activityName[0]);
                                activityJson.put("aname", activityName[1]);
                                activity.put(activityJson);
                            }
                        }
                        json.put("activity", activity);

                        // 获取微杂志的风格
                        if (position.equals("0")) {
                            json.put("style", "classic");
                        } else if (position.equals("1")) {
                            json.put("style", "vertical");
                        } else if (position.equals("2")) {
                            json.put("style", "horizontal");
                        }

                        // 获取微杂志在自定义模板中的动画效果
                        if (!position.equals("0")) {
                            json.put("display", animation);
                        }

                        // 获取微杂志封面的信息设置
                        JSONObject coverJson = new JSONObject();
                        JSONObject converImgJson = new JSONObject();

                        // 将封面的加载路径改成七牛的方式
                        coverUrl = "http://images.magazine.example/" + imgUrl.get("0");
                        converImgJson.put("url", imgUrl.get("0"));
                        converImgJson.put("description", bodyContent[0]);
                        coverJson.put("img", converImgJson);

                        // For non-classic styles the author, hits, title, avatar and date objects
                        // are copied from the incoming cover JSON. If any of them is missing,
                        // getJSONObject throws and the publish fails in the catch below.
                        if (coverJson != null && coverInfoJson != null && !position.equals("0")) {
                            JSONObject converAuthorJson = coverInfoJson.getJSONObject("author");
                            coverJson.put("author", converAuthorJson);
                            JSONObject converHitJson = coverInfoJson.getJSONObject("hits");
                            coverJson.put("hits", converHitJson);
                            JSONObject converTitleJson = coverInfoJson.getJSONObject("title");
                            coverJson.put("title", converTitleJson);
                            JSONObject converAvatarJson = coverInfoJson.getJSONObject("avatar");
                            coverJson.put("avatar", converAvatarJson);
                            JSONObject converDateJson = coverInfoJson.getJSONObject("date");
                            coverJson.put("date", converDateJson);
                        }
                        json.put("cover", coverJson);

                        // 获取微杂志的所有内页的设置信息
                        JSONArray pageJsonArray = new JSONArray();
                        // Pages start at index 1 because image 0 is the cover. Example: 4 uploaded
                        // images give pages 0–2 built from images 1–3 and bodyContent[1..3].
                        for (int i = 1; i < imgUrl.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", imgUrl.get(i + ""));
                            jsonObject.put("description", bodyContent[i]);
                            pageJsonArray.put(i - 1, jsonObject);
                        }
                        json.put("pages", pageJsonArray);

                        // 获取微杂志结尾页的信息
                        if (position.equals("0")) {
                            // Only the classic style carries the closing text.
                            json.put("end", end);
                        }

                        // 获取微杂志背景音乐信息
                        json.put("bgMusic", bgMusicUrl);

                        // 获取编辑微杂志的模板信息以及相应信息配置
                        if (position.equals("0")
                                && !classicalBackground.equals("")) {
                            JSONObject bgClassicJson = new JSONObject(
                                    classicalBackground);
                            json.put("bgClassic", bgClassicJson);
                        }

                        // 设置APP的版本信息
                        String appVersion = "android_"
                                + PhoneInfoUtils.getAppVersion(WebpageShare.this);
                        json.put("appVersion", appVersion);

                        // 获取微杂志发布用的链接
                        String arg1 = "/publish/classic.json";
                        if (position.equals("1")) {
                            arg1 = "/publish/vertical.json";
                        } else if (position.equals("2")) {
                            arg1 = "/publish/horizontal.json";
                        }

                        // 拼接传入的参数
                        String arg2 = "magazine=" + URLEncoder.encode(json.toString(), "UTF-8");

                        // 上传微杂志
                        if (!cancelled) {
                            // Set before posting so that a cancel tap from now on takes the
                            // "already cancelled" branch; once sent, the post is not aborted.
                            cancelled = true;
                            // 用于返回微杂志的URL地址
                            String result = HttpUtil.magazinePost(arg1, arg2, WebpageShare.this);
                            // The literal "false" marks a rejected publish. Any other reply must
                            // be JSON with a "txt_msg" link, and a null reply throws into the
                            // catch below.
                            if (!result.equalsIgnoreCase("false")) {
                                JSONObject resultJson = new JSONObject(result);
                                magazineURL = resultJson.getString("txt_msg");
                                // The bar is set to 100 on the UI thread because this code runs on
                                // the worker thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        progress.setProgress(100);
                                    }
                                });
                                // 如果是从草稿中导入的微杂志，则发布成功后删除本地文件
                                if (isDraft) {
                                    EZApplication.fileService.deleteDraftItem(draftTime);
                                }
                                sharing = true;
                                // sharing is set before the chain starts so back and close ask for
                                // confirmation. The 100 ms delay lets the full bar show before
                                // EVT_SHARE_CIRCLE closes it.
                                getHandler().sendEmptyMessageDelayed(EVT_SHARE_CIRCLE, 100);
                            } else {
                                getHandler().sendEmptyMessage(EVT_HIDE_PROGRESS);
                                DialogUtils.showShortToast(WebpageShare.this, "微杂志发布失败，请稍后再试");
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including missing extras, bad JSON or a failed post,
                        // hides the progress and shows the generic failure toast.
                        LogUtils.e(null, "publish failed", e);
                        getHandler().sendEmptyMessage(EVT_HIDE_PROGRESS);
                        DialogUtils.showShortToast(WebpageShare.this, "微杂志发布失败，请稍后再试");
                    }
                }
            }).start();
        }
    }
}
