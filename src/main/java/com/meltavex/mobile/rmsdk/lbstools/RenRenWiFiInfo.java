/*
 * The connected Wi-Fi network, output either as the JSON object shown or as a "&wf=" string. Two
 * records count as the same network when their MAC addresses match.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import org.json.JSONObject;

/**
 * <pre>
 * "wifi_tower_connected_info":
{
    "mac_address": "00:11:22:33:44:55",
    "ssid": "home",
    "signal_strength": "-60",
    "time": 1338371511623
}
 * </pre>
 */
public class RenRenWiFiInfo extends RenRenStationInfo {
	public static final String WIFI_JSON_PARAM = "wifi_tower_connected_info";
	public static final String WIFI_STRING_PARAM = "&wf=";
	public String macAddress;
	public String ssid;
	public String signalStrength;
	public String time;
	@Override
	public String getJSONKey() {
		return WIFI_JSON_PARAM;
	}
	@Override
	public String getStringKey() {
		return WIFI_STRING_PARAM;
	}
	@Override
	public boolean equals(RenRenStationInfo rInfo) {
		if (rInfo instanceof RenRenWiFiInfo) {
			// Compares only MAC addresses; SSID, strength and time are ignored.
			return this.macAddress.equals(((RenRenWiFiInfo) rInfo).macAddress);
		}
		return false;
	}
	@Override
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("mac_address", macAddress);
			obj.put("ssid", ssid);
			obj.put("signal_strength", signalStrength);
			obj.put("time", time);
		} catch(Exception e) {
			// If a put fails, the keys added before it stay in the returned object.
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 格式：[MAC]|[SSID]|[强度]|[TIME]|
	 */
	@Override
	public String toFormatString() {
		StringBuilder bf = new StringBuilder();
		bf.append(WIFI_STRING_PARAM);
		bf.append(macAddress).append("|"); //MAC
		bf.append(ssid).append("|"); //SSID
		bf.append(signalStrength).append("|"); //强度
		bf.append(time).append("|"); //时间
		// The trailing "|" is kept, giving for example "&wf=mac|ssid|-60|t|".
		return bf.toString();
	}
}
