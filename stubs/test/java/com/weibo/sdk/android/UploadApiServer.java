/*
 * Stand-in for the upload API server (stubs/, test side). It listens on a free loopback port and
 * answers StatusesAPI.upload's multipart POST: an upload that carries the server's access token, a
 * status and a picture gets 200 with a JSON record of what it stored; a wrong token gets 401, a
 * missing status or picture 400.
 */
package com.weibo.sdk.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UploadApiServer {

	private final HttpServer server;
	private final String accessToken;
	/** The form fields of each accepted upload, the picture as its byte count. */
	public final List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();

	public UploadApiServer(String accessToken) throws IOException {
		this.accessToken = accessToken;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/2/statuses/upload.json", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/2/statuses/upload.json";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = parse(read(exchange.getRequestBody()), type);
		int code;
		String body;
		if (!accessToken.equals(form.get("access_token"))) {
			code = 401;
			body = "{\"error\":\"invalid_access_token\"}";
		} else if (form.get("status") == null || form.get("pic") == null) {
			code = 400;
			body = "{\"error\":\"status and pic are required\"}";
		} else {
			synchronized (uploads) {
				uploads.add(form);
				code = 200;
				body = "{\"id\":" + uploads.size() + ",\"text\":\"" + form.get("status") + "\"}";
			}
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	/** The parts of a multipart/form-data body: text fields as text, file fields as their byte count. */
	private static Map<String, String> parse(byte[] body, String type) {
		Map<String, String> form = new HashMap<String, String>();
		if (type == null || !type.contains("boundary=")) {
			return form;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, part.length() - 2);
			if (part.substring(0, headerEnd).contains("filename=")) {
				form.put(name, String.valueOf(value.length()));
			} else {
				form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
