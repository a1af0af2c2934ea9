/*
 * Stand-in for the upload SDK (stubs/): posts a status with a picture. The upload API's address
 * is the setting weibo.upload.url (a system property).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class StatusesAPI {

	public static final String UPLOAD_URL_SETTING = "weibo.upload.url";

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Uploads the status text and the picture file on a background thread. The listener hears
	 * onComplete with the response body, onError on an HTTP error status, and onIOException when
	 * the API cannot be reached.
	 */
	public void upload(final String status, final String file, final String lat, final String lon,
			final RequestListener listener) {
		new Thread("StatusesAPI.upload") {
			@Override
			public void run() {
				ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
				MultipartEntityBuilder form = MultipartEntityBuilder.create()
						.addTextBody("access_token", accessToken == null ? "" : accessToken.getToken(), text)
						.addTextBody("status", status, text)
						.addBinaryBody("pic", new File(file))
						.addTextBody("lat", lat, text)
						.addTextBody("long", lon, text);
				HttpPost post = new HttpPost(System.getProperty(UPLOAD_URL_SETTING,
						"http://localhost:8090/2/statuses/upload.json"));
				post.setEntity(form.build());
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
					if (code == 200) {
						listener.onComplete(body);
					} else {
						listener.onError(new WeiboException(body, code));
					}
				} catch (IOException e) {
					listener.onIOException(e);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}
