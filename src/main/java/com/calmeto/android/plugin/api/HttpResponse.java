/*
 * Wraps one HTTP outcome; only the constructor that takes a body makes isFailed false.
 */
package com.calmeto.android.plugin.api;

/**
 * HTTP请求返回：成功时带响应体，失败时带错误信息或错误码（1:超时，2:其他状态）
 */
public final class HttpResponse {
	private String body;
	private String error;
	private int code;

	public HttpResponse(String error) {
		this.error = error;
	}

	public HttpResponse(int code) {
		this.code = code;
	}

	public HttpResponse(String body, byte ok) {
		this.body = body;
	}

	/**
	 * Failure means there is no body; for example, new HttpResponse(1) leaves body null, so
	 * isFailed is true.
	 */
	public final boolean isFailed() {
		return body == null;
	}

	public final String getBody() {
		return body;
	}
}
