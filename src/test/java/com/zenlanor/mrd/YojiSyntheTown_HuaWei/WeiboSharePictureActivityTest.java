/*
 * Sends from WeiboSharePictureActivity to a local UploadApiServer that accepts only token-1, found
 * through StatusesAPI's upload address setting. StatusesAPI uploads on its own thread, so sendWith
 * waits for the result toast while running the main looper; tests then read the toast, whether the
 * screen finished and what the server recorded. tearDown stops the server and clears the setting,
 * so later tests fall back to the default address.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.weibo.sdk.android.UploadApiServer;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Uploads to a local upload API server, as the game opens the screen with a token and a picture. */
@RunWith(RobolectricTestRunner.class)
public class WeiboSharePictureActivityTest {

	private UploadApiServer server;
	private File picture;

	@Before
	public void setUp() throws Exception {
		server = new UploadApiServer("token-1");
		System.setProperty(StatusesAPI.UPLOAD_URL_SETTING, server.url());
		// A real 64×64 PNG, because the upload sends the file at this path as the pic part.
		picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "town.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(StatusesAPI.UPLOAD_URL_SETTING);
	}

	private WeiboSharePictureActivity sendWith(String token) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboSharePictureActivity.class)
				.putExtra(WeiboSharePictureActivity.WEIBO_SHARE_PICTURE_EXTRA_ACCESS_TOKEN, token)
				.putExtra(WeiboSharePictureActivity.WEIBO_SHARE_PICTURE_EXTRA_EXPIRES_IN, "86400")
				.putExtra(WeiboSharePictureActivity.WEIBO_SHARE_PICTURE_EXTRA_CONTENT, "我的小镇")
				.putExtra(WeiboSharePictureActivity.WEIBO_SHARE_PICTURE_EXTRA_PIC_URI, picture.getPath());
		WeiboSharePictureActivity screen = Robolectric.buildActivity(WeiboSharePictureActivity.class, intent).setup().get();
		screen.findViewById(R.id.weibosdk_btnSend).performClick();
		// Up to 250 rounds of 20 ms, about five seconds, idling the main looper each round so
		// callbacks posted from the upload thread can toast; it stops at the first toast, and on
		// timeout the assertions fail.
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	@Test
	public void uploadsTextAndPictureWithTheTokenThenCloses() throws Exception {
		WeiboSharePictureActivity screen = sendWith("token-1");
		assertEquals(screen.getString(R.string.weibosdk_send_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		Map<String, String> upload = server.uploads.get(0);
		assertEquals("我的小镇", upload.get("status"));
		// The server records the pic part by its size, so it must equal the file's length.
		assertEquals(String.valueOf(picture.length()), upload.get("pic"));
		assertNotNull(upload.get("lat"));
	}

	@Test
	public void anErrorStatusLeavesTheScreenOpen() throws Exception {
		WeiboSharePictureActivity screen = sendWith("stale-token");
		assertEquals(screen.getString(R.string.weibosdk_send_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(server.uploads.isEmpty());
	}

	@Test
	public void aRefusedConnectionLeavesTheScreenOpen() throws Exception {
		// Port 0 picks a free port, closed before sending, so the connection is refused and
		// StatusesAPI calls onIOException; this property overrides setUp's until tearDown clears
		// it.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty(StatusesAPI.UPLOAD_URL_SETTING, "http://127.0.0.1:" + closed.getLocalPort() + "/upload");
		closed.close();
		WeiboSharePictureActivity screen = sendWith("token-1");
		assertEquals(screen.getString(R.string.weibosdk_send_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
