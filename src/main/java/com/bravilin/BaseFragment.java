/*
 * Base for the app's fragments. Messages sent to mHandler are passed to handlerMessage, which a
 * subclass must override. setErrorBackground swaps a view's background between the failure picture
 * and none. showProgress keeps its dialog in mDialog so that dismissDialog can close it later.
 */
package com.bravilin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有Fragment的基类：消息处理、加载框、加载失败背景（与BaseActivity相同）
 */
public abstract class BaseFragment extends Fragment {

	protected Dialog mDialog;

	/**
	 * Built with the no-argument constructor, so it delivers messages on the looper of the thread
	 * that creates the fragment, normally the main thread.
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
		// Without an override, the first message posted to mHandler throws on the handler's
		// thread.
		throw new RuntimeException("You need overwrite handlerMessage method!");
	}

	public Handler getHandler() {
		return mHandler;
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
				// Resource id 0 removes the background instead of setting an image.
				view.setBackgroundResource(0);
			}
		}
	}

	/**
	 * show progress dialog
	 */
	public void showProgress(Activity activity) {
		mDialog = new AlertDialog.Builder(activity).create();
		mDialog.show();
		// Called after show(), because an AlertDialog installs its own content when it is first
		// shown and would replace a view set earlier.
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
}
