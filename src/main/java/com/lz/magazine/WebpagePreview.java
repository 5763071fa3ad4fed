/*
 * Shows a magazine web page in a WebView and runs a bottom bar for like, favourite, comments and
 * share/send. The page is either remote (path starts with "http") or a locally generated HTML
 * file. The page's script calls back through named JavaScript bridge objects, and each bridge
 * posts its work to the main thread through mHandler. Network calls run on plain threads and
 * report through WPPreviewHandler messages, which update the counters and icons and call
 * setCommentStatus in the page. The like and favourite state is held in liked/favorited and
 * likeNum/favoritNum; liked and likeNum are static and so shared by every instance.
 */
package com.lz.magazine;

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
import android.os.Handler;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.imageview.share.NetworkChecked;
import com.lz.social.BaseActivity;
import com.bravilin.util.ShareManager;
import com.lz.social.mine.EnterprizeActivity;
import com.lz.social.mine.GuestAccessActivity;
import com.lz.social.mine.ui.RegisterActivity;
import com.bravilin.network.HttpUtil;
import com.lz.util.DialogUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 网页预览
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(12)
public class WebpagePreview extends BaseActivity implements View.OnTouchListener {

	/**
	 * Request code for the image picker started by openFileChooser. onActivityResult matches it,
	 * so it must not clash with 1101 or the Constant request codes.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	private String mid = null;// mid
	/**
	 * Static handler used by the bridges, the worker threads and other screens. onCreate assigns
	 * it and onResume assigns it again, so the most recently resumed instance gets the messages.
	 */
	public static WPPreviewHandler handler;
	private WPPreviewHandler previewHandler;
	ProgressBar progressBar;
	TextView titleView;
	boolean isHistory = false;// 是否是历史网页预览
	WebView webView;
	Bundle bundle = null;// 参数信息
	/**
	 * Created when the activity is constructed, on the main thread. Bridge callbacks arrive on a
	 * WebView thread and post their UI work here.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The URL actually loaded: for a remote page it is path plus a query suffix, for a local page
	 * it is a file URI built from path.
	 */
	String mUrl = "";
	String path;// 网页路径
	String title = "";
	String content = "";
	String[] imagePath; // 图片路径
	String bgMusic; // 背景音乐路径
	String[] bodyContent; // 正文内容
	String end; // 尾页
	String nickName; // 尾页昵称
	String position; // 尾页位置
	/**
	 * When type is 1 the send button stays disabled until onPageFinished schedules message 1.
	 */
	int type = 0; // 0，分享；1，发布
	/**
	 * Set to the wall-clock time in milliseconds when onCreate runs.
	 */
	long numDays = 0l;
	/**
	 * Kept index-aligned with netUrls. netUrls keeps the page's original image URLs for lookup,
	 * while imgUrls entries may be replaced by saved local paths or by the list returned from
	 * ExhibitionPreview.
	 */
	ArrayList<String> imgUrls = new ArrayList<String>();
	ArrayList<String> netUrls = new ArrayList<String>();
	/**
	 * Read from shared preferences in isCollected. Only "1" triggers the remote check.
	 */
	String statusvalue = "2";// 0未收藏；1已收藏;2未登录
	/**
	 * Filled by the page through the setcover bridge. While it is empty, the remote share button
	 * refuses to share.
	 */
	String coverUrl = "";

	GobackView back;

	TextView favour_tv;
	ImageView favour_iv;
	LinearLayout layout_favour;

	TextView comments_tv;
	ImageView comments_iv;
	LinearLayout layout_comments;

	TextView share_save_tv;
	ImageView share_save_iv;
	LinearLayout layout_share_save;

	TextView share_send_tv;
	ImageView share_send_iv;
	LinearLayout layout_share_send;

	RelativeLayout webpage_top;

	/**
	 * Static, so the count survives across instances; onResume copies it back into favour_tv.
	 */
	public static int likeNum = 0;
	private int favoritNum = 0;
	private boolean favorited = false;
	public static boolean liked = false;
	String tagInfo;
	String actionInfo;
	String classicalBackground;
	String animation;

	/**
	 * Draft and activity id from the extras, forwarded to the share screen by intent2share.
	 */
	private boolean isDraft = false;
	private String draftTime = null;
	private String activityId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Register this instance with WebpageShare before any bridge or message can reach it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webpage_preview);
		WebpageShare.activityPreview = this;

		numDays = System.currentTimeMillis();

		webpage_top = (RelativeLayout) findViewById(R.id.webpage_top);

		// Kept separately from the static handler so that onResume can restore it after another
		// instance has overwritten handler.
		previewHandler = new WPPreviewHandler();
		handler = previewHandler;

		if (getIntent() != null) {
			bundle = getIntent().getExtras();

		}
		if (bundle != null) {
			mid = bundle.getString("mid");
			path = bundle.getString("path");
			title = bundle.getString("title");
			content = bundle.getString("content");
			type = bundle.getInt("type");
			imagePath = bundle.getStringArray("imagePath");
			bodyContent = bundle.getStringArray("bodyContent");
			bgMusic = bundle.getString("bgMusic");
			end = bundle.getString("end");
			nickName = bundle.getString("nickName");
			position = bundle.getString("position");
			classicalBackground = bundle.getString("classicalBackground");
			animation = bundle.getString("animation");
			// A missing or empty animation falls back to "default".
			if (StringUtils.isEmpty(animation)) {
				animation = "default";
			}
			isDraft = bundle.getBoolean("isdraft");
			draftTime = bundle.getString("drafttime");
			activityId = bundle.getString("aid");
		}

		titleView = (TextView) findViewById(R.id.webpage_center_title);
		titleView.setText(R.string.share_by_webpage);

		back = (GobackView) findViewById(R.id.btn_share_back);
		back.setOnClickListener(listener);

		// Must run before the remote/local branch below, which uses share_send_tv, share_send_iv
		// and layout_share_send.
		initLinearlayout();

		progressBar = (ProgressBar) findViewById(R.id.share_loading_progress);

		// Does network work only when the stored login status is "1".
		isCollected();// 判断是否被收藏

		// 预览网页的WebView
		webView = (WebView) findViewById(R.id.share_webpage_webview);
		// JavaScript is required for every bridge registered below. LOAD_NO_CACHE makes each load
		// fetch fresh content.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Remote page. The send button shares the page URL instead of opening the local share
		// flow.
		if (this.path.startsWith("http")) {// 加载网络网页
			ShareManager.getInstance().init(this);
			share_send_tv.setText("分享");
			share_send_iv.setImageResource(R.drawable.send_unclick);
			layout_share_send.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The cover arrives from the page's setcover bridge, so sharing before the
					// page reports it shows a toast instead. A fixed query suffix is appended to
					// the cover URL for the thumbnail.
					if (coverUrl == null || coverUrl.trim().length() == 0) {
						DialogUtils.showShortToast(
								WebpagePreview.this, "页面未加载完，请稍后再分享");
					} else {
						ShareManager.getInstance().openShare(
								WebpagePreview.this, title, path, coverUrl
										+ "?imageView2/2/w/320");
					}
				}
			});
			// isHistory true tells the back button not to delete path. The suffix assumes path
			// already carries a query: a path ending in "?mid=5" becomes
			// "...?mid=5&source=30&channel=90".
			isHistory = true;
			mUrl = path + "&source=30&channel=90";
			webView.setWebViewClient(new MyClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.setOnCreateContextMenuListener(createMenuListener);
			webView.addJavascriptInterface(new JavascriptInterface(),
					"imagelistner2");

			// Only when MainActivity.status is 0 does the page get a download listener and the
			// extra image bridges. The same flag decides in MyClient whether links stay in the
			// WebView.
			if (MainActivity.status == 0) {
				webView.setDownloadListener(new MyWebViewDownLoadListener());
				setWebview();
			}

		} else {
			// Local page: the send button opens the share screen, and the touch listener gives
			// press feedback.
			layout_share_send.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					intent2share();
				}
			});
			layout_share_send.setOnTouchListener(this);
			isHistory = false;
			mUrl = Uri.fromFile(new File(path)).toString();
		}

		// Lets the page supply the share title and description. The assignment is posted so the
		// fields are only written on the main thread.
		webView.addJavascriptInterface(new Object() {
			public void shareclick(final String title, final String desc) {
				mHandler.post(new Runnable() {
					public void run() {
						WebpagePreview.this.title = title;
						WebpagePreview.this.content = desc;
					}
				});
			}
		}, "content");

		// Stores the cover both in coverUrl and in bundle, so intent2share forwards it as "cover".
		// bundle must be non-null here.
		webView.addJavascriptInterface(new Object() {
			public void setCover(final String url) {
				mHandler.post(new Runnable() {
					public void run() {
						coverUrl = url;
						bundle.putString("cover", coverUrl);
					}
				});
			}
		}, "setcover");

		// 添加长按监听
		webView.addJavascriptInterface(new Object() {
			// The page reports a long-pressed image URL and this offers the save dialog.
			public void onLongClick(final String imgurl) {
				mHandler.post(new Runnable() {
					public void run() {
						showSavedDialog(imgurl);
					}
				});
			}
		}, "longclick");

		// 添加微杂志ID的监听
		webView.addJavascriptInterface(new Object() {
			// Sets mid and title from the page, then message 6 opens comments or registration
			// depending on the stored login.
			public void onLongClick(final String magazineMid, final String magazineTitle) {
				mHandler.post(new Runnable() {
					public void run() {
						setMagazineInfo(magazineMid, magazineTitle);
						if (handler != null) {
							handler.sendEmptyMessage(6);
						}
					}
				});
			}
		}, "magazineInfo");

		// 添加收藏点击事件
		webView.addJavascriptInterface(new Object() {
			// Toggles the favourite based on the current favorited value. The request runs off the
			// main thread and its result comes back as message 11 or 12. When not logged in,
			// registration is opened with request code 1101.
			public void onCollect() {
				mHandler.post(new Runnable() {
					public void run() {
						if (HttpUtil.ISLOGIN) {
							new Thread(new Runnable() {
								public void run() {
									if (favorited) {
										cancleFavorited();
									} else {
										addFavorited();
									}
								}
							}).start();
						} else {
							Intent intent = new Intent();
							intent.setClass(WebpagePreview.this,
									RegisterActivity.class);
							intent.putExtra("fromMainActivity", false);
							startActivityForResult(intent, 1101);
						}
					}
				});
			}
		}, "collect");

		// 添加喜欢点击事件
		webView.addJavascriptInterface(new Object() {
			// Same pattern as collect, for likes; results come back as message 8 or 9.
			public void likeClick() {
				mHandler.post(new Runnable() {
					public void run() {
						if (HttpUtil.ISLOGIN) {
							new Thread(new Runnable() {
								public void run() {
									if (liked) {
										cancleLike();
									} else {
										addLike();
									}
								}
							}).start();
						} else {
							Intent intent = new Intent();
							intent.setClass(WebpagePreview.this,
									RegisterActivity.class);
							intent.putExtra("fromMainActivity", false);
							startActivityForResult(intent, 1101);
						}
					}
				});
			}
		}, "like");

		// 详情页 主页到个人中心
		webView.addJavascriptInterface(new Object() {
			// A utype of 1 opens EnterprizeActivity; any other value opens GuestAccessActivity,
			// passing puid as "attentionUid".
			public void homepageOpen(final String puid, final int utype) {
				mHandler.post(new Runnable() {
					public void run() {
						Intent gintent = new Intent();
						if (1 == utype) {
							gintent.setClass(WebpagePreview.this,
									EnterprizeActivity.class);
						} else {
							gintent.setClass(WebpagePreview.this,
									GuestAccessActivity.class);
						}
						gintent.putExtra("attentionUid", puid);
						startActivity(gintent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
			}
		}, "homepage");

		// 页面的位置跳转
		webView.addJavascriptInterface(new Object() {
			// Builds a new path by keeping mUrl up to its first "=" and appending the given id.
			// For example, "...?mid=5&source=30&channel=90" with id "9" gives "...?mid=9". The new
			// preview gets type 1, so its send button waits for page load.
			public void magazineOpen(final String magazineOpen) {
				mHandler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent(WebpagePreview.this,
								WebpagePreview.class);
						Bundle bundle = new Bundle();
						String mids = mUrl.split("=")[0];
						bundle.putString("path", mids + "=" + magazineOpen);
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

		// 获取喜欢、收藏、评论数
		webView.addJavascriptInterface(new Object() {
			// Turns the page's counts into message 7. The handler applies them only when mid is
			// known.
			public void setLikeAndCommentCounts(final int likeCounts,
					final int commentCounts, final int favoriteCounts) {
				mHandler.post(new Runnable() {
					public void run() {
						if (handler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("like", likeCounts);
							bundle.putInt("comment", commentCounts);
							bundle.putInt("favorit", favoriteCounts);
							msg.setData(bundle);
							msg.what = 7;
							handler.sendMessage(msg);
						}
					}
				});
			}
		}, "likeAndCommentCounts");

		// 获取微杂志JS加载完毕的动作
		webView.addJavascriptInterface(new Object() {
			public void bravilinOnload() {
				System.out.println("==========");
			}
		}, "bravilin");

		// Disabled here and re-enabled by message 1 after onPageFinished.
		if (type == 1) {
			layout_share_send.setEnabled(false);
		}

		// WebView加载web资源
		webView.loadUrl(mUrl);
		webView.requestFocus();

		// 检查网络
		if (HttpUtil.checkInternet(WebpagePreview.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String arg1 = "tag/hot.json";
					tagInfo = HttpUtil.magazineGetInfo(arg1, null,
							WebpagePreview.this);
				}
			}).start();
		}

		// Without a magazine id the like, favourite and comment buttons are hidden. Otherwise the
		// user's like and favourite state is fetched. The icons pick up that state later, through
		// message 10 or onResume.
		if (mid == null) {
			invalidMagazineButton();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String arg1 = "magazine/action.json";
					String arg2 = "mid=" + mid;
					actionInfo = HttpUtil.magazineGetInfo(arg1, arg2,
							WebpagePreview.this);
					if (actionInfo != null) {
						try {
							JSONObject actionJson = new JSONObject(actionInfo);
							// Both keys are optional here; a missing key leaves the earlier value.
							// A malformed body is only logged.
							if (actionJson.has("liked"))
								liked = (actionJson.getInt("liked") == 0 ? false
										: true);
							if (actionJson.has("favorited"))
								favorited = (actionJson.getInt("favorited") == 0 ? false
										: true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}

	}

	/**
	 * Binds three action buttons to the shared click listener and to onTouch. The send button's
	 * click listener is chosen later in onCreate.
	 */
	private void initLinearlayout() {
		layout_share_send = (LinearLayout) findViewById(R.id.layout_share_send);
		share_send_tv = (TextView) findViewById(R.id.share_send_tv);
		share_send_iv = (ImageView) findViewById(R.id.share_send_iv);

		layout_share_save = (LinearLayout) findViewById(R.id.layout_share_save);
		share_save_tv = (TextView) findViewById(R.id.share_save_tv);
		share_save_iv = (ImageView) findViewById(R.id.share_save_iv);
		layout_share_save.setOnClickListener(listener);
		layout_share_save.setOnTouchListener(this);

		layout_comments = (LinearLayout) findViewById(R.id.layout_comments);
		comments_tv = (TextView) findViewById(R.id.comments_tv);
		comments_iv = (ImageView) findViewById(R.id.comments_iv);
		layout_comments.setOnClickListener(listener);
		layout_comments.setOnTouchListener(this);

		layout_favour = (LinearLayout) findViewById(R.id.layout_favour);
		favour_tv = (TextView) findViewById(R.id.favour_tv);
		favour_iv = (ImageView) findViewById(R.id.favour_iv);
		layout_favour.setOnClickListener(listener);
		layout_favour.setOnTouchListener(this);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_share_back: { //返回键
				// For a local page the generated HTML file at path is deleted before closing.
				// Remote pages are left untouched.
				if (!isHistory) {
					File file = new File(path);
					if (file.exists()) {// 如果存在就将网页删除
						file.delete();
					}
				}
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			}
			// When logged in, the favourite is toggled on a worker thread, with the result
			// arriving as message 11 or 12. Otherwise registration opens with request code 1101.
			case R.id.layout_share_save: { //收藏
				if (HttpUtil.ISLOGIN) {
					if (favorited) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								cancleFavorited();
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								addFavorited();
							}
						}).start();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(WebpagePreview.this, RegisterActivity.class);
					intent.putExtra("fromMainActivity", false);
					startActivityForResult(intent, 1101);
				}
				break;
			}
			// Comments require login. This registration intent carries no "fromMainActivity"
			// extra, unlike the other buttons.
			case R.id.layout_comments: { // 评论
				Intent intent = new Intent();
				if (HttpUtil.ISLOGIN) {
					intent.setClass(WebpagePreview.this, WebpageComments.class);
					intent.putExtra("mid", mid);
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					intent.setClass(WebpagePreview.this, RegisterActivity.class);
					startActivityForResult(intent, 1101);
				}
				break;
			}
			// When logged in, the like is toggled on a worker thread, with the result arriving as
			// message 8 or 9. Otherwise registration opens with request code 1101.
			case R.id.layout_favour: { // 喜欢
				if (HttpUtil.ISLOGIN) {
					if (liked) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								cancleLike();
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								addLike();
							}
						}).start();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(WebpagePreview.this, RegisterActivity.class);
					intent.putExtra("fromMainActivity", false);
					startActivityForResult(intent, 1101);
				}
				break;
			}
			}
			
		}
	};

	/**
	 * 无微杂志ID的处理
	 */
	private void invalidMagazineButton() {
		// GONE removes the buttons from the layout instead of only disabling them.
		layout_share_save.setVisibility(View.GONE);
		layout_comments.setVisibility(View.GONE);
		layout_favour.setVisibility(View.GONE);
	}

	/**
	 * 通过反射替换WebView配置回调中的WindowManager
	 */
	public void setConfigCallback(WindowManager windowManager) {
		// Walks the private field chain mWebViewCore → mBrowserFrame → sConfigCallback and swaps
		// the callback's mWindowManager. Any missing field throws and is swallowed, so the method
		// does nothing on WebView implementations without these fields.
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
	 * jsoup 获取html页面内容
	 */
	private void ThreadStart() {
		// Fetches mUrl with Jsoup on a background thread. The title comes from the <title> tags
		// and the content from elements with class "text"; any failure is only logged and leaves
		// the fields as they were.
		new Thread() {
			public void run() {
				try {
					Document doc = Jsoup.connect(mUrl).get();
					Elements elemtitle = doc.getElementsByTag("title");
					Elements elemcontent = doc.getElementsByClass("text");
					title = elemtitle.text();
					content = elemcontent.text();
					if (title == null)
						title = "";

					if (content == null)
						content = "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 设置WebView的相关属性
	 */
	private void setWebview() {
		// Registered only when MainActivity.status is 0. The author callback posts a runnable with
		// an empty body.
		webView.addJavascriptInterface(new Object() {
			public void authorclick(final String token, final String uid) {
				mHandler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}, "author");


		// Replaces both image lists with the page's image URLs, skipping any that contain the
		// three marker substrings. An empty array leaves the previous lists unchanged, because the
		// clear only runs for a non-empty array.
		webView.addJavascriptInterface(new Object() {
			public void onImageClick(final String adImgs[]) {
				mHandler.post(new Runnable() {
					public void run() {
						if (adImgs.length != 0) {
							imgUrls.clear();
							netUrls.clear();
						}
						for (int i = 0; i < adImgs.length; i++) {
							if (!adImgs[i].contains("weizazhi")
									&& !adImgs[i].contains("weizazhi_line")
									&& !adImgs[i].contains("webcode")) {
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
	 * 点喜欢
	 */
	private void addLike() {
		// Posts like/add.json for mid on the calling worker thread. Any response other than
		// "false" (case-insensitive) counts as success; an exception, including a null response,
		// leaves bol false. The result is always sent as message 8, so handler must be non-null.
		boolean bol = false;
		try {
			String arg1 = "like/add.json";
			String arg2 = "mid=" + mid;
			String content = HttpUtil.magazinePost(arg1, arg2,
					WebpagePreview.this);
			if (content.equalsIgnoreCase("false")) {
				bol = false;
			} else {
				bol = true;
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
		handler.sendMessage(msg);
	}

	/**
	 * 取消喜欢
	 */
	private void cancleLike() {
		// Same as addLike, but against like/cancel.json, with the result sent as message 9 under
		// "cancleLike".
		boolean bol = false;
		try {
			String arg1 = "like/cancel.json";
			String arg2 = "mid=" + mid;
			String content = HttpUtil.magazinePost(arg1, arg2,
					WebpagePreview.this);
			if (content.equalsIgnoreCase("false")) {
				bol = false;
			} else {
				bol = true;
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
		handler.sendMessage(msg);
	}

	/**
	 * 点收藏
	 */
	private void addFavorited() {
		// Same pattern, against favorite/add.json, with the result sent as message 11 under
		// "addFavorite".
		boolean bol = false;
		try {
			String arg1 = "favorite/add.json";
			String arg2 = "mid=" + mid;
			String content = HttpUtil.magazinePost(arg1, arg2,
					WebpagePreview.this);
			if (content.equalsIgnoreCase("false")) {
				bol = false;
			} else {
				bol = true;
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
		handler.sendMessage(msg);
	}

	/**
	 * 取消收藏
	 */
	private void cancleFavorited() {
		// Same pattern, against favorite/cancel.json, with the result sent as message 12 under
		// "cancleFavorite".
		boolean bol = false;
		try {
			String arg1 = "favorite/cancel.json";
			String arg2 = "mid=" + mid;
			String content = HttpUtil.magazinePost(arg1, arg2,
					WebpagePreview.this);
			if (content.equalsIgnoreCase("false")) {
				bol = false;
			} else {
				bol = true;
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
		handler.sendMessage(msg);
	}

	NetworkChecked network;

	/**
	 * 检查网络
	 * 
	 * @return
	 */
	private boolean checkInternet() {
		// Creates NetworkChecked lazily on first use. When the network is unavailable it shows the
		// connection dialog and returns false.
		if (network == null)
			network = new NetworkChecked(this);
		boolean isCan = network.internetEnable();
		if (!isCan) {
			showWifiDialog();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 显示WiFi连接的Dialog
	 */
	private void showWifiDialog() {
		// The positive button calls connectWiFi(false) and opens the general settings screen; the
		// neutral button calls connectWiFi(true) and opens the Wi-Fi settings screen.
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.setting_share_wifi_connection)
				.setPositiveButton(
						getResources().getString(R.string.setting_gprs),
						new DialogInterface.OnClickListener() {
							@Override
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
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								network.connectWiFi(true);
								Intent intent = new Intent(
										"android.settings.WIFI_SETTINGS");
								startActivity(intent);
							}
						}).create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and consumes the key. Only with no history does
		// it finish, and it still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			finish();// 结束退出页面
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Detaches the WebView from its parent before destroying it; the cast requires that parent
		// to be a RelativeLayout. The web preview temp directory is then passed to
		// AppUtil.deleteFolderExpPanrent.
		webView.stopLoading();
		((RelativeLayout) webView.getParent()).removeView(webView);
		webView.removeAllViews();
		webView.setVisibility(View.GONE);
		webView.destroy();

		AppUtil.deleteFolderExpPanrent(StorageUtils
				.getWebPreviewTmpDirectory(this));
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Return from registration. When now logged in, the action state is fetched again and
		// message 10 refreshes the icons and the page. Here both keys are required: a missing key
		// throws JSONException, which is only logged.
		if (requestCode == 1101) {
			if (HttpUtil.ISLOGIN) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String arg1 = "magazine/action.json";
						String arg2 = "mid=" + mid;
						actionInfo = HttpUtil.magazineGetInfo(arg1, arg2,
								WebpagePreview.this);
						if (actionInfo != null) {
							try {
								JSONObject actionJson = new JSONObject(
										actionInfo);
								liked = (actionJson.getInt("liked") == 0 ? false
										: true);
								favorited = (actionJson.getInt("favorited") == 0 ? false
										: true);

								handler.sendEmptyMessage(10);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			} else {
				Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
			}
		}

		// Image picker result. The pending callback gets null when the pick was cancelled.
		// Otherwise the picked URI is resolved to a path, passed through AppUtil.handleFile and
		// delivered as a file URI, and the callback is then cleared.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();

            if (result != null) {
                String path = AppUtil.getPath(this, result);
                if (path == null) {
                    return;
                } else {
                    File tmpFile = new File(path);

                    if (mUploadMessage == null) return;

                    result = Uri.fromFile(AppUtil.handleFile(this, tmpFile));
                }
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
		}
		// Return from the share screen. If it reports a published "http" URL, path, bundle type
		// and cover bytes are switched to that URL, so a later share uses the remote page. The
		// "url" extra must be present, because startsWith is called on it.
		if (requestCode == Constant.SHARE_LOCALWEB_CODE) {
			if (data != null) {
				Bundle b = data.getExtras();
				if (b == null)
					return;
				String url = b.getString("url");
				if (url.startsWith("http")) {
					byte[] cover = EZApplication.fileService.getWebpageCover(url);
					path = url;
					bundle.putString("path", path);
					bundle.putInt("type", 1);
					bundle.putByteArray("cbyte", cover);
				}
			}
		}
		//返回编辑图片url更改
		if(requestCode == Constant.MAIN_EXHIBIT_CODE){
			if(data != null){
				ArrayList<String> urls = data.getStringArrayListExtra("urllist");
				if(urls != null && urls.size()==imgUrls.size()){
					imgUrls = urls;
				}
				
			}
			
			
		}
		

		// Every result is also offered to the share controller's SSO handler for its request code,
		// so a social sign-in started from sharing can complete.
		if (ShareManager.getInstance().getController() != null) {
			UMSsoHandler ssoHandler = ShareManager.getInstance()
					.getController().getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		
		

	}

	/**
	 * Pending upload callback from the page. It is set by openFileChooser and answered in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Feeds page title and load progress into the activity and routes file inputs to the system
	 * picker.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String tt) {
			// A title from the extras or the content bridge is kept; the page title is used only
			// when none is set. It is also copied into bundle for the share screen.
			if (AppUtil.isStrEmpty(title)) {
				title = tt;
				bundle.putString("title", title);
			}
			super.onReceivedTitle(view, tt);
		}

		/**
		 * The three openFileChooser signatures match what different WebView versions call, and all
		 * of them funnel into the one-argument version.
		 */
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			openFileChooser(uploadMsg);
		}

		/**
		 * Remembers the callback and starts a chooser limited to images, with the result coming
		 * back under FILECHOOSER_RESULTCODE.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(
					Intent.createChooser(intent, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			super.onReachedMaxAppCacheSize(requiredStorage, quota,
					quotaUpdater);
		}

	}

	/**
	 * Turns off cookie acceptance, removes session, all and expired cookies, then syncs. The url
	 * argument is not read.
	 */
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(false);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieManager.removeExpiredCookie();
		CookieSyncManager.getInstance().sync();
	}

	class MyClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation clears the image lists, so URLs from the previous page are never
			// matched against the new one.
			imgUrls.clear();
			netUrls.clear();
			// With status 0, links load inside the WebView. Otherwise the link is handed to an
			// external ACTION_VIEW activity and the WebView load is cancelled by returning true.
			if (MainActivity.status == 0) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				System.out.println("load ----  " + url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			    return true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			System.out.println("received ----  " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("start ----  " + url);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("finish ----  " + url);
			progressBar.setVisibility(View.GONE);

			// For type 1, a finished magazine.html page gets getcontent() called on it. Message 1
			// then follows 200 ms later to enable send and refresh the like and favourite state.
			// Other types enable send at once.
			if (type == 1) {

				if (url.endsWith("magazine.html")) {
					webView.loadUrl("javascript:getcontent()");
				}
				handler.sendEmptyMessageDelayed(1, 200);
			} else {
				layout_share_send.setEnabled(true);
			}
		}

	}
	
	/**
	 * Registered as "imagelistner2". openImage acts only on magazine.html and on images without
	 * the marker substrings, and only for URLs already in netUrls. It opens ExhibitionPreview at
	 * that index with imgUrls, and the edited list comes back under MAIN_EXHIBIT_CODE.
	 */
	public class JavascriptInterface {

		public void openImage(String img) {
			if (webView.getUrl().endsWith("magazine.html")) {
				if (!img.contains("weizazhi") && !img.contains("weizazhi_line") && !img.contains("webcode")) {
					int index = netUrls.indexOf(img);
					if (index != -1) {
						Intent intent = new Intent(WebpagePreview.this, ExhibitionPreview.class);
						Bundle bundle = new Bundle();
						bundle.putInt("itemIndex", index);
						bundle.putInt("type", 1);
						bundle.putStringArrayList("urllist", imgUrls);
						intent.putExtras(bundle);
						startActivityForResult(intent, Constant.MAIN_EXHIBIT_CODE);
					}
				}

			}

		}
	}

	/**
	 * Injects a script that resolves each img src by replacing "magazine.html" in the page
	 * location: ".../book/magazine.html" with src "p/1.jpg" gives ".../book/p/1.jpg". It also sets
	 * each image's onclick and hands the array to window.imageclick.onImageClick. Script errors
	 * are swallowed by its try/catch.
	 */
	private void addImageClickListner() {

		webView.loadUrl("javascript:(function(){try{" + "var imgsSrc = [];"
				+ "var imgs = document.getElementsByTagName('img');"
				+ "for( var i=0,l=imgs.length; i<l; i++ )" + "{"
				+ "var img = imgs[i];"
				+ "var src = location.href.replace('magazine.html', img.getAttribute('src'));"
				+ "imgsSrc.push(src);"
				+ "imgs[i].onclick=function()  {" + "window.imagelistner.openImage(this.src);}" + " }"
				+ "window.imageclick.onImageClick(imgsSrc);" + "} catch(e){}" + "})()");

	}

	/**
	 * On a long-pressed image in magazine.html, the network URL is mapped to its imgUrls entry, so
	 * an image already saved offers its local path. URLs not in netUrls are offered as they are.
	 */
	private View.OnCreateContextMenuListener createMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			WebView.HitTestResult hitTestResult = webView.getHitTestResult();
			if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
					&& webView.getUrl().endsWith("magazine.html")) {
				final String url = hitTestResult.getExtra();
				if (!url.contains("weizazhi") && !url.contains("weizazhi_line") && !url.contains("webcode")) {
					int index = netUrls.indexOf(url);
					String path = url;
					if(index != -1){
						path = imgUrls.get(index);
					}
					showSavedDialog(path);
				}
			}
		}
	};

	/**
	 * A one-item list dialog. Picking the item downloads the image on a new thread, because
	 * downImage does blocking I/O.
	 */
	private void showSavedDialog(final String imgUrl) {
		Dialog d = new AlertDialog.Builder(WebpagePreview.this)
				.setTitle(R.string.pai_save_title)
				.setItems(
						new String[] { getText(R.string.pai_save_message).toString() },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new Runnable() {
									public void run() {
										downImage(imgUrl);
									}
								}).start();

							}
						})
				.create();
		d.setCanceledOnTouchOutside(true);
		d.show();
	}
	/**
	 * Replaces the current magazine id and title with the values the page reports.
	 */
	private void setMagazineInfo(final String vmookmid,final String vmooktitle){
		mid = vmookmid;
		title= vmooktitle;
	}
	
	/**
	 * 下载图片
	 * 
	 * @param imgUrl
	 */
	private void downImage(String imgUrl) {
		// Saves an image into the edit folder and sets the toast text on the calling worker
		// thread. The toast itself is shown through runOnUiThread at the end.
		File file = null;

		if (imgUrl.startsWith("http")) {

			// The download goes to an extension-less temp file and is renamed to the .jpg name
			// only after the stream ends. The finally block removes whatever temp file is left.
			file = new File(AppUtil.getEditFolder(), 
					"pai_" + System.currentTimeMillis() + ".jpg");
			File tmp = new File(AppUtil.getEditFolder(), 
					"pai_" + System.currentTimeMillis());
			InputStream inStream = null;
			try {
				URL cvurl = new URL(imgUrl);
				HttpURLConnection httpc = (HttpURLConnection) cvurl
						.openConnection();
				// Waits at most 3 s to connect and 15 s between reads.
				httpc.setConnectTimeout(3000);
				httpc.setReadTimeout(15000);
				inStream = httpc.getInputStream();
				// 设置缓冲数组为200字节
				byte[] buffer = new byte[200];
				int count = 0;
				OutputStream output = new FileOutputStream(tmp);
				while ((count = inStream.read(buffer, 0, buffer.length)) != -1) {
					output.write(buffer, 0, count);
				}
				output.close();
				tmp.renameTo(file);
				// On success the file is registered with the media store, and the imgUrls entry at
				// the URL's netUrls index is replaced. Later saves of the same image then see the
				// local path.
				if (file.exists()) {
					AppUtil.addToMedia(getBaseContext().getContentResolver(),
							file);
					EZApplication.ezToast.setText(R.string.preview_download_ok);
					int index = netUrls.indexOf(imgUrl);
					if(index != -1){
						imgUrls.set(index, file.getPath());
					}
				} else {
					EZApplication.ezToast
							.setText(R.string.preview_download_failed);
				}
			} catch (Exception e1) {
				EZApplication.ezToast.setText(R.string.preview_download_failed);
			} finally {
				if (tmp.exists()) {
					tmp.delete();
				}
				try {
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
				}
			}
		} else {
			// A local path containing "ez_edit" is treated as already saved. Any other local path
			// is copied into the edit folder and added to the media store and the in-memory
			// buckets.
			if (!imgUrl.contains("ez_edit")) {
				File tmp = new File(imgUrl);
				File newfile = new File(AppUtil.getEditFolder(), 
						"pai_" + System.currentTimeMillis() + ".jpg");
				AppUtil.copyFile(this, tmp, newfile);
				if (newfile.exists()) {
					addToMedia(newfile);
					EZApplication.ezToast.setText(R.string.preview_download_ok);
					int index = imgUrls.indexOf(imgUrl);
					if(index != -1){
						imgUrls.set(index, newfile.getPath());
					}
				} else {
					EZApplication.ezToast
							.setText(R.string.preview_download_failed);
				}

			} else {
				EZApplication.ezToast.setText(R.string.file_had_saved);
			}
		}
		runOnUiThread(new Runnable() {
			public void run() {
				EZApplication.ezToast.show();
			}
		});

	}

	/**
	 * Acts only for a file that is not yet in the media store, exists and is not a video. It
	 * inserts the file into the media store and prepends a matching Images entry to the in-memory
	 * bucket for its folder.
	 */
	private void addToMedia(File file) {
		if (AppUtil.queryUriforImage(getBaseContext().getContentResolver(),
				file) == -1 && file.exists()) {
			if (!EZApplication.ezShare.isVideo(file.getName())) {
				int id = AppUtil.addToMediaId(getBaseContext()
						.getContentResolver(), file);
				String folder = file.getParent();
				Bucket bucket = null;
				Images images = null;
				for (int x = 0; x < ImageManager.bucketList.size(); x++) {
					bucket = ImageManager.bucketList.get(x);
					// Makes the comparison tolerate a trailing slash. Folder "/a/b" against bucket
					// "/a/b/" becomes "/a/b/" and then matches.
					if (bucket.getPath().endsWith("/")
							&& !folder.endsWith("/")) {
						folder += "/";
					}
					if (folder.equals(bucket.getPath())) {
						images = new Images();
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
			}
		}
	}

	/**
	 * Download links are handed to an external ACTION_VIEW activity. Any failure, such as no
	 * matching activity, is ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断页面是否被收藏
	 */
	public void isCollected() {
		// Only with stored status "1" is the server asked whether this page is collected. The
		// token comes from the user-info preferences, defaulting to "0".
		SharedPreferences sharedata = getSharedPreferences("ezshare_sdk_setting_login", 0);
		statusvalue = sharedata.getString("status_data", "2");
		if (statusvalue.equals("1")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The id is the second-to-last segment of path: ".../123/index.html" splits on
					// "/" to give "123". A path with fewer than two segments throws here.
					String[] value = path.split("/");
					String mid = value[value.length - 2];
					SharedPreferences sharedata2 = getSharedPreferences(
							"ezshare_sdk_setting_UserInfor", 0);
					String gettoken = sharedata2.getString("token_data", "0");
					try {
						URL httpurl = new URL("http://host.example:8090/"
								+ "isCollected.m?token=" + gettoken + "&mid="
								+ mid);
						HttpURLConnection connection = (HttpURLConnection) httpurl
								.openConnection();
						// 设置连接超时为5秒
						connection.setConnectTimeout(5000);
						// 设置请求类型为Get类型
						connection.setRequestMethod("GET");
						InputStream retInput = connection.getInputStream();
						ByteArrayOutputStream retOut = new ByteArrayOutputStream();
						byte[] retBuf = new byte[1000];
						int ret = -1;
						while ((ret = retInput.read(retBuf)) != -1) {
							retOut.write(retBuf, 0, ret);
						}
						retOut.close();
						retInput.close();
						String errStr;
						try {
							errStr = retOut.toString("UTF-8");
						} catch (UnsupportedEncodingException e) {
							errStr = retOut.toString();
						}
						// The full body is read before the status check. On 200, a body containing
						// "false" sends message 4 and one containing "true" sends message 5.
						if (connection.getResponseCode() == 200) {
							if (errStr.contains("false")) {
								handler.sendEmptyMessage(4);
							}
							if (errStr.contains("true")) {
								handler.sendEmptyMessage(5);
								return;
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Opens the share screen with the preview's bundle. For a local page it first runs the page's
	 * audioInit() when the bg_music element is not paused.
	 */
	public void intent2share() {
		if (!path.startsWith("http")) {
			WebView webView = (WebView) findViewById(R.id.share_webpage_webview);
			webView.loadUrl("javascript:try { if (!document.getElementById('bg_music').paused) audioInit(); } catch(e){}");
		}
		// 将图文信息赋值
		Intent intent = new Intent(this, WebpageShare.class);
		intent.putExtras(bundle);
		// Puts the draft flag and time into bundle only when both are set.
		if (isDraft && draftTime != null) {
			bundle.putBoolean("isdraft", isDraft);
			bundle.putString("drafttime", draftTime);
		}
		if (activityId != null) {
			bundle.putString("aid", activityId);
		}
		// A remote page starts a plain share. A local page waits for a result under
		// SHARE_LOCALWEB_CODE, so onActivityResult can switch to the published URL.
		if (path.startsWith("http")) {
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			startActivityForResult(intent, Constant.SHARE_LOCALWEB_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Created in onCreate, so it runs on the main thread. It is the only place where results from
	 * worker threads and bridges touch views and the like/favourite state.
	 */
	public class WPPreviewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 sends message 2 to whichever editor handlers exist, then closes this
			// preview.
			case 0: {
				if (WebpageEditActivity.handler != null) {
					WebpageEditActivity.handler.sendEmptyMessage(2);
				}
				if(WebpageTemplateEditActivity.myhandle != null){
					WebpageTemplateEditActivity.myhandle.sendEmptyMessage(2);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			}
			// Message 1 comes after page load for type 1: it enables send and chains message 10 to
			// push the like and favourite state into the page.
			case 1: {
				layout_share_send.setEnabled(true);
				handler.sendEmptyMessage(10);
			}
				break;
			// Message 6 decides login from the "reginf" preferences, requiring both uid and token
			// to be non-empty. It does not use HttpUtil.ISLOGIN like the buttons do.
			case 6: {
				Intent intent = new Intent();
				SharedPreferences sp = getSharedPreferences("reginf", Context.MODE_PRIVATE);
				String username = sp.getString("uid", "");
				String auth_token = sp.getString("token", "");
				if(!username.equals("")&&!auth_token.equals("")) {
					intent.setClass(WebpagePreview.this, WebpageComments.class);
					intent.putExtra("mid", mid);
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					intent.setClass(WebpagePreview.this, RegisterActivity.class);
					startActivityForResult(intent, 1101);
				}
				break;

			}
			//保存赞和评论的数量
			case 7:{
				if(mid != null){
					Bundle dataBundle = msg.getData();
					likeNum = dataBundle.getInt("like");
					favour_tv.setText(likeNum+"");
					comments_tv.setText(dataBundle.getInt("comment")+"");
					favoritNum = dataBundle.getInt("favorit");
					share_save_tv.setText(favoritNum+"");
				}
				break;
			}
			//处理赞
			case 8:{
				if(msg.getData().getBoolean("addLike")){
					liked = true;
					likeNum++;
					favour_tv.setText(likeNum+"");
					favour_iv.setImageResource(R.drawable.magazine_favour1);
					webView.loadUrl("javascript:setCommentStatus('like', 0, " + likeNum+")");
				}
				break;
			}
			// Message 9: after a successful cancel, the count is decremented and the page receives
			// state 1.
			case 9:{
				if(msg.getData().getBoolean("cancleLike")){
					liked = false;
					likeNum--;
					favour_iv.setImageResource(R.drawable.magazine_favour0);
					favour_tv.setText(likeNum+"");
					webView.loadUrl("javascript:setCommentStatus('like', 1, " + likeNum+")");
				}
				break;
			}
			// Message 10 pushes the current liked and favorited state into the icons and the page
			// without changing any counts.
			case 10: {
				if(liked){
					favour_iv.setImageResource(R.drawable.magazine_favour1);
					webView.loadUrl("javascript:setCommentStatus('like', 0, " + likeNum+")");
				}else{
					favour_iv.setImageResource(R.drawable.magazine_favour0);
					webView.loadUrl("javascript:setCommentStatus('like', 1, " + likeNum+")");
				}
				if(favorited){
					share_save_iv.setImageResource(R.drawable.magazine_save1);
					webView.loadUrl("javascript:setCommentStatus('favorite', 0, " + favoritNum+")");
				}else{
					share_save_iv.setImageResource(R.drawable.magazine_save0);
					webView.loadUrl("javascript:setCommentStatus('favorite', 1, " + favoritNum+")");
				}
				break;
			}
			//接收收藏的消息
			case 11:{
				if(msg.getData().getBoolean("addFavorite")){
					favorited =true;
					favoritNum++;
					share_save_iv.setImageResource(R.drawable.magazine_save1);
					share_save_tv.setText(favoritNum+"");
					webView.loadUrl("javascript:setCommentStatus('favorite', 0, " + favoritNum+")");
				}
				break;
			}
			// Message 12: after a successful favourite cancel, the count is decremented and the
			// page receives state 1.
			case 12:{
				if(msg.getData().getBoolean("cancleFavorite")){
					favorited = false;
					favoritNum--;
					share_save_iv.setImageResource(R.drawable.magazine_save0);
					share_save_tv.setText(favoritNum+"");
					webView.loadUrl("javascript:setCommentStatus('favorite', 1, " + favoritNum+")");
				}
				break;
			}
			}
		}

	}
	
	/**
	 * Press feedback for the send and comments buttons: the highlight colour and icon on
	 * ACTION_DOWN, the normal ones on ACTION_UP. The favour and save buttons are registered but
	 * have no branch here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.layout_share_send) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				share_send_tv.setTextColor(Color.parseColor("#c11924"));
				share_send_iv.setImageResource(R.drawable.next_bg_click);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				share_send_tv.setTextColor(Color.parseColor("#666666"));
				share_send_iv.setImageResource(R.drawable.next_bg);
			}
		}else if(v.getId() == R.id.layout_comments) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				comments_tv.setTextColor(Color.parseColor("#c11924"));
				comments_iv.setImageResource(R.drawable.magazine_comments1);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				comments_tv.setTextColor(Color.parseColor("#666666"));
				comments_iv.setImageResource(R.drawable.magazine_comments0);
			}
			
		}
		// return false：需要触发其它的事件
		// return true：不需要触发其它的事件
		return false;
	}

	/**
	 * Makes this instance the message target again and syncs the favour count and icon from the
	 * static likeNum and liked. favour_tv must hold an integer string, or parseInt throws.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler = previewHandler;
		if(likeNum != Integer.parseInt(favour_tv.getText().toString())){
			favour_tv.setText(""+likeNum);
		}
		if(liked){
			favour_iv.setImageResource(R.drawable.magazine_favour1);
		}else{
			favour_iv.setImageResource(R.drawable.magazine_favour0);
		}
	}
}
