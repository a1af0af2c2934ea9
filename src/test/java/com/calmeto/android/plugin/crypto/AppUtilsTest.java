/*
 * Exercises the static AppUtils helpers under Robolectric: DES text and 3DES file round trips,
 * phone and card string checks and masking, coloured spans, the network check with its toast, and
 * the call, dial and install intents. setUp hands the application to AppUtils.setAppContext before
 * each test, because the file, toast, network and call helpers are called without a context
 * argument. The intent test swaps in an Activity instead, so the started activities can be read
 * from its shadow.
 */
package com.calmeto.android.plugin.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppUtils.setAppContext(app);
	}

	@Test
	public void desTextAndEncryptedFileRoundTrip() throws Exception {
		String enc = AppUtils.encryptString("k3y12345", "card=6222021234567890");
		// The ciphertext must not show the card digits.
		assertFalse(enc.contains("6222"));
		assertEquals("card=6222021234567890", AppUtils.decryptString("k3y12345", enc));
		// Input that is not valid ciphertext gives null rather than an exception.
		assertNull(AppUtils.decryptString("k3y12345", "notDesText12"));

		String key = "abcdefghijklmnopqrstuvwx";
		assertFalse(AppUtils.fileExists("cfg"));
		// The key is 24 characters, the length of a three-key 3DES key; a successful write returns
		// true and creates the file that fileExists then finds.
		assertTrue(AppUtils.writeEncryptedFile("cfg", "{\"pwd\":1}", key));
		assertTrue(AppUtils.fileExists("cfg"));
		// Nine plain bytes round up to two 8-byte cipher blocks, giving 16.
		assertEquals(16, new File(app.getFilesDir(), "cfg").length()); // 3DES blocks, not the 9 plain bytes
		assertEquals("{\"pwd\":1}", AppUtils.readDecryptedFile("cfg", key));
		// Reading a file that does not exist gives null.
		assertNull(AppUtils.readDecryptedFile("missing", key));
	}

	@Test
	public void phoneCheckMasksAndSpacing() {
		assertTrue(AppUtils.isValidPhoneNumber("13800138000"));
		// The next cases fail on the 154 prefix despite the right length, on length with ten
		// digits, and on null, which must not throw.
		assertFalse(AppUtils.isValidPhoneNumber("15400000000"));
		assertFalse(AppUtils.isValidPhoneNumber("1380013800"));
		assertFalse(AppUtils.isValidPhoneNumber(null));
		// Of 16 digits the first 4 (the start index) and the last 4 stay, and the 8 between become
		// stars.
		assertEquals("6222********7890", AppUtils.maskFromIndex("6222021234567890", 4));
		// Only the last four phone digits stay; the seven before them become stars, split into
		// groups of 4 and 3 by a space.
		assertEquals("**** ***8000", AppUtils.formatMaskedPhone("13800138000"));
		// Existing spaces are dropped and the digits regrouped in fours, each group followed by a
		// space, hence the trailing one.
		assertEquals("6222 0212 3456 7890 ", AppUtils.formatWithSpaces("6222 02123456 7890"));
	}

	@Test
	public void colorizeSegmentsColoursEachLabel() {
		// Colours pair with labels by index and the spans sit back to back: RED over 0 to 2, BLUE
		// over 2 to 7, since the second label has five characters.
		SpannableStringBuilder s = AppUtils.colorizeSegments(new int[] { Color.RED, Color.BLUE }, new String[] { "应付", "6.00元" });
		assertEquals("应付6.00元", s.toString());
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(Color.RED, spans[0].getForegroundColor());
		assertEquals(2, s.getSpanEnd(spans[0]));
		assertEquals(Color.BLUE, spans[1].getForegroundColor());
		assertEquals(2, s.getSpanStart(spans[1]));
		assertEquals(7, s.getSpanEnd(spans[1]));
	}

	@Test
	public void networkCheckToastsWhenOffline() {
		// Robolectric's default active network makes the check pass with no toast; clearing the
		// active network info makes it fail and show the toast.
		assertTrue(AppUtils.checkNetworkWithToast());
		assertNull(ShadowToast.getLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AppUtils.checkNetworkWithToast());
		assertEquals("没有找到可用的网络连接！请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callDialAndInstallStartIntents() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.setAppContext(activity); // the plug-in screen hands itself in
		// The call goes through the context set above, and the shadow records the ACTION_CALL
		// intent with its tel: URI instead of dialling.
		assertTrue(AppUtils.callPhone("10086"));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		assertTrue(AppUtils.dialPhone("10086"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		File apk = new File(app.getCacheDir(), "3.apk");
		// While the file is absent no intent starts; once an empty file exists, a VIEW intent with
		// the package-archive type and the file's path is started.
		AppUtils.installApk(activity, apk.getPath());
		assertNull(shadowOf(activity).getNextStartedActivity());
		new FileOutputStream(apk).close();
		AppUtils.installApk(activity, apk.getPath());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}
