/*
 * Serves as the base for the app's activities. It registers each instance with EZApplication on
 * create and removes it on destroy, installs the default exception handler, and reports pause and
 * resume to MobclickAgent. Its handler sends every message to handlerMessage, which subclasses
 * must override if they post messages. It also supplies startOtherActivity overloads and hides the
 * soft keyboard in finish.
 */
package com.lz.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.lz.EZApplication;
import com.lz.ezshare.DefaultExceptionHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 
 * 所有Activity的基类
 * 
 * 
 */
public class BaseActivity extends Activity {
	/**
	 * Created with no looper argument while the activity is being built, so it is bound to the
	 * main thread and handlerMessage runs on the UI thread.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers only the thread that runs onCreate, which is the main thread.
		Thread.currentThread().setUncaughtExceptionHandler(
				DefaultExceptionHandler.getInstance(getApplicationContext()));
		EZApplication.instance.addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EZApplication.instance.finishActivity(this);
	}
	
	public void startOtherActivity(Class<?> cls) {
		this.startOtherActivity(cls, null);
	}

	public void startOtherActivity(Class<?> cls, Bundle bundle) {
		startOtherActivity(cls, bundle, false);
	}

	/**
	 * When isFinsh is true, the caller closes right after the new activity starts.
	 */
	public void startOtherActivity(Class<?> cls, Bundle bundle, boolean isFinsh) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (isFinsh) {
			finish();
		}
	}

	public void startOtherActivity(Class<?> cls, Bundle bundle, boolean isFinsh,
			int flags) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.setFlags(flags);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (isFinsh) {
			finish();
		}
	}

	/**
	 * Starts for a result and never finishes the caller, so the result returns to onActivityResult
	 * with resquestCode.
	 */
	public void startOtherActivity(Class<?> cls, Bundle bundle,
			int resquestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, resquestCode);
	}

	/**
	 * The default throws, so any message sent to a subclass that does not override this method
	 * crashes.
	 */
	protected void handlerMessage(Message msg) {
		throw new RuntimeException("You need overwrite handlerMessage method!");
	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void finish() {
		// close the soft input
		try{
			// Hides the keyboard before closing, so it does not linger over the next screen. A
			// NullPointerException is swallowed so that finish always reaches super.finish.
			if (this.getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch(NullPointerException e) {
			
		}
		super.finish();
	}
}
