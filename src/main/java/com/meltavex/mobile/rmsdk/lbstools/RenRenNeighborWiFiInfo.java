/*
 * Nearby scanned Wi-Fi networks, output either as the JSON object shown or as a "&wfs=" string of
 * '|'-separated fields. One time value is shared by every entry.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * "wifi_tower_neighbors_info":  //扫描到的WiFi集
{
"time": 1338372678115,
"wifi_tower_list": [
{
"mac_address": "00:11:22:33:44:55",
"ssid": "home",
"signal_strength": "-60"
}
]}
 * </pre>
 */
public class RenRenNeighborWiFiInfo extends RenRenStationInfo {
	public static final String NEIGHBOR_WIFI_JSON_PARAM = "wifi_tower_neighbors_info";
	public static final String NEIGHBOR_WIFI_STRING_PARAM = "&wfs=";
	/**
	 * A null or empty list makes both output methods return null.
	 */
	public ArrayList<NeighborWiFi> neighborList;
	public String time;
	@Override
	public String getJSONKey() {
		return NEIGHBOR_WIFI_JSON_PARAM;
	}
	@Override
	public String getStringKey() {
		return NEIGHBOR_WIFI_STRING_PARAM;
	}
	@Override
	public boolean equals(RenRenStationInfo nInfo) {
		return true;
	}
	public class NeighborWiFi {
		public String macAddress;
		public String ssid;
		public String signalStrength;
	}
	@Override
	public JSONObject toJsonObject() {
		JSONObject obj;
		if (neighborList == null || neighborList.size() == 0) {
			// Returning null lets callers leave this key out when nothing was scanned.
			obj = null;
		} else {
			obj = new JSONObject();
			try {
				// time is put as a string here.
				obj.put("time", time);
				JSONArray arr = new JSONArray();
				for (NeighborWiFi nor : neighborList) {
					JSONObject subObj = new JSONObject();
					subObj.put("mac_address", nor.macAddress);
					subObj.put("ssid", nor.ssid);
					subObj.put("signal_strength", nor.signalStrength);
					arr.put(subObj);
				}
				obj.put("wifi_tower_list", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	/**
	 * 格式：[MAC]|[SSID]|[强度]|[TIME]|，各WiFi之间用"+"分隔
	 */
	@Override
	public String toFormatString() {
		String call = null;
		if (neighborList != null && neighborList.size() > 0) {
			StringBuilder bf = new StringBuilder();
			bf.append(NEIGHBOR_WIFI_STRING_PARAM);
			String split = "+";
			for (NeighborWiFi nor : neighborList) {
				bf.append(nor.macAddress).append("|"); //MAC
				bf.append(nor.ssid).append("|"); //SSID
				bf.append(nor.signalStrength).append("|"); //强度
				bf.append(time).append("|"); //时间
				bf.append(split);
			}
			call = bf.toString();
			// Removes only the final "+". Two entries give "&wfs=m1|s1|-60|t|+m2|s2|-70|t|".
			if (call.endsWith(split)) {
				call = call.substring(0, call.length() - 1);
			}
		}
		return call;
	}
}
