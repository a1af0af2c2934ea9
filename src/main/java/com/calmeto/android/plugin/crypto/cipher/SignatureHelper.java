/*
 * Encrypts text with RSA using a public key delivered as Base64 of Base64-encoded X.509 bytes, and
 * returns the ciphertext as Base64.
 */
package com.calmeto.android.plugin.crypto.cipher;

import com.calmeto.android.plugin.crypto.codec.Base64Codec;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密：会话公钥为 Base64 文本的 X.509 编码（服务器协商时下发），调用方再以 Base64 包装后传入
 */
public final class SignatureHelper {
	private static SignatureHelper instance = null;

	public static synchronized SignatureHelper getInstance() {
		if (instance == null) {
			instance = new SignatureHelper();
		}
		return instance;
	}

	/**
	 * @param plain 明文
	 * @param publicKey Base64 包装的会话公钥
	 * @return Base64 密文
	 */
	public final String encrypt(String plain, String publicKey) {
		try {
			// The first decode gives the key text, and the second gives the DER bytes that
			// X509EncodedKeySpec expects.
			String keyText = new String(Base64Codec.decodeBase64(publicKey));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.decodeBase64(keyText)));
			// PKCS#1 padding limits the input to the key size minus 11 bytes, for example 245
			// bytes with a 2048-bit key. plain is encoded with the default charset.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64Codec.encodeBase64String(cipher.doFinal(plain.getBytes()));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
