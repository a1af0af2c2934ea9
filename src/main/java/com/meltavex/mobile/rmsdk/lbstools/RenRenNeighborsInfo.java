/*
 * Holds the neighbouring cells seen at one time, each as a Neighbor record, and renders them as
 * JSON under cell_tower_neighbors_info with a cell_tower_list array, or as an &cls= string of
 * per-cell blocks joined by '+'. Both renderings return null when the list is null or empty. All
 * cells share the single time field of the outer record.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
	根据网络基站的数量累加	
 * "cell_tower_neighbors_info":  //邻居基站信息集
{  
"time": 1338372678115,
"cell_tower_list": [
{
"cell_id": "51240",  //address id
"location_area_code": "5320", //address area code
"home_mobile_network_code": "01",
"home_mobile_conutry_code": "460",
"signal_strength": "-65"
},
{
"cell_id": "51240",  //address id
"location_area_code": "5320", //address area code
"home_mobile_network_code": "01",
"home_mobile_conutry_code": "460",
"signal_strength": "-65"
}
]}
 *
 *
 */

public class RenRenNeighborsInfo extends RenRenStationInfo {
	public static final String TYPE = "g";
	public static final String NEIGHBOR_JSON_PARAM = "cell_tower_neighbors_info";
	public static final String NEIGHBOR_STRING_PARAM = "&cls=";
	public ArrayList<Neighbor> neighborList; //neighbors station list
	public String time;
	public RenRenNeighborsInfo() {
		
	}
	@Override
	public String getJSONKey() {
		return NEIGHBOR_JSON_PARAM;
	}
	@Override
	public String getStringKey() {
		return NEIGHBOR_STRING_PARAM;
	}
	@Override
	public boolean equals(RenRenStationInfo nInfo) {
		// Any two records compare equal, whatever their lists hold.
		return true;
	}
	/**
	 * An inner, non-static class, so each Neighbor must be created through an existing outer
	 * record, as in info.new Neighbor().
	 */
	public class Neighbor {
		public String cellId;
		public String locationAreaCode;
		public String homeMobileNetworkCode;
		public String homeMobileCountryCode;
		public String signalStrength;
	}

	/**
	 * 转换为JSON格式
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject obj;
		if(neighborList == null || neighborList.size() == 0) {
			obj = null;
		} else {
			obj = new JSONObject();
			
			try {
				// One time value is written once for the whole list, not per cell.
				obj.put("time",time);
				JSONArray arr = new JSONArray();
				for(Neighbor nor : neighborList){
					JSONObject subObj = new JSONObject();
					subObj.put("cell_id",nor.cellId);
					subObj.put("location_area_code",nor.locationAreaCode);
					subObj.put("home_mobile_network_code",nor.homeMobileNetworkCode);
					subObj.put("home_mobile_conutry_code",nor.homeMobileCountryCode);
					subObj.put("signal_strength",nor.signalStrength);
					arr.put(subObj);
				}
				obj.put("cell_tower_list",arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * 转换为格式化字符串，各基站之间用"+"分隔
	 * g格式：
	 * [类型(g)]|[CELLID]|[MCC][MNC]|[LAC]|[MNC]|[MCC]|[TIME]|[强度]|
	 */
	@Override
	public String toFormatString() {
		String call = null;
		if (neighborList != null && neighborList.size() > 0) {
			StringBuilder bf = new StringBuilder();
			bf.append(NEIGHBOR_STRING_PARAM);
			String split = "+";
			for(Neighbor nor:neighborList) {
				// The string form always sends this fixed -65; only the JSON form carries each
				// neighbour's signalStrength.
				int signal = -65; //固定的信号强度
				bf.append(RenRenGSMInfo.TYPE).append("|"); //类型
				bf.append(nor.cellId).append("|"); //CELLID
				//MCC MNC
				bf.append(nor.homeMobileCountryCode)
				  .append(nor.homeMobileNetworkCode).append("|");
				bf.append(nor.locationAreaCode).append("|"); //LAC
				bf.append(nor.homeMobileNetworkCode).append("|"); //MNC
				bf.append(nor.homeMobileCountryCode).append("|"); //MCC
				//TIME
				bf.append(time).append("|"); //TIME
				//SIGNAL
				bf.append(signal).append("|");
				// Every block ends with '+', e.g. two cells give "&cls=g|...|-65|+g|...|-65|+"
				// before the trim below.
				bf.append(split);
			}
			call = bf.toString();
			// Drops only the final '+', so blocks stay separated but the string does not end with
			// a separator.
			if (call.endsWith(split)) {
				call = call.substring(0,call.length() - 1);
			}
		}
		return call;
	}

}
