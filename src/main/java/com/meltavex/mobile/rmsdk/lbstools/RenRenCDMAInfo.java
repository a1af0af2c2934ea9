/*
 * Holds the serving CDMA cell's identifiers as strings and renders them either as a JSON object
 * keyed cdma_cell_tower_connected_info or as a '|'-separated block after the &cl= prefix. LatLon
 * reaches it only through the RenRenStationInfo methods getJSONKey, toJsonObject and
 * toFormatString, choosing one rendering per report.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import org.json.JSONObject;

/**
 * <pre>
 *  "cdma_cell_tower_connected_info":
{
    "sid": 76,//system id
    "time": 1338371511623,
    "imei": "<imei>",
    "imsi": "<imsi>",
    "radio_type": "wcdma",
    "carrier": "???",
    "base_station_latitude": "29",
    "base_station_longitude": "119",
    "bid": 24, //base station id
    "nid": 8, //Network id
    "home_mobile_conutry_code": "460",
    "home_mobile_network_code": "01"
}
 * </pre>
 * 
 */
public class RenRenCDMAInfo extends RenRenStationInfo {
	/**
	 * Same prefix as the GSM form; the type letter "c" right after it tells the two apart.
	 */
	public static final String CDMA_STRING_PARAM = "&cl=";
	public static final String CDMA_JSON_PARAM = "cdma_cell_tower_connected_info";
	//类型标志
	private static final String TYPE = "c";

	public String sid;
	public String time;
	public String imei;
	public String imsi;
	public String radioType;
	public String carrier;
	public String baseStationLatitude;
	public String baseStationLongitude;
	public String bid;
	public String nid;
	public String homeMobileCountryCode;
	public String homeMobileNetworkCode;
	@Override
	public String getJSONKey() {
		return CDMA_JSON_PARAM;
	}
	@Override
	public String getStringKey() {
		return CDMA_STRING_PARAM;
	}
	@Override
	public boolean equals(RenRenStationInfo rInfo) {
		if (rInfo instanceof RenRenCDMAInfo) {
			RenRenCDMAInfo newInfo = (RenRenCDMAInfo) rInfo;
			return this.homeMobileCountryCode.equals(newInfo.homeMobileCountryCode)
			&& this.sid.equals(newInfo.sid)
			&& this.bid.equals(newInfo.bid)
			&& this.nid.equals(newInfo.nid);
		}
		return false;
	}
	@Override
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid",sid);
			obj.put("time", time);
			obj.put("imei", imei);
			obj.put("imsi", imsi);
			obj.put("radio_type", radioType);
			obj.put("carrier", carrier);
			obj.put("base_station_latitude", baseStationLatitude);
			obj.put("base_station_longitude", baseStationLongitude);
			obj.put("bid", bid);
			obj.put("nid", nid);
			obj.put("home_mobile_conutry_code", homeMobileCountryCode);
			obj.put("home_mobile_network_code", homeMobileNetworkCode);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	@Override
	public String toFormatString() {
		StringBuilder bf = new StringBuilder();
		bf.append(CDMA_STRING_PARAM);
		// Every record reports this fixed value, not a measured strength.
		int signal = -50; //固定的信号强度
		bf.append(TYPE).append("|"); //类型
		bf.append(bid).append("|"); //BID
		bf.append(nid).append("|"); //NID
		bf.append(sid).append("|"); //SID
		bf.append(homeMobileNetworkCode).append("|"); //MNC
		bf.append(homeMobileCountryCode).append("|"); //MCC
		bf.append(time).append("|"); //时间
		bf.append(signal).append("|"); //强度
		return bf.toString();
	}

}
