/*
 * Common shape for a station or Wi-Fi record: each record names its JSON key and its string key,
 * and outputs itself in both forms. equals here takes a RenRenStationInfo, so it overloads
 * Object.equals instead of overriding it, and collections such as HashSet still use Object.equals.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import org.json.JSONObject;

/**
 * 基站或WiFi信息：Json 的键和格式字符串的键，以及两种输出
 */
public abstract class RenRenStationInfo {
	public abstract String getJSONKey();
	public abstract String getStringKey();
	public abstract boolean equals(RenRenStationInfo info);
	public abstract JSONObject toJsonObject();
	public abstract String toFormatString();
}
