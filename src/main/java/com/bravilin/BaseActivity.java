/*
 * Base class for the app's screens. onCreate locks portrait orientation, removes the title bar,
 * pushes the activity onto ActivityStack and notifies the push agent if one exists. The class also
 * provides helpers that launch activities through explicit intents, and a Handler that passes
 * every message to handlerMessage. It manages a progress dialog held in mDialog, hides the
 * keyboard on finish, and applies a pending transition taken from AnimCommon when the screen
 * pauses.
 */
package com.bravilin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.lz.EZApplication;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.util.ActivityStack;
import com.lz.ezshare.AnimCommon;

public class BaseActivity extends FragmentActivity {
	public static final String TAG = BaseActivity.class.getSimpleName();

	protected Dialog mDialog;

	/**
	 * Subclasses must call super.onCreate before setContentView, because requestWindowFeature has
	 * to run before any content is added to the window.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStack.getInstance().pushActivity(this);
		/**推送打开**/
		if(EZApplication.instance.mPushAgent != null) {
			// When the application has no push agent this is skipped, so screens still open with
			// push disabled.
			EZApplication.instance.mPushAgent.onAppStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A transition is applied only when both resource IDs are non-zero, since 0 is never a
		// valid resource ID; AnimCommon.clear() is called after each use.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
	}

	/**
	 * These overloads chain together: a null bundle, then isFinsh false, so this ends in the
	 * three-argument form with no extras and no finish.
	 */
	public void startOtherActivity(Class<?> toActivity) {
		startOtherActivity(toActivity, null);
	}

	public void startOtherActivity(Class<?> toActivity, Bundle bundle) {
		startOtherActivity(toActivity, bundle, false);
	}

	public void startOtherActivity(Class<?> toActivity, Bundle bundle,
								   boolean isFinsh) {
		Intent intent = new Intent();
		intent.setClass(this, toActivity);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
		if (isFinsh)
			finish();
	}

	public void startOtherActivity(Class<?> toActivity, Bundle bundle,
								   boolean isFinsh, int flag) {
		Intent intent = new Intent();
		intent.setClass(this, toActivity);
		// setFlags replaces every flag on the intent rather than adding to them, so flag must
		// carry all the launch flags wanted, e.g. FLAG_ACTIVITY_CLEAR_TOP |
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(flag);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
		if (isFinsh)
			finish();
	}

	public void startOtherActivity(Class<?> toActivity, Bundle bundle,
								   int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, toActivity);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * This field is built during construction, so the no-argument Handler binds to the main
	 * thread's Looper; messages sent through getHandler from workers run on the UI thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	/**
	 * 需要在子类中覆写以处理消息
	 *
	 * @param msg
	 */
	protected void handlerMessage(Message msg) {
		// Any message reaching a subclass that did not override handlerMessage ends here with an
		// exception.
		throw new RuntimeException("You need overwrite handlerMessage method!");
	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void finish() {
		// A NullPointerException while hiding the keyboard is swallowed, so super.finish always
		// runs.
		try {
			// 关闭键盘
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}

		super.finish();
	}

	/**
	 * 加载失败，显示失败图片
	 *
	 * @param view
	 */
	public void setErrorBackground(View view, boolean isError) {
		if (view != null) {
			if (isError) {
				view.setBackgroundResource(R.drawable.loading_failed);
			} else {
				view.setBackgroundResource(0);
			}
		}
	}

	/**
	 * show progress dialog
	 */
	public void showProgress() {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		// The layout is set after show() because the AlertDialog installs its own layout when
		// first shown; each call replaces mDialog, so dismissDialog reaches only the latest
		// dialog.
		mDialog.setContentView(R.layout.dialog_loading_process);
	}

	/**
	 * dismiss progress dialog
	 */
	public void dismissDialog() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Move to Login Activity
	 */
	public void moveToLogin() {
		startActivityForResult(new Intent(this, RegisterActivity.class),
				20000);
	}

}
