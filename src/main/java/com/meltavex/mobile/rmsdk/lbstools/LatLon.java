/*
 * Builds one location report from the current Wi-Fi, neighbouring Wi-Fi, serving cell,
 * neighbouring cells and newest cached fix, either as a JSON string or as a '|'-separated string
 * that is gzipped, DES-encrypted and Base64-encoded. getFormatLatLonString reads each source once
 * through the shared manager singletons, then appends the non-null parts in a fixed order: device
 * info, location, serving cell, neighbour cells, Wi-Fi, neighbour Wi-Fi.
 * getFormatLatLonStringWaitingGPS first asks the platform for fresh fixes, waits the given
 * interval on a Timer, then builds the report and passes it to the caller's listener.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类用于获取LatLon的格式字符串和LatLon的Json字符串，分别使用getFormatLatLonString(boolean isJson)获得。
 */
public class LatLon {
	private Context mContext;
	private WiFiManager mWiFiManager;
	private StationManager mStationManager;
	private GPSManager mGPSManager;
	/**
	 * Built on the first encryption and reused by every later call and every instance.
	 */
	private static SecretKey desKey = null;

	public LatLon(Context c) {
		mWiFiManager = WiFiManager.getInstance(c);
		mStationManager = StationManager.getInstance(c);
		mGPSManager = GPSManager.getInstance(c);
		mContext = c;
	}

	/**
	 * 获取格式化LatLon的字符串
	 * 
	 * @param isJson 为true时返回Json字符串，否则返回压缩、DES加密并Base64编码后的格式字符串
	 */

	public String getFormatLatLonString(boolean isJson) {
		// All sources are read up front, before any formatting starts.
		RenRenWiFiInfo wifiInfo = mWiFiManager.getWifiInfo();
		RenRenNeighborWiFiInfo neighborWifiInfo = mWiFiManager.getNeighborWifiInfo();
		RenRenStationInfo stationInfo = mStationManager.getStationInfo();
		RenRenNeighborsInfo neighborStationInfo = mStationManager.getNeighborStationInfo();
		Location loc = mGPSManager.getLastLocation();
		String lonlat = "";
		JSONObject latLonJson = new JSONObject();
		// The JSON form starts with model plus OS release and mobile_code "1" for GSM or "2"
		// otherwise; the string form starts with the &inf= device block instead.
		if (isJson) {
			try {
				String os_type = Build.MODEL + " " + Build.VERSION.RELEASE;
				latLonJson.put("os_type",os_type);
				latLonJson.put("mobile_code",mStationManager.isGSM() ? "1" : "2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			lonlat += getMobileInfo();
		}
		// Only a fix whose provider is GPS or network is reported; a null provider or any other
		// provider leaves the location out.
		if (loc != null) {
			String provider = loc.getProvider();
			if (provider != null) {
				if (LocationManager.GPS_PROVIDER.equals(provider)) {
					if (isJson) {
						try {
							latLonJson.put("gps_location",getLocationJson(loc,1));
						}catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						lonlat += getLocationString(loc,1);
					}
				} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
					if (isJson) {
						try {
							latLonJson.put("network_location",getLocationJson(loc,2));
						}catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						lonlat += getLocationString(loc,2);
					}
				}
			}
		}
		if (stationInfo != null) {
			if (isJson) {
				JSONObject stationJSON = stationInfo.toJsonObject();
				try {
					latLonJson.put(stationInfo.getJSONKey(), stationJSON);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				lonlat += stationInfo.toFormatString();
			}
		}
		if (neighborStationInfo != null) {
			if (isJson) {
				JSONObject neighborStationJSON = neighborStationInfo.toJsonObject();
				try {
					latLonJson.put(neighborStationInfo.getJSONKey(), neighborStationJSON);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				lonlat += neighborStationInfo.toFormatString();
			}
		}
		if (wifiInfo != null) {
			if (isJson) {
				JSONObject wifiJSON = wifiInfo.toJsonObject();
				try {
					latLonJson.put(wifiInfo.getJSONKey(), wifiJSON);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				lonlat += wifiInfo.toFormatString();
			}
		}
		if (neighborWifiInfo != null) {
			if (isJson) {
				JSONObject neighborWifiJson = neighborWifiInfo.toJsonObject();
				try {
					latLonJson.put(neighborWifiInfo.getJSONKey(), neighborWifiJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				lonlat += neighborWifiInfo.toFormatString();
			}
		}
		// The JSON object is serialised only here, after every optional part has been added.
		if (isJson) {
			lonlat = latLonJson.toString();
		}
		// The string form goes through gzip, DES and Base64; an exception in gzip or Base64 makes
		// the result null.
		return isJson ? lonlat : zipDESBase64(lonlat);
	}

	public interface WaitGPSListener {
		/**
		 * 等待超时,回调该方法，lonLat为外调获取的经纬度
		 */
		public void onTimeout(String lonLat);
	}

	/**
	 * The listener ignores every update; registering it only keeps both providers active so a
	 * newer cached fix may exist when the timer fires.
	 */
	public void getFormatLatLonStringWaitingGPS(final boolean isJson,int interval, final WaitGPSListener listener) {
		final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		final LocationListener locListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onProviderDisabled(String provider) {
			}
			public void onLocationChanged(Location location) {
			}
		};
		try {
			if (lm != null) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1000.0f, locListener);
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 1000.0f, locListener);
			}
			// The task runs once after interval ms on the Timer's own thread, so onTimeout is
			// called on that background thread, not on the caller's.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling inside the task lets the Timer thread end after this single run.
					timer.cancel();
					listener.onTimeout(getFormatLatLonString(isJson));
					if (lm != null) {
						lm.removeUpdates(locListener);
					}
				}
			}, interval);
		} catch (Exception e) {
			// If registration or scheduling throws (for example requestLocationUpdates on a thread
			// without a Looper), updates are removed and the listener is called at once on the
			// caller's thread with whatever is cached.
			if (lm != null) {
				lm.removeUpdates(locListener);
			}
			// 无法请求定位时，立即以已有信息回调
			listener.onTimeout(getFormatLatLonString(isJson));
		}

	}

	public RenRenStationInfo getStationInfo() {
		return mStationManager.getStationInfo();
	}

	public RenRenWiFiInfo getWifiInfo() {
		return mWiFiManager.getWifiInfo();
	}

	/**
	 * Produces "&inf=" followed by IMEI, IMSI, model, OS release and app id, each ending in '|',
	 * so the next block's '&' follows directly.
	 */
	private String getMobileInfo() {
		StringBuilder bf = new StringBuilder();
		bf.append("&inf=");
		bf.append(mStationManager.getIMEI()).append(SPLITER_OR_STRING); // imei
		bf.append(mStationManager.getIMSI()).append(SPLITER_OR_STRING); // imsi
		bf.append(Build.MODEL).append(SPLITER_OR_STRING); // model
		bf.append(Build.VERSION.RELEASE).append(SPLITER_OR_STRING); // subver
		bf.append(RMConnectCenter.getInstance(mContext).getAppId()).append(SPLITER_OR_STRING);
		return bf.toString();
	}

	/* 字段分割使用 "|" */
	private static final String SPLITER_OR_STRING = "|";

	/**
	 * Type 1 tags a GPS fix "g", anything else "n". Coordinates are degrees times 1,000,000
	 * truncated to int, e.g. longitude 116.397128 becomes 116397128; accuracy and speed are
	 * truncated to int and time stays in epoch milliseconds.
	 */
	private String getLocationString(Location loc, int type) {
		StringBuilder bf = new StringBuilder();
		if (type == 1) {
			bf.append("&ll=g").append(SPLITER_OR_STRING);
		} else {
			bf.append("&ll=n").append(SPLITER_OR_STRING);
		}

		bf.append((int) (loc.getLongitude() * 1000000)).append(SPLITER_OR_STRING); // 经度
		bf.append((int) (loc.getLatitude() * 1000000)).append(SPLITER_OR_STRING); // 纬度
		bf.append((int) (loc.getAccuracy())).append(SPLITER_OR_STRING); // 精度
		bf.append(loc.getTime()).append(SPLITER_OR_STRING); // 时间
		bf.append((int) (loc.getSpeed())).append(SPLITER_OR_STRING); // 速度
		return bf.toString();
	}

	/**
	 * Unlike the string form, scaled coordinates are cast to long and every value is stored as a
	 * string. On a JSON error null is returned, and a put of null stores nothing under the
	 * caller's key.
	 */
	private JSONArray getLocationJson(Location loc,int type) {
		JSONArray arr = null;
		try {
			arr = new JSONArray();
			if (type == 1) {
				JSONObject subObj = new JSONObject();
				subObj.put("gps_lon",((long)(loc.getLongitude() * 1000000)) + "");
				subObj.put("gps_lat",((long)(loc.getLatitude() * 1000000)) + "");
				subObj.put("gps_accuracy",((int)(loc.getAccuracy())) + "");
				subObj.put("gps_time",loc.getTime() + "");
				arr.put(subObj);
			} else {
				JSONObject subObj = new JSONObject();
				subObj.put("network_lon",((long)(loc.getLongitude() * 1000000)) + "");
				subObj.put("network_lat",((long)(loc.getLatitude() * 1000000)) + "");
				subObj.put("network_accuracy",((int)(loc.getAccuracy())) + "");
				subObj.put("network_time",loc.getTime() + "");
				arr.put(subObj);
			}
		}catch(Exception e) {
			arr = null;
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Same steps as zipDESBase64 without the DES encryption.
	 */
	private static String zipAndBase64(String data) {
		String call = null;
		try {
			byte[] zipData = gzip(data);
			call = new String(Base64.encode(zipData));
		} catch (Exception e) {
			e.printStackTrace();
			call = null;
		}
		return call;
	}

	private static String zipDESBase64(String data) {
		String call = null;
		try {
			byte[] zipData = gzip(data);
			byte[] zipDesData = desEncoding(zipData);
			call = new String(Base64.encode(zipDesData));
		} catch (Exception e) {
			e.printStackTrace();
			call = null;
		}
		return call;
	}

	private static byte[] gzip(String str) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing the GZIP stream writes its trailer and flushes the buffer into baos, so
		// toByteArray must come after close.
		GZIPOutputStream zos = new GZIPOutputStream(new BufferedOutputStream(baos));
		try {
			zos.write(str.getBytes("UTF-8"));
		} finally {
			zos.close();
		}
		return baos.toByteArray();
	}

	private static byte[] desEncoding(byte[] source) {
		byte[] call;
		try {
			// DESKeySpec uses the first 8 bytes of the key and throws if there are fewer, which
			// lands in the catch below.
			if (desKey == null) {
				final String key = "YOUR_KEY";
				DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				desKey = keyFactory.generateSecret(dks);
			}
			// "DES" without mode or padding takes the provider's default mode and padding.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			call = cipher.doFinal(source);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure an empty array is returned, so the caller still encodes a result
			// instead of getting null.
			call = new byte[0];
		}
		return call;
	}

}
