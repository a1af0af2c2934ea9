/*
 * Base64-encodes bytes through the platform encoder with NO_WRAP, so long output has no line
 * breaks.
 */
package com.meltavex.mobile.rmsdk.lbstools;

/**
 * Base64编码（交给 android.util.Base64，不换行）
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
