/*
 * Change detection rests on a string key for the active network. onReceive compares the key with
 * lastNetwork and calls networkChanged only when it differs. The first differing broadcast after
 * lastNetwork was null still resets the card state but does not count as a switch. So
 * ThumbGridActive gets message 5 only when moving away from a network already known.
 */
package com.lz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bravilin.ui.activity.setting.EZShareSetting;
import com.lz.EZApplication;
import com.lz.imageview.ThumbGridActive;
import com.lz.imageview.download.DownloadService;
import com.lz.share.EZShare;

/**
 * Registered at run time by MainActivity and PhotoHostActive. When the active network changes,
 * the cached card state (detection, mac, http client, auto-upload init) is marked stale and the
 * thumbnail grid and the download service are told to check the card again. When storage is
 * mounted or ejected, the settings screen rescans the storage roots. The home-key and locale
 * broadcasts it is also registered for leave the card state alone.
 */
public class WifiReceiver extends BroadcastReceiver {

	/**
	 * The network seen last, as type, extra info and Wi-Fi gateway; null before the first
	 * connectivity broadcast. Static, because both registered instances share the card state.
	 */
	private static String lastNetwork = null;

	/**
	 * Called when a card is already detected: the current network is the card's, so the
	 * connectivity broadcast delivered on registering is not taken for a change.
	 */
	public static void init() {
		if (EZApplication.instance != null) {
			lastNetwork = currentNetwork(EZApplication.instance);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			String network = currentNetwork(context);
			// Equal keys mean this broadcast repeats a state already handled, for example a second
			// CONNECTIVITY_ACTION for the same Wi-Fi.
			if (network.equals(lastNetwork)) {
				return;
			}
			// False on the first broadcast while lastNetwork is still null; the flags are reset
			// anyway, but message 5 is skipped.
			boolean switched = lastNetwork != null;
			lastNetwork = network;
			networkChanged(switched);
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_EJECT.equals(action)) {
			// 存储卡插拔，重新获取存储位置
			if (EZShareSetting.handler != null) {
				EZShareSetting.handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * 网络切换：卡的检测结果、mac、HttpClient和自动上传的初始化都要重新获取
	 */
	private void networkChanged(boolean switched) {
		EZShare.wifichange2 = true;
		EZShare.wifiChange = true;
		EZShare.mac = null;
		EZApplication.wifiChange3 = true;
		UpdatePhotoService.isInit = false;
		ThumbGridActive.wifichange = true;
		DownloadService.isWifiChanged = true;

		// The handlers are static fields and null while their owner is absent; these checks keep
		// the broadcast from throwing then.
		if (ThumbGridActive.myHandler != null) {
			if (switched) {
				// Both go to the same handler, so on a real switch message 5 is queued, and
				// handled, before message 4.
				ThumbGridActive.myHandler.sendEmptyMessage(5);
			}
			ThumbGridActive.myHandler.sendEmptyMessage(4);
		}
		if (DownloadService.handler != null) {
			DownloadService.handler.sendEmptyMessage(1);
		}
	}

	private static String currentNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// No active or connected network maps to the fixed key "none", so two disconnected
			// broadcasts in a row compare equal.
			return "none";
		}
		// Type and extra info joined with "/". For Wi-Fi the gateway is added below, so two access
		// points that match on type and extra info but differ in gateway give different keys.
		String network = info.getType() + "/" + info.getExtraInfo();
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Without DHCP info the key simply lacks the gateway part.
			DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
			if (dhcp != null) {
				network += "/" + dhcp.gateway;
			}
		}
		return network;
	}
}
