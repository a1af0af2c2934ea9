/*
 * Robolectric tests that drive the YeepayService payment screen end to end against a local
 * PaymentServerStub. Every test points calmeto.server.url at a new server, drops any earlier
 * session, shortens RetryConfig waits and gives the telephony shadow a fixed IMEI and IMSI.
 * Helpers start the screen from an order Intent, pump the main looper until a condition holds, and
 * check that the screen finishes either cancelled after an error dialog or OK with the order in
 * its result extras. The cases cover the startup device check, a plug-in update, the three card
 * channels and the wallet.
 */
package com.calmeto.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calmeto.android.plugin.api.SessionManager;
import com.calmeto.android.plugin.crypto.RetryConfig;
import com.calmeto.android.plugin.stub.PaymentServerStub;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YeepayServiceTest {
    private static final String IMEI = "860000000000001", IMSI = "460001234567890";
    /**
     * Extras every successful result must carry; assertPaid checks that each key is present before
     * checking the values.
     */
    private static final String[] KEYS = { "returnCode", "customerNumber", "requestId", "amount", "appId", "errMsg", "time",
            "hmac", "externalId" };
    private PaymentServerStub server;

    @Before
    public void setUp() {
        server = PaymentServerStub.start();
        // Set before any screen starts, so every request of the test reaches this server; tearDown
        // clears it again so no later test talks to a stopped one.
        System.setProperty("calmeto.server.url", server.url());
        SessionManager.release();
        // A delay and interval of 1 keep the screen's retry and polling waits short.
        RetryConfig.delay = 1;
        RetryConfig.interval = 1;
        Context app = RuntimeEnvironment.getApplication();
        // The device check sends these values, which the first test reads back from request 1008.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("calmeto.server.url");
    }

    private static YeepayService start(String channel, String requestId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YeepayService.class)
                .putExtra("customerNumber", "10001").putExtra("requestId", requestId).putExtra("amount", "6.00")
                .putExtra("productName", "金币").putExtra("productDesc", "60金币").putExtra("appId", "app1")
                .putExtra("time", "20261216120000").putExtra("hmac", "h1").putExtra("channel", channel);
        // setup() takes the activity through create, start and resume, so the screen's startup
        // requests begin before it returns.
        return Robolectric.buildActivity(YeepayService.class, intent).setup().get();
    }

    /**
     * Polls up to 2000 times, each round running queued main-looper work, such as results posted
     * back by background tasks, and then sleeping 5 ms, so it gives up after roughly 10 seconds of
     * sleep.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog that is not a progress dialog, or null. */
    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the spinner shown during a request is excluded
        // here and is never mistaken for the error dialog.
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    /** Waits for the error dialog, checks its text, presses its button: the screen ends RESULT_CANCELED. */
    private static void assertErrorEnds(Activity screen, String message) throws InterruptedException {
        waitFor(() -> dialog() != null);
        assertEquals(message, shadowOf(dialog()).getMessage().toString());
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private static void assertPaid(Activity screen, String requestId) throws InterruptedException {
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle result = shadowOf(screen).getResultIntent().getExtras();
        for (String key : KEYS) {
            assertTrue(key, result.containsKey(key));
        }
        assertEquals("0", result.getString("returnCode"));
        assertEquals(requestId, result.getString("requestId"));
        assertEquals("6.00", result.getString("amount"));
        assertEquals("h1", result.getString("hmac"));
        assertTrue(result.getString("externalId").startsWith("E"));
    }

    @Test
    public void startLoadsConfigChecksUserAndShowsServerFailures() throws Exception {
        YeepayService screen = start("CH_MOBILE", "R1");
        // True right after start, so starting the screen loaded the full config.
        assertTrue(PluginCache.hasAllVersions());
        waitFor(() -> screen.findViewById(YeepayService.ID_CARD_LIST) != null);
        assertEquals(IMEI, server.lastRequest("1008").getString("imei"));
        assertEquals(IMSI, server.lastRequest("1008").getString("imsi"));
        // Backing out of the card list finishes the screen as cancelled.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // rCode 0 with no other fields gives the screen's generic user-check message, while rCode
        // 5 with an errorMsg shows that text as is.
        server.override("1008", "{\"rCode\":0}");
        assertErrorEnds(start("CH_MOBILE", "R1"), "验证用户信息失败，请稍后再试");
        server.override("1008", "{\"rCode\":5,\"errorMsg\":\"设备已停用\"}");
        assertErrorEnds(start("CH_MOBILE", "R1"), "设备已停用");
    }

    /** The bundled config stored, and a service section announcing version 2. */
    private static String updateConfig(String force, int size) throws Exception {
        // Reinitialising first reloads the bundled config on each call; the returned section,
        // which the caller saves over it, announces file plugin_2.apk with the given length and
        // force flag.
        PluginCache.init(RuntimeEnvironment.getApplication());
        PluginCache.getInstance().loadBundledConfig();
        return "{\"service\":{\"ver\":\"2\",\"fn\":\"plugin_2.apk\",\"len\":\"" + size + "\",\"force\":\"" + force + "\"}}";
    }

    @Test
    public void newerServiceOffersUpdateThatDownloadsAndInstalls() throws Exception {
        byte[] apk = "PK-plugin-2".getBytes("UTF-8");
        server.setUpgradeFile("plugin_2.apk", apk);
        File file = new File("sdcard/.temp/.upgrade/2.apk");
        // Deleted first so the length check proves this download wrote the file.
        file.delete();
        assertTrue(PluginCache.getInstance().saveConfig(updateConfig("true", apk.length)));
        YeepayService screen = start("CH_GAME", "R2");
        waitFor(() -> dialog() != null);
        // A forced update hides the negative button, so the only way on is to install.
        assertTrue(screen.forceUpdate);
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length, file.length());
        // No device check request was made, so the update dialog came before the normal startup.
        assertNull(server.lastRequest("1008"));

        // not forced, and the server's file is shorter than the config says
        assertTrue(PluginCache.getInstance().saveConfig(updateConfig("false", apk.length + 1)));
        YeepayService second = start("CH_GAME", "R2");
        waitFor(() -> dialog() != null);
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertErrorEnds(second, "插件更新下载失败，请稍后再试");
    }

    /** Lists the channel's cards, picks the one at flat position pick, pays with a card number and password. */
    private YeepayService payByCard(String channel, String requestId, int pick, String[] names) throws Exception {
        // Card names are checked in group-then-child order, while pick is a flat position that
        // counts group header rows: for CH_BANK, 0 is the credit header, 1 to 3 are its cards, 4
        // is the debit header and 5 is 农业银行借记卡, which the test expects to be submitted as
        // ABCDEBIT.
        YeepayService screen = start(channel, requestId);
        waitFor(() -> screen.findViewById(YeepayService.ID_CARD_LIST) != null);
        ExpandableListView list = screen.findViewById(YeepayService.ID_CARD_LIST);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                assertEquals(names[n++], ((Map) adapter.getChild(g, c)).get("card_name"));
            }
        }
        assertEquals(names.length, n);
        list.performItemClick(null, pick, 0);
        ((EditText) screen.findViewById(YeepayService.ID_CARD_NO)).setText("1234567890123");
        ((EditText) screen.findViewById(YeepayService.ID_PASSWORD)).setText("666666");
        click(screen.findViewById(YeepayService.ID_PAY));
        return screen;
    }

    @Test
    public void cardChannelsListTheirCardsSubmitAndPoll() throws Exception {
        // The order is never marked paid, so status polling (request 5004) ends in 交易未完成; pick 2
        // is the second card under the header, sent as UNICOM in submit request 5002.
        assertErrorEnds(payByCard("CH_MOBILE", "R3", 2, new String[] { "移动充值卡", "联通充值卡", "电信充值卡" }), "交易未完成");
        assertEquals("UNICOM", server.lastRequest("5002").getString("frpId"));
        assertEquals("R3", server.lastRequest("5004").getString("requestId"));

        // Marking the order paid before paying lets the first status poll report success.
        server.setOrderPaid("R4");
        assertPaid(payByCard("CH_GAME", "R4", 1, new String[] { "游戏一卡通", "游戏点卡" }), "R4");
        assertEquals("GAMECARD1", server.lastRequest("5002").getString("frpId"));

        server.setOrderPaid("R5");
        assertPaid(payByCard("CH_BANK", "R5", 5, new String[] { "工商银行信用卡", "招商银行信用卡", "光大银行信用卡", "农业银行借记卡",
                "中国银行借记卡", "建设银行借记卡" }), "R5");
        assertEquals("ABCDEBIT", server.lastRequest("5002").getString("frpId"));
        assertEquals("666666", server.lastRequest("5002").getString("cardPsds"));
    }

    @Test
    public void walletPaysWithPasswordOnlyForABoundMember() throws Exception {
        // With no member registered, the wallet channel refuses at startup.
        assertErrorEnds(start("WALLET", "R6"), "您还不是钱包会员或未绑定账户，请选择其他支付方式");

        // the plug-in knows no phone number: the stand-in finds the member by its uid
        String uid = server.registerMember("13800138000", "123456", IMEI, IMSI);
        server.setOrderPaid("R7");
        YeepayService screen = start("WALLET", "R7");
        waitFor(() -> screen.findViewById(YeepayService.ID_PASSWORD) != null);
        ((EditText) screen.findViewById(YeepayService.ID_PASSWORD)).setText("123456");
        click(screen.findViewById(YeepayService.ID_PAY));
        assertPaid(screen, "R7");
        // The wallet payment request 2001 carries the member's uid.
        assertEquals(uid, server.lastRequest("2001").getString("uid"));
    }
}
