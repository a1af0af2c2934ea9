/*
 * Drives the pay screen under Robolectric: each test starts it with the game's extras, picks a row
 * in the pay-type dialog, feeds back a plug-in result and checks what the screen returns. A local
 * VerifyServer answers the payment report; its URL goes into the ReportThread.VERIFY_URL_SETTING
 * system property before each test and is cleared after. The report runs on its own thread, so
 * tests that reach it poll with awaitFinish until the activity finishes. Statics the screen fills,
 * such as BaseHelper.orderID and YeePayBaseHelp.paytype, are read back to match what it sent.
 */
package com.huawei.cloudplus.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPayActivityTest {

	/**
	 * setPaid marks an order as paid on this server, and lastSign is compared with the sign the
	 * screen returns.
	 */
	private VerifyServer server;

	@Before
	public void startServer() throws Exception {
		server = new VerifyServer();
		// Set before any activity starts, so the report thread reads this server's URL.
		System.setProperty(ReportThread.VERIFY_URL_SETTING, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so the URL, including one a test overrides, does not carry into later tests.
		System.clearProperty(ReportThread.VERIFY_URL_SETTING);
	}

	/** Opens the pay screen as the game does. */
	private HuaweiPayActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuaweiPayActivity.class)
				.putExtra("productName", "金币").putExtra("productDesc", "100金币").putExtra("payType", 1)
				.putExtra("userName", "player1").putExtra("requestId", "game-42").putExtra("amount", "6.00");
		return Robolectric.buildActivity(HuaweiPayActivity.class, intent).setup().get();
	}

	private static ListView payTypes() {
		// The list is looked up by Constant.MYDIALOGLISTVIEW in whichever dialog was shown last.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(Constant.MYDIALOGLISTVIEW);
	}

	/** Picks a row of the pay-type dialog and returns the payment it started. */
	private static IntentForResult choose(Activity a, int row) {
		// Row is passed as both position and id; the item view is null, so the click handler must
		// not depend on it.
		payTypes().performItemClick(null, row, row);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** What the plug-in answers for the order it was started with. */
	private static Intent pluginResult(Intent order, String hmac) {
		// The five order fields are copied back so the reply matches the order; returnCode 0 with
		// an hmac reads as a finished payment, while a null hmac leads to the unfinished-payment
		// prompt.
		Intent data = new Intent().putExtra("returnCode", "0").putExtra("errMsg", "").putExtra("hmac", hmac)
				.putExtra("externalId", "Y-1");
		for (String key : new String[] {"customerNumber", "requestId", "amount", "appId", "time"}) {
			data.putExtra(key, order.getStringExtra(key));
		}
		return data;
	}

	/** The report runs on its own thread and answers through the main looper. */
	private static void awaitFinish(Activity a) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds: the sleep lets the report thread run, and
		// idling the main looper runs whatever it posted there.
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void dialogShowsPayTypesAndEachCardRowStartsThePlugIn() {
		// Expected channel extra for rows 0 to 3; row 4 leads to the app install instead and has
		// its own test.
		String[] channels = {"WALLET", "CH_BANK", "CH_MOBILE", "CH_GAME"};
		for (int row = 0; row < 4; row++) {
			// A fresh screen for each row, since picking a row starts a payment.
			HuaweiPayActivity a = start();
			ListView list = payTypes();
			assertEquals(5, list.getCount());
			String[] names = {"华为钱包", "银行卡", "手机充值卡", "游戏点卡", "支付宝"};
			for (int i = 0; i < 5; i++) {
				assertEquals(names[i], list.getAdapter().getItem(i));
			}
			// The dialog's title bar is the first child of the list's parent, and the icon is its
			// first child.
			ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0)).getChildAt(0);
			assertEquals(32, icon.getDrawable().getIntrinsicWidth()); // payicon100.png from the assets

			IntentForResult started = choose(a, row);
			assertEquals(BaseHelper.YEEPAY_SERVICE, started.intent.getComponent().getClassName());
			// The wallet row uses request code 100 and the card rows 300.
			assertEquals(row == 0 ? 100 : 300, started.requestCode);
			assertEquals(channels[row], started.intent.getStringExtra("channel"));
			// The screen stores the order id it made in the static BaseHelper.orderID, which is
			// how the test learns it.
			assertEquals(BaseHelper.orderID, started.intent.getStringExtra("requestId"));
			assertEquals("player1", started.intent.getStringExtra("customerNumber"));
			assertNotNull(started.intent.getStringExtra("hmac"));
			// Only the card rows are checked against YeePayBaseHelp.paytype.
			if (row > 0) {
				assertEquals(channels[row], YeePayBaseHelp.paytype);
			}
		}
	}

	@Test
	@Config(qualifiers = "tvdpi") // density 1.33, between the listed 1 and 1.5
	public void dialogTitleAndIconShowAtAnUnlistedDensity() {
		start();
		ViewGroup title = (ViewGroup) ((ViewGroup) payTypes().getParent()).getChildAt(0);
		assertNotNull(((ImageView) title.getChildAt(0)).getDrawable());
		// A positive text size shows the title was built even though this density has no listed
		// entry.
		assertTrue(((TextView) title.getChildAt(1)).getTextSize() > 0);
	}

	@Test
	public void cancelWordEndsTheScreenCanceled() {
		HuaweiPayActivity a = start();
		// The click alone finishes the screen, with no looper idle needed.
		ShadowDialog.getLatestDialog().findViewById(Constant.CANCEL_BUTTON).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void acceptedReportEndsOkWithTheServersSign() throws Exception {
		for (int row = 0; row < 2; row++) { // wallet (100) and bank card (300)
			HuaweiPayActivity a = start();
			IntentForResult order = choose(a, row);
			// The order is marked paid before the result is delivered, because delivering it
			// starts the report.
			server.setPaid(BaseHelper.orderID);
			// Answers the startActivityForResult call as the plug-in would, with hmac h-1.
			shadowOf(a).receiveResult(order.intent, Activity.RESULT_OK, pluginResult(order.intent, "h-1"));
			awaitFinish(a);
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			Bundle r = shadowOf(a).getResultIntent().getExtras();
			assertEquals("0", r.getString("returnCode"));
			assertEquals(BaseHelper.orderID, r.getString("orderID"));
			assertEquals("6.00", r.getString("amount"));
			// appId is the screen's own package name, time is echoed from the order sent to the
			// plug-in, and requestId comes from the game's extras.
			assertEquals(a.getPackageName(), r.getString("appId"));
			assertEquals(order.intent.getStringExtra("time"), r.getString("time"));
			assertEquals("game-42", r.getString("requestId"));
			// The sign comes from the server's reply, not from the plug-in.
			assertEquals(server.lastSign, r.getString("sign"));
		}
	}

	@Test
	public void refusedOrUnreachableReportEndsCanceled() throws Exception {
		// Binding and then closing port 0 yields a port number with nothing listening on it.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Row 1 first, with the server up but the order never marked paid; then row 0 with the URL
		// pointed at the closed port, so the report cannot connect.
		for (int row = 1; row >= 0; row--) { // bank card refused as unpaid; wallet with no server
			if (row == 0) {
				System.setProperty(ReportThread.VERIFY_URL_SETTING, "http://127.0.0.1:" + closed.getLocalPort() + "/verify");
			}
			HuaweiPayActivity a = start();
			IntentForResult order = choose(a, row);
			shadowOf(a).receiveResult(order.intent, Activity.RESULT_OK, pluginResult(order.intent, "h-1"));
			awaitFinish(a);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			// Both failures return returnCode -1 along with RESULT_CANCELED.
			assertEquals("-1", shadowOf(a).getResultIntent().getStringExtra("returnCode"));
		}
	}

	@Test
	public void unfinishedPaymentOffersThePayTypesAgain() {
		for (int i = 0; i < 2; i++) { // a result without hmac, then no result at all
			HuaweiPayActivity a = start();
			IntentForResult order = choose(a, 1);
			// The first pass sends RESULT_OK without hmac, the second RESULT_CANCELED with no
			// data; both must leave the alert showing.
			shadowOf(a).receiveResult(order.intent, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					i == 0 ? pluginResult(order.intent, null) : null);
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			if (i == 0) {
				// The positive button brings back the pay-type dialog with all five rows.
				prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(5, payTypes().getCount());
			} else {
				// The negative button finishes the screen canceled.
				prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(a.isFinishing());
				assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			}
		}
	}

	@Test
	public void alipayInstallsTheAppThenHandsItTheOrder() {
		HuaweiPayActivity a = start();
		// With the app not installed, row 4 opens the store page for AliPay.ALIPAY_PACKAGE under
		// request code 200.
		IntentForResult install = choose(a, 4);
		assertEquals(200, install.requestCode);
		assertEquals("market://details?id=" + AliPay.ALIPAY_PACKAGE, install.intent.getDataString());

		PackageInfo app = new PackageInfo();
		app.packageName = AliPay.ALIPAY_PACKAGE;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = AliPay.ALIPAY_PACKAGE;
		// The package is installed in the shadow package manager before the store result arrives,
		// so the screen finds the app this time.
		shadowOf(a.getPackageManager()).installPackage(app);
		shadowOf(a).receiveResult(install.intent, Activity.RESULT_OK, null);

		// The hand-off reuses request code 200 and targets the package directly.
		IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(200, pay.requestCode);
		assertEquals(AliPay.ALIPAY_PACKAGE, pay.intent.getPackage());
		String orderInfo = pay.intent.getStringExtra("orderInfo");
		assertTrue(orderInfo.contains(BaseHelper.orderID) && orderInfo.contains("6.00"));
		assertEquals(AlipayBaseHelper.str_paySigSign, pay.intent.getStringExtra("sign"));
		// Checked non-null so the sign comparison above cannot pass as null equals null.
		assertNotNull(AlipayBaseHelper.str_paySigSign);
	}
}
