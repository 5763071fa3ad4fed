/*
 * Runs the settings screen, whose five rows share one click listener. The protected rows first ask
 * for a host password; login then runs on a background thread and reports back as a message to the
 * static SettingHandler, which opens either the card settings screen or the auto-push dialog,
 * chosen by settingType. Every dialog shown here uses the same show listener, which posts message
 * -2 to clear the clicktime debounce flag. Image quality is stored under "edit_view_setting" in
 * the "ezshare_sdk_setting_storage" preferences. onDestroy clears the static handler and
 * settingacticity.
 */
package com.lz.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bravilin.view.AutoPushDialog;
import com.bravilin.view.FileListDialog;
import com.bravilin.ui.activity.setting.PandoraSetting;
import com.lz.EZApplication;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.download.ExternalStorage;
import com.lz.share.EZShare;
import com.lz.social.BaseActivity;
import com.bravilin.util.StorageUtils;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 系统设置第一界面类
 *
 */
public class EZShareSetting extends BaseActivity {
	//静态系统设置变量，其他界面可根据该值作相应的判断
	public static boolean settingacticity = false;
	TableRow comAccount, autoPush, ezSet, editSet, saveSet;
	ProgressDialog progress;
	//系统设置页面传递实例
	public static SettingHandler handler = null;
	/**
	 * One "ez Share" folder per storage location, in the same order as EZApplication.storagelist;
	 * passed to FileListDialog as its choices.
	 */
	ArrayList<File> filelist = new ArrayList<File>();
	/**
	 * Debounce flag: 1 while a row click is being handled, 0 once the next click may be taken.
	 */
	int clicktime = 0;
	AlertDialog.Builder checkBuilder;
	EZShare ezShare = EZApplication.ezShare;
	/**
	 * Holds the most recent password dialog built by showLoginDialog.
	 */
	Dialog dialog;//系统密码输入对话框
	int contentTop = 0;
	/**
	 * Read by message 9 once login succeeds, so it must be set before showLoginDialog is called.
	 */
	int settingType = 0; // 0、your ezShare settings；   1、auto push
	/**
	 * Index into the high/middle/low list; the default 1 selects middle.
	 */
	int imgQuality = 1;
	boolean newVersion = false;
	boolean ischecking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);
		comAccount = (TableRow) findViewById(R.id.st_account_community);
		autoPush = (TableRow) findViewById(R.id.st_auto_push);
		ezSet = (TableRow) findViewById(R.id.st_your_ezshare_setting);
		editSet = (TableRow) findViewById(R.id.st_edit_view_setting);
		saveSet = (TableRow) findViewById(R.id.st_setting_save);
		settingacticity = true;
		comAccount.setOnClickListener(click);
		autoPush.setOnClickListener(click);
		ezSet.setOnClickListener(click);
		editSet.setOnClickListener(click);
		saveSet.setOnClickListener(click);
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.save_setting_waiting));
		// Mode 0 is MODE_PRIVATE, the same preferences file editViewSetting writes to.
		SharedPreferences sp = getSharedPreferences("ezshare_sdk_setting_storage", 0);
		imgQuality = sp.getInt("edit_view_setting", 1);
		newVersion = sp.getBoolean("ezshare_sdk_setting_new_version", false);
		// Created on the UI thread, so its messages run there; it must exist before any dialog
		// shows, because showListener posts to it.
		handler = new SettingHandler();
		//初始化存储区域列表
		for (int i = 0; i < EZApplication.storagelist.size(); i++) {
			// From KitKat on, index 1 becomes the folder under StorageUtils.getExtSDCacheDir. For
			// example, [internal, sd] becomes [internal/ez Share, extCache/ez Share].
			if (EZApplication.apiVersion >= Build.VERSION_CODES.KITKAT && i == 1) {
				File file = new File(StorageUtils.getExtSDCacheDir(EZShareSetting.this), "/ez Share");
				filelist.add(file);
			} else {
				File file = new File(EZApplication.storagelist.get(i), "/ez Share");
				filelist.add(file);
			}
		}

	}

	/**
	 * 记录可见显示区域的顶部位置
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int contentTop2;
		Rect frame = new Rect();
		// The visible frame leaves out system decoration, so frame.top is the y offset where
		// content starts.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		contentTop2 = frame.top;
		contentTop = contentTop2;
		super.onWindowFocusChanged(hasFocus);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Debounce guard: ignores further row clicks until message -2 resets clicktime. A
			// click on pic_back leaves clicktime at 1; an id not in the switch resets it at once.
			if (clicktime == 1)
				return;
			clicktime = 1;
			switch (v.getId()) {
			case R.id.pic_back:
				EZShareSetting.this.finish();
				break;
			// settingType is set before the dialog opens, so the login result knows which screen
			// to open.
			case R.id.st_your_ezshare_setting:
				settingType = 0;
				showLoginDialog();
				break;
			case R.id.st_auto_push:
				settingType = 1;
				showLoginDialog();
				break;
			case R.id.st_edit_view_setting:
				editViewSetting();
				break;
			case R.id.st_setting_save:
				FileListDialog fileListDialog;
				fileListDialog = new FileListDialog(EZShareSetting.this, filelist);
				fileListDialog.setOnShowListener(showListener);
				fileListDialog.setTitle(R.string.select_sdcard);
				fileListDialog.show();
				// Sized after show() to the full display size held in MainActivity's static
				// fields.
				WindowManager.LayoutParams lp = fileListDialog.getWindow().getAttributes();
				//此处可以设置dialog显示的位置
				lp.width = MainActivity.displayWidth;
				lp.height = MainActivity.displayHeight;
				fileListDialog.getWindow().setAttributes(lp);
				break;
			default:
				clicktime = 0;
				break;
			}
		}
	};

	/**
	 * Shared by the file list, quality and password dialogs. 500 ms after any of them appears it
	 * sends -2, so row clicks are accepted again.
	 */
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			handler.sendMessageDelayed(handler.obtainMessage(-2), 500);
		}

	};

	/**
	 * The list order fixes the stored values: 0 high, 1 middle, 2 low. imgQuality picks the
	 * pre-checked item.
	 */
	private void editViewSetting() {
		String[] st = new String[3];
		st[0] = getText(R.string.quality_high).toString();
		st[1] = getText(R.string.quality_middle).toString();
		st[2] = getText(R.string.quality_low).toString();

		Dialog dialog = new AlertDialog.Builder(EZShareSetting.this).setTitle(R.string.edit_view_setting)
				.setSingleChoiceItems(st, imgQuality, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a different choice is saved and closes the dialog; tapping the
						// current item leaves it open. commit() writes synchronously.
						if(imgQuality != which){
							SharedPreferences.Editor e = getSharedPreferences("ezshare_sdk_setting_storage",
									MODE_PRIVATE).edit();
							e.putInt("edit_view_setting", which);
							e.commit();
							dialog.dismiss();
						}
						// Kept in memory so the next open pre-checks the new item.
						imgQuality = which;
					}
				}).create();

		dialog.setOnShowListener(showListener);
		dialog.show();

	}

	/**
	 * Builds the dialog content in code: a hint, a masked password field and a show-password
	 * checkbox stacked vertically.
	 */
	private void showLoginDialog() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		int screenWidth = dMetrics.widthPixels;
		int screenHeight = dMetrics.heightPixels;
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView passHint = new TextView(this);
		passHint.setLayoutParams(layoutParams);
		passHint.setText(R.string.host_password_default);
		passHint.setTextSize(15f);
		passHint.setPadding(5, 5, 5, 5);
		final EditText editText = new EditText(this);
		editText.setLayoutParams(layoutParams);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());// 密文显示
		editText.setInputType(0x81);
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard up when the field gains focus; both buttons hide it
					// again.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		CheckBox checkBox = new CheckBox(this);
		checkBox.setLayoutParams(layoutParams);
		checkBox.setText(R.string.show_password);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 如果选中，显示密码
				if (isChecked) {
					editText.setInputType(0x91);
				} else {
					// 否则隐藏
					editText.setInputType(0x81);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				Selection.setSelection(editText.getText(), editText.getText().length());
			}
		});

		linearLayout.addView(passHint);
		linearLayout.addView(editText);
		linearLayout.addView(checkBox);
		dialog = new AlertDialog.Builder(EZShareSetting.this).setTitle(R.string.input_host_password).setView(linearLayout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						login(editText.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
				}).create();
		dialog.setOnShowListener(showListener);
		//屏幕大小小于等于320*240
		if (screenWidth <= 240 && screenHeight <= 320) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		dialog.show();
	}

	/**
	 * An empty password shows the failure toast without contacting the host. If there is no
	 * connection, the connection-error toast appears. Otherwise a spinner shows while shareLogin
	 * runs on a thread, and a result of 0, -1 or -2 is sent as message 9, -9 or -10.
	 */
	private void login(final String auth) {
		if (auth != null && auth.toString().length() > 0) {
			if (!ezShare.isShare()) {
				EZApplication.ezToast.setText(R.string.net_error_connect_ezshare);
				EZApplication.ezToast.show();
			} else {
				// The message is reset because the same ProgressDialog is reused on every login.
				progress.setMessage(getResources().getString(R.string.save_setting_waiting));
				progress.show();

				Runnable login = new Runnable() {
					public void run() {
						int res = ezShare.shareLogin(auth);
						// handler is static and set to null in onDestroy; if the activity is
						// destroyed before the login thread finishes, no result is sent.
						SettingHandler h = handler;
						if (h == null)
							return;
						if (res == 0) {
							h.sendMessage(h.obtainMessage(9));
						} else if (res == -1) {
							h.sendMessage(h.obtainMessage(-9));
						} else if (res == -2) {
							h.sendMessage(h.obtainMessage(-10));
						}
					}
				};
				Thread thread = new Thread(null, login, "login");
				thread.start();
			}
		} else {
			EZApplication.ezToast.setText(R.string.host_login_failed);
			EZApplication.ezToast.show();
		}
	}

	/**
	 * Runs on the main thread that created it in onCreate. Within this class only -10, -9, -2 and
	 * 9 are sent; 0, 2 and 3 arrive through the public static field.
	 */
	public class SettingHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -10:
				progress.dismiss();
				EZApplication.ezToast.setText(R.string.anotherUserHasLogin);
				EZApplication.ezToast.show();
				break;
			case -9:
				progress.dismiss();
				EZApplication.ezToast.setText(R.string.host_login_failed);
				EZApplication.ezToast.show();
				break;
			case -2:
				clicktime = 0;
				break;
			case 0:
				int result = -1;
				try {
					// getInt returns 0 when the key is absent, so such a message shows nothing and
					// only closes the spinner.
					result = msg.getData().getInt("result");
				} catch (Exception e) {
				}
				if (result == 1) {
					EZApplication.ezToast.setText(R.string.check_wifi_unconnected);
					EZApplication.ezToast.show();
				} else if (result == 2) {
					if (checkBuilder != null)
						checkBuilder.create().show();
				} else if (result == 3) {
					if (checkBuilder != null)
						checkBuilder.create().show();
				}
				if (progress.isShowing())
					progress.dismiss();
				break;
			case 2:
				EZShareSetting.this.finish();
				break;
			case 3: // 重新获取存储区域列表
				// This rebuild uses every location as-is, without the KitKat index-1 substitution
				// used in onCreate.
				EZApplication.storagelist = ExternalStorage.getAllStorageLocations();
				filelist.clear();
				for (int i = 0; i < EZApplication.storagelist.size(); i++) {
					File file = new File(EZApplication.storagelist.get(i), "/ez Share");
					filelist.add(file);
				}
				break;
			case 9: // 登录成功
				progress.dismiss();
				EZApplication.ezToast.setText(R.string.host_login_ok);
				EZApplication.ezToast.show();
				// Card type 0 opens CardSettingActive and 1 opens PandoraSetting; any other type
				// opens nothing after the toast. settingType 1 opens the full-size auto-push
				// dialog.
				if(settingType == 0){
					if(ezShare.getCardType() == 0){
						startActivity(new Intent(EZShareSetting.this, CardSettingActive.class));
					}else if (ezShare.getCardType() == 1) {
						startActivity(new Intent(EZShareSetting.this, PandoraSetting.class));
					}
				}else {
					AutoPushDialog autoPushDialog = new AutoPushDialog(EZShareSetting.this);
					autoPushDialog.show();
					WindowManager.LayoutParams lp = autoPushDialog.getWindow().getAttributes();
					//此处可以设置dialog显示的位置
					lp.width = MainActivity.displayWidth;
					lp.height = MainActivity.displayHeight;
					autoPushDialog.getWindow().setAttributes(lp);
				}
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, so the two calls must stay paired.
		MobclickAgent.onPageStart("SettingPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// The login thread reads this field and sends nothing once it is null; settingacticity
		// tells other screens this one is gone.
		handler = null;
		settingacticity = false;
		super.onDestroy();
	}
}
