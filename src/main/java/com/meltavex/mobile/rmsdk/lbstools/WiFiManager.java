/*
 * Reads the access point the device is connected to and the latest scan results from the system
 * WifiManager, then copies them into RenRenWiFiInfo and RenRenNeighborWiFiInfo holders, turning
 * numbers and the current time in milliseconds into strings. One lazily created instance keeps the
 * system service, and both getters return null when the service or its data is missing.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前连接的WiFi和扫描到的WiFi
 */
public class WiFiManager {
	private static WiFiManager mInstance;
	private WifiManager mWm;

	private WiFiManager(Context c) {
		mWm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	}
	/**
	 * Only the first call's Context is used; later calls return the same instance whatever they
	 * pass.
	 */
	public static WiFiManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new WiFiManager(c);
		}
		return mInstance;
	}
	/*
	 * 没有连接WiFi时返回null
	 */
	public RenRenWiFiInfo getWifiInfo() {
		WifiInfo info = mWm == null ? null : mWm.getConnectionInfo();
		// A missing BSSID counts as not connected.
		if (info == null || info.getBSSID() == null) {
			return null;
		}
		RenRenWiFiInfo wifi = new RenRenWiFiInfo();
		wifi.macAddress = info.getBSSID();
		wifi.ssid = info.getSSID();
		wifi.signalStrength = "" + info.getRssi();
		wifi.time = "" + System.currentTimeMillis();
		return wifi;
	}
	/*
	 * 没有扫描结果时返回null
	 */
	public RenRenNeighborWiFiInfo getNeighborWifiInfo() {
		List<ScanResult> results = mWm == null ? null : mWm.getScanResults();
		// An empty scan list also gives null, so a returned neighbor list always has entries.
		if (results == null || results.size() == 0) {
			return null;
		}
		RenRenNeighborWiFiInfo neighbors = new RenRenNeighborWiFiInfo();
		neighbors.neighborList = new ArrayList<RenRenNeighborWiFiInfo.NeighborWiFi>();
		neighbors.time = "" + System.currentTimeMillis();
		for (ScanResult r : results) {
			RenRenNeighborWiFiInfo.NeighborWiFi nor = neighbors.new NeighborWiFi();
			nor.macAddress = r.BSSID;
			nor.ssid = r.SSID;
			nor.signalStrength = "" + r.level;
			neighbors.neighborList.add(nor);
		}
		return neighbors;
	}
}
