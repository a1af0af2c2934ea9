/*
 * Checks GPSManager, a singleton built from FirstContext's context, so the LocationManager shadow
 * set up here is the one it queries. The tests cover the provider-enabled checks, registering one
 * listener on both the GPS and network providers and removing it, and choosing between the two
 * last known fixes.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.meltavex.mobile.rmsdk.FirstContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSManagerTest {
	private ShadowLocationManager slm;
	private GPSManager gps;

	@Before
	public void setUp() {
		Context ctx = FirstContext.get();
		slm = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
		// getInstance is fed FirstContext's context so the shadow above and the singleton share
		// one LocationManager.
		gps = GPSManager.getInstance(ctx);
	}

	/**
	 * Package-private so LatLonTest builds the same fix: latitude 30.5, longitude 120.25, accuracy
	 * 10, with only provider and time varying.
	 */
	static Location fix(String provider, long time) {
		Location loc = new Location(provider);
		loc.setLatitude(30.5);
		loc.setLongitude(120.25);
		loc.setAccuracy(10);
		loc.setTime(time);
		return loc;
	}

	@Test
	public void reportsWhetherProvidersAreOn() {
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(gps.isGPSEnable());
		// The combined check needs either provider, while isGPSEnable needs GPS itself.
		assertFalse(gps.isGPSOrNetworkProviderEnable());
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertFalse(gps.isGPSEnable());
		assertTrue(gps.isGPSOrNetworkProviderEnable());
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(gps.isGPSEnable());
	}

	@Test
	public void startsAndStopsUpdatesOfBothProviders() {
		LocationListener listener = location -> { };
		gps.startGPS(listener);
		// Idling the main looper lets any request posted there run before the listeners are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(slm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(listener));
		assertTrue(slm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(listener));
		gps.stopGPS(listener);
		// The listener must be gone from every provider, so the list without a provider argument
		// is checked.
		assertFalse(slm.getLocationUpdateListeners().contains(listener));
	}

	@Test
	public void lastLocationIsTheNewerFix() {
		Location older = fix(LocationManager.GPS_PROVIDER, 1000), newer = fix(LocationManager.NETWORK_PROVIDER, 2000);
		slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, older);
		slm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, newer);
		// The newer time wins: network at 2000 beats GPS at 1000, then GPS at 3000 wins; with GPS
		// null the network fix at 2000 comes back, and with both null the result is null.
		assertEquals(LocationManager.NETWORK_PROVIDER, gps.getLastLocation().getProvider());
		slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 3000));
		assertEquals(LocationManager.GPS_PROVIDER, gps.getLastLocation().getProvider());
		slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals(2000, gps.getLastLocation().getTime());
		slm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		assertNull(gps.getLastLocation());
	}
}
