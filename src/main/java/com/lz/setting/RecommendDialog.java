/*
 * A full-screen dialog that loads a URL in a WebView. In help mode it hides the share button and
 * follows links inside the WebView. Otherwise it shows a share button that passes the URL, page
 * title, content and a cover image path to WebpageShare. Before loading, onCreate makes sure a
 * cover.png copied from the app icon resource exists, and it records the page title as it arrives.
 * The back key steps back through WebView history before closing, and dismiss clears the WebView's
 * cache, history and form data.
 */
package com.lz.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lz.magazine.GobackView;
import com.lz.magazine.WebpageShare;
import com.bravilin.util.StorageUtils;
import com.bravilin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecommendDialog extends Dialog {
	WebView webView;
	String url = "";
	Context context;
	/**
	 * context is cast to Activity when sharing, so it must be an Activity.
	 */
	public RecommendDialog(Context context, String url,boolean isHelp) {
		super(context, R.style.ContentOverlay);
		this.context = context;
		this.url = url;
		this.isHelp = isHelp;
	}

	GobackView back;
	Button share;
	int contentTop = 0;
	boolean isHelp;
	/**
	 * title is filled from the loaded page and passed on when sharing.
	 */
	String title = "", content = "";
	File cacheDir, cover;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_recommend);
		back = (GobackView) findViewById(R.id.pic_back);
		share = (Button) findViewById(R.id.btn_save);
		share.setText(R.string.feather_share);
		TextView titleView =(TextView) findViewById(R.id.pic_center_title);
		if(isHelp){
			titleView.setText(R.string.help);
			share.setVisibility(View.GONE);
		}else{
			titleView.setText(R.string.recomm_us);
			share.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(listener);
		share.setOnClickListener(listener);
		// 准备分享用的封面图片
		loadUrl();
		webView = (WebView) findViewById(R.id.recomm_webview);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// title is still empty at this point, so the chrome client is installed and copies each
		// received page title into the field used for sharing.
		if (title == null || TextUtils.isEmpty(this.title)) {
			WebChromeClient wvcc = new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					RecommendDialog.this.title = title;
				}
			};
			webView.setWebChromeClient(wvcc);
		}
		// Only help pages get a client that loads each clicked link itself and returns true, which
		// keeps navigation inside this WebView.
		if(isHelp)
			webView.setWebViewClient(new webViewClient());
		webView.loadUrl(url);
		webView.requestFocus();
	}

	/**
	 * 网络加载webview需要设置加载的Client，可以在shouldOverrideUrlLoading()方法中设置打开的网页
	 */
	class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Copies the app icon into cover.png only when that file is missing; later dialogs reuse the
	 * existing file.
	 */
	private void loadUrl() {
		cacheDir = StorageUtils.getInfoCenterDirectory(context);
		cover = new File(cacheDir, "cover.png");
		if (!cover.exists())
			write(R.drawable.icon, cover);
	}

	/**
	 * Reads the whole resource in one read sized by available(), then writes it out. Any exception
	 * is swallowed and the input stream is closed in finally.
	 */
	private void write(int identifier, File file) {
		if (file.exists())
			return;
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(identifier);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();

			FileOutputStream out = new FileOutputStream(file);
			out.write(buffer);
			out.close();
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}
	}

	/**
	 * Back closes the dialog. Share starts WebpageShare with the page details and then closes the
	 * dialog.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.pic_back:
				RecommendDialog.this.dismiss();
				break;
			case R.id.btn_save: {
				Intent intent = new Intent(context, WebpageShare.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", url);
				bundle.putString("title", title);
				bundle.putString("content", content);
				// cover is set by loadUrl during onCreate.
				bundle.putString("cover", cover.getPath());
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				((Activity)context).startActivity(intent);
				RecommendDialog.this.dismiss();
			}
				break;
			}
		}
	};

	/**
	 * Clears the WebView's stored data before closing, on every path that closes the dialog.
	 */
	@Override
	public void dismiss() {
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// 4 is KeyEvent.KEYCODE_BACK. It is consumed here and other keys fall through to Dialog.
		if (keyCode == 4) {
			if (webView.canGoBack())
				webView.goBack();
			else
				dismiss();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
