/*
 * Holds the serving GSM cell's identifiers as strings and renders them either as a JSON object
 * keyed cell_tower_connected_info or as a '|'-separated block after the &cl= prefix. LatLon uses
 * it through the RenRenStationInfo methods, and the neighbour-cell form reuses its type letter.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import org.json.JSONObject;

/**
 * <pre>
 * "cell_tower_connected_info":
{
    "imei": "<imei>",
    "imsi": "<imsi>",
    "radio_type": "wcdma",
    "carrier": "中国联通",
    "cell_id": "51240",//cell id
    "location_area_code": "5320", //address area code
    "home_mobile_conutry_code": "460",
    "home_mobile_network_code": "01",
    "time": 1338371511623
}
</pre>
 *
 */
public class RenRenGSMInfo extends RenRenStationInfo {
	public static final String GSM_JSON_PARAM = "cell_tower_connected_info";
	public static final String GSM_STRING_PARAM = "&cl=";
	public String imei;
	public String imsi;
	public String radioType;
	public String carrier;
	public String cellId;
	public String locationAreaCode;
	public String homeMobileCountryCode;
	public String homeMobileNetworkCode;
	public String time;
	/**
	 * Also written by RenRenNeighborsInfo, so both cell forms carry the same type letter "g".
	 */
	public static final String TYPE = "g";
	
	public RenRenGSMInfo() {
	}
	@Override
	public String getJSONKey() {
		return RenRenGSMInfo.GSM_JSON_PARAM;
	}
	@Override
	public String getStringKey() {
		return RenRenGSMInfo.GSM_STRING_PARAM;
	}
	@Override
	public boolean equals(RenRenStationInfo rinfo) {
		if (rinfo instanceof RenRenGSMInfo) {
			RenRenGSMInfo newInfo = (RenRenGSMInfo) rinfo;
			return this.homeMobileCountryCode.equals(newInfo.homeMobileCountryCode)
			&& this.homeMobileNetworkCode.equals(newInfo.homeMobileNetworkCode)
			&& this.locationAreaCode.equals(newInfo.locationAreaCode)
			&& this.cellId.equals(newInfo.cellId);
		}
		return false;
	}

	/**
	 * 转换为JSON格式
	 */
	@Override
	public JSONObject toJsonObject() {
		// A null field makes put remove that key, so missing values are left out.
		JSONObject obj = new JSONObject();
		try {
			obj.put("imei", imei);
			obj.put("imsi", imsi);
			obj.put("radio_type", radioType);
			obj.put("carrier", carrier);
			obj.put("cell_id", cellId);
			obj.put("location_area_code", locationAreaCode);
			obj.put("home_mobile_conutry_code", homeMobileCountryCode);
			obj.put("home_mobile_network_code", homeMobileNetworkCode);
			obj.put("time", time);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 转换为格式化字符串
	 * g格式：
	 * [类型(g)]|[CELLID]|[MCC][MNC]|[LAC]|[MNC]|[MCC]|[TIME]|[强度]|
	 */
	@Override
	public String toFormatString() {
		// Example: cell 51240, MCC 460, MNC 01, LAC 5320, time 1338371511623 gives
		// "&cl=g|51240|46001|5320|01|460|1338371511623|-65|"; MCC and MNC appear both joined and
		// separately.
		StringBuilder bf = new StringBuilder();
		bf.append(GSM_STRING_PARAM);
		// Fixed value reported for every record, not a measured strength.
		int signal = -65; //固定的信号强度
		bf.append(RenRenGSMInfo.TYPE).append("|"); //类型
		bf.append(cellId).append("|"); //CELLID
		bf.append(homeMobileCountryCode).append(homeMobileNetworkCode).append("|"); //MCC MNC
		bf.append(locationAreaCode).append("|"); //LAC
		bf.append(homeMobileNetworkCode).append("|"); //MNC
		bf.append(homeMobileCountryCode).append("|"); //MCC
		bf.append(time).append("|"); //时间
		bf.append(signal).append("|"); //强度
		return bf.toString();
	}

}
