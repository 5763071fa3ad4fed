/*
 * Shows a remote page or a local HTML file in a WebView and adds sharing, a menu, and a
 * favorite/like/comment bar around it. initData copies the launching extras into fields. onCreate
 * then configures the WebView according to whether path starts with "http" and according to the
 * from code. Scripts in the page call named Java objects, which post their work to mHandler on the
 * main thread. Favorite and like requests run on plain threads and report back through Message
 * codes to handlerMessage, which updates the counters and icons and mirrors the new state into the
 * page through setCommentStatus. The extras bundle is kept and forwarded to the share, edit and
 * selection screens.
 */
package com.bravilin.ui.activity.magazine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.beauty.Bucket;
import com.lz.beauty.Constant;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.ezshare.AnimCommon;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.ezshare.ExhibitionPreview;
import com.lz.imageview.AppUtil;
import com.lz.imageview.share.NetworkChecked;
import com.lz.social.square.ui.MorThemeActivity;
import com.lz.view.PopupMenu;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.ui.activity.magazine.classic.WebpageComments;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.activity.mine.BusinessActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineActionHandler;
import com.bravilin.ui.handler.MagazineComplaintHandler;
import com.bravilin.ui.popup.PreviewMenuPopup;
import com.lz.util.DialogUtils;
import com.bravilin.util.FileUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.GobackView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(12)
public class WebpagePreview extends BaseActivity implements View.OnTouchListener{
	/**
	 * Assigned at the end of onCreate, so it holds the most recently created preview.
	 */
	public static WebpagePreview instance;
	/**
	 * Request code for the comments screen; its result brings back likenum and liked in
	 * onActivityResult.
	 */
	public  static final int REQUEST_COMMENTS = 20;
	private static final int REQUEST_COMPLAINT = 102;
	/**
	 * Links openFileChooser to the matching branch in onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1; 
	/**
	 * Stays false for local file previews, and the back button then deletes the file at path;
	 * onCreate sets it to true for remote pages so those are never deleted.
	 */
	boolean isHistory = false;
	RelativeLayout webpage_top;
	Bundle bundle = null;
	/**
	 * The URL actually loaded, which can differ from path; it is also the base for the error
	 * page's retry link and for magazineOpen.
	 */
	String mUrl = "";
	String path;
	String title = "";
	String content;
	/**
	 * When 1, share and menu start disabled and are re-enabled only after onPageFinished posts
	 * message 1.
	 */
	int type = 0;
	/**
	 * Holds the wall-clock milliseconds at which onCreate ran.
	 */
	long numDays = 0l;
	/**
	 * imgUrls and netUrls are parallel lists filled in the same order. netUrls keeps the page's
	 * original src values and serves as the lookup key. Entries of imgUrls can be replaced by
	 * local file paths after a save or by the image viewer's result.
	 */
	ArrayList<String> imgUrls = new ArrayList<String>();
	ArrayList<String> netUrls = new ArrayList<String>();
	String statusvalue = "2";
	/**
	 * Filled by the page through setcover; while it is empty, share requests only show a "not
	 * loaded yet" toast.
	 */
	String coverUrl = "";	
	NetworkChecked network;
	PreviewMenuPopup menuPopup;
	
	/**
	 * One click handler shared by the back button and the favorite, like and comments areas, told
	 * apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_share_back:
				// A local preview file is removed when leaving; for example, a temp HTML file
				// under the preview folder is deleted before back() runs.
				if(!isHistory){
					File file = new File(path);
					if(file.exists())
						file.delete();
				}
				back();
				break;
			case R.id.layout_favorite:
				// collectFinished blocks repeated taps. It goes false before a request and returns
				// to true in handler cases 11 and 12, or at once when the user is sent to login.
				if(collectFinished) {
					collectFinished = false;
					if (!HttpUtil.getInstance().ISLOGIN) {
						collectFinished = true;
						moveToLogin();
						break;
					}
					// Which request runs depends on the current favorited flag. magazinePost does
					// network I/O, so each request runs on its own thread, and the result arrives
					// as message 11 or 12.
					if (favorited) {
						// 取消收藏
						new Thread(new Runnable() {
							public void run() {
								cancleFavorited();
							}
						}).start();
					} else {
						// 添加收藏
						new Thread(new Runnable() {
							public void run() {
								addFavorited();
							}
						}).start();
					}
				}
				break;
			case R.id.layout_like:
				if(likeFinished) {
					likeFinished = false;
					// Same guard pattern as favorites, with likeFinished released by message 8 or
					// 9.
					if (!HttpUtil.getInstance().ISLOGIN) {
						likeFinished = true;
						moveToLogin();
						break;
					}
					if (liked) {
						// 取消赞
						new Thread(new Runnable() {
							public void run() {
								cancleLike();
							}
						}).start();
					} else {
						// 添加赞
						new Thread(new Runnable() {
							public void run() {
								addLike();
							}
						}).start();
					}
				}
				break;
			case R.id.layout_comments:
				Intent commentIntent = new Intent();
				// Commenting requires login; the current like count and flag go along so the
				// comments screen can show them and hand back changes.
				if (!HttpUtil.getInstance().ISLOGIN) {
					moveToLogin();
					break;
				}
				commentIntent.setClass(
										WebpagePreview.this, 
										WebpageComments.class);
				commentIntent.putExtra("mid", mid);
				commentIntent.putExtra("title", title);
				commentIntent.putExtra("fromwhere", 1);
				commentIntent.putExtra("likenum", likeNum);
				commentIntent.putExtra("liked", liked);
				startActivityForResult(commentIntent, REQUEST_COMMENTS);
				break;
			default:
				break;
			}
		};
	}; 
	
	GobackView back;
	GobackView magazine_share;
	ImageView magazine_menu;
	WebView webView;
	ProgressBar progressBar;
	TextView titleView;
	LinearLayout layout_favorite;
	TextView favorite_tv;
	ImageView favorite_iv;
	LinearLayout layout_comments;
	TextView comments_tv;
	ImageView comments_iv;
	LinearLayout layout_like;
	TextView like_tv;
	ImageView like_iv;
	private String from;
	
	/**
	 * initData must run before initLinearlayout and the branches below, because they read from and
	 * path, which initData fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webpage_preview);
		// Registers this activity in WebpageShare's static field so the share screen can reach it.
		WebpageShare.activityPreview = this;
		numDays =  System.currentTimeMillis();
		webpage_top = (RelativeLayout) findViewById(R.id.webpage_top);
		initData();
		titleView = (TextView) findViewById(R.id.webpage_center_title);
		titleView.setText(R.string.share_by_webpage);
		back = (GobackView) findViewById(R.id.btn_share_back);
		back.setOnClickListener(listener);

		initLinearlayout();
		progressBar = (ProgressBar)findViewById(R.id.share_loading_progress);
		webView = (WebView)findViewById(R.id.share_webpage_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);  
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
//		不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Remote pages get the full client set, the JS bridges and the share/menu wiring; local
		// files get only MyClient.
		if(path.startsWith("http")){
			// For from "0" or "4", the share button is hidden and the menu is shown instead, so
			// sharing for these pages goes through the menu popup.
			if(from.equalsIgnoreCase("0") || from.equalsIgnoreCase("4")){
				magazine_share.setVisibility(View.INVISIBLE);
				magazine_menu.setVisibility(View.VISIBLE);

				magazine_share.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Sharing needs the cover URL the page reports; a fixed query suffix is
						// appended to the cover URL before it is passed to openShare.
						if (coverUrl == null || coverUrl.trim().length() == 0) {
							DialogUtils.showShortToast(
									WebpagePreview.this,
									"页面未加载完，请稍后再分享");
						} else {
							ShareManager.getInstance().openShare(
									WebpagePreview.this, title, path,
									coverUrl + "?imageView2/2/w/320");
						}
					}
				});	
			}else{
				magazine_share.setVisibility(View.VISIBLE);
				magazine_menu.setVisibility(View.GONE);
				
				magazine_share.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// from "3" opens a two-item chooser (manual matching or batch selection),
						// handled in createChooseItem.
						if(from.equalsIgnoreCase("3")){
							String[] items = {"手动配图","批量选图"};
							createChooseItem(magazine_share, items);
						}else if(from.equalsIgnoreCase("4")) {
							if (coverUrl == null || coverUrl.trim().length() == 0) {
								DialogUtils.showShortToast(
										WebpagePreview.this, 
										"页面未加载完，请稍后再分享");
							} else {
								ShareManager.getInstance().openShare(WebpagePreview.this, title, path, coverUrl + "?imageView2/2/w/320");
							}
						}else{
							intent2share();
						}
					}
				});	
			}
			ShareManager.getInstance().init(this);
			isHistory = true;
			if(from.equalsIgnoreCase("0")){
				mUrl = path + "&source=30&channel=90";
			}else{
				mUrl = path;
			}
			webView.setWebViewClient(new MyClient()); 
			webView.setWebChromeClient(new MyWebChromeClient()); 
			webView.setOnCreateContextMenuListener(createMenuListener);
			// "imagelistner2" is the name that the script injected by addImageClickListner calls
			// openImage on.
			webView.addJavascriptInterface(new JavascriptInterface(), "imagelistner2");
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			// The imageclick2 bridge, which receives the page's image list, is registered only for
			// URLs containing "user_classic".
			if(mUrl.contains("user_classic")){
				setWebview();
			}
			showProgress();
		}else{
			mUrl = Uri.fromFile(new File(path)).toString();
			webView.setWebViewClient(new MyClient());
		}
		// These buttons are re-enabled by onPageFinished, after a 200 ms delay through message 1.
		if(type == 1){
			magazine_share.setEnabled(false);
			magazine_menu.setEnabled(false);
		}
		// The bridges are added before loadUrl so that scripts running during the first load can
		// already find them.
		addJSInterface();
 		webView.loadUrl(mUrl);
		webView.requestFocus();
		// Without a magazine id there is nothing to like or favorite, so the bar is hidden
		// whatever from says.
		if (mid == null) {
			invalidMagazineButton();
		}
		instance = this;
	}
	
	private void initData(){
		// from defaults to "0" when the key is missing and pic_counts defaults to 0; with no
		// extras at all, every field keeps its initial value.
		if (getIntent() != null) {
			bundle = getIntent().getExtras();
		}
		if (bundle != null) {
			mid = bundle.getString("mid");
			path = bundle.getString("path");
			title = bundle.getString("title");
			content = bundle.getString("content");
			type = bundle.getInt("type");
			from = bundle.getString("from", "0");
			pic_counts = bundle.getInt("pic_counts", 0);
		}
	}

	private void initLinearlayout() {
		magazine_share = (GobackView) findViewById(R.id.magazine_share);
		// from "3" gives the share button the edit icons and label; every other code gets empty
		// drawables with an OK label.
		if(from.equalsIgnoreCase("3")){
			magazine_share.setBtnIds(R.drawable.file_edit_1,
					R.drawable.file_edit_2, R.string.magazine_edit);
		}else{
			magazine_share.setBtnIds(R.drawable.empty,
					R.drawable.empty, R.string.ok);
		}
		magazine_menu = (ImageView) findViewById(R.id.magazine_preview_menu);
		magazine_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap; the menu icon switches to its pressed image
				// and is restored by the dismiss listener. The vertical offset is the menu height
				// plus MainUtils' rect height plus one pixel.
				menuPopup = new PreviewMenuPopup(WebpagePreview.this, 
						magazine_menu);
				menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						magazine_menu.setImageResource(R.drawable.webpage_preview_menu);
					}
				});
				menuPopup.setFrom(path, from);
				int rectHeight = MainUtils.getRectHeight(
						WebpagePreview.this);
				menuPopup.setTop(rectHeight);
				magazine_menu.setImageResource(R.drawable.webpage_preview_menu_click);
				menuPopup.show(1, magazine_menu.getHeight() + rectHeight + 1);
			}
		});
		layout_favorite = (LinearLayout) findViewById(R.id.layout_favorite);
		favorite_tv = (TextView) findViewById(R.id.favorite_tv);
		favorite_iv = (ImageView) findViewById(R.id.favorite_iv);
		layout_favorite.setOnClickListener(listener);
		// All three areas get the touch listener, but onTouch only reacts to comments; it returns
		// false, so the click listener still fires.
		layout_favorite.setOnTouchListener(this);
		layout_comments = (LinearLayout) findViewById(R.id.layout_comments);
		comments_tv = (TextView) findViewById(R.id.comments_tv);
		comments_iv = (ImageView) findViewById(R.id.comments_iv);
		layout_comments.setOnClickListener(listener);
		layout_comments.setOnTouchListener(this);
		layout_like = (LinearLayout) findViewById(R.id.layout_like);
		like_tv = (TextView) findViewById(R.id.like_tv);
		like_iv = (ImageView) findViewById(R.id.like_iv);
		layout_like.setOnClickListener(listener);
		layout_like.setOnTouchListener(this);
		if(from.equalsIgnoreCase("0") || from.equalsIgnoreCase("4")){
			layout_favorite.setVisibility(View.VISIBLE);
			layout_comments.setVisibility(View.VISIBLE);
			layout_like.setVisibility(View.VISIBLE);
		}else{
			layout_favorite.setVisibility(View.GONE);
			layout_comments.setVisibility(View.GONE);
			layout_like.setVisibility(View.GONE);
		}
	}

	private void invalidMagazineButton() {
		layout_favorite.setVisibility(View.GONE);
		layout_comments.setVisibility(View.GONE);
		layout_like.setVisibility(View.GONE);
	}

	/**
	 * Uses reflection to follow the field types mWebViewCore, then mBrowserFrame, then the static
	 * sConfigCallback, and replaces that object's mWindowManager with the given one. It returns
	 * early when the callback is null, and any exception, such as a missing field, is swallowed,
	 * so the call is then a no-op.
	 */
	public void setConfigCallback(WindowManager windowManager) {  
        try {  
        	
            Field field = WebView.class.getDeclaredField("mWebViewCore");  
            field = field.getType().getDeclaredField("mBrowserFrame");  
            field = field.getType().getDeclaredField("sConfigCallback");  
            field.setAccessible(true);  

            Object configCallback = field.get(null);  

            if (null == configCallback) {  
                return;  
            }  

            field = field.getType().getDeclaredField("mWindowManager");  
            field.setAccessible(true);  
            field.set(configCallback, windowManager);  

        } catch (Exception e) {  
        }  
    } 
	
	/**
	 * Fetches mUrl with Jsoup on a background thread. title becomes the text of the <title>
	 * elements and content the text of the elements with class "text". On any exception both keep
	 * their previous values.
	 */
	private void ThreadStart(){
		new Thread(){
			@Override
			public void run() {
				try {
					Document doc = Jsoup.connect(mUrl).get();
					Elements elemtitle = doc.getElementsByTag("title");
					Elements elemcontent = doc.getElementsByClass("text");
					title = elemtitle.text();
					content = elemcontent.text();
					if(title == null)
						title = "";
					if(content == null)
						content = "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}	
	
	/**
	 * 本地图片添加监听事件
	 */
	private void setWebview(){
		// The page calls onImageClick with its image src array; the work is posted to mHandler so
		// the lists change only on the main thread.
		webView.addJavascriptInterface(new Object()
		{
			public void onImageClick(final String[] adImgs){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// An empty array leaves the previous lists intact; otherwise both lists
						// are rebuilt.
						if(adImgs.length != 0){
							imgUrls.clear();
							netUrls.clear();
						}
						for(int i = 0; i < adImgs.length ; i++){
							// Sources containing "line" are skipped in both lists at once, which
							// keeps index i of imgUrls matching index i of netUrls.
							if(!adImgs[i].contains("line")){
								imgUrls.add(adImgs[i]);
								netUrls.add(adImgs[i]);
							}
						}
					}
				});
			}
		}, "imageclick2");

	}

	/**
	 * Codes arrive from onPageFinished (1), complaint (REQUEST_COMPLAINT), the magazineInfo bridge
	 * (6), the counts bridge (7), the like requests (8, 9) and the favorite requests (11, 12); 10
	 * is sent internally to resync the page.
	 */
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:{
			magazine_share.setEnabled(true);
			magazine_menu.setEnabled(true);
			// Once the buttons are live, message 10 pushes the current like and favorite state
			// into the page.
			getHandler().sendEmptyMessage(10);
			break;
		}
		case REQUEST_COMPLAINT:
			dismissDialog();
			MagazineComplaintHandler mchandler = (MagazineComplaintHandler) msg.obj;
			// An empty error message means success. The menu popup is closed only on success, so a
			// failed report can be resent from it.
			if (StringUtils.isEmpty(mchandler.getErrorMsg())) {
				DialogUtils.showLongToast(this, "举报成功");
				if(menuPopup != null){
					menuPopup.dismissDialog();
				}
			} else {
				DialogUtils.showLongToast(this, "举报失败");
			}
			break;
		case 6:
			Intent commentIntent = new Intent();
			// This path checks login through the stored uid and token in the "reginf" preferences;
			// if either is empty, the user is sent to login.
			SharedPreferences sp = getSharedPreferences("reginf", MODE_PRIVATE);
			String username = sp.getString("uid", "");
			String auth_token = sp.getString("token", "");
			if(username.equals("") || auth_token.equals("")){				
				moveToLogin();
				break;
			}
			commentIntent.setClass(
									WebpagePreview.this, 
									WebpageComments.class);
			commentIntent.putExtra("mid", mid);
			commentIntent.putExtra("title", title);
			commentIntent.putExtra("fromwhere", 1);
			commentIntent.putExtra("likenum", likeNum);
			commentIntent.putExtra("liked", liked);
			startActivityForResult(commentIntent, REQUEST_COMMENTS);
			break;
		case 7:
			// Counts are ignored when there is no mid. The comment count is only displayed and is
			// not kept in a field.
			if (mid != null) {
				Bundle dataBundle = msg.getData();
				likeNum = dataBundle.getInt("like");
				like_tv.setText(likeNum + "");
				comments_tv.setText(dataBundle.getInt("comment") + "");
				favoritNum = dataBundle.getInt("favorit");
				favorite_tv.setText(favoritNum + "");
			}
			break;
		case 8:
			// The guard is released whether or not the request succeeded; on failure, liked and
			// likeNum stay as they were. After a like, the page call passes 0; for example,
			// likeNum 4 becomes 5 and the call is setCommentStatus('like', 0, 5).
			likeFinished = true;
			if (msg.getData().getBoolean("addLike")) {
				liked = true;
				likeNum += 1;
				like_tv.setText(likeNum + "");
				like_iv.setImageResource(R.drawable.magazine_favour1);
				webView.loadUrl("javascript:setCommentStatus('like', 0, "+ likeNum +")");
			}
			break;
		case 9:
			// A cancel passes 1 to the page; for example, likeNum 5 becomes 4 and the call is
			// setCommentStatus('like', 1, 4).
			likeFinished = true;
			if (msg.getData().getBoolean("cancleLike")) {
				liked = false;
				likeNum -= 1;
				like_iv.setImageResource(R.drawable.magazine_favour0);
				like_tv.setText(likeNum + "");
				webView.loadUrl("javascript:setCommentStatus('like', 1, "+ likeNum +")");
			}
			break;
		case 10:{
			// Mirrors both flags into the page using the same convention: 0 when active, 1 when
			// not.
			if(liked) {
				like_iv.setImageResource(R.drawable.magazine_favour1);
				webView.loadUrl("javascript:setCommentStatus('like', 0, "+ likeNum +")");
			} else {
				like_iv.setImageResource(R.drawable.magazine_favour0);
				webView.loadUrl("javascript:setCommentStatus('like', 1, "+ likeNum +")");
			}
			
			if(favorited) {
				favorite_iv.setImageResource(R.drawable.magazine_save1);
				webView.loadUrl("javascript:setCommentStatus('favorite', 0, "+ favoritNum +")");
			} else {
				favorite_iv.setImageResource(R.drawable.magazine_save0);
				webView.loadUrl("javascript:setCommentStatus('favorite', 1, "+ favoritNum +")");
			}
			break;
		
		}
		case 11:
			collectFinished = true;
			if (msg.getData().getBoolean("addFavorite")) {
				favorited = true;
				favoritNum += 1;
				favorite_iv.setImageResource(R.drawable.magazine_save1);
				favorite_tv.setText(favoritNum + "");
				webView.loadUrl("javascript:setCommentStatus('favorite', 0, "+ favoritNum +")");
			}
			break;
		case 12:
			collectFinished = true;
			if (msg.getData().getBoolean("cancleFavorite")) {
				favorited = false;
				favoritNum -= 1;
				favorite_iv.setImageResource(R.drawable.magazine_save0);
				favorite_tv.setText(favoritNum + "");
				webView.loadUrl("javascript:setCommentStatus('favorite', 1, "+ favoritNum +")");
			}
			break;
		}
	}
	
	/**
	 * Counters and flags shared between the click handlers, the JS bridges and handlerMessage.
	 * They change only in handlerMessage and in the main-thread callbacks.
	 */
	private int likeNum = 0;
	private int favoritNum = 0;
	private boolean liked = false;
	private boolean favorited = false;
	private String mid;              
	/**
	 * Number of pictures for the batch selection; createChooseItem raises it to at least 2.
	 */
	private int pic_counts = 0;											// 手动配图code
	
	private boolean likeFinished = true; //防止重复操作
	private boolean collectFinished = true; //防止重复操作
	
	private void addLike() {
		// Runs on a worker thread. Success means magazinePost's reply is anything other than
		// "false", compared without case. An exception is logged and counts as failure. Message 8
		// is always sent, so likeFinished is always released.
		boolean bol = false;
		try {
			String arg1 = "like/add.json";
			String arg2 = "mid=" + mid;
			if (!HttpUtil.getInstance().magazinePost(arg1, arg2, this)
					.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 8;
		Bundle bundle = new Bundle();
		bundle.putBoolean("addLike", bol);
		msg.setData(bundle);
		getHandler().sendMessage(msg);
	}

	private void cancleLike() {
		// Mirror of addLike against the cancel endpoint; it always sends message 9.
		boolean bol = false;
		try {
			String arg1 = "like/cancel.json";
			String arg2 = "mid=" + mid;
			if (!HttpUtil.getInstance().magazinePost(arg1, arg2, this)
					.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 9;
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancleLike", bol);
		msg.setData(bundle);
		getHandler().sendMessage(msg);
	}
	
	private void addFavorited() {
		// Same pattern for favorites; it always sends message 11, which releases collectFinished.
		boolean bol = false;
		try {
			String arg1 = "favorite/add.json";
			String arg2 = "mid=" + mid;
			if (!HttpUtil.getInstance().magazinePost(arg1, arg2, this)
					.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 11;
		Bundle bundle = new Bundle();
		bundle.putBoolean("addFavorite", bol);
		msg.setData(bundle);
		getHandler().sendMessage(msg);
	}

	/**
	* 分享按钮
	 */
	public void magazineShare() {
		// Remote pages from "0" or "4" share directly once the cover is known. from "3" opens the
		// chooser anchored at the menu icon. Other remote codes except "4", and all local files,
		// go to intent2share.
		if(path.startsWith("http")){
			if(from.equalsIgnoreCase("0") || from.equalsIgnoreCase("4")){
				if (coverUrl == null || coverUrl.trim().length() == 0) {
					DialogUtils.showShortToast(
							WebpagePreview.this, 
							"页面未加载完，请稍后再分享");
				} else {
					ShareManager.getInstance().openShare(WebpagePreview.this, title, path,coverUrl + "?imageView2/2/w/320");
				}
			}else{
				if(from.equalsIgnoreCase("3")){
					String[] items = {"手动配图","批量选图"};
					createChooseItem(magazine_menu, items);
				}else if(!from.equalsIgnoreCase("4")){
					intent2share();
				}
			}
		}else{
			intent2share();
		}
	}

	public void complaint(String project, String desc, String mobile) {
		// The handler object itself travels as msg.obj, so handlerMessage can read its error
		// message; the progress shown here is dismissed there.
		final MagazineComplaintHandler chandler = new MagazineComplaintHandler();
		Bundle data = new Bundle();
		data.putString("mid", mid);
		data.putString("item", project);
		data.putString("detail", desc);
		data.putString("mobile", mobile);
		showProgress();
		chandler.request(this, data, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_COMPLAINT, chandler));
				
			}
		});
	}
	
	
	private void cancleFavorited() {
		// Cancel counterpart of addFavorited; it always sends message 12.
		boolean bol = false;
		try {
			String arg1 = "favorite/cancel.json";
			String arg2 = "mid=" + mid;
			if (!HttpUtil.getInstance().magazinePost(arg1, arg2, this)
					.equalsIgnoreCase("false")) {
				bol = true;
			} else {
				bol = false;
			}
		} catch (Exception e) {
			DefaultExceptionHandler.writeErrorLog(e);
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 12;
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancleFavorite", bol);
		msg.setData(bundle);
		getHandler().sendMessage(msg);
	}
	
	private void showWifiDialog(){
		// Each button first passes the WiFi choice to network, then opens the general settings or
		// the WiFi settings.
		Dialog dialog = new AlertDialog.Builder(this)
		.setMessage(R.string.setting_share_wifi_connection)
		.setPositiveButton(getResources().getString(R.string.setting_gprs), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				network.connectWiFi(false);
				Intent it = new Intent("android.settings.SETTINGS");
				startActivity(it);
			}
		}).setNeutralButton(getResources().getString(R.string.setting_wifi), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				network.connectWiFi(true);
				Intent it = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(it);
			}
		}).create();
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through back() and consumed, so it never falls through to the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK){ 
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(){
		if (webView.canGoBack() && webView.getUrl().startsWith("http")) {
			back2top();
		}else{
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
	}
	
	private void back2top() {
		WebBackForwardList list = webView.copyBackForwardList() ;
		// The offset is minus the current index, so the WebView always lands on entry 0; for
		// example, at index 3 it moves by -3.
		webView.goBackOrForward(0 - list.getCurrentIndex()) ;
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its RelativeLayout parent before destroy, and the temporary
		// preview folder is emptied afterwards.
		webView.stopLoading();
		((RelativeLayout) (webView.getParent())).removeView(webView);
		webView.removeAllViews();
		webView.setVisibility(View.GONE);
		webView.destroy();
		AppUtil.deleteFolderExpPanrent(StorageUtils.getWebPreviewTmpDirectory(this));//将缓存清空
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the login screen; if still not logged in, only a failure toast is shown.
		if(requestCode == 20000){
			if(!HttpUtil.getInstance().ISLOGIN){
				Toast.makeText(WebpagePreview.this, "登录失败", Toast.LENGTH_LONG).show();
			}
		}
		// Only the fields are updated here; onResume runs after this callback and redraws the like
		// views from likeNum.
		if(requestCode == REQUEST_COMMENTS && data != null){
			likeNum = data.getIntExtra("likenum", 0);
			liked = data.getBooleanExtra("liked", false);
		}
		  // A null callback means no chooser is pending. A cancel or a missing URI still delivers
		  // null, so the page's file input is not left waiting. The callback is cleared after
		  // every answer.
		  if (requestCode == FILECHOOSER_RESULTCODE) { 
		        if (null == mUploadMessage) return; 
		        Uri result = data == null || resultCode != RESULT_OK ? null 
		                : data.getData(); 
		        if(result != null){
		        	String img = AppUtil.getPath(this, result);
		        	if(img == null){
		        		mUploadMessage.onReceiveValue(null);
		        		mUploadMessage = null;
		        		return;
		        	}
		        	File srcFile = new File(img);
		        	if(mUploadMessage == null) return;
		        	// The picked file goes through AppUtil.handleFile and then
		        	// FileUtils.getSimpleFilePath; if either throws, the path resolved from the
		        	// URI is used unchanged.
		        	try {
		            	String filePath = AppUtil.handleFile(this, srcFile).getAbsolutePath();
		            	img = FileUtils.getSimpleFilePath(filePath, WebpagePreview.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		result = Uri.fromFile(new File(img));
		    		mUploadMessage.onReceiveValue(result); 
		        }else{
		        	mUploadMessage.onReceiveValue(null);
		        }
		        mUploadMessage = null; 
		    } 
		// When the share screen returns an http URL, path and the kept bundle switch to it (type
		// 1, cover bytes from fileService). The WebView is not reloaded here.
		if(requestCode == Constant.SHARE_LOCALWEB_CODE){
			if(data != null){
				Bundle b = data.getExtras();
				if(null == b) return;
				String url = b.getString("url");
				if(url.startsWith("http")){
					byte[] cover = EZApplication.fileService.getWebpageCover(url);
					path = url;
					bundle.putString("path", path);
					bundle.putInt("type", 1);
					bundle.putByteArray("cbyte", cover);
				}
			}
		}
		if(requestCode == Constant.MAIN_EXHIBIT_CODE){
			if(data != null){
				ArrayList<String> urls = data.getStringArrayListExtra("urllist");
				// The viewer's list is accepted only when its size matches, so indexes stay
				// aligned with netUrls.
				if(urls != null && urls.size() == imgUrls.size())
					imgUrls = urls;
			}
		}
		// Passes the result to the sharing library's SSO handler registered for this request code,
		// if one exists.
		if (ShareManager.getInstance().getController() != null) {
			UMSsoHandler ssoHandler = ShareManager.getInstance()
					.getController().getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode,
						resultCode, data);
			}
		}
	}

	/**
	 * Pending upload callback; it is non-null only between openFileChooser and the matching
	 * result.
	 */
	private ValueCallback<Uri> mUploadMessage; 
	
	public void synCookies(Context context, String url) { 
		// Turns off cookie acceptance, removes session, all and expired cookies, and then syncs
		// the cookie store.
		CookieSyncManager.createInstance(context); 
		CookieManager cookieManager = CookieManager.getInstance(); 
		cookieManager.setAcceptCookie(false); 
		cookieManager.removeSessionCookie(); 
		cookieManager.removeAllCookie(); 
		cookieManager.removeExpiredCookie(); 
		CookieSyncManager.getInstance().sync(); 
	}

	/** 
	 * Load 时显示进度
	 *
	 */
	class MyWebChromeClient extends WebChromeClient{
		
		/**
		 * The page title fills title only when none was supplied, and it is also written into
		 * bundle so the share screen receives it.
		 */
		@Override
		public void onReceivedTitle(WebView view, String tiTitle) {
			if(AppUtil.isStrEmpty(title)){
				title = tiTitle;
				bundle.putString("title", title);
			}
			super.onReceivedTitle(view, tiTitle);
		}
		
	    /**
	     * The three overloads take the different argument lists a WebView may use; all route to
	     * the one-argument form, which stores the callback and opens an image picker.
	     */
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
	            openFileChooser(uploadMsg); 
	    } 
	 
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) { 
	        openFileChooser(uploadMsg); 
	    } 
	 
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) { 
	        mUploadMessage = uploadMsg; 
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
	        i.setType("image/*"); 
	        i.addCategory(Intent.CATEGORY_OPENABLE);  
	        WebpagePreview.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE ); 
	    } 
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
			// The loading dialog closes early once progress passes 70; for example, 75 closes it
			// and 60 does not.
			if(newProgress > 70){
				dismissDialog();
			}
		}
		
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		}
	}
	
	class MyClient extends WebViewClient {
		
		/**
		 * "ios:" links are swallowed. Every navigation clears the image lists, since the next page
		 * reports its own. When EZApplication.status is nonzero, links without "magazine" open in
		 * an external viewer; otherwise the WebView loads them itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("ios:")){
				return true;
			}
			imgUrls.clear();
			netUrls.clear();
			if(EZApplication.status != 0  && !url.contains("magazine")){
				System.out.println("load ---- " + " "+ url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}	
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			System.out.println("received ---- " + " "+ failingUrl);
			// The placeholder in the error page is replaced by mUrl, so the retry link reloads the
			// URL this activity started with.
			String reloadHtml = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta http-equiv=Content-Type content=\"text/html;charset=utf-8\"></head><body><div style='width:480px;position:absolute;text-align:center; top:45%;left:50%;margin-left:-240px;font-size:40px;'><div>页面读取失败，请稍候重试</div><div><a href=\"magazine_url\">刷新重试</a></div></div></body></html>";
	        webView.getSettings().setDefaultTextEncodingName("utf-8");
		    webView.loadDataWithBaseURL(null, reloadHtml.replace("magazine_url", mUrl), "text/html", "utf-8", null);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("start ---- " + " "+ url);
			progressBar.setVisibility(View.VISIBLE);		
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			dismissDialog();
			// For type 1: inject the image script, ask magazine.html pages for their content, and
			// enable the buttons after 200 ms through message 1. All other pages enable them at
			// once.
			if(type == 1){
				// 监听点击事件
				addImageClickListner();	
				if(url.endsWith("magazine.html")){
					webView.loadUrl("javascript:getcontent()");
				}
				getHandler().sendEmptyMessageDelayed(1, 200);
			}else{
				magazine_share.setEnabled(true);
				magazine_menu.setEnabled(true);
			}
		}
	}
	
	/**
	 * Downloads are handed to an external viewer; if no app can open the URL, the exception is
	 * ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
		@Override  
		public void onDownloadStart(String url, String userAgent,  
				String contentDisposition, String mimetype, long contentLength) {  
			try{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}catch(Exception e){
				
			}
		}  
	}
	
	/**
	 * The selector depends on mUrl: "classic" uses '.page-content img', and "dynamic" without
	 * "classic" uses '.m-img img'. With neither, imgs is undefined and the try block only logs.
	 * Each image's onclick calls openImage. The collected sources go to imageclick2, which exists
	 * only for "user_classic" pages; elsewhere that call throws inside the try, after the handlers
	 * are already attached.
	 */
	private void addImageClickListner() {  
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去  
        webView.loadUrl("javascript:(function(){"  
                + "try{var imgsSrc = [];"
                + ((mUrl.contains("classic"))?"var imgs = $('.page-content img');":"") 
                + ((!mUrl.contains("classic") && mUrl.contains("dynamic"))?"var imgs = $('.m-img img');":"") 
                + "for( var i=0; i < imgs.size(); i++ ){" 
                + "imgsSrc.push(imgs.eq(i).attr('src'));"
                + "imgs[i].onclick=function()  "      
                + "{ "       
                +       "window.imagelistner2.openImage(this.src);" 
                + "} "       
                + "}"
                + "window.imageclick2.onImageClick(imgsSrc);" 
                + "} catch(e){ console.log(e.message);}" 
                + "})()");   
    }  
	
	/**
	 * openImage finds the tapped source in netUrls and opens ExhibitionPreview at that index with
	 * imgUrls, which may already hold local paths. Sources containing "line" or not in the list
	 * are ignored.
	 */
	public class JavascriptInterface {  
	      
		 //点击图片的回调方法  
	    public void openImage(String img) {  
                if(!img.contains("line")){
                	int index = netUrls.indexOf(img);
                	if(index != -1){
                		Intent intent = new Intent(WebpagePreview.this, 
        						ExhibitionPreview.class);
                		Bundle bundle = new Bundle();
                		bundle.putInt("itemIndex", index);
                		bundle.putInt("type", 1);
                		bundle.putStringArrayList("urllist", imgUrls);
                		intent.putExtras(bundle);
        		        startActivityForResult(intent, Constant.MAIN_EXHIBIT_CODE);
                	}
                }
           
            return;  
	    }  
	}
	
	private View.OnCreateContextMenuListener createMenuListener = new View.OnCreateContextMenuListener() {  
        
        @Override  
        public void onCreateContextMenu(ContextMenu menu, View v,  
                ContextMenu.ContextMenuInfo menuInfo) {  
            // Long-press on an image only for from "0" or "4". If the image was already saved, its
            // local path replaces the page URL before the save dialog opens.
            final WebView.HitTestResult result = webView.getHitTestResult();  
           
            if(result.getType() == WebView.HitTestResult.IMAGE_TYPE && 
            		(from.equalsIgnoreCase("0") || from.equalsIgnoreCase("4"))){
                String extra = result.getExtra();
                if(!extra.contains("line")){
                	int index = netUrls.indexOf(extra);
                	if(index != -1 ){
                		extra = imgUrls.get(index);
                	}
                	showSavedDialog(extra);
                }
            }
        }  
    };
	
    private void showSavedDialog(final String imgUrl){
    	// The single item starts downImage on a new thread, because it may download over the
    	// network.
    	Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.pai_save_title)
		.setItems(new String[]{getText(R.string.pai_save_message).toString()}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						downImage(imgUrl);
					}
				}).start();
			}
		})
		.create();
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
    }
    
    private void setMagazineInfo(final String mid, final String title){
    	this.mid = mid;
    	this.title = title;
    }
	
	/**
	 * Remote images are streamed in 200-byte chunks into a temp file without an extension, then
	 * renamed to a .jpg in the edit folder. The timeouts are 3 s to connect and 15 s to read.
	 */
	private void downImage(String imgUrl) {
		if(imgUrl.startsWith("http")){
			InputStream inStream = null;
			File file = new File(AppUtil.getEditFolder(),
					"pai_" + System.currentTimeMillis() + ".jpg");
			File tmp = new File(AppUtil.getEditFolder(),
					"pai_" + System.currentTimeMillis());
			try {
				URL cvurl = new URL(imgUrl);
				HttpURLConnection httpc = (HttpURLConnection) cvurl
						.openConnection();
				httpc.setConnectTimeout(3 * 1000);
				httpc.setReadTimeout(15 * 1000);
				inStream = httpc.getInputStream();
				byte[] buffer = new byte[200];
				int count;
				OutputStream output = new FileOutputStream(tmp);
				while (true) {
					count = inStream.read(buffer, 0, 200);
					if (count != -1) {
						output.write(buffer, 0, count);
					} else {
						output.close();
						break;
					}
				}
				// After a successful rename, the file is registered with the media store and the
				// matching imgUrls entry points to it. finally removes the temp file only if the
				// rename left it behind.
				tmp.renameTo(file);
				if (file.exists()) {
				 AppUtil.addToMedia(getBaseContext().getContentResolver(),
				  file);
					DialogUtils.showShortToast(this, getString(R.string.preview_download_ok));
					int index = netUrls.indexOf(imgUrl);
					if(index != -1){
						imgUrls.set(index, file.getPath());
					}
				} else {
					DialogUtils.showShortToast(this, getString(R.string.preview_download_failed));
				}
			} catch (Exception e) {
				DialogUtils.showShortToast(this, getString(R.string.preview_download_failed));
			} finally {
				if (tmp.exists()) {
					tmp.delete();
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
					}
				}
			}
		}else{
			// Paths containing "ez_edit" count as already saved. Other local files are copied into
			// the edit folder, and their entry is found in imgUrls, because that list holds the
			// local path.
			if(imgUrl.contains("ez_edit")){
				DialogUtils.showShortToast(this, getString(R.string.file_had_saved));
			}else{
				File tmp = new File(imgUrl);
				File newfile = new File(AppUtil.getEditFolder(),
	                    "pai_" + System.currentTimeMillis() + ".jpg");
				AppUtil.copyFile(this, tmp, newfile);
				if (newfile.exists()) {
					this.addToMedia(newfile);
					DialogUtils.showShortToast(this, getString(R.string.preview_download_ok));
					int index = imgUrls.indexOf(imgUrl);
					if(index != -1){
						imgUrls.set(index, newfile.getPath());
					}
				} else {
					DialogUtils.showShortToast(this, getString(R.string.preview_download_failed));
				}
			}
		}
	}

	/**
	 * 添加到系统媒体库中
	 */
	private void addToMedia(final File file) {
		// Skips files already in the media store (a query result other than -1), missing files and
		// videos. Then it inserts the file to get an id and puts a record at the front of the
		// bucket whose path matches the parent folder.
		if (AppUtil.queryUriforImage(getBaseContext().getContentResolver(), file) != -1) {
			return;
		}
		if (!file.exists() || EZApplication.ezShare.isVideo(file.getName()))
			return;
		int id = AppUtil.addToMediaId(getBaseContext().getContentResolver(), file);
		String folder = file.getParent();
		Bucket bucket;
		for (int x = 0; x < ImageManager.bucketList.size(); x++) {
			bucket = ImageManager.bucketList.get(x);
			// A trailing slash is added when the bucket path has one; for example, folder
			// "/sdcard/edit" becomes "/sdcard/edit/" to match the bucket "/sdcard/edit/".
			if (bucket.getPath().endsWith("/")
					&& !folder.endsWith("/"))
				folder += "/";
			if (folder.equals(bucket.getPath())) {
				Images images = new Images();
				images.set_data(file.getPath());
				images.set_display_name(file.getName());
				images.set_id(id);
				images.set_size((int) file.length());
				images.setDate_modified(file.lastModified());
				images.setDate_added(file.lastModified());
				bucket.getImages().add(0, images);
				bucket.setImageCount(bucket.getImages().size());
				break;
			}
		}
		return;
	}
	
	public void intent2share(){
		// For local previews, the page's audioInit is called when the bg_music element is not
		// paused. The kept bundle, with title and cover, is passed on, and local previews wait for
		// a result under SHARE_LOCALWEB_CODE.
		if(!path.startsWith("http")){
			webView.loadUrl("javascript:try { if (!document.getElementById('bg_music').paused) audioInit(); } catch(e){}");
		}
		Intent intent = new Intent(this, WebpageShare.class);
		intent.putExtras(bundle);
		if(path.startsWith("http")){
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}else{
			startActivityForResult(intent, Constant.SHARE_LOCALWEB_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed colors for the comments area only: highlighted on down, restored on up.
		if (v.getId() == R.id.layout_comments) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				comments_tv.setTextColor(Color.parseColor("#c11924"));
				comments_iv.setImageResource(R.drawable.magazine_comments1);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				comments_tv.setTextColor(Color.parseColor("#666666"));
				comments_iv.setImageResource(R.drawable.magazine_comments0);
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes liked and favorited from the server each time the screen returns, but only
		// when logged in.
		if (HttpUtil.getInstance().ISLOGIN) {
			getMagazineActionData();
		}
	}

	private void getMagazineActionData() {
		if (mid != null) {
			Bundle bundle = new Bundle();
			bundle.putString("mid", mid);
			final MagazineActionHandler handler = new MagazineActionHandler();
			// The callback is posted to mHandler. The like text uses the current likeNum, not a
			// server count; only the two flags and the icons come from the handler.
			handler.request(this, bundle, new BaseHandler.IRequestCallBack() {

				@Override
				public void doingCallBack() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							liked = handler.isLiked();
							like_tv.setText(likeNum + "");
							if (liked) {
								like_iv.setImageResource(R.drawable.magazine_favour1);
							} else {
								like_iv.setImageResource(R.drawable.magazine_favour0);
							}

							favorited = handler.isFavorited();
							if (favorited) {
								favorite_iv.setImageResource(R.drawable.magazine_save1);
							} else {
								favorite_iv.setImageResource(R.drawable.magazine_save0);
							}
						}
					});
				}
			});
		}
	}
	/**
	 * 创建选项框
	 */
	private PopupMenu mPopup;
	
	/**
	 * Item ids equal their array index. Any open chooser is dismissed before a new one is built,
	 * so only one shows at a time. Both choices finish this activity.
	 */
	private void createChooseItem(View v,final String[] items) {
		ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
		for (int i = 0, size = items.length; i < size; i++) {
			PopupMenu.ItemBean item = new PopupMenu.ItemBean();
			item.setValue(items[i]);
			item.setId(i);
			list.add(item);
		}
		if (mPopup != null)
			if (mPopup.isShowing()) {
				mPopup.dismiss();
			}
		mPopup = new PopupMenu(this);
		mPopup.setData(v, list);
		mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {

			@Override
			public void onClick(View v, PopupMenu.ItemBean obj) {
				if(obj.getId() == 0){
					Intent intent = new Intent(WebpagePreview.this, MagazineEditActivity.class);
					// The kept bundle's from is replaced with "multipage" before it is passed to
					// the editor.
					bundle.remove("from");
					bundle.putString("from", "multipage");
					intent.putExtras(bundle);
					startActivity(intent);
					WebpagePreview.this.finish();
				}else if(obj.getId() == 1){
					// Minimum and maximum are both pic_counts, raised to at least 2; for example,
					// 1 becomes 2 and 5 stays 5.
					if(pic_counts < 2){
						pic_counts = 2;
					}
					Intent intent = new Intent();
					intent.setClass(WebpagePreview.this, PictureSelectActivity.class);
					Bundle b = new Bundle();
					b.putInt("entry", 1);
					b.putInt("min_counts", pic_counts);
					b.putInt("max_counts", pic_counts);
					b.putInt("from", 20);
					b.putSerializable("multipage", bundle.getSerializable("multipage"));
					intent.putExtras(b);
					AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					startActivity(intent);
					WebpagePreview.this.finish();
				}
			}

		});
	}
	
	private void addJSInterface(){
		// Bridge methods are called off the main thread, so anything touching views or fields is
		// posted to mHandler. getUID returns an empty string when no user is logged in and
		// schedules the login screen.
		webView.addJavascriptInterface(new Object(){
			public String getUID(){
				String uid = HttpUtil.getInstance().getLoginUserId();
				if(StringUtils.isEmpty(uid)){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							moveToLogin();
						}
					});				
					uid = "";
				}
				return uid;
			}
		}, "JSUser");
		
		webView.addJavascriptInterface(new Object() {
			public String getDevice() {
				// Always reports the fixed device code "30".
				return "30";
			}
		}, "JSDevice");
		
		webView.addJavascriptInterface(new Object(){
			public void clickShare(final String shareurl, final String sharemsg, final String imgurl){
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						ShareManager.getInstance().openShare(WebpagePreview.this, sharemsg, shareurl, imgurl);
					}
				});
			}
		}, "JSShare");
		
		webView.addJavascriptInterface(new Object(){
			public void shareclick(final String title, final String desc) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						WebpagePreview.this.title = title;
						content = desc;
					}
				});
			}
		}, "content");
		
		webView.addJavascriptInterface(new Object(){
			// The cover is stored both in coverUrl and in the kept bundle that intent2share
			// forwards.
			public void setCover(final String url) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						WebpagePreview.this.coverUrl = url;
						bundle.putString("cover", coverUrl);
					}
				});
			}
		}, "setcover");

		webView.addJavascriptInterface(new Object() {
			public void onLongClick(final String imgurl) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showSavedDialog(imgurl);
					}
				});
			}
		}, "longclick");
		
		webView.addJavascriptInterface(new Object() {
			// Stores the page's mid and title first, because message 6 reads them to open
			// comments.
			public void onLongClick(final String magazineMid,final String magazineTitle) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setMagazineInfo(magazineMid, magazineTitle);
						getHandler().sendEmptyMessage(6);
					}
				});
			}
		}, "magazineInfo");
		
		webView.addJavascriptInterface(new Object() {
			// Picks cancel or add by the favorited flag, like the favorite button, but it does not
			// check or set collectFinished.
			public void onCollect() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!HttpUtil.getInstance().ISLOGIN) {
							moveToLogin();
							return;
						}
						if (favorited) {
							// 取消收藏
							new Thread(new Runnable() {
								public void run() {
									cancleFavorited();
								}
							}).start();
						} else {
							// 添加收藏
							new Thread(new Runnable() {
								public void run() {
									addFavorited();
								}
							}).start();
						}
					}
				});
			}
		}, "collect");
		
		webView.addJavascriptInterface(new Object() {
			public void likeClick() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Uses the same likeFinished guard as the like button, so taps on the page
						// and on the bar cannot overlap.
						if(likeFinished) {
							likeFinished = false;
							if (!HttpUtil.getInstance().ISLOGIN) {
								likeFinished = true;
								moveToLogin();
								return;
							}
							if (liked) {
								// 取消赞
								new Thread(new Runnable() {
									public void run() {
										cancleLike();
									}
								}).start();
							} else {
								// 添加赞
								new Thread(new Runnable() {
									public void run() {
										addLike();
									}
								}).start();
							}
						}
					}
				});
			}
		}, "like");
		
		webView.addJavascriptInterface(new Object() {
			public void homepageOpen(final String puid,final int utype) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A tap on the logged-in user's own profile does nothing; utype 1 opens
						// the business page, anything else the guest page.
						if(!HttpUtil.getInstance().USERINFO.get("uid").equals(puid)){
							Intent gintent = new Intent();
							if(utype == 1){
								gintent.setClass(WebpagePreview.this, BusinessActivity.class);
							}else{
								gintent.setClass(WebpagePreview.this, GuestActivity.class);
							}
							gintent.putExtra("attentionUid", puid);
							startActivity(gintent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					}
				});
			}
		}, "homepage");
		
		webView.addJavascriptInterface(new Object() {
			public void magazineOpen(final String magazineOpen) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(WebpagePreview.this,WebpagePreview.class);
						Bundle bundle = new Bundle();
						bundle.putString("path", mUrl.split("=")[0] + "=" + magazineOpen);
						bundle.putInt("type", 1);
						bundle.putString("mid", magazineOpen);
						bundle.putString("content", "");
						intent.putExtras(bundle);
						startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
			}
		}, "magazine");
		
		webView.addJavascriptInterface(new Object(){
			// Counts are wrapped into message 7 so the views are updated in handlerMessage.
			public void setLikeAndCommentCounts(final int likeNum,final int commentsNum,final int saveNum){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						Bundle dataBundle = new Bundle();
						dataBundle.putInt("like", likeNum);
						dataBundle.putInt("comment", commentsNum);
						dataBundle.putInt("favorit", saveNum);
						msg.setData(dataBundle);
						msg.what = 7;
						getHandler().sendMessage(msg);
					}
				});
			}
		}, "likeAndCommentCounts");
		
		webView.addJavascriptInterface(new Object() {
			public void bravilinOnload() {
				LogUtils.d(null, "excute bravilin onload");
			}
		
			// Opens comments for the mid the page passes, not the field, while still sending the
			// current like state.
			public void showComments(final String mid,final String pid, final String title) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(WebpagePreview.this, WebpageComments.class);
						intent.putExtra("mid", mid);
						intent.putExtra("title", title);
						intent.putExtra("fromwhere", 1);
						intent.putExtra("likenum", likeNum);
						intent.putExtra("liked", liked);
						startActivityForResult(intent, REQUEST_COMMENTS);
					}
				});
			}

			public void activityDetail(final String aid) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The activity detail opens only when checkInternet reports a connection.
						if(HttpUtil.getInstance().checkInternet(WebpagePreview.this)){
							Intent i = new Intent();
							i.setClass(WebpagePreview.this, HuoDongDetailActivity.class);
							i.putExtra("activityid", aid);
							startActivity(i);
							AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
						}
					}
				});
			}

			public void themeDetail(final String theme) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(WebpagePreview.this, MorThemeActivity.class);
						intent.putExtra("theme", theme);
						startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
			}

			public void magazineEdit() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Returns to MainActivity with jump 3, clearing the activities above it in
						// the task.
						Intent intent = new Intent(WebpagePreview.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("service", true);
						bundle.putInt("jump", 3);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
		}, "bravilin");
	}
}
