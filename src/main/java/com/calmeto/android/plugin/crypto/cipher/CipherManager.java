/*
 * Lazily created singleton for Triple DES. generateKey makes a random 24-character key. encrypt
 * turns the key and the text into bytes and calls crypt. decrypt calls crypt on raw bytes.
 */
package com.calmeto.android.plugin.crypto.cipher;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密（24字节密钥）
 */
public final class CipherManager {
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static CipherManager instance = null;
	private final SecureRandom random = new SecureRandom();

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized CipherManager getInstance() {
		if (instance == null) {
			instance = new CipherManager();
		}
		return instance;
	}

	/** 生成24位随机密钥 */
	public final String generateKey() {
		StringBuilder sb = new StringBuilder(24);
		for (int i = 0; i < 24; i++) {
			// Each character is drawn uniformly from 62 letters and digits, each taking one byte
			// when encoded, so the key yields 24 key bytes.
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	public final byte[] encrypt(String key, String plain) {
		// The plaintext is encoded as UTF-8, while the key uses the platform default charset.
		return crypt(Cipher.ENCRYPT_MODE, key.getBytes(), plain.getBytes(Charset.forName("UTF-8")));
	}

	public final byte[] decrypt(byte[] key, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// Only the first 24 bytes of the key are used; a key shorter than 24 bytes makes
			// SecretKeySpec throw.
			cipher.init(mode, new SecretKeySpec(key, 0, 24, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Checked crypto errors are rethrown as the unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
