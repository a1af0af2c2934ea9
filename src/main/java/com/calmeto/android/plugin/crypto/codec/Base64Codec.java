/*
 * Static Base64 helpers. Each call builds a new Base64Engine, so no state carries over between
 * calls. The String forms use the platform default charset.
 */
package com.calmeto.android.plugin.crypto.codec;

/**
 * Base64 编解码入口，实际编解码由 Base64Engine 完成
 */
public final class Base64Codec {

	public static byte[] encode(byte[] data) {
		return new Base64Engine().encode(data);
	}

	public static String encode(String text) {
		return new String(encode(text.getBytes()));
	}

	public static byte[] decode(byte[] data) {
		return new Base64Engine().decode(data);
	}

	public static byte[] decodeBase64(String text) {
		return decode(text.getBytes());
	}

	public static String encodeBase64String(byte[] data) {
		return new String(encode(data));
	}
}
