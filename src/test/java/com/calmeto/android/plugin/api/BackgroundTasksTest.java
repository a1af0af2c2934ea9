/*
 * Tests two background tasks on Robolectric: AsyncRequestTask, which runs executeRequest off the
 * main thread behind a progress dialog and then passes the result to dispatchResult, and
 * UpgradeTask, which downloads a served file into sdcard/.temp/.upgrade/<version>.apk and reports
 * to a Handler.
 */
package com.calmeto.android.plugin.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmeto.android.plugin.stub.PaymentServerStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

	@Test
	public void requestRunsInBackgroundBehindAProgressDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Slot 0 records the looper executeRequest ran on, and slot 1 the result dispatchResult
		// received.
		final Object[] seen = new Object[2];
		AsyncRequestTask task = new AsyncRequestTask(activity, "正在支付") {
			protected Object executeRequest(Object... params) {
				seen[0] = Looper.myLooper();
				return params[0] + "!";
			}

			protected String dispatchResult(Object result) {
				seen[1] = result;
				return null;
			}
		};
		task.execute("paid");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// get() only waits for the background work; the idle that follows runs the main-thread
		// completion that dispatches the result and dismisses the dialog.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("paid!", seen[1]);
		assertNotSame(Looper.getMainLooper(), seen[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void upgradeDownloadsTheFileTheServerServes() throws Exception {
		PaymentServerStub server = PaymentServerStub.start();
		System.setProperty("calmeto.server.url", server.url());
		try {
			byte[] apk = "PK-new-plugin".getBytes("UTF-8");
			server.setUpgradeFile("plugin_7.apk", apk);
			File out = new File("sdcard/.temp/.upgrade/7.apk");
			// Deleted first so the byte comparison proves the task wrote the file.
			out.delete();
			final int[] what = { -1 };
			Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					what[0] = msg.what;
				}
			};
			// Version 7 gives the output name 7.apk, matching the file checked below.
			UpgradeTask task = new UpgradeTask(handler, 7, "/plugin_7.apk", apk.length);
			task.execute();
			task.get();
			shadowOf(Looper.getMainLooper()).idle();
			// Message what 1 is the outcome the test expects after a complete download.
			assertEquals(1, what[0]);
			assertArrayEquals(apk, Files.readAllBytes(out.toPath()));
		} finally {
			server.stop();
			System.clearProperty("calmeto.server.url");
		}
	}
}
