/*
 * Stand-in (stubs/test) for the verification server that ReportThread reports a payment to; its address is
 * the setting huawei.verify.url. A billing service: it answers unpaid (result=-1) unless a test's own call
 * setPaid(orderID) marks that order paid. It recomputes the report's sign with Util.getSignData over the
 * reported fields (username, orderID, amount, appId, errMsg, requestId, and time, the last field of
 * signContent) and answers a bad sign with result=-2. A paid order with a good sign gets result=0 and the
 * server's own sign over its answer (orderID, amount, requestId, result).
 */
package com.huawei.cloudplus.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class VerifyServer implements HttpHandler {

	private final HttpServer server;
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	/** the sign of the last accepted report */
	public volatile String lastSign;

	/** Starts on a free local port. */
	public VerifyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/verify", this);
		server.start();
	}

	/** The address for the setting huawei.verify.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
	}

	public void setPaid(String orderID) {
		paid.add(orderID);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		Map<String, String> report = new HashMap<String, String>();
		for (NameValuePair p : URLEncodedUtils.parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8),
				StandardCharsets.UTF_8)) {
			report.put(p.getName(), p.getValue());
		}
		String content = report.get("signContent");
		Map<String, String> signed = new HashMap<String, String>();
		signed.put("username", report.get("userName"));
		signed.put("orderID", report.get("orderID"));
		signed.put("amount", report.get("amount"));
		signed.put("appId", report.get("appId"));
		signed.put("errMsg", report.get("errMsg"));
		signed.put("time", content == null ? null : content.substring(content.lastIndexOf('$') + 1));
		signed.put("requestId", report.get("requestId"));
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("orderID", report.get("orderID"));
		answer.put("amount", report.get("amount"));
		answer.put("requestId", report.get("requestId"));
		if (!Util.getSignData(signed).equals(report.get("sign"))) {
			answer.put("result", "-2");
		} else if (!paid.contains(report.get("orderID"))) {
			answer.put("result", "-1");
		} else {
			answer.put("result", "0");
			lastSign = Util.getSignData(answer);
			answer.put("sign", lastSign);
		}
		List<NameValuePair> body = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : answer.entrySet()) {
			body.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		byte[] out = URLEncodedUtils.format(body, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
