/*
 * Robolectric tests of PaymentApi against a local PaymentServerStub, covering session handling,
 * device and member checks, SMS codes, account, card and bank payments, retry settings, signing,
 * and how replies with missing, null or oddly typed fields are parsed. setUp starts a fresh
 * server, points calmeto.server.url and the released SessionManager at it, and registers one
 * member whose uid the tests reuse. Most checks compare resultCode and the parsed fields; a null
 * result stands for a failed request or a reply that did not parse.
 */
package com.calmeto.android.plugin.api;

import static org.junit.Assert.*;

import com.calmeto.android.plugin.crypto.RetryConfig;
import com.calmeto.android.plugin.crypto.codec.Base64Codec;
import com.calmeto.android.plugin.model.AccountResult;
import com.calmeto.android.plugin.model.BasicResult;
import com.calmeto.android.plugin.model.FeeQueryRequest;
import com.calmeto.android.plugin.model.FeeQueryResult;
import com.calmeto.android.plugin.model.ItemResult;
import com.calmeto.android.plugin.model.message.*;
import com.calmeto.android.plugin.stub.PaymentServerStub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentApiTest {
	private static final String PHONE = "13800138000", IMEI = "860000000000001", IMSI = "460001234567890";
	private PaymentServerStub server;
	private String uid;

	@Before
	public void setUp() {
		server = PaymentServerStub.start();
		System.setProperty("calmeto.server.url", server.url());
		SessionManager.release();
		// The base URL is set after release, because a released manager has none and sends
		// nothing, as noSessionOrUnreachableServerGivesNull shows.
		SessionManager.getInstance().setBaseUrl(AppConfig.getServerUrl());
		// Registers PHONE with trade password 123456 for the IMEI and IMSI; the payment tests use
		// this password and uid.
		uid = server.registerMember(PHONE, "123456", IMEI, IMSI);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("calmeto.server.url");
	}

	private static OrderInfo order(String requestId) {
		OrderInfo o = new OrderInfo();
		o.customerNumber = "10001"; o.requestId = requestId; o.amount = "6.00"; o.productName = "金币";
		o.productDesc = "60金币"; o.appId = "app1"; o.time = "20260101120000"; o.hmac = "h1";
		return o;
	}

	private static BindCardRequest card(String cardNo) {
		BindCardRequest c = new BindCardRequest();
		c.bankId = "ICBC"; c.cardNo = cardNo; c.name = "张三"; c.idCardType = "1"; c.idCardNo = "110101199001011234";
		// bankPhone differs from PHONE, so codes for bank-card confirmation and binding are read
		// for 13900139000.
		c.expireYear = "28"; c.expireMonth = "06"; c.cvv2 = "123"; c.bankPhone = "13900139000"; c.phoneNo = PHONE;
		return c;
	}

	@Test
	public void sessionIsOpenedOnceReusedAndRenewedWhenForgotten() {
		assertEquals(0, PaymentApi.queryAgreement().resultCode);
		assertNotNull(PaymentApi.queryServerTime(new TimeQueryRequest()).time);
		// Two calls, one session: the first call opened it and the second reused it.
		assertEquals(1, server.sessionsOpened());
		String first = SessionManager.getInstance().getSessionId();

		// After the server forgets its sessions, the next call renews once, giving a second
		// session with a new id.
		server.forgetSessions();
		assertEquals(0, PaymentApi.queryAgreement().resultCode);
		assertEquals(2, server.sessionsOpened());
		assertNotEquals(first, SessionManager.getInstance().getSessionId());
	}

	@Test
	public void noSessionOrUnreachableServerGivesNull() throws Exception {
		SessionManager.release();
		assertNull(PaymentApi.queryAgreement()); // no baseUrl: no session, no traffic
		SessionManager.getInstance().setBaseUrl(server.url());
		assertNotNull(PaymentApi.queryAgreement());
		// Closing the socket frees its port, so the server URL set next points at a port with no
		// listener and checkDevice gives null.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("calmeto.server.url", "http://127.0.0.1:" + s.getLocalPort());
		assertNull(PaymentApi.checkDevice(IMEI, IMSI));
	}

	@Test
	public void aForgottenSessionThatCannotBeRenewedGivesNull() throws Exception {
		assertEquals(0, PaymentApi.queryAgreement().resultCode);
		server.forgetSessions();
		// A server that answers every path with plain OK cannot open a session, so renewing the
		// forgotten one fails and the call gives null.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers outside the protocol
		other.createContext("/", ex -> { ex.sendResponseHeaders(200, 2); ex.getResponseBody().write("OK".getBytes()); ex.close(); });
		other.start();
		SessionManager.getInstance().setBaseUrl("http://127.0.0.1:" + other.getAddress().getPort());
		assertNull(PaymentApi.queryServerTime(new TimeQueryRequest()));
		other.stop(0);
	}

	@Test
	public void deviceAndMember() {
		DeviceRegisterRequest reg = new DeviceRegisterRequest();
		reg.phoneNo = "13700137000";
		reg.trxPsd = "654321";
		reg.imei = "860000000000002";
		reg.imsi = "460000000000002";
		reg.model = "P1";
		reg.channel = "HUAWEI";
		reg.needPsd = true;
		String newUid = PaymentApi.registerDevice(reg).uid;

		DeviceCheckResult dc = PaymentApi.checkDevice(reg.imei, reg.imsi);
		assertTrue(dc.isMember && dc.isChecked && dc.needPsd);
		assertEquals("13700137000", dc.phoneNo); // the stand-in sends HUAWEI-13700137000
		assertEquals(newUid, dc.uid);
		assertEquals("P1", dc.model);

		DeviceQueryResult dq = PaymentApi.queryDevice(reg);
		assertTrue(dq.isChecked);
		assertEquals(newUid, dq.uid);
		reg.trxPsd = "000000";
		// A wrong trade password still returns a result, with resultCode 2 and the server's
		// message.
		BasicResult wrong = PaymentApi.queryDevice(reg);
		assertEquals(2, wrong.resultCode);
		assertEquals("交易密码错误", wrong.errorMsg);

		AccountRequest ar = new AccountRequest();
		ar.phoneNo = PHONE;
		ar.imei = IMEI;
		CheckMemberResult cm = PaymentApi.checkMember(ar);
		// PHONE belongs to the member registered in setUp, so the uid matches.
		assertTrue(cm.isMember && cm.isBind);
		assertEquals(uid, cm.uid);

		BindPhonesRequest bl = new BindPhonesRequest();
		bl.uid = uid;
		assertArrayEquals(new String[] { PHONE }, PaymentApi.queryBindPhones(bl).phoneNos);
	}

	@Test
	public void smsAndVerification() {
		assertEquals(0, PaymentApi.sendSmsCode(PHONE, false).resultCode);
		String code = server.smsCode(PHONE);
		// Sending again with true leaves the server's code unchanged, so the first code still
		// works below.
		PaymentApi.sendSmsCode(PHONE, true);
		assertEquals(code, server.smsCode(PHONE));
		BasicResult bad = PaymentApi.verifyCode("x" + code);
		assertEquals(4, bad.resultCode);
		assertEquals("短信验证码错误", bad.errorMsg);
		assertEquals(0, PaymentApi.verifyCode(code).resultCode);
		assertEquals("sms", PaymentApi.queryVerifyWay(PHONE).way);

		ResetPasswordRequest reset = new ResetPasswordRequest();
		reset.phoneNo = PHONE;
		reset.way = "sms";
		reset.trxPsd = "888888";
		// A wrong code gives 4 and leaves the password as it was; the right code sets trade
		// password 888888.
		reset.code = code + "9";
		assertEquals(4, PaymentApi.resetPassword(reset).resultCode);
		reset.code = code;
		assertEquals(0, PaymentApi.resetPassword(reset).resultCode);

		SvaVerifyRequest sva = new SvaVerifyRequest();
		sva.phoneNo = PHONE;
		sva.svaPassword = "123456";
		// The reset also changed what verifySva accepts: the old 123456 now gives 2 and 888888
		// succeeds.
		assertEquals(2, PaymentApi.verifySva(sva).resultCode);
		sva.svaPassword = "888888";
		assertNotNull(PaymentApi.verifySva(sva).time);
	}

	@Test
	public void accountPaymentIsUnpaidUntilTheOrderIsPaid() {
		CardInfoRequest pay = new CardInfoRequest();
		pay.account = order("R1");
		pay.phoneNo = PHONE;
		pay.uid = uid;
		pay.trxPsd = "000000";
		// The wrong password gives 2; the right one gives 837 with no order until the order is
		// marked paid, then 0 with the order's fields.
		assertEquals(2, PaymentApi.payByCard(pay).resultCode);
		pay.trxPsd = "123456";
		PayResult unpaid = PaymentApi.payByCard(pay);
		assertEquals(837, unpaid.resultCode);
		assertNull(unpaid.order);
		server.setOrderPaid("R1");
		PayResult paid = PaymentApi.payByCard(pay);
		assertEquals(0, paid.resultCode);
		assertEquals("R1", paid.order.requestId);
		assertEquals("6.00", paid.order.amount);

		// An empty phone makes the result take the first bound phone.
		AccountResult acc = PaymentApi.queryAccount("", uid);
		assertEquals(uid, acc.uid);
		assertEquals(PHONE, acc.phoneNo); // first bound phone, prefix stripped
		assertNull(acc.fastPayData);

		BalanceRequest br = new BalanceRequest();
		br.phoneNo = PHONE;
		BalanceResult bal = PaymentApi.queryBalance(br);
		assertEquals(PHONE, bal.phoneNumber);
		assertEquals("0.00", bal.balance);
		br.phoneNo = "13000000000";
		assertNull(PaymentApi.queryBalance(br)); // a nonzero rCode gives null

		FeeQueryRequest fee = new FeeQueryRequest();
		fee.amount = "6.00";
		FeeQueryResult f = PaymentApi.queryOrderFee(fee);
		assertTrue(f.check);
		assertEquals("0.00", f.fee);
		assertEquals(-1, f.creditFlag);
		assertArrayEquals(new String[] { "CMCC", "UNICOM" }, f.mobileList);
		assertEquals(1, f.gameFlag);
		fee.amount = "0";
		// An amount of "0" makes the server answer check false.
		assertFalse(PaymentApi.queryOrderFee(fee).check);
	}

	@Test
	public void prepaidCardOrderAndStatus() {
		CardOrderRequest cor = new CardOrderRequest();
		cor.account = order("R2");
		cor.amount = "6.00";
		cor.cardAmounts = "10";
		cor.cardNos = "1234567890";
		cor.cardPsds = "9876";
		cor.frpId = "CMCC";
		CardOrderResult co = PaymentApi.submitCardOrder(cor);
		// The submit reply echoes the order's requestId; its externalId is later compared with the
		// status reply's.
		assertEquals("R2", co.requestId);

		CardStatusRequest csr = new CardStatusRequest();
		csr.customerNumber = "10001";
		csr.requestId = "R2";
		CardStatusResult st = PaymentApi.queryCardStatus(csr);
		// Until the order is paid, the status is 837 and names the submitted card as not complete.
		assertEquals(837, st.resultCode);
		assertEquals("1234567890", st.notCompleteCard);
		server.setOrderPaid("R2");
		st = PaymentApi.queryCardStatus(csr);
		assertEquals(0, st.resultCode);
		assertEquals("CMCC", st.frpId);
		assertEquals(co.externalId, st.externalId);
	}

	@Test
	public void bankCardBindPayConfirmAndRemove() {
		// Card number "12" is rejected with 7; the full-length number binds, and its fast-pay id
		// comes from the account query.
		assertEquals(7, PaymentApi.bindCard(card("12")).resultCode);
		assertEquals(0, PaymentApi.bindCard(card("6222020000000001")).resultCode);
		String fastId = PaymentApi.queryAccount(PHONE, uid).fastPayData[0];

		FastPayRequest fp = new FastPayRequest();
		fp.uid = uid;
		fp.account = order("R3");
		fp.phoneNo = PHONE;
		fp.fastPayDataId = fastId;
		fp.trxPsd = "123456";
		PayResult accepted = PaymentApi.fastPay(fp);
		assertEquals(0, accepted.resultCode);
		assertNull(accepted.order); // accepted, waiting for the SMS confirmation

		FastPayBankRequest fbr = new FastPayBankRequest();
		fbr.account = order("R3");
		fbr.bankCard = card("6222020000000001");
		ConfirmPayRequest confirm = new ConfirmPayRequest();
		confirm.isFastPay = true;
		confirm.request = fbr;
		confirm.fastPayDataId = fastId;
		// Before payment and with no verifyCode set, confirmation gives 837 and the 2009 request
		// leaves the verifyCode key out entirely.
		assertEquals(837, PaymentApi.confirmPayment(confirm).resultCode);
		assertFalse(server.lastRequest("2009").has("verifyCode"));
		server.setOrderPaid("R3");
		confirm.verifyCode = server.smsCode(PHONE);
		ConfirmPayResult cp = PaymentApi.confirmPayment(confirm);
		assertEquals("R3", cp.requestId);
		// Success returns an empty errorMsg rather than none.
		assertEquals("", cp.errorMsg);

		// confirm.request is the same fbr object, so changing its account and card here also
		// changes what the next confirmation sends.
		fbr.account = order("R4");
		fbr.bankCard = card("6222020000000002");
		assertEquals("R4", PaymentApi.fastPayWithBankCard(fbr).requestId);
		confirm.isFastPay = false;
		confirm.verifyCode = server.smsCode("13900139000");
		assertEquals(837, PaymentApi.confirmPayment(confirm).resultCode);
		// With isFastPay false, the card's expireMonth "06" is sent as month, leading zero kept.
		assertEquals("06", server.lastRequest("2009").optString("month"));

		BindBankCardRequest bbc = new BindBankCardRequest();
		bbc.cardNo = "6222020000000002";
		bbc.phoneNo = PHONE;
		bbc.bankPhone = "13900139000";
		bbc.verifyCode = server.smsCode("13900139000");
		// Binding with the SMS code is refused with 837 until the R4 order is paid; then it
		// returns the order and the account lists two fast-pay cards.
		assertEquals(837, PaymentApi.bindBankCard(bbc).resultCode);
		server.setOrderPaid("R4");
		assertEquals("R4", PaymentApi.bindBankCard(bbc).order.requestId);
		assertEquals(2, PaymentApi.queryAccount(PHONE, uid).fastPayData.length);

		assertEquals(2, PaymentApi.removeFastPay(PHONE, "000000").resultCode);
		assertEquals(0, PaymentApi.removeFastPay(PHONE, "123456").resultCode);
		// After removal the account query has no fast-pay data at all, not an empty array.
		assertNull(PaymentApi.queryAccount(PHONE, uid).fastPayData);
	}

	@Test
	public void itemSetsRetryDelaysAgreementAndSign() throws Exception {
		server.items.put("points", "100");
		server.delay = 40;
		server.interval = 20;
		// queryItem copies delay and interval from every reply into RetryConfig.
		ItemResult item = PaymentApi.queryItem("points");
		assertEquals("100", item.value);
		assertEquals(40, RetryConfig.delay);
		assertEquals(20, RetryConfig.interval);
		server.delay = 50;
		assertEquals(10, PaymentApi.queryItem("none").resultCode); // delays are read whatever rCode is
		assertEquals(50, RetryConfig.delay);
		// In this reply interval is the text x, so only delay 60 is taken and interval keeps 20,
		// while result '1' is read as the item value.
		server.override("8006", "{'rCode':0,'result':'1','time':'t','SMS_VARIFY':true,'TRX_PWD_VARIFY':true,'delay':60,'interval':'x'}");
		assertEquals("1", PaymentApi.queryItem("points").value);
		assertEquals(60, RetryConfig.delay);
		assertEquals(20, RetryConfig.interval);

		assertTrue(PaymentApi.queryAgreement().agreement.startsWith("用户服务协议"));

		// The signature is checked as SHA1withRSA over the UTF-8 bytes with the session's Base64
		// X.509 public key.
		String sign = PaymentApi.signData("a=1&b=2").sign;
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64Codec.decodeBase64(SessionManager.getInstance().getPublicKey()))));
		v.update("a=1&b=2".getBytes("UTF-8"));
		assertTrue(v.verify(Base64Codec.decodeBase64(sign)));
	}

	// Android's org.json reads single-quoted JSON text
	private static final String OK = "'rCode':0,'SMS_VARIFY':true,'TRX_PWD_VARIFY':true";

	@Test
	public void optionalKeysAndNullOrEmptyBooleans() {
		AccountRequest ar = new AccountRequest();
		// JSON null and "" for isMember and isBind both read as false, and uid falls back to "".
		server.override("1008", "{" + OK + ",'isMember':null,'isBind':''}");
		CheckMemberResult cm = PaymentApi.checkMember(ar);
		assertFalse(cm.isMember || cm.isBind);
		assertEquals("", cm.uid);
		server.override("1008", "{" + OK + ",'isMember':true,'isBind':true}");
		assertNull(PaymentApi.checkMember(ar)); // uid required for a bound member

		// For the device check, "" and the text 'null' for isChecked both read as false.
		server.override("1001", "{" + OK + ",'isMember':'','isChecked':'null','phoneNo':'','uid':'','model':'','needPsd':''}");
		DeviceCheckResult dc = PaymentApi.checkDevice(IMEI, IMSI);
		assertFalse(dc.isMember || dc.isChecked || dc.needPsd);
		server.override("1001", "{" + OK + ",'isMember':'null','phoneNo':'','uid':'','model':'','needPsd':''}");
		assertNull(PaymentApi.checkDevice(IMEI, IMSI)); // only "" maps to false here

		// JSON null for isChecked also reads as false.
		server.override("1003", "{" + OK + ",'uid':'u','model':'m','isChecked':null}");
		assertFalse(PaymentApi.queryDevice(new DeviceRegisterRequest()).isChecked);

		// SMS_VARIFY as the text 'true' is accepted like the boolean; 'yes' makes the whole reply
		// fail and the call give null.
		server.override("5007", "{" + OK.replace("true,'TRX", "'true','TRX") + ",'time':'t'}");
		assertTrue(PaymentApi.queryServerTime(new TimeQueryRequest()).smsVerify);
		server.override("5007", "{" + OK.replace("true,'TRX", "'yes','TRX") + ",'time':'t'}");
		assertNull(PaymentApi.queryServerTime(new TimeQueryRequest()));

		// A way of 'Question' is not accepted, so the reply gives null.
		server.override("1011", "{" + OK + ",'way':'Question'}");
		assertNull(PaymentApi.queryVerifyWay(PHONE));

		CardStatusRequest csr = new CardStatusRequest();
		// A complete status reply with rCode 837 and every field empty; with errorMsg present it
		// parses and externalId is "", and without it the call gives null.
		String status = "{'rCode':837,'SMS_VARIFY':true,'TRX_PWD_VARIFY':true,'cardNo':'','frpId':'','confirmAmount':'','realAmount':'',"
				+ "'cardStatus':'0','notCompleteCard':'','balanceAmt':'','balanceAct':'','customerNumber':'','requestId':'',"
				+ "'amount':'','appID':'','time':'','hmac':'','errorMsg':'e'}";
		server.override("5004", status);
		assertEquals("", PaymentApi.queryCardStatus(csr).externalId);
		server.override("5004", status.replace(",'errorMsg':'e'", ""));
		assertNull(PaymentApi.queryCardStatus(csr));

		FastPayBankRequest fbr = new FastPayBankRequest();
		fbr.account = order("R5");
		fbr.bankCard = card("6222020000000001");
		ConfirmPayRequest confirm = new ConfirmPayRequest();
		confirm.request = fbr;
		server.override("2009", "{" + OK + ",'requestId':'R5','amount':'1','externalId':'E','time':'t'}");
		assertNull(PaymentApi.confirmPayment(confirm)); // errorMsg is required on success too
	}

	@Test
	public void feeCategoriesAndPhoneListPrefixes() {
		// 'A, B' splits into two credit entries while 'A,B' stays one debit entry, 'ALL' gives
		// mobileFlag -1, and a missing game field gives gameFlag 0 and no list.
		server.override("2005", "{" + OK + ",'check':true,'fee':'0.10','credit':'A, B','debit':'A,B','mobile':'ALL'}");
		FeeQueryResult f = PaymentApi.queryOrderFee(new FeeQueryRequest());
		assertEquals(0, f.creditFlag);
		assertArrayEquals(new String[] { "A", "B" }, f.creditList);
		assertArrayEquals(new String[] { "A,B" }, f.debitList);
		assertEquals(-1, f.mobileFlag);
		assertEquals(0, f.gameFlag);
		assertNull(f.gameList);
		// With check false the fee is null, and lowercase 'all' gives creditFlag 0, not -1.
		server.override("2005", "{" + OK + ",'check':false,'credit':'all'}");
		f = PaymentApi.queryOrderFee(new FeeQueryRequest());
		assertNull(f.fee);
		assertEquals(0, f.creditFlag);

		String acc = "{" + OK + ",'uid':'u','balance':'0','limit':'0','daySum':'0','aLimit':'0','bLimit':'0','uLimit':'0',"
				+ "'needPsd':false,'fastPayData':'F1|F2','initial':'1','phoneNos':";
		// Each entry loses its channel prefix and the trailing space is dropped; with no phone in
		// the request, phoneNo is the first entry.
		server.override("2002", acc + "'HUAWEI-13800000001|HUAWEI-13800000002 '}");
		AccountResult a = PaymentApi.queryAccount(null, "u");
		assertArrayEquals(new String[] { "13800000001", "13800000002" }, a.phoneNos);
		assertEquals("13800000001", a.phoneNo);
		assertArrayEquals(new String[] { "F1", "F2" }, a.fastPayData);
		// A phone given in the request is used as phoneNo as is.
		assertEquals("13900000000", PaymentApi.queryAccount("13900000000", "u").phoneNo);
		// A list with no phone in it makes the whole query give null.
		server.override("2002", acc + "'|'}");
		assertNull(PaymentApi.queryAccount(null, "u"));

		// Empty entries are dropped, and an entry without a prefix is kept unchanged.
		server.override("1007", "{" + OK + ",'phoneNos':'a|HUAWEI-b||'}");
		assertArrayEquals(new String[] { "a", "b" }, PaymentApi.queryBindPhones(new BindPhonesRequest()).phoneNos);
	}
}
