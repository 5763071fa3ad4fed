/*
 * Reports whether the device has a usable connection through the platform ConnectivityManager and
 * WifiManager, and can switch WiFi on or off. The context and the ConnectivityManager are static,
 * so every instance reads the same pair, whether it came from getInstance or the public
 * constructor, and the last context passed in wins. isConnecting checks WiFi first. Because
 * isWiFiConnecting returns only -2, -1 or 0, any non-zero result falls through to the
 * mobile-network state. internetEnable adds a check of the EZApplication.ezShare state on top of
 * that.
 */
package com.lz.imageview.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lz.EZApplication;

import java.lang.reflect.Method;

public class NetworkChecked {

	private static Context context;
	private static NetworkChecked instance = null;
	public static boolean appFinished = false;
	private static ConnectivityManager manager;

	/**
	 * The context is replaced on every call, but the manager and the instance are created only on
	 * the first call, so a later context does not refresh the manager.
	 */
	public static NetworkChecked getInstance(Context value) {
		context = value;
		if (instance == null) {
			manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			instance = new NetworkChecked();
		}
		return instance;
	}

	private NetworkChecked() {

	}

	/**
	 * Same as getInstance(value) for callers that construct it: the state is static and shared.
	 */
	public NetworkChecked(Context value) {
		// Writes the shared static context and fetches the manager only if no call has set it yet;
		// the new object is not stored as the singleton.
		context = value;
		if (manager == null) {
			manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}

	/**
	 * Returns true only when isConnecting holds and either ezShare reports not sharing, or
	 * getCardType is 1 and isRepeat is true; every other combination returns false.
	 */
	public boolean internetEnable() {
		if (!isConnecting()) {
			return false;
		} else {

			if (!EZApplication.ezShare.isShare())
				return true;

			if (EZApplication.ezShare.getCardType() == 1
					&& EZApplication.ezShare.isRepeat()) {

				return true;
			}

		}

		return false;

	}

	private static boolean hasTxbytes = false;

	public boolean isConnecting() {

		if (isWiFiConnecting() == 0)
			return true;
		else if (isWiFiConnecting() == 1) {
			return false;
		} else {
			if (isGPRSConnecting())
				return true;
			else
				return false;
		}
	}

	public boolean isGPRSConnecting() {

		boolean connected = false;

		// A null NetworkInfo makes getState throw, and that exception, like any other here, is
		// swallowed, so the result is reported as not connected.
		try {
			NetworkInfo.State gprs = manager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (gprs == null) {
			} else if (gprs == NetworkInfo.State.CONNECTED
					|| gprs == NetworkInfo.State.CONNECTING) {
				connected = true;
			} else {
			}
		} catch (Exception e) {
		}
		return connected;
	}

	// -2: WiFi disabled, -1: not connected, 0: connected or connecting
	public int isWiFiConnecting() {
		// Needs the static manager and context, so getInstance or the constructor must run first.
		NetworkInfo.State wifi = manager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// If the WifiManager is null, the enabled check is skipped and only the WiFi NetworkInfo
		// state decides the result.
		if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {

			return -2;
		} else {
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				return 0;
			} else {

				return -1;

			}

		}
	}

	public static String long2ip(long ip) {
		int[] b = { (int) ((ip >> 24) & 0xff), (int) ((ip >> 16) & 0xff),
				(int) ((ip >> 8) & 0xff), (int) (ip & 0xff) };
		StringBuffer ipStr = new StringBuffer();
		ipStr.append(Integer.toString(b[3])).append(".")
				.append(Integer.toString(b[2])).append(".")
				.append(Integer.toString(b[1])).append(".")
				.append(Integer.toString(b[0]));
		return ipStr.toString();
	}

	private boolean gprsIsOpenMethod(String methodName, ConnectivityManager mCM) {
		Class cmClass = mCM.getClass();
		Class[] argClasses = null;
		Object[] argObject = null;

		Boolean isOpen = false;
		try {
			Method method = cmClass.getMethod(methodName, argClasses);
			isOpen = (Boolean) method.invoke(mCM, argObject);
		} catch (Exception e) {
		}
		return isOpen;
	}

	/**
	 * When true, WiFi is enabled only if it is off; when false, the current network is disabled,
	 * then disconnected, then WiFi is switched off.
	 */
	public void connectWiFi(boolean isopen) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			if (isopen) {
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
				}
			} else {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				mWifiManager.disableNetwork(wifiInfo == null ? 0 : wifiInfo
						.getNetworkId());
				mWifiManager.disconnect();
				if (mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(false);
				}
			}
		}
	}

}
