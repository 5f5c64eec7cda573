/*
 * Gives string-level AES on top of AesCipher, with Base64 text for the ciphertext and one key
 * chosen once when the class loads.
 */
package com.branelio.ccjrb.f;

import com.branelio.ccjrb.util.Base64;

import java.security.Key;

/**
 * AES加解密工具，结果以Base64编码。
 */
public class CryptoUtil {

	private static Key aesKey;

	static {
		initKey();
	}

	/**
	 * AES加密，失败时返回空字符串
	 */
	public static String encryptText(String input) {
		String en = "";
		try {
			// getBytes uses the default charset, and a null input is caught, which returns "".
			byte[] enTextBytes = AesCipher.encrypt(input.getBytes(), aesKey);
			en = Base64.encode(enTextBytes);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return en;
	}

	/**
	 * AES解密，失败时返回null
	 */
	public static String decryptText(String input) {
		String result = null;
		try {
			byte[] decTextBytes = AesCipher.decrypt(Base64.decode(input),
					aesKey);
			result = new String(decTextBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 初始化密钥
	private static void initKey() {

		String keyString = AesCipher.ivString;
		// A 16-character ivString is reused as the key bytes; any other length falls back to the
		// fixed 16-character literal.
		if (keyString.length() != 16) {
			aesKey = AesCipher.makeKey("abcdefghijklmnop".getBytes());
		} else {
			aesKey = AesCipher.makeKey(keyString.getBytes());
		}

	}
}
