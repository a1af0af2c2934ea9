/*
 * Drives BeanRequestImpl against SocialApiServer, which replies with JSON describing the method,
 * parameters and file parts it received, mapped into Answer so tests assert on what actually went
 * over the wire. setUp starts the server, stores no token and turns the network on, and a test
 * calls login or network before request to change that. request builds a RequestEntity and a
 * RequestBase with the session setting, and errorCode turns the thrown RRException into its code.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.FirstContext;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.RequestEntity;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.oauthimpl.utils.StringUtils;
import com.meltavex.mobile.rmsdk.stub.SocialApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BeanRequestImplTest {
	/**
	 * The server's echo: method name, form parameters as received, and one map per file part with
	 * name, filename, size and md5.
	 */
	public static class Answer {
		public String method;
		public Map<String, String> params;
		public List<Map<String, String>> files;
	}

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = FirstContext.get();
		SocialApiServer.start(ctx);
		login(null);
		network(true);
	}

	/**
	 * setUp passes null so each test starts with no stored token in the preferences
	 * RMConnectCenter reads.
	 */
	private void login(String token) {
		ctx.getSharedPreferences(RMConnectCenter.LOGIN_PREFS, Context.MODE_PRIVATE).edit()
				.putString(RMConnectCenter.KEY_ACCESS_TOKEN, token).commit();
	}

	/**
	 * Off means no active network at all, which request reports as error -1.
	 */
	private void network(boolean on) {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * keyValues alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException;
	 * session reaches RequestBase unchanged and decides whether the access token is added.
	 */
	private Answer request(String contentType, int session, File file, String... keyValues) throws RRException {
		Bundle params = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.putString(keyValues[i], keyValues[i + 1]);
		}
		RequestEntity entity = new RequestEntity();
		entity.setContentType(contentType);
		entity.setBasicParams(params);
		entity.setFile(file);
		return BeanRequestImpl.getInstance(ctx).request(new RequestBase<Answer>(entity, session, Answer.class));
	}

	private int errorCode(String contentType, int session, String... keyValues) {
		try {
			request(contentType, session, null, keyValues);
		} catch (RRException e) {
			return e.getErrorCode();
		}
		// Reached only when the request succeeds; MIN_VALUE differs from the -1 and -4 callers
		// expect, so their assertion fails.
		return Integer.MIN_VALUE;
	}

	@Test
	public void textRequestIsSignedAndAnsweredAsBean() throws Exception {
		login("token-1");
		Answer a = request("text/plain", 1, null, "method", "users.getInfo", "uid", "7");
		assertEquals("users.getInfo", a.method);
		assertEquals("7", a.params.get("uid"));
		// api_key, gz, client_info and access_token were not passed by the test, so
		// BeanRequestImpl added them.
		assertEquals("test-api-key", a.params.get("api_key"));
		assertEquals("compression", a.params.get("gz"));
		assertTrue(a.params.get("client_info").contains("\"model\""));
		assertEquals("token-1", a.params.get("access_token"));
		assertTrue(a.files.isEmpty());
	}

	@Test
	public void multipartRequestCarriesParamsAndFile() throws Exception {
		login("token-2");
		File file = File.createTempFile("photo", ".jpg");
		// The CRLF and dash line resemble a multipart delimiter inside the file body; the size and
		// MD5 checks pass only if the part arrives whole.
		String data = "pixels\r\n--not-a-boundary\r\n" + System.nanoTime();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data.getBytes("UTF-8"));
		out.close();
		Answer a = request("multipart/form-data", 2, file, "method", "photos.upload", "caption", "海边");
		assertEquals("海边", a.params.get("caption"));
		assertEquals("token-2", a.params.get("access_token"));
		assertEquals("compression", a.params.get("gz"));
		assertNotNull(a.params.get("client_info"));
		assertEquals(1, a.files.size());
		assertEquals("data", a.files.get(0).get("name"));
		assertEquals(file.getName(), a.files.get(0).get("filename"));
		// The data is ASCII, so its character count equals the byte size the server reports.
		assertEquals("" + data.length(), a.files.get(0).get("size"));
		assertEquals(StringUtils.MD5Encode(data), a.files.get(0).get("md5"));
	}

	/** Values are signed by their first 50 characters, and "a0=..." sorts before "a=..." ('0' < '='). */
	@Test
	public void sigCutsLongValuesAndResortsPairs() throws Exception {
		// Seventy characters, past the fifty used for signing, yet the server must still receive
		// the whole value.
		String longValue = "0123456789012345678901234567890123456789012345678901234567890123456789";
		Answer a = request("text/plain", 0, null, "method", "m", "a", "x", "a0", longValue);
		assertEquals(longValue, a.params.get("a0"));
	}

	@Test
	public void errorBodyBecomesRRException() {
		try {
			// No method parameter, so the server answers with an error body instead of a bean.
			request("text/plain", 0, null, "uid", "7");
			fail();
		} catch (RRException e) {
			assertEquals(SocialApiServer.ERROR_METHOD, e.getErrorCode());
			assertEquals("method is required", e.getMessage());
		}
	}

	@Test
	public void noNetworkGivesMinusOne() {
		network(false);
		assertEquals(-1, errorCode("text/plain", 0, "method", "m"));
	}

	@Test
	public void sessionConfigDecidesAccessToken() throws Exception {
		// Session 1 sends a stored token only if one exists, session 2 fails with -4 when none is
		// stored, and session 0 omits it even when stored.
		assertFalse(request("text/plain", 1, null, "method", "m").params.containsKey("access_token"));
		assertEquals(-4, errorCode("text/plain", 2, "method", "m"));
		login("token-3");
		assertFalse(request("text/plain", 0, null, "method", "m").params.containsKey("access_token"));
	}

	@Test
	public void parseErrorTreatsCodeZeroWithoutMessageAsSuccess() {
		// Zero error_code without error_msg means success and gives null; zero with a message
		// still gives a failure; non-JSON text gives null.
		assertNull(JsonUtils.parseError("{\"error_code\":0,\"method\":\"m\"}"));
		assertEquals(0, JsonUtils.parseError("{\"error_code\":0,\"error_msg\":\"bad\"}").getErrorCode());
		RRFailureResponse r = JsonUtils.parseError("{\"error_code\":7,\"error_msg\":\"no\"}");
		assertEquals(7, r.getErrorCode());
		assertEquals("no", r.getErrorMessage());
		assertNull(JsonUtils.parseError("not json"));
	}
}
