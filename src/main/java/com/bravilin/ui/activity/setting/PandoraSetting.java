/*
 * Shows and edits a wireless card's Wi-Fi settings (auth password, SSID, Wi-Fi password, channel)
 * and a mode checkbox that reveals three access-point entries. On create it reads the MAC and
 * device info from the shared EZShare instance, copies the card's values into newDevice and
 * stainfos, and fills the views. Edit dialogs validate input and store accepted values in
 * newDevice, while the spinners record each entry's security type in typeList. Leaving through the
 * back key or back button calls config, which compares the edits with the card's values and, after
 * confirmation, sends them on a background thread. SetHandler brings the result back to the UI
 * thread, and a clicktime flag blocks repeat clicks until a delayed handler message clears it.
 */
package com.bravilin.ui.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.download.FileService;
import com.lz.share.EZDevice;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.lz.share.StationInfo;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;
import com.bravilin.view.MySpinner;

import java.util.ArrayList;

public class PandoraSetting extends BaseActivity {

	private ProgressDialog m_ProgressDialog;
	/**
	 * Values as read from the card in initDeviceInfo. Stays null when no device info was returned,
	 * and config then treats the card as not connected.
	 */
	private EZDevice device = null;
	/**
	 * Working copy that the edit dialogs write into. It starts with the card's values, so config
	 * can tell what changed by comparing it with device.
	 */
	private EZDevice newDevice = new EZDevice();
	private EZShare ezShare = EZApplication.ezShare;
	public static EZUtil util;
	public static CheckBox autoDown;

	public static CheckBox rpDown = null;
	private SetHandler myHandler = null;
	private String currentMac = null;
	/**
	 * True from the moment the user confirms a save until SetHandler gets the result. While true,
	 * onKeyDown swallows every key.
	 */
	private boolean configing = false;
	EditText editText = null;
	int channelFlag = 0;
	public static FileService autoDB;

	int authFlag;
	int ssidFlag;
	int passFlag;
	ArrayList<StationInfo> stainfos = new ArrayList<StationInfo>();
	/**
	 * Starts as the same list object as stainfos. checkChanged points it at a fresh list only when
	 * the access-point entries differ, and config resets it before each comparison.
	 */
	ArrayList<StationInfo> pendingInfos = stainfos;
	/**
	 * Work mode the card reported at load time. config compares it with the checkbox state to
	 * detect a mode change.
	 */
	int mode = 0;
	boolean autoPush;

	MySpinner mySpinner1;
	MySpinner mySpinner2;
	MySpinner mySpinner3;

	EditText psdEdit1;
	EditText psdEdit2;
	EditText psdEdit3;
	/**
	 * Click guard: 1 means a click is being handled. The click listener ignores clicks while it is
	 * 1, and message 1 on SetHandler sets it back to 0.
	 */
	int clicktime = 0;
	/**
	 * Security type chosen for each of the three spinners, by index. An empty string means no type
	 * has been chosen yet.
	 */
	String[] typeList = new String[] {"", "", ""};
	String apPassHint = "";
	String apPassText = "";
	/**
	 * Routes a spinner's selection to its slot in typeList by comparing the spinner with the three
	 * fields. A spinner that is none of them is ignored.
	 */
	MySpinner.SelectedListener selectedListener = new MySpinner.SelectedListener() {
		@Override
		public void onSelected(MySpinner spinner, String wep) {
			if (spinner.equals(mySpinner1)) {
				typeList[0] = wep;
			} else if (spinner.equals(mySpinner2)) {
				typeList[1] = wep;
			} else if (spinner.equals(mySpinner3)) {
				typeList[2] = wep;
			}
		}
	};

	/**
	 * Wires every setting row and the checkbox to the shared click listener, places a MySpinner in
	 * each of the three access-point slots and links it to its password box. The three empty
	 * StationInfo entries must exist before initDeviceInfo, which replaces them by index with
	 * set(0..2).
	 */
	@Override
	public void onCreate(Bundle saveinstaBundle) {
		super.onCreate(saveinstaBundle);
		setContentView(R.layout.settings_pandora_setting);
		myHandler = new SetHandler();

		RelativeLayout editAuth = (RelativeLayout) findViewById(R.id.auth_password_setting);
		editAuth.setOnClickListener(click);
		RelativeLayout editSSID = (RelativeLayout) findViewById(R.id.ssid_name_setting);
		editSSID.setOnClickListener(click);
		RelativeLayout editPass = (RelativeLayout) findViewById(R.id.wifi_pass_setting);
		editPass.setOnClickListener(click);
		RelativeLayout chanelpreference = (RelativeLayout) findViewById(R.id.wifi_channal_setting);
		chanelpreference.setOnClickListener(click);
		RelativeLayout rpsetting = (RelativeLayout) findViewById(R.id.rp_setting);
		rpsetting.setOnClickListener(click);
		rpDown = (CheckBox) findViewById(R.id.checkbox_rp);
		rpDown.setOnClickListener(click);

		psdEdit1 = (EditText) findViewById(R.id.password_edit1);
		psdEdit2 = (EditText) findViewById(R.id.password_edit2);
		psdEdit3 = (EditText) findViewById(R.id.password_edit3);

		RelativeLayout ssidLayout1 = (RelativeLayout) findViewById(R.id.my_ssid_spinner1);
		RelativeLayout ssidLayout2 = (RelativeLayout) findViewById(R.id.my_ssid_spinner2);
		RelativeLayout ssidLayout3 = (RelativeLayout) findViewById(R.id.my_ssid_spinner3);

		mySpinner1 = new MySpinner(this, selectedListener);
		mySpinner2 = new MySpinner(this, selectedListener);
		mySpinner3 = new MySpinner(this, selectedListener);

		ssidLayout1.addView(mySpinner1.getMySpinner());
		ssidLayout2.addView(mySpinner2.getMySpinner());
		ssidLayout3.addView(mySpinner3.getMySpinner());

		mySpinner1.setPassword(psdEdit1);
		mySpinner2.setPassword(psdEdit2);
		mySpinner3.setPassword(psdEdit3);

		apPassHint = getResources().getString(R.string.ap_need_a_password);

		for (int i = 0; i < 3; i++) {
			stainfos.add(new StationInfo());
		}

		initDeviceInfo();
	}

	/**
	 * Copies each stored access-point entry into its spinner and password box. Slots with a null
	 * or empty SSID are left as the layout defines them, and their password boxes are not enabled
	 * here.
	 */
	private void loadSpotSetting() {
		try {
			if (stainfos.get(0).getSSID() != null && !stainfos.get(0).getSSID().equals("")) {
				mySpinner1.setText(stainfos.get(0).getSSID());
				psdEdit1.setText(stainfos.get(0).getPassword());
				psdEdit1.setEnabled(true);
			}

			if (stainfos.get(1).getSSID() != null && !stainfos.get(1).getSSID().equals("")) {
				mySpinner2.setText(stainfos.get(1).getSSID());
				psdEdit2.setText(stainfos.get(1).getPassword());
				psdEdit2.setEnabled(true);
			}

			if (stainfos.get(2).getSSID() != null && !stainfos.get(2).getSSID().equals("")) {
				mySpinner3.setText(stainfos.get(2).getSSID());
				psdEdit3.setText(stainfos.get(2).getPassword());
				psdEdit3.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	/**
	 * Reads the card's MAC and settings and updates the views. runOnUiThread runs the Runnable at
	 * once when called on the UI thread, as it is from onCreate, so the reads happen before
	 * onCreate returns.
	 */
	private void initDeviceInfo() {
		Runnable viewOrders = new Runnable() {
			@Override
			public void run() {
				currentMac = ezShare.deviceMac();
				device = ezShare.deviceInfo();
				if (currentMac != null) {
					FileService autoDB = EZApplication.fileService;
					// autoPush records whether push is on for this MAC. It decides later whether
					// leaving the screen logs out of the share session.
					autoDB.initCardPush(currentMac);
					autoPush = (FileService.pushStatus != 0);
				}
				if (null != device) {
					newDevice.setAuth(device.getAuth());
					newDevice.setChanel(device.getChanel());
					newDevice.setPass(device.getPass());
					newDevice.setSSID(device.getSSID());
					// The MAC is stored on device so config can detect that a different card is
					// now connected.
					device.setMac(currentMac);
					mode = device.getWorkmode();

					// An entry is built only for a non-empty SSID. Empty slots keep the blank
					// StationInfo from onCreate, and their typeList slot stays "".
					if (device.getAp1() != null && !TextUtils.isEmpty(device.getAp1())) {
						StationInfo info = new StationInfo();
						info.setSSID(device.getAp1());
						info.setPassword(device.getPwd1());
						info.setType(device.getType1());
						stainfos.set(0, info);
						typeList[0] = device.getType1();
					}
					if (device.getAp2() != null && !TextUtils.isEmpty(device.getAp2())) {
						StationInfo info = new StationInfo();
						info.setSSID(device.getAp2());
						info.setPassword(device.getPwd2());
						info.setType(device.getType2());
						stainfos.set(1, info);
						typeList[1] = device.getType2();
					}
					if (device.getAp3() != null && !TextUtils.isEmpty(device.getAp3())) {
						StationInfo info = new StationInfo();
						info.setSSID(device.getAp3());
						info.setPassword(device.getPwd3());
						info.setType(device.getType3());
						stainfos.set(2, info);
						typeList[2] = device.getType3();
					}
					loadSpotSetting();

					// In mode 1 the checkbox is ticked, the access-point section is shown and the
					// channel row is disabled. This is the same view state the checkbox handler
					// sets.
					if (mode == 1) {
						rpDown.setChecked(true);

						RelativeLayout spotSetting = (RelativeLayout) findViewById(R.id.spot_setting);
						RelativeLayout editChannel = (RelativeLayout) findViewById(R.id.wifi_channal_setting);
						TextView editChannalText = (TextView) findViewById(R.id.wifi_channal_text);
						spotSetting.setVisibility(View.VISIBLE);
						editChannel.setClickable(false);
						editChannalText.setTextColor(Color.GRAY);
					}

					String deviceinfo = device.getSSID();
					TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
					ssid_name.setText(deviceinfo);
					TextView wifichanel = (TextView) findViewById(R.id.wifi_channal);
					// Channel values of 1 or less are shown as 1. For example, a reported channel
					// 0 is displayed as "current channel" text followed by 1.
					int i = (device.getChanel() > 1) ? device.getChanel() : 1;
					String text = getResources().getString(R.string.current_channal) + i;
					wifichanel.setText(text);
				}
			}
		};

		this.runOnUiThread(viewOrders);

	}

	/**
	 * Handler for the back button in the layout. With device info it runs the same save path as
	 * the back key. Without it, it only logs out when push is off.
	 */
	public void goBackClick(View paramView) {
		if (device != null) {
			config();
		} else {
			if (!autoPush) {
				ezShare.shareLogout();
			}
		}
	}

	/**
	 * Back (KEYCODE_BACK) on its first press, not an auto-repeat, starts config. Other keys go to
	 * the superclass. While a save is running every key returns true and is dropped, so the user
	 * cannot leave mid-save.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (!configing) {
			if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
				config();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs on the main looper and may touch
	 * views. The background save thread uses it to report results. Message 0 means the save
	 * succeeded and closes the screen, -1 means it failed and keeps the screen open, and 1 clears
	 * the click guard.
	 */
	class SetHandler extends Handler {
		public SetHandler() {
		}

		public SetHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Both result cases dismiss the progress dialog shown on confirm and clear
				// configing, which lets keys through again.
				m_ProgressDialog.dismiss();
				configing = false;
				finish();
				DialogUtils.showShortToast(PandoraSetting.this, getString(R.string.save_setting_ok));
				break;
			case 1:
				clicktime = 0;
				break;
			case -1:
				m_ProgressDialog.dismiss();
				configing = false;
				DialogUtils.showShortToast(PandoraSetting.this, getString(R.string.save_setting_failed));
				break;
			}
		}
	}

	/**
	 * Returns true once it finds a character outside 'a'–'z', 'A'–'Z', '0'–'9', space and
	 * underscore. For example, "my ssid_1" gives false and "café" gives true. An empty string
	 * gives false, so the callers check length separately.
	 */
	private boolean hasInvalidNameChar(String name) {
		char[] names = name.toCharArray();
		boolean z = false;
		for (int i = 0; i < names.length; i++) {
			if (((names[i] <= 122) && (names[i] >= 97)) || ((names[i] <= 90) && (names[i] >= 65))
					|| (names[i] == 32) || (names[i] == 95) || ((names[i] <= 57) && (names[i] >= 48))) {
				continue;
			}
			z = true;
			break;
		}
		return z;
	}

	/**
	 * Same rule as hasInvalidNameChar except that a space is also rejected. Returns true when the
	 * text holds a character outside ASCII letters, digits and underscore.
	 */
	private boolean hasInvalidPasswordChar(String pass) {
		char[] name = pass.toCharArray();
		boolean z = false;
		for (int i = 0; i < name.length; i++) {
			if (((name[i] <= 122) && (name[i] >= 97)) || ((name[i] <= 90) && (name[i] >= 65))
					|| (name[i] == 95) || ((name[i] <= 57) && (name[i] >= 48))) {
				continue;
			}
			z = true;
			break;
		}
		return z;
	}

	/**
	 * Builds the three access-point entries from the spinners and password boxes and compares each
	 * field with stainfos. On any difference it keeps the new list in pendingInfos for the save and
	 * returns true. As a side effect it appends to apPassText.
	 */
	private boolean checkChanged() {
		// The three blocks below read spinner text and password box by slot. A slot with no SSID
		// keeps a blank StationInfo in newInfos.
		boolean staChange = false;
		StationInfo stationInfo = new StationInfo();
		String ssid = mySpinner1.getText();
		ArrayList<StationInfo> newInfos = new ArrayList<StationInfo>();
		for (int i = 0; i < 3; i++) {
			newInfos.add(new StationInfo());
		}

		if (ssid != null && !TextUtils.isEmpty(ssid)) {
			String pass = psdEdit1.getText().toString();
			stationInfo.setSSID(ssid);
			stationInfo.setPassword(pass);
			// A password with no type, or with type "NONE", is saved as WPA2. For example, SSID
			// "home", password "abc12345" and typeList[0] "" gives type "WPA2". An empty password
			// with a type other than NONE marks the slot in apPassText.
			if (!TextUtils.isEmpty(pass) && (typeList[0].equals("") || typeList[0].equals("NONE"))) {
				stationInfo.setType("WPA2");
			} else {
				stationInfo.setType(typeList[0]);
			}
			newInfos.set(0, stationInfo);
			if (TextUtils.isEmpty(pass) && !stationInfo.getType().equals("NONE")) {
				// The first slot assigns rather than appends, so any text left from an earlier
				// call is replaced whenever AP1 needs a password. AP2 and AP3 append, giving for
				// example "AP1 AP3 ".
				apPassText = "AP1 ";
			}
		}

		stationInfo = new StationInfo();
		ssid = mySpinner2.getText();
		if (ssid != null && !TextUtils.isEmpty(ssid)) {
			String pass = psdEdit2.getText().toString();
			stationInfo.setSSID(ssid);
			stationInfo.setPassword(pass);
			if (!TextUtils.isEmpty(pass) && (typeList[1].equals("") || typeList[1].equals("NONE"))) {
				stationInfo.setType("WPA2");
			} else {
				stationInfo.setType(typeList[1]);
			}
			newInfos.set(1, stationInfo);
			if (TextUtils.isEmpty(pass) && !stationInfo.getType().equals("NONE")) {
				apPassText += "AP2 ";
			}
		}

		stationInfo = new StationInfo();
		ssid = mySpinner3.getText();
		if (ssid != null && !TextUtils.isEmpty(ssid)) {
			String pass = psdEdit3.getText().toString();
			stationInfo.setSSID(ssid);
			stationInfo.setPassword(pass);
			// newInfos holds a reference to stationInfo, so setting the type after set still
			// updates the stored entry.
			newInfos.set(2, stationInfo);
			if (!TextUtils.isEmpty(pass) && (typeList[2].equals("") || typeList[2].equals("NONE"))) {
				stationInfo.setType("WPA2");
			} else {
				stationInfo.setType(typeList[2]);
			}
			if (TextUtils.isEmpty(pass) && !stationInfo.getType().equals("NONE")) {
				apPassText += "AP3 ";
			}
		}

		// Compares SSID, password and type of each slot in turn, with null equal only to null. The
		// loop stops at the first difference, since one change is enough to resend the whole list.
		for (int i = 0; i < newInfos.size(); i++) {
			StationInfo info1 = newInfos.get(i);
			StationInfo info2 = stainfos.get(i);
			if(info1.getSSID() == null) {
				if(info2.getSSID() != null) {
					staChange = true;
					break;
				}
			} else {
				if (!info1.getSSID().equals(info2.getSSID())) {
					staChange = true;
					break;
				}
			}

			if(info1.getPassword() == null) {
				if(info2.getPassword() != null) {
					staChange = true;
					break;
				}
			} else {
				if (!info1.getPassword().equals(info2.getPassword())) {
					staChange = true;
					break;
				}
			}

			if(info1.getType() == null) {
				if(info2.getType() != null) {
					staChange = true;
					break;
				}
			} else {
				if (!info1.getType().equals(info2.getType())) {
					staChange = true;
					break;
				}
			}
		}
		
		if(staChange) {
			pendingInfos = newInfos;
		}
		return staChange;
	}

	/**
	 * Saves the screen's edits or leaves. It requires an active share and device info, and the
	 * same card (by MAC) as when the screen loaded. Fields not edited fall back to the card's
	 * values. A missing AP password only shows a hint and keeps the screen open. No change at all
	 * finishes without sending. Otherwise a confirmation dialog asks whether to send.
	 */
	private void config() {
		if (ezShare.isShare() && device != null) {
			if (device.getMac() != null && !device.getMac().equals(ezShare.deviceMac())) {
				DialogUtils.showShortToast(PandoraSetting.this, getString(R.string.ezshare_changed));
				finish();
				return;
			}
			String cardAuth = device.getAuth();
			// A null card password becomes "", so the equals test below does not fail on null.
			String cardPass = device.getPass() == null ? "" : device.getPass();
			int cardChanel = device.getChanel();
			String cardSSID = device.getSSID();

			String auth = newDevice.getAuth() == null ? cardAuth : newDevice.getAuth();
			String ssid = newDevice.getSSID() == null ? cardSSID : newDevice.getSSID();
			String password = newDevice.getPass() == null ? cardPass : newDevice.getPass();
			final int wifiChanel = newDevice.getChanel();
			final int workmode = rpDown.isChecked() ? 1 : 0;
			boolean modeChanged = false;
			pendingInfos = stainfos;
			// Access-point entries are only compared, and copied into pendingInfos, in mode 1. In
			// mode 0 the values loaded from the card are sent.
			if(workmode == 1) {
				modeChanged = checkChanged();
			}

			if (!TextUtils.isEmpty(apPassText)) {
				DialogUtils.showShortToast(PandoraSetting.this, String.format(apPassHint, apPassText));
				// apPassText is cleared after the hint so the next attempt checks again from
				// scratch.
				apPassText = "";
			} else if (!modeChanged && (mode == workmode) && auth.equals(cardAuth) && password.equals(cardPass) && wifiChanel == cardChanel && ssid.equals(cardSSID)) {
				if (!autoPush) {
					ezShare.shareLogout();
				}
				finish();
			} else {
				if (ezShare.isShare()) {
					// Checks again that the connected card is the one loaded, just before showing
					// the confirmation.
					if (device.getMac() != null && !device.getMac().equals(ezShare.deviceMac())) {
						DialogUtils.showShortToast(PandoraSetting.this, getString(R.string.ezshare_changed));
						finish();
						return;
					}
					// The values are copied into final locals so the dialog listener and the
					// background Runnable can capture them.
					final String s2 = auth;
					final String s = ssid;
					final String s1 = password;
					final ArrayList<StationInfo> infos = pendingInfos;

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.save_setting_modification));
					builder.setTitle(getResources().getString(R.string.save_setting_hint));
					builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// Sets configing before the thread starts so onKeyDown blocks keys for
							// the whole save.
							configing = true;
							m_ProgressDialog = ProgressDialog.show(PandoraSetting.this,
									getResources().getString(R.string.save_setting_waiting),
									getResources().getString(R.string.server_setting), true);
							// Runs the network save off the UI thread and reports back through
							// myHandler with message 0 or -1.
							Runnable viewOrders = new Runnable() {
								int m = 0;

								public void run() {
									try {
										Message msg = new Message();
										if (device.getMac() == null) {
											device.setMac(ezShare.deviceMac());
										}
										// Sends the captured workmode and access-point list.
										boolean isOk = ezShare.shareConfig(s, s1, wifiChanel, s2, workmode,
												infos);
										if (isOk) {
											FileService autoDB = EZApplication.fileService;
											// After a successful send, the push record for this
											// MAC is updated with the auth value.
											autoDB.updatePush(device.getMac(), s2);
											// Sleeps one second per pass until m exceeds 12.
											// Starting from 0 that is 13 passes, about 13 seconds,
											// before success is reported and the screen closes.
											do {
												Thread.sleep(1000L);
												m++;
											} while (m <= 12);
											msg.what = 0;
											myHandler.sendMessage(msg);
										} else {
											msg.what = -1;
											myHandler.sendMessage(msg);
										}
									} catch (InterruptedException e) {
									}
								}
							};
							Thread thread = new Thread(null, viewOrders, "MagentoBackground");
							thread.start();
						}
					});
					// Cancel discards the edits and leaves. Like the unchanged path, it logs out
					// only when push is off.
					builder.setNegativeButton(getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if (!autoPush) {
										ezShare.shareLogout();
									}
									finish();
								}
							});
					builder.create().show();
				} else {
					DialogUtils.showShortToast(PandoraSetting.this, getString(R.string.did_not_connect_card));
					finish();
				}
			}
		} else {
			DialogUtils.showShortToast(PandoraSetting.this, getString(R.string.did_not_connect_card));
			finish();
		}
	}

	/**
	 * Attached to every edit dialog. One second after the dialog appears it posts message 1, which
	 * re-enables clicks on the setting rows.
	 */
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			myHandler.sendMessageDelayed(myHandler.obtainMessage(1), 1000l);
		}
	};

	/**
	 * Handles clicks on the setting rows and the checkbox. clicktime is set to 1 on entry, so
	 * further clicks are ignored until message 1 resets it. Each dialog case posts that message
	 * through showListener, and the checkbox case posts it directly.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clicktime != 1) {
				clicktime = 1;
				DisplayMetrics dMetrics;
				int screenWidth;
				int screenHeight;
				LayoutInflater linearLayout;
				switch (v.getId()) {
				case R.id.auth_password_setting:

					dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					screenWidth = dMetrics.widthPixels;
					screenHeight = dMetrics.heightPixels;
					linearLayout = LayoutInflater.from(PandoraSetting.this);
					View view = linearLayout.inflate(R.layout.setting_editbox_layout, null);
					editText = (EditText) view.findViewById(R.id.editText);
					// Typing is capped at 8 characters. The check below also rejects an empty
					// value. Rejected input is reset to the card's value, and newDevice keeps its
					// previous auth.
					editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
					editText.setText(newDevice.getAuth());
					editText.setSelection(editText.length());
					Dialog dialog = new AlertDialog.Builder(PandoraSetting.this).setView(view)
							.setTitle(R.string.input_host_password)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							})
							.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (hasInvalidNameChar(editText.getText().toString())) {
										DialogUtils.showShortToast(PandoraSetting.this,
												getString(R.string.host_password_form_limit));
										authFlag = 0;
										editText.setText(device == null ? "" : device.getAuth());
									} else if (editText.length() < 1 || editText.length() > 8) {
										DialogUtils.showShortToast(PandoraSetting.this,
												getString(R.string.host_password_number_limit));
										authFlag = 0;
										editText.setText(device == null ? "" : device.getAuth());
									} else {
										newDevice.setAuth(editText.getText().toString());
										authFlag = 1;
									}
								}
							})
							.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					// On small screens (240x320 or less) the window pans rather than resizes, so
					// the input box stays visible above the keyboard.
					if (screenWidth <= 240 && screenHeight <= 320) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					}
					dialog.setOnShowListener(showListener);
					dialog.show();
					break;
				case R.id.ssid_name_setting:
					dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					screenWidth = dMetrics.widthPixels;
					screenHeight = dMetrics.heightPixels;
					linearLayout = LayoutInflater.from(PandoraSetting.this);
					View view1 = linearLayout.inflate(R.layout.setting_editbox_layout, null);
					editText = (EditText) view1.findViewById(R.id.editText);
					// Typing is capped at 14 characters, so of the 1–32 length check only the
					// empty case can trigger here. The SSID label is updated on every outcome, to
					// either the accepted text or the card's value.
					editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
					editText.setText(newDevice.getSSID());
					editText.setSelection(editText.length());
					Dialog dialog1 = new AlertDialog.Builder(PandoraSetting.this).setView(view1)
							.setTitle(R.string.input_ssid_name)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							})
							.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (hasInvalidNameChar(editText.getText().toString())) {
										DialogUtils.showShortToast(PandoraSetting.this,
												getString(R.string.ssid_form_limit));
										editText.setText(device == null ? "" : device.getSSID());
										TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
										ssid_name.setText(editText.getText().toString());
										ssidFlag = 0;
									} else if (editText.length() < 1 || editText.length() > 32) {
										String text = String.format(getResources().getString(R.string.ssid_number_limit), "32");
										DialogUtils.showShortToast(PandoraSetting.this, text);
										editText.setText(device == null ? "" : device.getSSID());
										TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
										ssid_name.setText(editText.getText().toString());
										ssidFlag = 0;
									} else {
										newDevice.setSSID(editText.getText().toString());
										ssidFlag = 1;
										TextView ssid_name = (TextView) findViewById(R.id.ssid_name_text);
										ssid_name.setText(editText.getText().toString());
									}
								}
							})
							.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					if (screenWidth <= 240 && screenHeight <= 320) {
						dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					}
					dialog1.setOnShowListener(showListener);
					dialog1.show();
					break;
				case R.id.wifi_pass_setting:
					dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					screenWidth = dMetrics.widthPixels;
					screenHeight = dMetrics.heightPixels;
					linearLayout = LayoutInflater.from(PandoraSetting.this);
					View view2 = linearLayout.inflate(R.layout.setting_editbox_layout, null);
					editText = (EditText) view2.findViewById(R.id.editText);
					// Accepts an empty password or 8 to 63 characters drawn only from letters,
					// digits and underscore. For example, "abc12" (5 characters) triggers the
					// length toast, and "pass word1" triggers the character toast.
					editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63) });
					editText.setText(newDevice.getPass());
					editText.setSelection(editText.length());
					Dialog dialog2 = new AlertDialog.Builder(PandoraSetting.this).setView(view2)
							.setTitle(R.string.input_ssid_password)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							})
							.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if ((editText.length() >= 8 && editText.length() <= 63)
											|| (editText.length() == 0)) {
										if (hasInvalidPasswordChar(editText.getText().toString())) {
											DialogUtils.showShortToast(PandoraSetting.this,
													getString(R.string.wifi_password_form_limit));
											editText.setText(device == null ? "" : device.getPass());
											passFlag = 0;
										} else {
											newDevice.setPass(editText.getText().toString());
											passFlag = 1;
										}
									} else {
										DialogUtils.showShortToast(PandoraSetting.this,
												getString(R.string.wifi_password_number_limit));
										editText.setText(device == null ? "" : device.getPass());
										passFlag = 0;
									}
								}
							})
							.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					if (screenWidth <= 240 && screenHeight <= 320) {
						dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					}
					dialog2.setOnShowListener(showListener);
					dialog2.show();
					break;
				case R.id.wifi_channal_setting:
					dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					screenWidth = dMetrics.widthPixels;
					screenHeight = dMetrics.heightPixels;
					linearLayout = LayoutInflater.from(PandoraSetting.this);
					View view3 = linearLayout.inflate(R.layout.setting_chanel_selecter, null);
					final RadioButton radioButton1 = (RadioButton) view3.findViewById(R.id.button1);
					final RadioButton radioButton2 = (RadioButton) view3.findViewById(R.id.button2);
					final RadioButton radioButton3 = (RadioButton) view3.findViewById(R.id.button3);
					final RadioButton radioButton4 = (RadioButton) view3.findViewById(R.id.button4);
					final RadioButton radioButton5 = (RadioButton) view3.findViewById(R.id.button5);
					final RadioButton radioButton6 = (RadioButton) view3.findViewById(R.id.button6);
					final RadioButton radioButton7 = (RadioButton) view3.findViewById(R.id.button7);
					final RadioButton radioButton8 = (RadioButton) view3.findViewById(R.id.button8);
					final RadioButton radioButton9 = (RadioButton) view3.findViewById(R.id.button9);
					final RadioButton radioButton10 = (RadioButton) view3.findViewById(R.id.button10);
					final RadioButton radioButton11 = (RadioButton) view3.findViewById(R.id.button11);
					final RadioButton radioButton12 = (RadioButton) view3.findViewById(R.id.button12);
					final RadioButton radioButton13 = (RadioButton) view3.findViewById(R.id.button13);
					final RadioButton[] radioButton = new RadioButton[13];
					radioButton[0] = radioButton1;
					radioButton[1] = radioButton2;
					radioButton[2] = radioButton3;
					radioButton[3] = radioButton4;
					radioButton[4] = radioButton5;
					radioButton[5] = radioButton6;
					radioButton[6] = radioButton7;
					radioButton[7] = radioButton8;
					radioButton[8] = radioButton9;
					radioButton[9] = radioButton10;
					radioButton[10] = radioButton11;
					radioButton[11] = radioButton12;
					radioButton[12] = radioButton13;
					// The radio buttons are indexed from 0 for channel 1. For example, channel 6
					// checks radioButton[5], and channel 0 or 1 both check the first button.
					radioButton[(newDevice.getChanel() > 1 ? newDevice.getChanel() : 1) - 1].setChecked(true);
					Dialog dialog3 = new AlertDialog.Builder(PandoraSetting.this).setView(view3)
							.setTitle(R.string.choose_channal)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							})
							.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									int selectnum = 0;
									// The checked button's index plus 1 becomes the channel. If
									// none is checked, 0 is stored.
									for (int i = 0; i < 13; i++) {
										if (radioButton[i].isChecked()) {
											selectnum = i + 1;
										}
									}
									newDevice.setChanel(selectnum);
									channelFlag = 1;
									TextView wifichanel = (TextView) findViewById(R.id.wifi_channal);
									wifichanel
											.setText(getResources().getString(R.string.current_channal) + selectnum);
								}
							})
							.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					if (screenWidth <= 240 && screenHeight <= 320) {
						dialog3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					}
					dialog3.setOnShowListener(showListener);
					dialog3.show();

					break;
				// Clicking the row toggles the checkbox and then falls through to the checkbox
				// case, so both paths share the view update below.
				case R.id.rp_setting:
					rpDown = (CheckBox) findViewById(R.id.checkbox_rp);
					if (rpDown.isChecked()) {
						rpDown.setChecked(false);
					} else {
						rpDown.setChecked(true);
					}
				case R.id.checkbox_rp:
					if (rpDown == null) {
						rpDown = (CheckBox) findViewById(R.id.checkbox_rp);
					}

					RelativeLayout spotSetting = (RelativeLayout) findViewById(R.id.spot_setting);
					RelativeLayout editChannel = (RelativeLayout) findViewById(R.id.wifi_channal_setting);
					TextView editChannalText = (TextView) findViewById(R.id.wifi_channal_text);
					// Checked reveals the access-point section and locks the channel row.
					// Unchecked hides the section and unlocks the row. This mirrors what
					// initDeviceInfo does for mode 1.
					if (rpDown.isChecked()) {
						spotSetting.setVisibility(View.VISIBLE);
						editChannel.setClickable(false);
						editChannalText.setTextColor(Color.GRAY);
					} else {
						spotSetting.setVisibility(View.GONE);
						editChannel.setClickable(true);
						editChannalText.setTextColor(Color.BLACK);
					}
					// There is no dialog here to trigger showListener, so the click guard is
					// released directly after one second.
					myHandler.sendMessageDelayed(myHandler.obtainMessage(1), 1000l);
					break;
				}
			}
		}
	};

}
