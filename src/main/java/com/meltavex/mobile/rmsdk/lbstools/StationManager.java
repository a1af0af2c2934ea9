/*
 * Reads the phone's identifiers and cell data through one shared TelephonyManager fetched from the
 * first Context given. getStationInfo builds a GSM or CDMA record from the current cell location.
 * getNeighborStationInfo collects GSM cells the phone is not registered on. Both return null when
 * there is nothing to report, and every method tolerates a missing TelephonyManager.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机信息、当前基站（GSM或CDMA）和邻居基站
 */
public class StationManager {
	private static StationManager mInstance;
	private TelephonyManager mTm;

	private StationManager(Context c) {
		mTm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
	}
	public static StationManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new StationManager(c);
		}
		return mInstance;
	}
	public boolean isGSM() {
		// Any phone type except CDMA counts as GSM, including no phone radio; without a
		// TelephonyManager this returns false.
		return mTm != null && mTm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA;
	}
	public String getIMEI() {
		return mTm == null ? null : mTm.getDeviceId();
	}
	public String getIMSI() {
		return mTm == null ? null : mTm.getSubscriberId();
	}
	/*
	 * 根据当前基站位置返回GSM或CDMA信息，没有时返回null
	 */
	public RenRenStationInfo getStationInfo() {
		CellLocation loc = mTm == null ? null : mTm.getCellLocation();
		String operator = mTm == null ? null : mTm.getNetworkOperator();
		// Splits the operator code after three digits: "12345" gives mcc "123" and mnc "45". A
		// code of three characters or fewer leaves both empty.
		String mcc = operator != null && operator.length() > 3 ? operator.substring(0, 3) : "";
		String mnc = operator != null && operator.length() > 3 ? operator.substring(3) : "";
		// One timestamp taken before the branch is shared by the record.
		String time = "" + System.currentTimeMillis();
		// A null location fails both instanceof checks and falls through to the final null.
		if (loc instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) loc;
			RenRenGSMInfo info = new RenRenGSMInfo();
			info.imei = getIMEI();
			info.imsi = getIMSI();
			info.radioType = "gsm";
			info.carrier = mTm.getNetworkOperatorName();
			info.cellId = "" + gsm.getCid();
			info.locationAreaCode = "" + gsm.getLac();
			info.homeMobileCountryCode = mcc;
			info.homeMobileNetworkCode = mnc;
			info.time = time;
			return info;
		} else if (loc instanceof CdmaCellLocation) {
			CdmaCellLocation cdma = (CdmaCellLocation) loc;
			RenRenCDMAInfo info = new RenRenCDMAInfo();
			info.imei = getIMEI();
			info.imsi = getIMSI();
			info.radioType = "cdma";
			info.carrier = mTm.getNetworkOperatorName();
			info.sid = "" + cdma.getSystemId();
			info.nid = "" + cdma.getNetworkId();
			info.bid = "" + cdma.getBaseStationId();
			// 基站经纬度单位为0.25秒，换算为度
			info.baseStationLatitude = "" + cdma.getBaseStationLatitude() / 14400.0;
			// For example, 1440000 quarter-seconds / 14400 = 100.0 degrees.
			info.baseStationLongitude = "" + cdma.getBaseStationLongitude() / 14400.0;
			info.homeMobileCountryCode = mcc;
			info.homeMobileNetworkCode = mnc;
			info.time = time;
			return info;
		}
		return null;
	}
	/*
	 * 未注册的GSM基站作为邻居基站，没有时返回null
	 */
	public RenRenNeighborsInfo getNeighborStationInfo() {
		List<CellInfo> cells = mTm == null ? null : mTm.getAllCellInfo();
		// A null list, from a missing manager or unavailable cell info, gives null instead of an
		// empty record.
		if (cells == null) {
			return null;
		}
		RenRenNeighborsInfo neighbors = new RenRenNeighborsInfo();
		neighbors.neighborList = new ArrayList<RenRenNeighborsInfo.Neighbor>();
		neighbors.time = "" + System.currentTimeMillis();
		for (CellInfo cell : cells) {
			// Only GSM cells that are not registered are kept; the serving cell and other radio
			// types are skipped.
			if (cell instanceof CellInfoGsm && !cell.isRegistered()) {
				CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
				RenRenNeighborsInfo.Neighbor nor = neighbors.new Neighbor();
				nor.cellId = "" + id.getCid();
				nor.locationAreaCode = "" + id.getLac();
				// These string getters may return null when the network does not report the value.
				nor.homeMobileNetworkCode = id.getMncString();
				nor.homeMobileCountryCode = id.getMccString();
				nor.signalStrength = "" + ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
				neighbors.neighborList.add(nor);
			}
		}
		// An empty result is reported as null, the same as no cell info.
		return neighbors.neighborList.size() == 0 ? null : neighbors;
	}
}
