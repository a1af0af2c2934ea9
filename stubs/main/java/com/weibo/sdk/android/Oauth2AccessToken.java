/*
 * Stand-in for the upload SDK (stubs/): the access token the upload is authorised with.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private final String expiresIn;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}

	/** Seconds the token stays valid, as the sign-in handed it over. */
	public String getExpiresIn() {
		return expiresIn;
	}
}
