/*
 * Checks the game's share screens against the chat SDK in com.tencent.mm.sdk.openapi:
 * installChatApp registers a chat app with the shadow PackageManager, the SDK finds it and reads
 * its declared API level, and each request is an Intent started toward that package, which
 * nextToChatApp takes from Robolectric's record of started activities. Tests open a screen with
 * the game's extras, press send, then check the Intent, the toast and whether the screen finishes.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The launcher and the chat share screens, opened as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

	@Before
	public void startGame() {
		Robolectric.buildActivity(YojiSyntheTown_HuaWei.class).setup();
	}

	/** The chat app as another program on the device, declaring its API level in its meta-data. */
	private static void installChatApp(int level) {
		// ChatApi looks this package up with GET_META_DATA and reads the level from
		// META_SUPPORT_API, defaulting to 0; installing again with another level is how a test
		// changes it.
		PackageInfo info = new PackageInfo();
		info.packageName = WXAPIFactory.CHAT_APP_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = WXAPIFactory.CHAT_APP_PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt(WXAPIFactory.META_SUPPORT_API, level);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * ChatApi.deliver starts each request with the application context, so its shadow records it;
	 * each call takes the next recorded Intent, or null when none remain.
	 */
	private static Intent nextToChatApp() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * setClass keeps the extras already on the Intent, and setup runs the lifecycle so views exist
	 * before the test clicks.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void startRegistersTheChatApiWithTheChatApp() {
		installChatApp(0x21020001);
		// The @Before opening ran without the chat app, when registerApp delivers nothing, so the
		// next register Intent comes from this opening.
		Robolectric.buildActivity(YojiSyntheTown_HuaWei.class).setup();
		assertTrue(YojiSyntheTown_HuaWei.mQQ.isWXAppInstalled());
		Intent register = nextToChatApp();
		assertEquals(WXAPIFactory.ACTION_REGISTER, register.getAction());
		assertEquals(WXAPIFactory.CHAT_APP_PACKAGE, register.getPackage());
		// deliver adds the appId extra to every Intent it sends.
		assertEquals(YojiSyntheTown_HuaWei.APP_ID, register.getStringExtra("appId"));
	}

	@Test
	public void shareTextSendsToTheTimelineOrTheSessionByTheAppLevel() {
		installChatApp(0x21020001);
		QQShareTextActivity screen = open(QQShareTextActivity.class,
				new Intent().putExtra(QQShareTextActivity.QQ_SHARE_PICTURE_EXTRA_CONTENT, "合成了一座新房子"));
		screen.findViewById(R.id.qq_btnSend).performClick();
		Intent sent = nextToChatApp();
		assertEquals(WXAPIFactory.ACTION_SEND, sent.getAction());
		assertEquals("合成了一座新房子", sent.getStringExtra("text"));
		// At level 0x21020001 the text goes to the timeline; reinstalled at 0x21020000 below, the
		// same send goes to a single chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
		assertTrue(sent.getStringExtra("transaction").startsWith("text"));
		assertTrue(screen.isFinishing());

		installChatApp(0x21020000);
		screen = open(QQShareTextActivity.class, new Intent().putExtra(QQShareTextActivity.QQ_SHARE_PICTURE_EXTRA_CONTENT, "hi"));
		screen.findViewById(R.id.qq_btnSend).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, nextToChatApp().getIntExtra("scene", -1));
	}

	@Test
	public void shareTextRefusesEmptyTextAndAMissingChatApp() {
		// Without the content extra the edit box is empty, so send only toasts; no chat app is
		// installed here, so after text is typed sendReq refuses and nothing is queued.
		QQShareTextActivity screen = open(QQShareTextActivity.class, new Intent());
		screen.findViewById(R.id.qq_btnSend).performClick();
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.qq_etEdit)).setText("hi");
		screen.findViewById(R.id.qq_btnSend).performClick();
		assertEquals("尚未安装微信，发送失败!", ShadowToast.getTextOfLatestToast());
		assertNull(nextToChatApp());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void sendIsEnabledUpTo140Characters() {
		QQShareTextActivity screen = open(QQShareTextActivity.class, new Intent());
		EditText edit = (EditText) screen.findViewById(R.id.qq_etEdit);
		// A new char array is all '\0', so replacing gives exactly 141, then 140, letters, either
		// side of the limit.
		edit.setText(new String(new char[141]).replace('\0', 'a'));
		assertFalse(screen.findViewById(R.id.qq_btnSend).isEnabled());
		edit.setText(new String(new char[140]).replace('\0', 'a'));
		assertTrue(screen.findViewById(R.id.qq_btnSend).isEnabled());
	}

	@Test
	public void sharePicturePreviewsAtHalfSizeAndSendsTheImageWithAThumbnail() throws Exception {
		installChatApp(0x21020001);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "town.png");
		FileOutputStream out = new FileOutputStream(picture);
		// From 400×300 the preview is expected at 200×150 and the thumbnail at 100×150.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		QQSharePictureActivity screen = open(QQSharePictureActivity.class, new Intent()
				.putExtra(QQSharePictureActivity.QQ_SHARE_PICTURE_EXTRA_PIC_URI, picture.getPath())
				.putExtra(QQSharePictureActivity.QQ_SHARE_PICTURE_EXTRA_CONTENT, "我的小镇"));
		Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qq_ivImage)).getDrawable()).getBitmap();
		assertEquals(200, preview.getWidth());
		assertEquals(150, preview.getHeight());

		screen.findViewById(R.id.qq_btnSend).performClick();
		Intent sent = nextToChatApp();
		assertEquals("我的小镇", sent.getStringExtra("description"));
		// WXImageObject compresses the bitmap to PNG bytes, which sendReq puts in imageData beside
		// the message's thumbData.
		assertNotNull(sent.getByteArrayExtra("imageData"));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(100, thumbnail.getWidth());
		assertEquals(150, thumbnail.getHeight());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sharePictureWithoutAReadablePictureSendsNothing() {
		installChatApp(0x21020001);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture decodes to null
		// No picture path extra, so decoding gives null and send shows the read-failure toast
		// instead of calling the chat app.
		QQSharePictureActivity screen = open(QQSharePictureActivity.class,
				new Intent().putExtra(QQSharePictureActivity.QQ_SHARE_PICTURE_EXTRA_CONTENT, "我的小镇"));
		screen.findViewById(R.id.qq_btnSend).performClick();
		assertEquals("图片读取失败，发送失败!", ShadowToast.getTextOfLatestToast());
		assertNull(nextToChatApp());
		assertFalse(screen.isFinishing());
	}
}
