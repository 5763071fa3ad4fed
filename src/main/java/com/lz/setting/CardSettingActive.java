/*
 * Lets the user edit a connected card's host password, Wi-Fi network name, Wi-Fi password and
 * Wi-Fi channel, then writes any changes back to the card. onCreate binds the four setting rows to
 * one click listener and loads the card's current values into device, copying them into newDevice.
 * Each row opens a dialog that validates the input and stores accepted values only in newDevice.
 * Pressing Back or calling goBackClick runs config, which compares newDevice with device and,
 * after the user confirms, sends the merged values from a background thread. The outcome comes
 * back through SetHandler, which also clears the click guard one second after any dialog is shown.
 */
package com.lz.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.download.FileService;
import com.lz.share.EZDevice;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.lz.social.BaseActivity;
import com.bravilin.R;

public class CardSettingActive extends BaseActivity {

	/**
	 * Modal progress dialog shown while the save runs; SetHandler dismisses it on message 0 or -1.
	 */
	private ProgressDialog m_ProgressDialog;
	/**
	 * Card settings as read when the screen opened, plus the MAC recorded then; config treats null
	 * as "not connected".
	 */
	private EZDevice device = null;
	/**
	 * Pending edits; the dialogs write only here, and config compares these values against device
	 * to decide whether anything changed.
	 */
	private EZDevice newDevice = new EZDevice();
	public static EZUtil util;
	private EZShare ezShare = EZApplication.ezShare;
	private SetHandler myHandler = null;
	private String currentMac = null;
	/**
	 * True from the save confirmation's OK until SetHandler receives the result; while true,
	 * onKeyDown consumes every key.
	 */
	private boolean configing = false;
	/**
	 * Shared by all four text dialogs; each click re-points it at the newly inflated box, and the
	 * OK listeners read it at click time.
	 */
	EditText editText = null;
	/**
	 * These status fields hold the last dialog outcome, 1 for accepted and 0 for rejected.
	 */
	int authStatus;
	int ssidStatus;
	int passStatus;
	int channelStatus = 0;
	/**
	 * Click guard: 1 after a row is tapped, reset to 0 by SetHandler message 1 one second after
	 * the dialog appears.
	 */
	int clicktime = 0;
	/**
	 * Derived from the push status when the screen opens; when false, leaving without saving also
	 * calls shareLogout.
	 */
	boolean autoPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_card_settings);
		// Created on the main thread, so the handler's messages are processed there even when a
		// background thread sends them.
		myHandler = new SetHandler();

		RelativeLayout editAuth = (RelativeLayout) findViewById(R.id.auth_password_setting);
		editAuth.setOnClickListener(click);
		RelativeLayout editSSID = (RelativeLayout) findViewById(R.id.ssid_name_setting);
		editSSID.setOnClickListener(click);
		RelativeLayout editPass = (RelativeLayout) findViewById(R.id.wifi_pass_setting);
		editPass.setOnClickListener(click);
		RelativeLayout chanelpreference = (RelativeLayout) findViewById(R.id.wifi_channal_setting);
		chanelpreference.setOnClickListener(click);
		initDeviceInfo();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initDeviceInfo() {

		Runnable viewOrders = new Runnable() {

			@Override
			public void run() {
				String deviceinfo;
				// The MAC is read separately so that config can later detect that a different card
				// is now connected.
				currentMac = ezShare.deviceMac();
				device = ezShare.deviceInfo();
				if (currentMac != null) {
					EZApplication.fileService.initCardPush(currentMac);
					// initCardPush runs first, and then the static pushStatus is read; any nonzero
					// value means autoPush is on.
					autoPush = FileService.pushStatus == 0 ? false
							: true;
				}
				// With no device info, newDevice keeps null fields and the labels stay unset;
				// config then closes the screen with the "not connected" toast.
				if (device != null) {
					// Seeding newDevice with the card's values means an unchanged field compares
					// equal in config.
					newDevice.setAuth(device.getAuth());
					newDevice.setChanel(device.getChanel());
					newDevice.setPass(device.getPass());
					newDevice.setSSID(device.getSSID());
					// Stamping the MAC here lets config compare it with ezShare.deviceMac() at
					// save time.
					device.setMac(currentMac);
					deviceinfo = device.getSSID();
					TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
					ssid_name.setText(deviceinfo);
					TextView wifichanel = (TextView) findViewById(R.id.wifi_channal);
					// Channels of 1 or less display as 1, so a stored 0 shows "1", while 6 shows
					// "6".
					int i = (device.getChanel() > 1) ? device.getChanel() : 1;
					wifichanel.setText(getResources().getString(
							R.string.current_channal)
							+ i);
				}
			}
		};
		// onCreate runs on the UI thread, so runOnUiThread runs this immediately, inside onCreate,
		// before the listeners can fire.
		runOnUiThread(viewOrders);
	}

	private View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {

			// The first tap sets the guard and opens a dialog; further taps are ignored until
			// SetHandler clears it, one second after the dialog shows.
			if (clicktime != 1) {
				clicktime = 1;
			} else
				return;

			switch (v.getId()) {
			case R.id.auth_password_setting:
				// Screen size is read only for the small-screen soft-input check below.
				DisplayMetrics dMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

				int screenWidth = dMetrics.widthPixels;
				int screenHeight = dMetrics.heightPixels;

				LayoutInflater linearLayout = LayoutInflater
						.from(CardSettingActive.this);

				// A fresh edit box is inflated on every tap, so no text carries over from an
				// earlier dialog.
				View view = linearLayout.inflate(R.layout.setting_editbox_layout, null);
				editText = (EditText) view.findViewById(R.id.editText);
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						8) });
				// The box starts from newDevice, so an edit accepted earlier but not yet saved is
				// shown again.
				editText.setText(newDevice.getAuth());

				// Puts the cursor after the prefilled text.
				editText.setSelection(editText.length());

				Dialog dialog = new AlertDialog.Builder(CardSettingActive.this)
						.setView(view)
                        .setTitle(R.string.input_host_password)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                            }
						})
						.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// The host password must be 1 to 8 characters that
										// isInvalidName allows. Empty input is caught here by
										// isInvalidName, so the later length check only rejects lengths over 8,
										// which the input filter already blocks.
										if (isInvalidName(editText.getText()
												.toString())) {
                                            EZApplication.ezToast.setText(R.string.host_password_form_limit);
                                            EZApplication.ezToast.show();
											authStatus = 0;
											// This resets only the closing dialog's box. newDevice
											// keeps its previous value, and the next dialog again
											// starts from newDevice.
											editText.setText(device.getAuth());
										} else if (editText.length() >= 1
												&& editText.length() <= 8) {
											newDevice.setAuth(editText
													.getText().toString());
											authStatus = 1;

										} else {
                                            EZApplication.ezToast.setText(R.string.host_password_number_limit);
                                            EZApplication.ezToast.show();
											authStatus = 0;
											editText.setText(device.getAuth());
										}
									}
								})
						.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create();

				// On screens of 240x320 or smaller, the window pans rather than resizes when the
				// keyboard opens.
				if (screenWidth <= 240 && screenHeight <= 320)
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				// Showing the dialog schedules the click-guard reset.
				dialog.setOnShowListener(showListener);
				dialog.show();
				break;
			case R.id.ssid_name_setting:

				DisplayMetrics dMetrics1 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dMetrics1);

				int screenWidth1 = dMetrics1.widthPixels;
				int screenHeight1 = dMetrics1.heightPixels;

				LayoutInflater linearLayout1 = LayoutInflater
						.from(CardSettingActive.this);

				View view1 = linearLayout1.inflate(R.layout.setting_editbox_layout, null);
				editText = (EditText) view1.findViewById(R.id.editText);
				// SSIDs are capped at 32 characters while typing.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						32) });
				editText.setText(newDevice.getSSID());

				editText.setSelection(editText.length());

				Dialog dialog1 = new AlertDialog.Builder(CardSettingActive.this)
						.setView(view1)
                        .setTitle(R.string.input_ssid_name)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {

							}
						})
						.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// The SSID must be 1 to 32 characters that isInvalidName
										// allows. When it is rejected, the label is reset to the
										// card's SSID.
										if (isInvalidName(editText.getText()
												.toString())) {
                                            EZApplication.ezToast.setText(R.string.ssid_form_limit);
                                            EZApplication.ezToast.show();
											
											editText.setText(device.getSSID());
											TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
											ssid_name.setText(editText.getText().toString());
                                            ssidStatus = 0;
                                        } else if (editText.length() >= 1
                                                && editText.length() <= 32) {
                                            // Accepted names update both newDevice and the
                                            // on-screen SSID label right away.
                                            newDevice.setSSID(editText
                                                    .getText().toString());
                                            ssidStatus = 1;

                                            TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
                                            ssid_name.setText(editText.getText().toString());


										} else {
											// The limit is passed as the string "32" into the
											// resource's format placeholder.
											String text = String
													.format(getResources()
                                                            .getString(R.string.ssid_number_limit),
															32 + "");
                                            EZApplication.ezToast.setText(text);
                                            EZApplication.ezToast.show();
                                            editText.setText(device.getSSID());
                                            TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
                                            ssid_name.setText(editText.getText().toString());
                                            ssidStatus = 0;
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				if (screenWidth1 <= 240 && screenHeight1 <= 320)
					dialog1.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dialog1.setOnShowListener(showListener);
				dialog1.show();
				break;
			case R.id.wifi_pass_setting:
				DisplayMetrics dMetrics2 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dMetrics2);

				int screenWidth2 = dMetrics2.widthPixels;
				int screenHeight2 = dMetrics2.heightPixels;

				LayoutInflater linearLayout2 = LayoutInflater
						.from(CardSettingActive.this);

				View view2 = linearLayout2.inflate(R.layout.setting_editbox_layout, null);
				editText = (EditText) view2.findViewById(R.id.editText);
				// The password box caps input at 63 characters.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						63) });
				editText.setText(newDevice.getPass());

				editText.setSelection(editText.length());

				Dialog dialog2 = new AlertDialog.Builder(CardSettingActive.this)
						.setView(view2)
                        .setTitle(R.string.input_ssid_password)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {

							}
						})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// An empty password or one of 8 to 63 characters passes
										// the length check, so "" is accepted, while "abc" (length
										// 3) gets the length toast.
										if (((editText.length() >= 8 && editText
												.length() <= 63) || editText
												.length() == 0)) {
											// Only after the length passes are the characters
											// checked; "pass word1" is rejected for its space.
											if (hasInvalidPasswordChar(editText.getText()
													.toString())) {
                                                EZApplication.ezToast.setText(R.string.wifi_password_form_limit);
                                                EZApplication.ezToast.show();
												editText.setText(device
														.getPass());
												passStatus = 0;
											} else {
												// An empty password is stored as "", which config
												// compares with the card's password, where null is
												// also read as "".
												newDevice.setPass(editText
														.getText().toString());
												passStatus = 1;
											}

										} else {
                                            EZApplication.ezToast.setText(R.string.wifi_password_number_limit);
                                            EZApplication.ezToast.show();
											editText.setText(device.getPass());
											passStatus = 0;
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				if (screenWidth2 <= 240 && screenHeight2 <= 320)
					dialog2.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dialog2.setOnShowListener(showListener);
				dialog2.show();
				break;
			case R.id.wifi_channal_setting:
				DisplayMetrics dMetrics3 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dMetrics3);

				int screenWidth3 = dMetrics3.widthPixels;
				int screenHeight3 = dMetrics3.heightPixels;

				LayoutInflater linearLayout3 = LayoutInflater
						.from(CardSettingActive.this);

				// This layout holds 13 radio buttons, one per channel.
				View view3 = linearLayout3
						.inflate(R.layout.setting_chanel_selecter, null);
				RadioButton radioButton1 = (RadioButton) view3
						.findViewById(R.id.button1);
				RadioButton radioButton2 = (RadioButton) view3
						.findViewById(R.id.button2);
				RadioButton radioButton3 = (RadioButton) view3
						.findViewById(R.id.button3);
				RadioButton radioButton4 = (RadioButton) view3
						.findViewById(R.id.button4);
				RadioButton radioButton5 = (RadioButton) view3
						.findViewById(R.id.button5);
				RadioButton radioButton6 = (RadioButton) view3
						.findViewById(R.id.button6);
				RadioButton radioButton7 = (RadioButton) view3
						.findViewById(R.id.button7);
				RadioButton radioButton8 = (RadioButton) view3
						.findViewById(R.id.button8);
				RadioButton radioButton9 = (RadioButton) view3
						.findViewById(R.id.button9);
				RadioButton radioButton10 = (RadioButton) view3
						.findViewById(R.id.button10);
				RadioButton radioButton11 = (RadioButton) view3
						.findViewById(R.id.button11);
				RadioButton radioButton12 = (RadioButton) view3
						.findViewById(R.id.button12);
				RadioButton radioButton13 = (RadioButton) view3
						.findViewById(R.id.button13);
				// Array index i holds the button for channel i + 1.
				final RadioButton[] radioButton = { radioButton1, radioButton2,
						radioButton3, radioButton4, radioButton5, radioButton6,
						radioButton7, radioButton8, radioButton9,
						radioButton10, radioButton11, radioButton12,
						radioButton13 };
				// This assumes the working channel is at most 13. Channel n checks
				// radioButton[n - 1], so channel 1 checks button1 and channel 13 checks button13.
				// A channel of 0 checks button1, matching the label.
				radioButton[(newDevice.getChanel() > 1) ? newDevice.getChanel() - 1 : 0].setChecked(true);

				Dialog dialog3 = new AlertDialog.Builder(CardSettingActive.this)
						.setView(view3)
                        .setTitle(R.string.choose_channal)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {

							}
						})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										int selectnum = 0;
										// Each button is scanned, so the last checked one wins; if
										// none is checked, selectnum stays 0 and channel 0 is
										// stored.
										for (int i = 0; i < 13; i++) {

											if (radioButton[i].isChecked()) {
												selectnum = i + 1;
											}
										}

										// The result is written whether or not it differs from the
										// card's channel; config performs the actual comparison.
										// For example, button6 gives i = 5 and channel 6.
										newDevice.setChanel(selectnum);
										channelStatus = 1;
										TextView wifichanel = (TextView) findViewById(R.id.wifi_channal);
										wifichanel
												.setText(getResources()
														.getString(
                                                                R.string.current_channal)
														+ selectnum);

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				if (screenWidth3 <= 240 && screenHeight3 <= 320)
					dialog3.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dialog3.setOnShowListener(showListener);
				dialog3.show();

				break;
			}
		}
	};
	/**
	 * Shared by all four dialogs; message 1 arrives after 1000 ms and resets clicktime in
	 * SetHandler.
	 */
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		public void onShow(DialogInterface dialog) {
			myHandler.sendMessageDelayed(myHandler.obtainMessage(1), 1000);
		}
	};

	/**
	 * With card info, this runs the same save-or-close path as Back. Without it, the user is
	 * logged out unless autoPush is set, and the screen stays open.
	 */
	public void goBackClick(View view) {
		if (device != null)
			config();
		else {
			if (!autoPush)
				ezShare.shareLogout();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// During a save, every key, Back included, is swallowed so the screen cannot close while
		// the card is being written.
		if (configing) {
			return true;
		}
		// Only the first Back press runs config(). That event is consumed here, and config()
		// decides whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			config();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true for an empty string or for any character that is not an ASCII letter, digit,
	 * space or underscore; "My Cam_2" gives false and "café" gives true.
	 */
	private boolean isInvalidName(String name) {
		boolean namestatus = true;
		char[] names = name.toCharArray();
		// The loop stops at the first disallowed character, so namestatus is false only when every
		// character passed.
		if (names.length != 0)
			for (int i = 0; i < names.length; i++) {
				if ((names[i] <= 'z' && names[i] >= 'a')
						|| (names[i] <= 'Z' && names[i] >= 'A')
						|| (names[i] == ' ') || (names[i] == '_')
						|| (names[i] <= '9' && names[i] >= '0'))
					namestatus = false;
				else {
					namestatus = true;
					break;
				}
			}
		else
			namestatus = true;
		return namestatus;
	}

	/**
	 * This returns true as soon as any character falls outside ASCII letters, digits and
	 * underscore. Unlike isInvalidName, a space counts as disallowed here. An empty string returns
	 * false.
	 */
	private boolean hasInvalidPasswordChar(String pass) {
		boolean passstatus = false;
		char[] name = pass.toCharArray();
		for (int i = 0; i < name.length; i++) {
			if ((name[i] <= 'z' && name[i] >= 'a')
					|| (name[i] <= 'Z' && name[i] >= 'A') || (name[i] == '_')
					|| (name[i] <= '9' && name[i] >= '0'))
				passstatus = false;
			else {
				passstatus = true;
				break;
			}
		}
		return passstatus;
	}

	private void config() {

		// Without a live share connection or loaded card info, nothing can be saved, so the screen
		// closes.
		if (!ezShare.isShare() || device == null) {
            EZApplication.ezToast.setText(R.string.did_not_connect_card);
            EZApplication.ezToast.show();
	    	finish();
	    	return;
	    }
		// A recorded MAC that differs from the current one means another card is connected, so the
		// edits are discarded.
		if(device.getMac() != null && !device.getMac().equals(ezShare.deviceMac())){
			EZApplication.ezToast.setText(R.string.ezshare_changed);
	    	EZApplication.ezToast.show();
	    	finish();
	    	return;
		}
		
		final String cardAuth = device.getAuth();
		// A null card password counts as "", so an empty pending password compares equal to it.
		final String cardPass = (device.getPass() == null) ? "" : device.getPass();
		final int cardChanel = device.getChanel();
		final String cardSSID = device.getSSID();
	
		// Null pending values fall back to the card's own values, so only fields the user actually
		// edited can register as changes.
		final String auth = (newDevice.getAuth() == null) ? cardAuth : newDevice.getAuth();
		final String ssid = (newDevice.getSSID() == null) ? cardSSID :  newDevice.getSSID();
		final String password = (newDevice.getPass() == null) ? cardPass : newDevice.getPass();
		final int wifiChanel = newDevice.getChanel();
		
		// With nothing changed, the screen closes without sending anything, logging out first
		// unless autoPush is set.
		if(auth.equals(cardAuth) && password.equals(cardPass) && 
				wifiChanel == cardChanel && ssid.equals(cardSSID)){
			if(!autoPush)
				ezShare.shareLogout();
			finish();
		}else{
			// The connection and MAC are checked again before the confirmation dialog is shown.
			if (ezShare.isShare()){
				if(device.getMac() != null && !device.getMac().equals(ezShare.deviceMac())){
					EZApplication.ezToast.setText(R.string.ezshare_changed);
					EZApplication.ezToast.show();
					finish();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.save_setting_modification));
				builder.setTitle(getResources().getString(R.string.save_setting_hint));
				builder.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Set before the progress dialog appears, so onKeyDown blocks keys
								// for the whole save.
								configing = true;
								m_ProgressDialog = ProgressDialog
										.show(CardSettingActive.this,
                                                getResources().getString(
                                                        R.string.save_setting_waiting),
                                                getResources().getString(
                                                        R.string.server_setting),
												true);

								Runnable viewOrders = new Runnable() {
									// Counts the one-second waits after a successful send.
									int retryCount = 0;

									public void run() {
										boolean isOk = false;
										try {
											Message msg = new Message();
											// Fills the MAC if it was missing, so updatePush below
											// gets one.
											if(device.getMac() == null)
												device.setMac(ezShare.deviceMac());
											
											// All four values go to the card in one call,
											// including unchanged ones taken from the card itself.
											isOk = ezShare.shareConfig(ssid,
													password, wifiChanel, auth);
											
											if (isOk) {												
												// The push record for this MAC is updated with the
												// new host password, and only when the card accepted
												// the configuration.
												EZApplication.fileService.updatePush(device.getMac(), auth);
												// retryCount starts at 0 and the loop exits once it
												// reaches 13, so success is reported after about 13
												// seconds.
												do {
													Thread.sleep(1000);
													retryCount++;
												} while (retryCount <= 12);
												// Message 0 makes SetHandler dismiss the progress
												// dialog, close the screen and show the success
												// toast.
												msg.what = 0;
												myHandler.sendMessage(msg);
											} else {
												// Message -1 dismisses the progress dialog and
												// clears configing, keeping the screen open with the
												// pending edits for another try.
												msg.what = -1;
												myHandler.sendMessage(msg);
											}
										} catch (InterruptedException e) {
										}
									}
								};

								// The send and the waits run off the UI thread; results return
								// only through myHandler.
								Thread thread = new Thread(null, viewOrders,
										"MagentoBackground");
								thread.start();
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Declining the save drops all pending edits and closes the
								// screen.
								if(!autoPush)
									ezShare.shareLogout();
								finish();
							}
						});
				builder.create().show();
			}else{
		    	EZApplication.ezToast.setText(R.string.did_not_connect_card);
		    	EZApplication.ezToast.show();
		    	finish();
			}
		}

	}

	/**
	 * Runs on the main thread's looper and handles three codes: 0 save succeeded, -1 save failed,
	 * 1 clear the click guard.
	 */
	class SetHandler extends Handler {

		public SetHandler() {
		}

		/**
		 * Binds the handler to the given looper instead of the creating thread's.
		 */
		public SetHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// Reached only after the save thread ran shareConfig, so m_ProgressDialog is
				// already set.
				m_ProgressDialog.dismiss();
				configing = false;
				EZApplication.ezToast.setText(R.string.save_setting_failed);
				EZApplication.ezToast.show();
				break;
			case 0:
				m_ProgressDialog.dismiss();
				configing = false;
				// finish runs before the toast, so the success message appears as the screen
				// closes.
				finish();
				EZApplication.ezToast.setText(R.string.save_setting_ok);
				EZApplication.ezToast.show();
				break;
			case 1:
				// Allows the next setting row to open a dialog.
				clicktime = 0;
				break;
			}
		}
	}

}
