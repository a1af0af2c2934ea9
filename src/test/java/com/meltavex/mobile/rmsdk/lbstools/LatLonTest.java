/*
 * Checks LatLon, which gathers phone ids, a location fix, the serving and neighbour cells and WiFi
 * into either a JSON string or a text form that is gzipped, DES-encrypted and Base64-encoded.
 * setUp fixes the phone ids and operator on the shadows of FirstContext's services, and each test
 * then builds a GSM or CDMA scene and reads the output, turning text back with decode. The waiting
 * variant is checked to register location updates, call back after its interval, remove its
 * listeners, and still call back when the update request throws.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.meltavex.mobile.rmsdk.FirstContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class LatLonTest {
	private Context ctx;
	private ShadowTelephonyManager phone;
	private ShadowWifiManager wifi;
	private ShadowLocationManager location;

	@Before
	public void setUp() {
		ctx = FirstContext.get();
		phone = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
		wifi = shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));
		location = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
		phone.setDeviceId("imei-1");
		phone.setSubscriberId("imsi-1");
		// Operator 46001 appears whole among the text form's cell fields.
		phone.setNetworkOperator("46001");
		phone.setNetworkOperatorName("carrier");
	}

	/** A GSM phone on cell 51240 with neighbour cell 2, a WiFi connection, one scanned WiFi and a GPS fix. */
	private void gsmWithNeighboursAndWifi() {
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		GsmCellLocation cell = new GsmCellLocation();
		// LAC 5320 and CID 51240 make the serving cell; the CellInfo list repeats it as registered
		// beside the unregistered neighbour 2.
		cell.setLacAndCid(5320, 51240);
		phone.setCellLocation(cell);
		phone.setAllCellInfo(Arrays.asList(gsmCell(true, 51240), gsmCell(false, 2)));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setSSID("home");
		shadowOf(info).setRssi(-60);
		wifi.setConnectionInfo(info);
		wifi.setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("next", "66:77:88:99:aa:bb", "", -70, 2412)));
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, GPSManagerTest.fix(LocationManager.GPS_PROVIDER, 2000));
		// The network fix is cleared so the GPS fix at time 2000 is the only one.
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
	}

	private static CellInfo gsmCell(boolean registered, int cid) {
		return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
				.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(cid).setLac(5320).setMcc("460").setMnc("01").build())
				.setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-70).build()).build();
	}

	@Test
	public void jsonCarriesPhoneFixCellsAndWifi() throws Exception {
		gsmWithNeighboursAndWifi();
		// true selects the JSON form; false gives the encoded text.
		JSONObject j = new JSONObject(new LatLon(ctx).getFormatLatLonString(true));
		assertEquals(Build.MODEL + " " + Build.VERSION.RELEASE, j.getString("os_type"));
		// mobile_code is 1 for this GSM phone and 2 for the CDMA phone further down.
		assertEquals("1", j.getString("mobile_code"));
		JSONObject fix = j.getJSONArray("gps_location").getJSONObject(0);
		// Coordinates are scaled by a million: 30.5 becomes 30500000 and 120.25 becomes 120250000.
		assertEquals("30500000", fix.getString("gps_lat"));
		assertEquals("120250000", fix.getString("gps_lon"));
		assertEquals("2000", fix.getString("gps_time"));
		JSONObject cell = j.getJSONObject("cell_tower_connected_info");
		assertEquals("51240", cell.getString("cell_id"));
		assertEquals("5320", cell.getString("location_area_code"));
		assertEquals("460", cell.getString("home_mobile_conutry_code"));
		assertEquals("01", cell.getString("home_mobile_network_code"));
		assertEquals("imei-1", cell.getString("imei"));
		// Only the unregistered cell 2 is listed as a neighbour, and the field order matters
		// because the whole array text is compared.
		assertEquals("[{\"cell_id\":\"2\",\"location_area_code\":\"5320\",\"home_mobile_network_code\":\"01\","
				+ "\"home_mobile_conutry_code\":\"460\",\"signal_strength\":\"-70\"}]",
				j.getJSONObject("cell_tower_neighbors_info").getJSONArray("cell_tower_list").toString());
		assertEquals("00:11:22:33:44:55", j.getJSONObject("wifi_tower_connected_info").getString("mac_address"));
		assertEquals("66:77:88:99:aa:bb", j.getJSONObject("wifi_tower_neighbors_info")
				.getJSONArray("wifi_tower_list").getJSONObject(0).getString("mac_address"));
	}

	/** The text is gzipped, DES-encrypted with the key LatLon names, then Base64-encoded. */
	private static String decode(String text) throws Exception {
		// decode only succeeds if this default DES transformation and the key spec match what
		// LatLon encrypts with.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_KEY".getBytes("UTF-8"))));
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(
				cipher.doFinal(android.util.Base64.decode(text, android.util.Base64.DEFAULT))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at end of stream.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void textIsZippedEncryptedAndEncoded() throws Exception {
		gsmWithNeighboursAndWifi();
		String text = decode(new LatLon(ctx).getFormatLatLonString(false));
		// Sections start with & and hold |-separated fields: inf has imei, imsi, model and
		// release; ll a g-tagged fix as longitude, latitude, accuracy and time; cl the serving
		// cell id, operator, LAC, MNC and MCC.
		assertTrue(text, text.startsWith("&inf=imei-1|imsi-1|" + Build.MODEL + "|" + Build.VERSION.RELEASE
				+ "|100001|&ll=g|120250000|30500000|10|2000|0|&cl=g|51240|46001|5320|01|460|"));
		assertTrue(text, text.contains("|-65|&cls=g|2|46001|5320|01|460|"));
		// The connected SSID is expected in quotes, the scanned one without.
		assertTrue(text, text.contains("&wf=00:11:22:33:44:55|\"home\"|-60|"));
		assertTrue(text, text.contains("&wfs=66:77:88:99:aa:bb|next|-70|"));
	}

	@Test
	public void cdmaWithoutNeighboursOrWifiUsesNetworkFix() throws Exception {
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		CdmaCellLocation cell = new CdmaCellLocation();
		// CDMA latitude and longitude are in quarter seconds, 14400 per degree, so the JSON shows
		// 29.0 and 119.0; sid is 76, nid 8 and bid 24.
		cell.setCellLocationData(24, 29 * 14400, 119 * 14400, 76, 8);
		phone.setCellLocation(cell);
		// With no cell info, no WiFi and only a network fix, the JSON must carry network_location
		// and leave out the GPS, neighbour and WiFi sections.
		phone.setAllCellInfo(Collections.<CellInfo>emptyList());
		wifi.setConnectionInfo(null);
		wifi.setScanResults(Collections.emptyList());
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, GPSManagerTest.fix(LocationManager.NETWORK_PROVIDER, 1000));
		LatLon latLon = new LatLon(ctx);
		JSONObject j = new JSONObject(latLon.getFormatLatLonString(true));
		assertEquals("2", j.getString("mobile_code"));
		JSONObject cdma = j.getJSONObject("cdma_cell_tower_connected_info");
		assertEquals("76|8|24|29.0|119.0", cdma.getString("sid") + "|" + cdma.getString("nid") + "|" + cdma.getString("bid")
				+ "|" + cdma.getString("base_station_latitude") + "|" + cdma.getString("base_station_longitude"));
		assertEquals("30500000", j.getJSONArray("network_location").getJSONObject(0).getString("network_lat"));
		assertFalse(j.has("gps_location") || j.has("cell_tower_neighbors_info") || j.has("wifi_tower_connected_info")
				|| j.has("wifi_tower_neighbors_info"));
		String text = decode(latLon.getFormatLatLonString(false));
		// In text the fix is tagged n and the cell c, with base station id, nid and sid first.
		assertTrue(text, text.contains("|&ll=n|120250000|30500000|10|1000|0|&cl=c|24|8|76|01|460|"));
		assertTrue(text, text.endsWith("|-50|"));
	}

	@Test
	public void waitingGpsCallsBackAfterInterval() throws Exception {
		gsmWithNeighboursAndWifi();
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		long start = System.nanoTime();
		// The interval is 100 ms; the latch lets the test block until the callback stores its
		// result.
		new LatLon(ctx).getFormatLatLonStringWaitingGPS(true, 100, lonLat -> {
			result[0] = lonLat;
			done.countDown();
		});
		// One listener per provider is registered as soon as the call returns.
		assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The callback must not come before the 100 ms interval has passed.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));
		assertEquals("1", new JSONObject(result[0]).getString("mobile_code"));
		// Listeners may be removed just after the callback, so this polls up to 200 times at 5 ms,
		// about one second.
		for (int i = 0; i < 200 && !location.getLocationUpdateListeners().isEmpty(); i++) {
			Thread.sleep(5);
		}
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void waitingGpsCallsBackWhenUpdatesCannotBeRequested() throws Exception {
		gsmWithNeighboursAndWifi();
		final String[] result = new String[1];
		// A thread without a Looper: the update request throws, as it does without permission or provider.
		Thread caller = new Thread(() -> new LatLon(ctx).getFormatLatLonStringWaitingGPS(true, 100, lonLat -> result[0] = lonLat));
		caller.start();
		// After join the result must already be set, so when the request throws the callback runs
		// on the calling thread before the call returns.
		caller.join();
		assertEquals("1", new JSONObject(result[0]).getString("mobile_code"));
	}
}
