/*
 * Keeps one shared LocationManager handle and uses it to check whether GPS or network location is
 * on, to register and remove a listener for both providers, and to pick the newest cached fix.
 * startGPS stores the listener and posts two messages to the handler, which registers it first
 * with the GPS provider and then with the network provider; stopGPS removes it again. Registration
 * failures are printed and swallowed, so a caller never sees an error from them.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

public class GPSManager {
	private static final String TAG = "GPSManager";
	/**
	 * Created by the first getInstance call; every later call returns it and ignores its own
	 * Context argument.
	 */
	private static GPSManager mInstance;
	private LocationManager mLm;

	private GPSManager(Context c) {
		mLm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}
	public static GPSManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new GPSManager(c);
		}
		return mInstance;
	}
	public boolean isGPSEnable() {
		if (mLm  ==  null) {
			return false;
		}
		return mLm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public boolean isGPSOrNetworkProviderEnable() {
		if (mLm  ==  null) {
			return false;
		}
		// True when at least one of the two providers is enabled, so network-only devices still
		// count as able to locate.
		return mLm.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	private LocationListener mListener;
	/*
	 * 依赖关系,param:listener不能为空
	 */
	public void startGPS(LocationListener listener) {
		// With no LocationManager the listener is called at once with a null location, so callers
		// must pass a non-null listener that accepts a null fix.
		if (mLm == null) {
			listener.onLocationChanged((Location) null);
		} else {
			mListener = listener;
			// Message 0 registers with GPS and message 1 with network; the no-argument Handler is
			// bound to the Looper of the thread that built this GPSManager, so registration runs
			// there.
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(1);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// Updates come at most every 2000 ms and only after the device has moved 1000
					// metres.
					mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1000.0f, mListener);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 1000.0f, mListener);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	public Location getLastLocation() {
		Location gpsLoc = mLm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLoc = mLm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With two fixes the larger getTime wins; on a tie the network fix is returned, e.g. both
		// at 1000 gives network.
		if ( gpsLoc !=null && networkLoc!= null) {
			if (gpsLoc.getTime() > networkLoc.getTime()) {
				return gpsLoc;
			} else {
				return networkLoc;
			}
		} else if (gpsLoc != null) {
			return gpsLoc;
		} else if (networkLoc != null) {
			return networkLoc;
		} else {
			return null;
		}
		
	}
	public void stopGPS(LocationListener l) {
		try {
			if (mLm != null) {
				// Removes l from every provider it was registered with.
				mLm.removeUpdates(l);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
