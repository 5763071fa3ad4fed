/*
 * Shows a single web page inside the app, taken from the "weburl" and "title" extras, and closes
 * at once if the URL is missing or not http(s). initJavascript sets up the WebView before loadUrl:
 * it enables JavaScript, adds a language tag to the user agent, holds back network images until
 * the page finishes, routes image uploads through a system picker, and exposes the "JSShare" and
 * "bravilin" bridges. A pending upload callback is kept in a field until onActivityResult hands a
 * compressed local copy of the chosen image to deliverUploadResult, which clears it. Back
 * navigation walks the page history before closing, and onDestroy detaches and destroys the
 * WebView.
 */
package com.bravilin.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.imageview.AppUtil;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;
import com.bravilin.util.FileUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StringUtils;

import java.io.File;
import java.util.Locale;

public class SimpleWebView extends BaseActivity {

	// 文件域要监听的request code
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback for the single-Uri chooser path. mFilePathCallback is its
	 * array-based counterpart from onShowFileChooser. deliverUploadResult answers and clears
	 * whichever one is set.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private WebView mWebView = null;
	private LinearLayout progress_bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = this.getIntent().getStringExtra("weburl");
		String title = this.getIntent().getStringExtra("title");
		if (StringUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
			DialogUtils.showLongToast(this,"未传递必须参数");
			finish();
			return;
		}
		setContentView(R.layout.webview_activity);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
		if (!StringUtils.isEmpty(title)) {
			((TextView)this.findViewById(R.id.title)).setText(title);
		}else {
			((TextView)this.findViewById(R.id.title)).setText("网页");
		}
		// Back steps through page history, while right_text closes the page outright.
		this.findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}else {
					finish();
				}
			}
		});
		this.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)this.findViewById(R.id.text_back)).setText(getString(R.string.back));
		((TextView)this.findViewById(R.id.right_text)).setText(getString(R.string.exif_flash_0));
		// Initialised before the JS bridges exist, because clickShare calls openShare on this same
		// instance.
		ShareManager.getInstance().init(this);
		// Must run before loadUrl, because mWebView is only assigned inside initJavascript.
		initJavascript();
		mWebView.loadUrl(url);

	}

	/**
	 * Maps the locale's language code to a tag by substring match. For example, "ko" becomes
	 * "ko-kr" and "ja" becomes "ja-jp". Any unmatched code, or an exception, yields "zh-cn".
	 */
	private String getLang(){
		String lang = "zh-cn";
		try {
			Locale locale =getResources().getConfiguration().locale;
			lang = locale.getLanguage();
			if(lang.indexOf("en")>-1||lang.indexOf("us")>-1){
				lang = "en-us";
			}else if(lang.indexOf("ko")>-1||lang.indexOf("kr")>-1){
				lang = "ko-kr";
			}else if(lang.indexOf("ja")>-1||lang.indexOf("jp")>-1){
				lang = "ja-jp";
			}else if(lang.indexOf("tw")>-1){
				lang = "tw";
			}else{
				lang = "zh-cn";
			}
		} catch (Exception e) {
		}
		return lang;
	}

	//初始化WebView及js交互接口
	@SuppressLint("SetJavaScriptEnabled")
	public void initJavascript(){
		mWebView = (WebView) findViewById(R.id.webview);
		// Appends, for example, "; lang en-us" to the default user agent, so the server can tell
		// which language to serve.
		String s = mWebView.getSettings().getUserAgentString()+"; lang "+getLang();
		mWebView.getSettings().setUserAgentString(s);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished lifts the block, which lets text render
		// first.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultTextEncodingName ("UTF-8");
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view,String url,String message,final JsResult result) {        //弹出提示框
				// Shows the message in the app's own dialog and confirms the JsResult on OK.
				// Returning true tells the WebView the alert was handled, so it shows no default
				// dialog.
				if(!isFinishing()){
					DialogUtils.showDialogPrompt(SimpleWebView.this, 0,
							false, getString(R.string.prompt), message,
							getString(R.string.ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									result.confirm();
								}
							}, null);
					return true;
				}
				return true;
			}
			@SuppressLint("NewApi")
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A still-pending earlier request is answered with null before it is replaced, so
				// the page is not left waiting on it.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}
			// These overloads carry no @Override; they match the chooser method names that older
			// WebView versions call, and they share the request code with onShowFileChooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILECHOOSER_RESULTCODE);
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}
			// 打开图片选择器
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILECHOOSER_RESULTCODE);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {

			}
		});

		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Navigation to "ios:" URLs is swallowed: returning true stops the WebView from
				// loading them. All other URLs load by default.
				if(url.startsWith("ios:")){
					return true;
				}else{

					return super.shouldOverrideUrlLoading(view, url);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress_bar.setVisibility(View.GONE);
				// Lifts the image block set in initJavascript, so deferred images now load.
				mWebView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					progress_bar.setVisibility(View.GONE);
					view.stopLoading();
					view.clearView();
					// Replaces the failed page with the error description, using no base URL.
					view.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
				} catch (Exception e) {
				}

			}
		});



		mWebView.addJavascriptInterface(new Object(){
			public void clickShare(final String shareurl,final String sharemsg,final String imgurl){
				// Bridge methods are called off the main thread, so the share UI is opened through
				// the activity's handler.
				mHandler.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						ShareManager.getInstance().openShare(SimpleWebView.this, sharemsg, shareurl, imgurl);
					}
				});
			}

		}, "JSShare");
		mWebView.addJavascriptInterface(new Object(){
			public void bravilinOnload(){
				LogUtils.d(null, "excute bravilin onload");
			}

		}, "bravilin");

	}
	@Override
	public void onDestroy() {

		super.onDestroy();
		// The null check covers onCreate finishing early, before mWebView is assigned. The view is
		// stopped and removed from its parent layout before destroy().
		if (mWebView != null) {
			mWebView.stopLoading();
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_webview);
			layout.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage && null == mFilePathCallback)
				return;
			// A cancelled pick, or one with no data, gives null, which is passed on as "no file".
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			if(result!=null){
				// The content Uri is resolved to a file path. If that fails, null is delivered.
				// Otherwise, the compressed copy's local path is turned into a file Uri; for
				// example, a gallery image becomes a file Uri that points at its smaller copy.
				String path = AppUtil.getPath(this, result);
				if(path==null){
					deliverUploadResult(null);
					return;
				}
				final File file=new File(path);
				if(mUploadMessage==null && mFilePathCallback==null){
					return;
				}
				String simpleFile=FileUtils.getSimpleFilePath(AppUtil.compress(file.getAbsolutePath()), this);
				result = Uri.fromFile(new File(simpleFile));
			}
			deliverUploadResult(result);

		}
	}

	/**
	 * Answers whichever callback is pending; the newer one gets a one-element array, or null when
	 * cancelled. Clearing each field afterwards ensures a callback receives exactly one value.
	 */
	private void deliverUploadResult(Uri result) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
			mFilePathCallback = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through history first; the key reaches the default handling, which closes the
		// activity, only when there is no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
