/*
 * A settings screen whose rows open choice dialogs, a save-location picker, a puzzle screen, help,
 * feedback and about pages. The card-settings and auto-push rows first ask for the card password.
 * login() then checks it on a worker thread and posts the result to SettingHandler on the main
 * thread, which opens the next screen according to settingType. The clicktime field blocks further
 * row taps until message -2 arrives 500 ms after a dialog shows. The handler is only assigned at
 * the end of onCreate, so no dialog listener or login thread can post before then. Quality and
 * sort choices are kept in SharedPreferences and mirrored in imgQuality and sortType.
 */
package com.bravilin.ui.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.ezshare.AnimCommon;
import com.lz.imageview.FileListActive;
import com.lz.imageview.LocalListActive;
import com.lz.imageview.download.ExternalStorage;
import com.lz.pintu.PintuFolderSelectActivity;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.view.AutoPushDialog;
import com.bravilin.view.FileListDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class EZShareSetting extends BaseActivity {
	/**
	 * Clickable rows that are bound in onCreate; all of them share the click listener.
	 */
	TableRow autoPush;
	TableRow ezSet;
	TableRow editSet;
	TableRow saveSet;
	TableRow sortSet;
	TableRow puzzle;

	/**
	 * The last password dialog that showLoginDialog built.
	 */
	Dialog dialog;
	AlertDialog.Builder checkBuilder;

	/**
	 * Candidate save folders shown by FileListDialog; addSaveLocations fills it, and handler case
	 * 3 clears and refills it.
	 */
	ArrayList<File> filelist = new ArrayList<File>();

	/**
	 * True from onCreate until onDestroy, and readable from other classes through this static.
	 */
	public static boolean settingacticity = false;
	/**
	 * Static so that the login thread and other classes can post to the live screen; onDestroy
	 * sets it to null.
	 */
	public static SettingHandler handler = null;
	/**
	 * Tap guard: 1 makes the click listener ignore taps, and message -2 sets it back to 0.
	 */
	int clicktime = 0;
	ProgressDialog progress;
	EZShare ezShare = EZApplication.ezShare;
	/**
	 * Top of the visible display frame, taken from onWindowFocusChanged.
	 */
	int contentTop = 0;
	/**
	 * Picks what follows a successful login: 0 opens card settings, 1 opens the auto-push dialog.
	 */
	int settingType = 0;

	boolean newVersion = false;
	/**
	 * Index into the high, middle and low quality choices; the default 1 selects middle.
	 */
	int imgQuality = 1;
	/**
	 * Index into R.array.file_sort_text; onCreate loads it with a default of 3.
	 */
	int sortType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.system_setting);

		autoPush = (TableRow) findViewById(R.id.st_auto_push);
		ezSet = (TableRow) findViewById(R.id.st_your_ezshare_setting);
		editSet = (TableRow) findViewById(R.id.st_edit_view_setting);
		saveSet = (TableRow) findViewById(R.id.st_setting_save);
		sortSet = (TableRow) findViewById(R.id.st_setting_sort);
		puzzle = (TableRow) findViewById(R.id.st_puzzle);

		settingacticity = true;
		autoPush.setOnClickListener(click);
		ezSet.setOnClickListener(click);
		editSet.setOnClickListener(click);
		saveSet.setOnClickListener(click);
		sortSet.setOnClickListener(click);
		puzzle.setOnClickListener(click);

		findViewById(R.id.st_setting_help).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// If the checks below throw, isShare stays true, so the toast shows and
						// help does not open.
						boolean isShare = true;
						try {
							// connected to the card's own network, so no internet access
							if (ezShare.isShare()
									&& (ezShare.getCardType() != 1
											|| !ezShare.isRepeat())) {
								isShare = true;
							} else {
								isShare = false;
							}
						} catch (Exception ignore) {
						}
						if (isShare) {
							if (EZApplication.isZh) {
								DialogUtils
										.showShortToast(EZShareSetting.this,
												"请连接外网后再查看使用帮助");
							} else {
								DialogUtils
										.showShortToast(
												EZShareSetting.this,
												getResources()
														.getString(
																R.string.check_wifi_unconnected));

							}
							return;
						}
						Intent intent = new Intent(EZShareSetting.this,
								SimpleWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("weburl", "http://api.example:6060/system/ezhelp.action");
						bundle.putString("title", getResources().getString(
								R.string.help));
						intent.putExtras(bundle);
						startActivity(intent);
						AnimCommon.set(R.anim.in_from_right,
								R.anim.out_to_left);

					}
				});

		findViewById(R.id.st_setting_feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						feedback();
					}
				});
		if (!EZApplication.isZh) {
			findViewById(R.id.st_about_us).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startOtherActivity(AboutActivity.class);
						}
					});

			findViewById(R.id.st_about_us).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.st_about_us).setVisibility(View.GONE);
		}

		progress = new ProgressDialog(this);

		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The same message is set again in login() before the dialog is shown.
		progress.setMessage(getResources().getString(
				R.string.save_setting_waiting));

		SharedPreferences sp = getSharedPreferences(
				"ezshare_sdk_setting_storage", 0);
		// Both values live in the "ezshare_sdk_setting_storage" preferences file that
		// editViewSetting writes to.
		imgQuality = sp.getInt("edit_view_setting", 1);
		newVersion = sp.getBoolean("ezshare_sdk_setting_new_version", false);
		sortType = getSharedPreferences("filesort", 0).getInt("type", 3);
		// Created last, so every listener above that posts to the handler finds it non-null once
		// the screen is showing.
		handler = new SettingHandler();

		
		addSaveLocations();
	}

	/**
	 * One ezShare folder per storage root. On API 19+ the second root is swapped for the app's
	 * external-SD cache dir, because apps can only write there on that card. Case 3 in the
	 * handler rebuilds this list with it too.
	 */
	private void addSaveLocations() {
		for (int i = 0; i < EZApplication.storagelist.size(); i++) {
			if (EZApplication.apiVersion >= 19 && i == 1) {
				File file = new File(StorageUtils.getExtSDCacheDir(this), "/ezShare");
				filelist.add(file);
			} else {
				File file = new File(EZApplication.storagelist.get(i), "/ezShare");
				filelist.add(file);
			}
		}
	}

	/**
	 * Opens a mail composer addressed to support, with a body holding app, card, device and OS
	 * versions below a separator. If no app can take ACTION_SENDTO, startActivity throws and the
	 * catch shows the mail_binding toast instead.
	 */
	private void feedback() {
		try {
			Uri uri = Uri.parse("mailto:support@company.example");
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					this.getResources().getString(R.string.ezshare_feedback));
			String version = PhoneInfoUtils.getAppVersion(this);
			String vers = "";
			EZUtil util = ezShare.shareVersion();
			if (util != null) {
				// A live card version is used only when all three parts exist; for example core
				// 1.2, res 3 and speed "H" give "V1.2/R3H". With only some parts present, vers
				// stays "".
				if (util.getCoreVersion() != null
						&& util.getResVersion() != null
						&& util.getCardSpeed() != null) {
					vers = "V" + util.getCoreVersion() + "/R"
							+ util.getResVersion() + util.getCardSpeed();
				}
			} else {
				// With no live version object, the version stored under "carddata"/"cardVersion"
				// is used.
				vers = getSharedPreferences("carddata", 0).getString(
						"cardVersion", null);
			}
			String body = "\n\n\n\n\n\n--------------------------------" + "\n"
					+ getResources().getString(R.string.client_version)
					+ version + "\n"
					+ getResources().getString(R.string.card_version) + vers
					+ "\n"
					+ getResources().getString(R.string.device_model)
					+ Build.MODEL + "\n"
					+ getResources().getString(R.string.android_version)
					+ Build.VERSION.RELEASE;
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);

			startActivity(emailIntent);

		} catch (Exception e) {

			String mail_binding = getResources()
					.getText(R.string.mail_binding).toString();
			DialogUtils.showShortToast(EZShareSetting.this, mail_binding);

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the offset of the visible area below the system bars, and it is refreshed
		// on each focus change.
		contentTop = frame.top;
		super.onWindowFocusChanged(hasFocus);
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores the tap while an earlier dialog is still within its 500 ms window before
			// showListener's -2 message clears the guard.
			if (clicktime == 1) {
				return;
			}
			switch (v.getId()) {

			case R.id.st_your_ezshare_setting:
				clicktime = 1;
				settingType = 0;
				showLoginDialog();
				break;
			case R.id.st_edit_view_setting:
				// Unlike the other dialog rows, this one does not set clicktime.
				editViewSetting();
				break;
			case R.id.st_auto_push:
				clicktime = 1;
				settingType = 1;
				showLoginDialog();
				break;
			case R.id.pic_back:
				finish();
				break;
			case R.id.st_puzzle: {
				Intent intent = new Intent(EZShareSetting.this, PintuFolderSelectActivity.class);
				startActivity(intent);
				AnimCommon.set(R.anim.in_from_right,
						R.anim.out_to_left);
			}
				break;
			case R.id.st_setting_save: {
				clicktime = 1;
				FileListDialog fileListDialog = new FileListDialog(
						EZShareSetting.this, filelist);
				fileListDialog.setOnShowListener(showListener);
				fileListDialog.setTitle(R.string.select_sdcard);
				fileListDialog.show();
				WindowManager.LayoutParams lp = fileListDialog.getWindow()
						.getAttributes();
				// The dialog is widened to MainUtils' size after show(), because the window
				// attributes would be replaced if they were set before the window exists.
				lp.width = MainUtils.wWidth;
				lp.height = MainUtils.wHeight;
				fileListDialog.getWindow().setAttributes(lp);
			}
				break;
			case R.id.st_setting_sort: {
				sortTypeSetting();
				clicktime = 1;
			}
				break;
			default:
				break;
			}
		}
	};

	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			// Ends the tap guard half a second after any dialog using this listener appears, so a
			// double tap cannot open a second dialog.
			handler.sendMessageDelayed(handler.obtainMessage(-2), 500);

		}
	};

	/**
	 * Offers three quality levels preselected at imgQuality. Picking a new level writes it and
	 * closes the dialog. Picking the current level leaves the dialog open. For example, with
	 * stored 1, tapping 2 commits 2 and dismisses; tapping 1 does nothing visible.
	 */
	private void editViewSetting() {
		String[] items = new String[] {
				getText(R.string.quality_high).toString(),
				getText(R.string.quality_middle).toString(),
				getText(R.string.quality_low).toString(), };

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.edit_view_setting)
				.setSingleChoiceItems(items, imgQuality,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (imgQuality != arg1) {
									// 变化，写入
									SharedPreferences.Editor editor = getSharedPreferences(
											"ezshare_sdk_setting_storage", 0).edit();
									editor.putInt(
											"edit_view_setting",
											arg1);
									editor.commit();
									arg0.dismiss();
								}
								imgQuality = arg1;

							}
						}).create();
		dialog.setOnShowListener(showListener);
		dialog.show();
	}

	DialogInterface.OnShowListener choiceShowListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			// Also clears clicktime like showListener. The title-divider lookup returns 0 when the
			// id is unknown, and findViewById then yields null, so getId() is skipped.
			handler.sendMessageDelayed(handler.obtainMessage(-2), 500);
			Dialog d = (Dialog) dialog;
			int divierId = d.getContext().getResources()
					.getIdentifier("android:id/titleDivider", null, null);
			View divider = d.findViewById(divierId);
			if (divider != null) {
				divider.getId();
			}
		}

	};

	/**
	 * The chosen index is written under "filesort"/"type" only when it changes. The static
	 * sortTypeChanged flags are then raised so that the local and card file lists re-sort. The
	 * dialog closes on any pick.
	 */
	private void sortTypeSetting() {
		String[] items = getResources().getStringArray(R.array.file_sort_text);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, sortType,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (sortType != arg1) {
									// 变化，写入
									SharedPreferences.Editor editor = getSharedPreferences(
											"filesort", 0).edit();
									editor.putInt("type", arg1);
									editor.commit();
									LocalListActive.sortTypeChanged = true;
									FileListActive.sortTypeChanged = true;
									sortType = arg1;
								}
								arg0.dismiss();
							}
						}).create();
		dialog.setOnShowListener(choiceShowListener);
		dialog.show();
	}

	/**
	 * Builds the password dialog in code as a vertical stack of hint, masked field and
	 * show-password checkbox. OK passes the text to login(); both buttons hide the soft keyboard
	 * first.
	 */
	private void showLoginDialog() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		final int screenWidth = dMetrics.widthPixels;
		final int screenHeight = dMetrics.heightPixels;

		LinearLayout linearLayout = new LinearLayout(EZShareSetting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView passHint = new TextView(EZShareSetting.this);
		passHint.setLayoutParams(layoutParams);
		passHint.setText(R.string.host_password_default);
		passHint.setTextSize(15.0f);
		passHint.setPadding(5, 5, 5, 5);

		final EditText editText = new EditText(EZShareSetting.this);
		editText.setLayoutParams(layoutParams);
		editText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		int inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD;

		editText.setInputType(inputType);
		final InputMethodManager imm = (InputMethodManager) EZShareSetting.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard open as soon as the field gains focus.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		CheckBox checkBox = new CheckBox(EZShareSetting.this);
		checkBox.setLayoutParams(layoutParams);
		checkBox.setText(R.string.show_password);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				} else {
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				Selection.setSelection(editText.getText(), editText.getText()
						.length());
			}
		});

		linearLayout.addView(passHint);
		linearLayout.addView(editText);
		linearLayout.addView(checkBox);

		dialog = new AlertDialog.Builder(EZShareSetting.this)
				.setTitle(R.string.input_host_password).setView(linearLayout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(),
								0);
						login(editText.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(),
								0);
					}
				}).create();
		dialog.setOnShowListener(showListener);

		// On screens up to 240x320 the window pans rather than resizing, so the keyboard does not
		// squeeze out the field.
		if (screenWidth <= 240 && screenHeight <= 320) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		}
		dialog.show();
	}

	private void login(final String auth) {
		// An empty password is rejected locally with the login-failed toast, and no thread is
		// started.
		if (auth == null || auth.toString().length() <= 0) {
			DialogUtils.showShortToast(EZShareSetting.this,
					getString(R.string.host_login_failed));
			return;
		}
		// Requires a connection to the card before the progress dialog appears.
		if (!ezShare.isShare()) {
			DialogUtils.showShortToast(EZShareSetting.this,
					getString(R.string.net_error_connect_ezshare));
			return;
		}
		progress.setMessage(getResources().getString(
				R.string.save_setting_waiting));
		progress.show();
		Runnable login = new Runnable() {
			@Override
			public void run() {
				int res = ezShare.shareLogin(auth);
				// handler is read from the static field on the worker thread. It is null if
				// the activity was destroyed during login, and then nothing is posted.
				SettingHandler h = handler;
				if (h == null) {
					return;
				}
				// Result codes map to handler messages: 0 becomes 9 (success), -1 becomes -9
				// (wrong password), -2 becomes -10 (another user logged in). Other codes post
				// nothing.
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Cleared before super.onDestroy so that a running login thread stops posting to this
		// finished screen.
		handler = null;
		settingacticity = false;

		super.onDestroy();
	}

	/**
	 * Runs on the main thread, which owns all the dialogs and the fields it changes. Messages
	 * arrive from the dialog show listeners, the login thread and possibly other classes through
	 * the static handler.
	 */
	public class SettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2: {
				clicktime = 0;
				break;
			}
			case 0: {
				int result = -1;
				try {
					// If there is no "result" key, getInt returns 0, so none of the branches below
					// runs; the progress dialog is still dismissed.
					result = msg.getData().getInt("result");
				} catch (Exception ignore) {
				}
				if (result == 1)
				{
					DialogUtils.showShortToast(EZShareSetting.this,
							getString(R.string.check_wifi_unconnected));
				} else if (result == 2)
				{
					if (checkBuilder != null) {
						checkBuilder.create().show();
					}
				} else if (result == 3)
				{
					if (checkBuilder != null) {
						checkBuilder.create().show();
					}
				}
				if (progress.isShowing()) {
					progress.dismiss();
				}
				break;
			}
			case 2: {
				finish();
				break;
			}
			case 9: {
				progress.dismiss();
				DialogUtils.showShortToast(EZShareSetting.this,
						getString(R.string.host_login_ok));

				// For card settings the screen depends on the card type: 0 opens
				// CardSettingActivity, 1 opens PandoraSetting. Any other type opens nothing.
				if (settingType == 0) {
					if (ezShare.getCardType() == 0) {
						startActivity(new Intent(EZShareSetting.this,
								CardSettingActivity.class));
					} else if (ezShare.getCardType() == 1) {
						startActivity(new Intent(EZShareSetting.this,
								PandoraSetting.class));
					}
					break;
				}
				AutoPushDialog autoPushDialog = new AutoPushDialog(
						EZShareSetting.this);
				autoPushDialog.show();
				WindowManager.LayoutParams lp = autoPushDialog.getWindow()
						.getAttributes();
				lp.width = MainUtils.wWidth;
				lp.height = MainUtils.wHeight;
				autoPushDialog.getWindow().setAttributes(lp);
			}
				break;
			case -9: {

				progress.dismiss();
				DialogUtils.showShortToast(EZShareSetting.this,
						getString(R.string.host_login_failed));

				break;
			}
			case -10: {
				progress.dismiss();
				DialogUtils.showShortToast(EZShareSetting.this,
						getString(R.string.anotherUserHasLogin));
				break;
			}
			case 3: {
				// Re-reads the storage roots and rebuilds filelist. The list is cleared first
				// because addSaveLocations only appends, so skipping the clear would leave
				// duplicate folders.
				EZApplication.storagelist = ExternalStorage
						.getAllStorageLocations();
				filelist.clear();
				addSaveLocations();
			}
				break;
			default:
				break;
			}
		}

	}
}
