/*
 * Stand-in for the card-payment plug-in's payment server (a billing service), started in-process
 * on a free loopback port. It speaks the protocol of SessionManager, PaymentApi.requestServer and
 * NetAccess: POST form bodies, replies of a 5-character prefix + Base64(3DES(key, JSON)).
 * - Session: data = Base64(3DES(shared literal key, "KEYREQUEST")), version, channel. The reply,
 *   under the shared key, is {rCode, publicKey, sessionId}. publicKey is the Base64 text of the
 *   session RSA key's X.509 encoding; PaymentApi wraps that text in Base64 once more before it
 *   hands it to SignatureHelper, which unwraps both layers.
 * - Command: data = Base64(3DES(fresh 24-char key, JSON)), key = Base64(RSA(that key)), cookie
 *   JSESSIONID. An unknown or forgotten session gets the plain text NO CONSULT DATA.
 * - GET /<name> serves the upgrade file a test set.
 * State: members (phone, password, uid, devices, bound cards), SMS codes it issues (read them
 * with smsCode), orders. Payment outcomes answer unpaid (rCode 837) unless the test called
 * setOrderPaid. Replies are ASCII (non-ASCII JSON text is \\u-escaped).
 */
package com.calmeto.android.plugin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class PaymentServerStub {
	/** The key both sides share to open a session (SessionManager's literal). */
	private static final String SHARED_KEY = "REPLACE_WITH_24_CHAR_KEY";
	private static final String PREFIX = "00000";
	private static final int UNPAID = 837;

	/** Retry delays (ms) that command 8006 hands out, and the items it answers. */
	public volatile int delay = 3000;
	public volatile int interval = 2000;
	public final Map<String, String> items = new HashMap<String, String>();

	private final HttpServer server;
	private final KeyPair keyPair;
	private final Random random = new Random();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, String[]> devices = new HashMap<String, String[]>(); // imei -> imsi, phone, model
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, String> overrides = new HashMap<String, String>();
	private final Map<String, JSONObject> lastRequests = new HashMap<String, JSONObject>();
	private String upgradeName;
	private byte[] upgradeContent;
	private int sessionsOpened;
	private int counter = 1000;

	private static final class Session {
		String channel;
		String smsPhone;
		String pendingOrder;
	}

	private static final class Member {
		String phone, password, uid;
		boolean needPsd;
		String balance = "0.00";
		final Map<String, String> cards = new LinkedHashMap<String, String>(); // fastPayDataId -> cardNo
	}

	private PaymentServerStub() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keyPair = gen.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a stand-in on a free loopback port. */
	public static PaymentServerStub start() {
		try {
			return new PaymentServerStub();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The address to put in the system property calmeto.server.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a member and its device, as command 1002 does; returns the uid. */
	public synchronized String registerMember(String phone, String password, String imei, String imsi) {
		Member m = members.get(phone);
		if (m == null) {
			m = new Member();
			m.phone = phone;
			m.uid = "U" + (counter++);
			members.put(phone, m);
		}
		m.password = password;
		devices.put(imei, new String[] { imsi, phone, "" });
		return m.uid;
	}

	/** The last SMS code issued to a phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Marks an order paid: later payment commands and status queries for it answer paid. */
	public synchronized void setOrderPaid(String requestId) {
		paid.add(requestId);
	}

	/** The file GET /name serves. */
	public synchronized void setUpgradeFile(String name, byte[] content) {
		upgradeName = name;
		upgradeContent = content;
	}

	/** Forgets every session: the next command gets NO CONSULT DATA. */
	public synchronized void forgetSessions() {
		sessions.clear();
	}

	/** Test hook: answer command cmd with this JSON text (null restores the computed answer). */
	public synchronized void override(String cmd, String json) {
		if (json == null) {
			overrides.remove(cmd);
		} else {
			overrides.put(cmd, json);
		}
	}

	/** The last decrypted request of command cmd, or null. */
	public synchronized JSONObject lastRequest(String cmd) {
		return lastRequests.get(cmd);
	}

	/** How many sessions have been opened. */
	public synchronized int sessionsOpened() {
		return sessionsOpened;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		byte[] out;
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				if (upgradeName != null && path.equals("/" + upgradeName)) {
					out = upgradeContent;
				} else {
					status = 404;
					out = "not found".getBytes(StandardCharsets.US_ASCII);
				}
			} else {
				Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
				reply = form.containsKey("key") ? command(form, ex.getRequestHeaders().getFirst("Cookie")) : openSession(form);
				out = reply.getBytes(StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.US_ASCII);
		}
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String openSession(Map<String, String> form) throws Exception {
		String data = new String(des(Cipher.DECRYPT_MODE, SHARED_KEY, Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8);
		JSONObject r = new JSONObject();
		if (!"KEYREQUEST".equals(data)) {
			r.put("rCode", 1).put("errorMsg", "协商请求无效");
		} else {
			Session s = new Session();
			s.channel = form.get("channel");
			String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + (counter++);
			sessions.put(id, s);
			sessionsOpened++;
			r.put("rCode", 0).put("sessionId", id)
					.put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
		}
		return seal(SHARED_KEY, r.toString());
	}

	private String command(Map<String, String> form, String cookie) throws Exception {
		Session s = cookie == null ? null : sessions.get(cookie.replaceFirst("^.*JSESSIONID=", "").replaceFirst(";.*$", ""));
		if (s == null) {
			return "NO CONSULT DATA";
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		String key = new String(rsa.doFinal(Base64.getDecoder().decode(form.get("key"))), StandardCharsets.US_ASCII);
		JSONObject c = new JSONObject(new String(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8));
		String cmd = c.optString("cmd");
		lastRequests.put(cmd, c);
		String json = overrides.containsKey(cmd) ? overrides.get(cmd) : answer(s, cmd, c).toString();
		return seal(key, json);
	}

	private JSONObject answer(Session s, String cmd, JSONObject c) throws Exception {
		JSONObject r = new JSONObject().put("rCode", 0).put("SMS_VARIFY", true).put("TRX_PWD_VARIFY", true);
		String phone = c.optString("phoneNo");
		Member m = phone.length() > 0 ? members.get(phone) : byUid(c.optString("uid"));
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		switch (Integer.parseInt(cmd)) {
		case 1001: { // checkDevice
			String[] d = devices.get(c.optString("imei"));
			Member dm = d == null ? null : members.get(d[1]);
			if (dm == null) {
				return r.put("isMember", "").put("phoneNo", "").put("uid", "").put("model", "").put("needPsd", "");
			}
			return r.put("isMember", true).put("isChecked", d[0].equals(c.optString("imsi"))).put("phoneNo", shown(s, dm.phone))
					.put("uid", dm.uid).put("model", d[2]).put("needPsd", dm.needPsd);
		}
		case 1002: // registerDevice
			if (!phone.matches("\\d{11}")) {
				return fail(1, "手机号码无效");
			}
			if (m != null && !m.password.equals(c.optString("trxPsd"))) {
				return fail(2, "交易密码错误");
			}
			String uid = registerMember(phone, c.optString("trxPsd"), c.optString("imei"), c.optString("imsi"));
			devices.get(c.optString("imei"))[2] = c.optString("model");
			members.get(phone).needPsd = "true".equals(c.optString("needPsd"));
			return r.put("uid", uid);
		case 1003: { // queryDevice
			if (m == null || !m.password.equals(c.optString("trxPsd"))) {
				return m == null ? fail(3, "用户不存在") : fail(2, "交易密码错误");
			}
			String[] d = devices.get(c.optString("imei"));
			return r.put("uid", m.uid).put("model", d == null ? c.optString("model") : d[2])
					.put("isChecked", d == null ? JSONObject.NULL : (Object) d[1].equals(phone));
		}
		case 1008: { // checkMember
			String[] d = devices.get(c.optString("imei"));
			Member cm = members.get(phone.length() > 0 || d == null ? phone : d[1]);
			boolean bound = cm != null && d != null && d[1].equals(cm.phone);
			r.put("isMember", cm != null).put("isBind", bound);
			return cm == null ? r : r.put("uid", cm.uid);
		}
		case 1007: { // queryBindPhones
			Member bm = byUid(c.optString("uid"));
			return bm == null ? fail(3, "用户不存在") : r.put("phoneNos", shown(s, bm.phone));
		}
		case 1005: // sendSmsCode
			if (!phone.matches("\\d{11}")) {
				return fail(1, "手机号码无效");
			}
			issueSms(s, phone, "true".equals(c.optString("reSent")));
			return r;
		case 1004: // verifyCode
			return s.smsPhone != null && c.optString("verifyCode").equals(smsCodes.get(s.smsPhone)) ? r : fail(4, "短信验证码错误");
		case 1011: // queryVerifyWay
			return m == null ? fail(3, "用户不存在") : r.put("way", "sms");
		case 1012: // resetPassword
			if (m == null) {
				return fail(3, "用户不存在");
			}
			if (!c.optString("code").equals(smsCodes.get(phone))) {
				return fail(4, "短信验证码错误");
			}
			m.password = c.optString("trxPsd");
			return r;
		case 8003: // verifySva
			if (m == null || !m.password.equals(c.optString("svaPassword"))) {
				return m == null ? fail(3, "用户不存在") : fail(2, "交易密码错误");
			}
			return r.put("time", now);
		case 5007: // queryServerTime
			return r.put("time", now);
		case 2001: { // payByCard
			if (m == null || !m.uid.equals(c.optString("uid"))) {
				return fail(3, "用户不存在");
			}
			if (!m.password.equals(c.optString("trxPsd"))) {
				return fail(2, "交易密码错误");
			}
			JSONObject o = saveOrder(c);
			return paid.contains(o.getString("requestId")) ? copyOrder(r, o) : fail(UNPAID, "交易未完成");
		}
		case 8001: { // fastPay (fastPayDataId) or fastPayWithBankCard (card details)
			if (c.has("fastPayDataId")) {
				if (m == null || !m.password.equals(c.optString("trxPsd"))) {
					return m == null ? fail(3, "用户不存在") : fail(2, "交易密码错误");
				}
				if (!m.cards.containsKey(c.optString("fastPayDataId"))) {
					return fail(6, "快捷支付卡不存在");
				}
				JSONObject o = saveOrder(c);
				s.pendingOrder = o.getString("requestId");
				if (paid.contains(s.pendingOrder)) {
					return copyOrder(r, o);
				}
				issueSms(s, phone, false); // accepted: confirm with the SMS code (2009)
				return r;
			}
			if (!c.optString("cardNo").matches("\\d{12,19}")) {
				return fail(7, "银行卡号无效");
			}
			JSONObject o = saveOrder(c);
			s.pendingOrder = o.getString("requestId");
			issueSms(s, c.optString("bankPhone"), false);
			return r.put("requestId", o.getString("requestId")).put("time", o.getString("time"));
		}
		case 2009: { // confirmPayment
			JSONObject o = orders.get(c.optString("requestId"));
			if (o == null) {
				return fail(8, "订单不存在");
			}
			boolean fast = "true".equals(c.optString("isFastPay"));
			if ((!fast || c.has("verifyCode")) && !c.optString("verifyCode").equals(smsCodes.get(s.smsPhone))) {
				return fail(4, "短信验证码错误");
			}
			if (!fast && m != null) {
				bind(m, c.optString("cardNo"));
			}
			if (!paid.contains(o.getString("requestId"))) {
				return fail(UNPAID, "交易未完成");
			}
			return r.put("requestId", o.getString("requestId")).put("amount", o.getString("amount"))
					.put("externalId", o.getString("externalId")).put("errorMsg", "").put("time", o.getString("time"));
		}
		case 8002: { // bindBankCard: bind the card and pay the session's pending order
			if (!c.optString("verifyCode").equals(smsCodes.get(c.optString("bankPhone")))) {
				return fail(4, "短信验证码错误");
			}
			if (m == null) {
				return fail(3, "用户不存在");
			}
			bind(m, c.optString("cardNo"));
			JSONObject o = s.pendingOrder == null ? null : orders.get(s.pendingOrder);
			if (o == null) {
				return fail(8, "订单不存在");
			}
			return paid.contains(s.pendingOrder) ? copyOrder(r, o) : fail(UNPAID, "交易未完成");
		}
		case 8004: // bindCard
			if (m == null) {
				return fail(3, "用户不存在");
			}
			if (!c.optString("cardNo").matches("\\d{12,19}")) {
				return fail(7, "银行卡号无效");
			}
			bind(m, c.optString("cardNo"));
			return r;
		case 8008: // removeFastPay
			if (m == null || !m.password.equals(c.optString("trxPsd"))) {
				return m == null ? fail(3, "用户不存在") : fail(2, "交易密码错误");
			}
			m.cards.clear();
			return r;
		case 2002: { // queryAccount
			Member am = c.optString("uid").length() > 0 ? byUid(c.optString("uid")) : m;
			if (am == null) {
				return fail(3, "用户不存在");
			}
			StringBuilder ids = new StringBuilder();
			for (String id : am.cards.keySet()) {
				ids.append(ids.length() > 0 ? "|" : "").append(id);
			}
			return r.put("uid", am.uid).put("balance", am.balance).put("limit", "5000.00").put("daySum", "0.00")
					.put("aLimit", "1000.00").put("bLimit", "2000.00").put("uLimit", "5000.00").put("needPsd", am.needPsd)
					.put("fastPayData", ids.toString()).put("phoneNos", shown(s, am.phone)).put("initial", "false");
		}
		case 5006: // queryBalance
			return m == null ? fail(3, "用户不存在") : r.put("phoneNumber", shown(s, m.phone)).put("balance", m.balance);
		case 2005: { // queryOrderFee: a positive amount can be paid, by every bank card and the listed mobile cards
			boolean check = c.optString("amount").matches("\\d+(\\.\\d+)?") && Double.parseDouble(c.optString("amount")) > 0;
			r.put("check", check);
			return check ? r.put("fee", "0.00").put("credit", "all").put("debit", "all").put("mobile", "CMCC, UNICOM").put("game", "") : r;
		}
		case 5002: // submitCardOrder
			if (c.optString("cardNos").length() == 0) {
				return fail(9, "卡号为空");
			}
			return copyOrder(r, saveOrder(c));
		case 5004: { // queryCardStatus: every key, whatever rCode is
			JSONObject o = orders.get(c.optString("requestId"));
			boolean ok = o != null && paid.contains(o.getString("requestId"));
			if (o == null) {
				o = new JSONObject("{customerNumber:'',requestId:'',amount:'',appID:'',time:'',hmac:'',externalId:'',cardNo:'',frpId:''}");
			}
			copyOrder(r, o).put("rCode", ok ? 0 : o.getString("requestId").length() == 0 ? 8 : UNPAID)
					.put("errorMsg", ok ? "" : o.getString("requestId").length() == 0 ? "订单不存在" : "交易未完成")
					.put("cardNo", o.optString("cardNo")).put("frpId", o.optString("frpId")).put("cardStatus", ok ? "1" : "0")
					.put("confirmAmount", ok ? o.getString("amount") : "0.00").put("realAmount", ok ? o.getString("amount") : "0.00")
					.put("notCompleteCard", ok ? "" : o.optString("cardNo")).put("balanceAmt", "0.00").put("balanceAct", "0.00");
			return r;
		}
		case 8006: { // queryItem; delay and interval whatever rCode is
			String value = items.get(c.optString("item"));
			JSONObject ir = value == null ? fail(10, "配置项不存在") : r.put("result", value).put("time", now);
			return ir.put("delay", delay).put("interval", interval);
		}
		case 8007: // queryAgreement
			return r.put("xy", "用户服务协议：使用本支付服务即表示同意本协议。");
		case 1010: { // signData: SHA1withRSA under the session key pair
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(keyPair.getPrivate());
			sig.update(c.optString("content").getBytes(StandardCharsets.UTF_8));
			return r.put("sign", Base64.getEncoder().encodeToString(sig.sign()));
		}
		default:
			return fail(99, "未知指令");
		}
	}

	private static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("rCode", code).put("errorMsg", msg);
	}

	/** Phone numbers are shown with the session's channel as prefix, e.g. HUAWEI-13800000000. */
	private static String shown(Session s, String phone) {
		return s.channel == null || s.channel.length() == 0 ? phone : s.channel + "-" + phone;
	}

	private Member byUid(String uid) {
		for (Member m : members.values()) {
			if (m.uid.equals(uid)) {
				return m;
			}
		}
		return null;
	}

	private void issueSms(Session s, String phone, boolean reSent) {
		if (!reSent || !smsCodes.containsKey(phone)) {
			smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		}
		s.smsPhone = phone;
	}

	private void bind(Member m, String cardNo) {
		if (!m.cards.containsValue(cardNo)) {
			m.cards.put("FP" + (counter++), cardNo);
		}
	}

	private JSONObject saveOrder(JSONObject c) throws Exception {
		JSONObject o = orders.get(c.optString("requestId"));
		if (o == null) {
			o = new JSONObject().put("externalId", "E" + (counter++));
			orders.put(c.optString("requestId"), o);
		}
		for (String k : new String[] { "customerNumber", "requestId", "amount", "appID", "time", "hmac", "productName", "frpId" }) {
			o.put(k, c.optString(k));
		}
		return o.put("cardNo", c.has("cardNos") ? c.optString("cardNos") : c.optString("cardNo"));
	}

	private static JSONObject copyOrder(JSONObject r, JSONObject o) throws Exception {
		for (String k : new String[] { "customerNumber", "requestId", "amount", "appID", "time", "hmac", "externalId" }) {
			r.put(k, o.getString(k));
		}
		return r;
	}

	private static String seal(String key, String json) throws Exception {
		StringBuilder ascii = new StringBuilder();
		for (char ch : json.toCharArray()) {
			ascii.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		}
		byte[] sealed = des(Cipher.ENCRYPT_MODE, key, ascii.toString().getBytes(StandardCharsets.US_ASCII));
		return PREFIX + Base64.getEncoder().encodeToString(sealed);
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "DESede"));
		return cipher.doFinal(data);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.US_ASCII);
	}

	private static Map<String, String> parseForm(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
