/*
 * Lets the user edit four settings of the connected card (host password, Wi-Fi name, Wi-Fi
 * password and channel) and writes any changes back when the screen is left. At start it reads the
 * card's current values from the shared EZShare object into `device` and copies them into
 * `newDevice`, which serves as the edit buffer. Each settings row opens a dialog that checks its
 * input and stores accepted values in `newDevice`. Leaving through Back or `goBackClick` calls
 * `config()`, which compares the buffer with the card, asks for confirmation, sends the new values
 * from a background thread and reports the result through `SetHandler` on the UI thread.
 */
package com.bravilin.ui.activity.setting;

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
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;

public class CardSettingActivity extends BaseActivity {

	/**
	 * Card values as read in initDeviceInfo, used as the baseline that config() compares against
	 * and the value a rejected input is reset to; null when the card returned no information.
	 */
	private EZDevice device = null;
	/**
	 * Edit buffer, filled from device at start; the dialogs write only here, so nothing reaches
	 * the card until config() sends it.
	 */
	private EZDevice newDevice = new EZDevice();
	private EZShare ezShare = EZApplication.ezShare;
	private SetHandler myHandler = null;
	private ProgressDialog m_ProgressDialog;
	/**
	 * MAC address read from ezShare at start; it is also stamped onto device.
	 */
	private String currentMac = null;
	/**
	 * True from the moment the user confirms saving until SetHandler gets the result; while true,
	 * onKeyDown swallows every key.
	 */
	private boolean configing = false;
	public static EZUtil util;
	EditText editText = null;
	/**
	 * These flags are set to 1 when a dialog's input is accepted and to 0 when it is rejected.
	 */
	int authEdited;
	int passEdited;
	int channelEdited = 0;
	int ssidEdited;
	/**
	 * Set to 1 when a row is tapped, so further taps are ignored until SetHandler receives message
	 * 1, one second after the dialog shows.
	 */
	int clicktime = 0;
	/**
	 * Read from FileService.pushStatus at start; when true, leaving the screen does not call
	 * shareLogout().
	 */
	boolean autoPush;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_card_settings);
		// Created here on the UI thread, so its messages are handled there; both showListener and
		// the save thread post to it.
		myHandler = new SetHandler();
		final RelativeLayout editAuth = (RelativeLayout) findViewById(R.id.auth_password_setting);
		editAuth.setOnClickListener(click);

		final RelativeLayout editSSID = (RelativeLayout) findViewById(R.id.ssid_name_setting);
		editSSID.setOnClickListener(click);

		final RelativeLayout editPass = (RelativeLayout) findViewById(R.id.wifi_pass_setting);
		editPass.setOnClickListener(click);

		final RelativeLayout chanelpreference = (RelativeLayout) findViewById(R.id.wifi_channal_setting);
		chanelpreference.setOnClickListener(click);
		// Runs after the rows are wired up; it fills the SSID and channel labels from the card.
		initDeviceInfo();
	}

	private View.OnClickListener click = new View.OnClickListener() {
		public void onClick(final View v) {
			// A second tap while a dialog is opening would stack another dialog and replace the
			// shared editText reference, so it is dropped.
			if (clicktime == 1) {
				return;
			}

			clicktime = 1;

			switch (v.getId()) {
			case R.id.auth_password_setting:

				// get screen high and wide,set inputMode
				DisplayMetrics in = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(in);
				int screenWideth = in.widthPixels;
				int screenHight = in.heightPixels;

				LayoutInflater factory14 = LayoutInflater
						.from(CardSettingActivity.this);
				View editTextView14 = factory14.inflate(
						R.layout.setting_editbox_layout, null);

				editText = (EditText) editTextView14
						.findViewById(R.id.editText);
				// The filter stops typing after 8 characters.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						8) });
				// Prefilled from newDevice, so a value accepted earlier but not yet saved is shown
				// again.
				editText.setText(newDevice.getAuth());
				editText.setSelection(editText.length());

				Dialog dialog14 = new AlertDialog.Builder(
						CardSettingActivity.this)
						.setView(editTextView14)
						.setTitle(R.string.input_host_password)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
							}
						})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// isInvalidName returns true for empty text, or for any
										// character outside letters, digits, space and underscore.
										// In that case the card's current value is put back into
										// the box.
										if (isInvalidName(editText.getText()
												.toString())) {

											DialogUtils
													.showShortToast(
															CardSettingActivity.this,
															getString(R.string.host_password_form_limit));
											// newDevice keeps its previous value, so rejected text
											// never reaches the card.
											authEdited = 0;
											editText.setText(device == null ? "" : device.getAuth());
										}

										else if (editText.length() < 1
												|| editText.length() > 8) {
											DialogUtils
													.showShortToast(
															CardSettingActivity.this,
															getString(R.string.host_password_number_limit));

											authEdited = 0;
											editText.setText(device == null ? "" : device.getAuth());
										} else {
											// Only the buffer changes here; the card is written by
											// config() when the screen is left.
											newDevice.setAuth(editText
													.getText().toString());
											authEdited = 1;
										}

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								}).create();

				// small screen
				if (screenWideth <= 240 && screenHight <= 320) {
					// On a 240x320 or smaller screen the window pans instead of resizing when the
					// keyboard opens, which keeps the edit box visible.
					dialog14.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				// Posts the message that clears clicktime again.
				dialog14.setOnShowListener(showListener);
				dialog14.show();

				break;
			case R.id.ssid_name_setting:

				// get screen high and wide,set inputMode
				DisplayMetrics in2 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(in2);
				int screenWideth2 = in2.widthPixels;
				int screenHight2 = in2.heightPixels;

				LayoutInflater factory11 = LayoutInflater
						.from(CardSettingActivity.this);
				View editTextView11 = factory11.inflate(
						R.layout.setting_editbox_layout, null);

				editText = (EditText) editTextView11
						.findViewById(R.id.editText);
				// Wi-Fi names are capped at 32 characters while typing.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						32) });
				editText.setText(newDevice.getSSID());
				editText.setSelection(editText.length());

				Dialog dialog11 = new AlertDialog.Builder(
						CardSettingActivity.this)
						.setView(editTextView11)
						.setTitle(R.string.input_ssid_name)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
							}
						})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										if (isInvalidName(editText.getText()
												.toString())) {

											DialogUtils
													.showShortToast(
															CardSettingActivity.this,
															getString(R.string.ssid_form_limit));
											editText.setText(device == null ? "" : device.getSSID());
											
											// The label now shows the card's value, because the
											// box was reset just above; newDevice is left as it
											// was.
											TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
											ssid_name.setText(editText.getText()
													.toString());
											
											ssidEdited = 0;
										}

										else if (editText.length() < 1
												|| editText.length() > 32) {

											// The limit is passed in as text, so the string
											// resource must contain a placeholder for it.
											String text = String.format(
													getResources().getString(
															R.string.ssid_number_limit),
													"32");

											DialogUtils.showShortToast(
													CardSettingActivity.this,
													text);

											editText.setText(device == null ? "" : device.getSSID());
											TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
											ssid_name.setText(editText.getText()
													.toString());

											ssidEdited = 0;
										} else {
											newDevice.setSSID(editText.getText()
													.toString());
											ssidEdited = 1;

											// The label follows the accepted name at once,
											// although the card is only updated later.
											TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
											ssid_name.setText(editText.getText()
													.toString());
										}

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								}).create();

				// small screen
				if (screenWideth2 <= 240 && screenHight2 <= 320) {
					dialog11.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}

				dialog11.setOnShowListener(showListener);
				dialog11.show();
				break;
			case R.id.wifi_pass_setting:

				// get screen high and wide,set inputMode
				DisplayMetrics in1 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(in1);
				int screenWideth1 = in1.widthPixels;
				int screenHight1 = in1.heightPixels;

				LayoutInflater factory12 = LayoutInflater
						.from(CardSettingActivity.this);
				View editTextView12 = factory12.inflate(
						R.layout.setting_editbox_layout, null);

				editText = (EditText) editTextView12
						.findViewById(R.id.editText);
				// Wi-Fi passwords are capped at 63 characters while typing.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						63) });
				editText.setText(newDevice.getPass());
				editText.setSelection(editText.length());

				Dialog dialog12 = new AlertDialog.Builder(
						CardSettingActivity.this)
						.setView(editTextView12)
						.setTitle(R.string.input_ssid_password)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
							}
						})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										// Lengths 0 and 8 to 63 pass this check. For example, 5
										// characters fail here, while empty text goes on to the
										// next check, where hasInvalidPasswordChar returns false,
										// so an empty password is accepted and stored.
										if ((editText.length() < 8 || editText
												.length() > 63)&&
												editText.length() != 0) {

											DialogUtils
													.showShortToast(
															CardSettingActivity.this,
															getString(R.string.wifi_password_number_limit));
											editText.setText(device == null ? "" : device.getPass());

											passEdited = 0;
										}

										else if (hasInvalidPasswordChar(editText.getText()
												.toString())) {

											DialogUtils
													.showShortToast(
															CardSettingActivity.this,
															getString(R.string.wifi_password_form_limit));
											editText.setText(device == null ? "" : device.getPass());

											passEdited = 0;
										} else {
											newDevice.setPass(editText.getText()
													.toString());

											passEdited = 1;
										}

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								}).create();

				// small screen
				if (screenWideth1 <= 240 && screenHight1 <= 320) {
					dialog12.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				dialog12.setOnShowListener(showListener);
				dialog12.show();
				break;
			case R.id.wifi_channal_setting:

				// get screen high and wide,set inputMode
				DisplayMetrics in3 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(in3);
				int screenWideth3 = in3.widthPixels;
				int screenHight3 = in3.heightPixels;

				LayoutInflater factory = LayoutInflater.from(CardSettingActivity.this);
				View channal_selecterView = factory.inflate(
						R.layout.setting_chanel_selecter, null);

				RadioButton rb01 = (RadioButton) channal_selecterView
						.findViewById(R.id.button1);
				RadioButton rb02 = (RadioButton) channal_selecterView
						.findViewById(R.id.button2);
				RadioButton rb03 = (RadioButton) channal_selecterView
						.findViewById(R.id.button3);
				RadioButton rb04 = (RadioButton) channal_selecterView
						.findViewById(R.id.button4);
				RadioButton rb05 = (RadioButton) channal_selecterView
						.findViewById(R.id.button5);
				RadioButton rb06 = (RadioButton) channal_selecterView
						.findViewById(R.id.button6);
				RadioButton rb07 = (RadioButton) channal_selecterView
						.findViewById(R.id.button7);
				RadioButton rb08 = (RadioButton) channal_selecterView
						.findViewById(R.id.button8);
				RadioButton rb09 = (RadioButton) channal_selecterView
						.findViewById(R.id.button9);
				RadioButton rb10 = (RadioButton) channal_selecterView
						.findViewById(R.id.button10);
				RadioButton rb11 = (RadioButton) channal_selecterView
						.findViewById(R.id.button11);
				RadioButton rb12 = (RadioButton) channal_selecterView
						.findViewById(R.id.button12);
				RadioButton rb13 = (RadioButton) channal_selecterView
						.findViewById(R.id.button13);

				// Index i holds the button for channel i + 1.
				final RadioButton[] te = { rb01, rb02, rb03, rb04, rb05, rb06,
						rb07, rb08, rb09, rb10, rb11, rb12, rb13 };
				// This needs the channel to be between 1 and 13, because the buttons are indexed
				// from zero. For example, channel 6 checks te[5]. A channel below 1 checks te[0];
				// one above 13 falls outside the array.
				te[newDevice.getChanel() > 1 ? newDevice.getChanel() - 1 : 0].setChecked(true);

				Dialog dialog_chanel = new AlertDialog.Builder(
						CardSettingActivity.this)
						.setView(channal_selecterView)
						.setTitle(R.string.choose_channal)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
							}
						})
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									
										// channels are numbered from 1
										int selectnum = 0;
										// If several buttons were checked, the highest one wins;
										// if none is checked, selectnum stays 0 and 0 is stored.
										for (int i = 0; i < 13; i++) {
											if (te[i].isChecked()) {
												selectnum = i + 1;
											}
										}

										newDevice.setChanel(selectnum);
										channelEdited = 1;

										// The label is updated at once; the card itself is only
										// changed by config().
										TextView wifichanel = (TextView) findViewById(R.id.wifi_channal);
										wifichanel.setText(getResources()
												.getString(R.string.current_channal)
												+ selectnum);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								}).create();

				// small screen
				if (screenWideth3 <= 240 && screenHight3 <= 320) {
					dialog_chanel.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				dialog_chanel.setOnShowListener(showListener);
				dialog_chanel.show();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared by every settings dialog; one second after a dialog appears, message 1 reaches
	 * SetHandler and unlocks the rows.
	 */
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		public void onShow(DialogInterface dialog) {
			myHandler.sendMessageDelayed(myHandler.obtainMessage(1), 1000);
		}
	};

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the card's settings and shows them; since it is called from onCreate on the UI thread,
	 * runOnUiThread runs the block immediately.
	 */
	private void initDeviceInfo() {

		Runnable viewOrders = new Runnable() {
			public void run() {
				currentMac = ezShare.deviceMac();
				device = ezShare.deviceInfo();

				if (currentMac != null) {
					// initCardPush must run before pushStatus is read, because autoPush is taken
					// from that static value.
					EZApplication.fileService.initCardPush(currentMac);
					autoPush = FileService.pushStatus != 0;
				}

				// Without card information the buffer stays empty, and config() later treats the
				// screen as not connected.
				if (device != null) {
					newDevice.setAuth(device.getAuth());
					newDevice.setChanel(device.getChanel());
					newDevice.setPass(device.getPass());
					newDevice.setSSID(device.getSSID());
					// config() later compares this MAC with ezShare.deviceMac() to detect that a
					// different card is now connected.
					device.setMac(currentMac);

					String deviceinfo = device.getSSID();
					TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
					ssid_name.setText(deviceinfo);

					TextView wifichanel = (TextView) findViewById(R.id.wifi_channal);

					// The label shows at least 1, so a stored channel of 0 is displayed as 1,
					// while the buffer keeps 0.
					int i = device.getChanel() > 1 ? device.getChanel() : 1;
					deviceinfo = "" + i;
					wifichanel.setText(getResources().getString(
							R.string.current_channal)
							+ deviceinfo);

				}
			}
		};

		this.runOnUiThread(viewOrders);
	}
	
	/**
	 * Handler for the back control in the layout; with no card information it only logs out
	 * (unless auto-push is on) and does not finish the screen itself.
	 */
	public void goBackClick(View view) {
		if (device != null) {
			config();
		} else {
			if (!autoPush) {
				ezShare.shareLogout();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While a save is running, every key, Back included, is consumed and ignored.
		if (configing) {
			return true;
		} else {
			// config() runs once per press of Back, because key repeats are skipped. Back is then
			// consumed, so config() decides whether to finish.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {

				config();
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Accepts only ASCII letters, digits, space and underscore. For example, "My_Card 2" is valid,
	 * while "card-1" is invalid because of the hyphen.
	 */
	private boolean isInvalidName(String name) {
		char names[] = name.toCharArray();
		// an empty name is rejected as well
		if (names.length == 0)
			return true;

		for (int i = 0; i < names.length; i++) {
			if (((names[i] <= 'z') && (names[i] >= 'a'))
					|| ((names[i] <= 'Z') && (names[i] >= 'A'))
					|| (names[i] == ' ') || (names[i] == '_')
					|| ((names[i] <= '9') && (names[i] >= '0'))) {
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty string has no characters to reject, so it returns false.
	 */
	private boolean hasInvalidPasswordChar(String pass) {
		char name[] = pass.toCharArray();
		for (int i = 0; i < name.length; i++) {
			if (((name[i] <= 'z') && (name[i] >= 'a'))
					|| ((name[i] <= 'Z') && (name[i] >= 'A'))
					|| (name[i] == '_') || ((name[i] <= '9') && (name[i] >= '0'))) {
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides how the screen ends: not connected, a different card, unchanged values or changed
	 * values, where only the last asks before saving.
	 */
	private void config() {

		// Also covers a card that was never read, since device is then null.
		if (ezShare.isShare() == false || device == null) {

			DialogUtils.showShortToast(CardSettingActivity.this,
					getString(R.string.did_not_connect_card));
			finish();

		} else if (device.getMac() == null
				|| device.getMac().equals(ezShare.deviceMac())) {

			String cardAuth = device.getAuth();
			String cardPass;

			// A missing card password is treated as empty, so it compares equal to an empty buffer
			// value.
			if (device.getPass() == null)
				cardPass = "";
			else
				cardPass = device.getPass();

			int cardChanel = device.getChanel();
			String cardSSID = device.getSSID();
			// A null buffer field falls back to the card's value, so a field that was never loaded
			// does not count as a change.
			String auth = newDevice.getAuth() == null ? cardAuth : newDevice.getAuth();
			String ssid = newDevice.getSSID() == null ? cardSSID : newDevice.getSSID();
			String password = newDevice.getPass() == null ? cardPass : newDevice.getPass();
			// The channel has no fallback; 0 in the buffer differs from any nonzero card channel.
			final int wifiChanel = newDevice.getChanel();														
	
			// If any of the four values differs, the user is asked to save; otherwise the screen
			// just closes.
			if (!auth.equals(cardAuth)
					|| !password.equals(cardPass)
					|| wifiChanel != cardChanel
					|| !ssid.equals(cardSSID)) {
			
				// The connection and the MAC are checked again here, before the confirm dialog is
				// shown.
				if (ezShare.isShare() == true) {

					if (device.getMac() == null
						|| device.getMac().equals(ezShare.deviceMac())) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setMessage(getResources().getString(
								R.string.save_setting_modification));
						builder.setTitle(getResources().getString(
								R.string.save_setting_hint));

						// Final copies are needed for use inside the listener and the background
						// runnable.
						final String ssidValue = ssid;
						final String passValue = password;
						final String authValue = auth;
						
						builder.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// progressDialog
										configing = true;

										m_ProgressDialog = ProgressDialog
												.show(CardSettingActivity.this,
														getResources()
																.getString(
																		R.string.save_setting_waiting),
														getResources()
																.getString(
																		R.string.server_setting),
														true);

										Runnable viewOrders = new Runnable() {
											int m = 0;

											public void run() {
												Message msg = null;
												try {
													msg = new Message();

													// A device without a MAC is stamped with the current
													// one before the values are sent.
													if (device.getMac() == null) {
														device.setMac(ezShare
																.deviceMac());
													}

													// Blocking call that sends all four values together;
													// it runs on this background thread so the UI stays
													// responsive.
													boolean isOk = ezShare
															.shareConfig(
																	ssidValue,
																	passValue,
																	wifiChanel,
																	authValue);
													if (isOk) {
														
														// The push record for this card's MAC is updated
														// with the new host password.
														EZApplication.fileService.updatePush(device.getMac(), authValue);
														
														// Waits before reporting success: m goes from 1 to
														// 13 and the loop stops when m is 13, so 13 sleeps
														// of one second, about 13 seconds in all.
														do {
															Thread.sleep(1000);
															m++;
														} while (m <= 12);

														msg.what = 0;
														myHandler
																.sendMessage(msg);
													} else {
														msg.what = -1;
														myHandler
																.sendMessage(msg);
													}
												} catch (InterruptedException e) {
												}
											}
										};

										// A separate thread is used; its result comes back only
										// through myHandler.
										Thread thread = new Thread(null,
												viewOrders, "MagentoBackground");
										thread.start();

									}
								});
						builder.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Declining discards the buffer and leaves the card as it
										// was.
										if (!autoPush) {
											ezShare.shareLogout();
										}
										finish();
									}
								});
						builder.create().show();
					}

					else {

						DialogUtils.showShortToast(CardSettingActivity.this,
								getString(R.string.ezshare_changed));

						finish();

					}
				} else {
					DialogUtils.showShortToast(CardSettingActivity.this,
							getString(R.string.did_not_connect_card));
					finish();
				}
			} else {
				// Nothing changed, so nothing is sent.
				if (!autoPush) {
					ezShare.shareLogout();
				}
				finish();
			}
		} else {

			// The MAC recorded at start no longer matches the connected card, so the edits are not
			// sent to it.
			DialogUtils.showShortToast(CardSettingActivity.this,
					getString(R.string.ezshare_changed));

			finish();

		}
	}

	/**
	 * Turns the save result and the dialog unlock into UI actions; with the no-argument
	 * constructor it uses the looper of the thread that creates it, which is the UI thread in
	 * onCreate.
	 */
	class SetHandler extends Handler {
		public SetHandler() {
		}

		public SetHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Save succeeded: the progress dialog is closed and the screen finishes with a
			// confirmation toast.
			case 0:
				m_ProgressDialog.dismiss();
				configing = false;
				finish();
				DialogUtils.showShortToast(CardSettingActivity.this,
						getString(R.string.save_setting_ok));
				break;
			// Save failed: the screen stays open with the buffer intact, so the user can leave
			// again to retry.
			case -1:
				m_ProgressDialog.dismiss();
				configing = false;
				DialogUtils.showShortToast(CardSettingActivity.this,
						getString(R.string.save_setting_failed));
				break;
			// Message 1 is posted by showListener; it lets the rows accept taps again.
			case 1:
				clicktime = 0;

				break;

			}
		}
	}
}
