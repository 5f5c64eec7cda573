/*
 * Wraps javax.crypto AES: makeKey turns raw bytes into a key, and encrypt and decrypt run AES in
 * CBC mode with PKCS5 padding through the WithTransform methods, which accept any transformation
 * string. Both directions build the IV from ivString's UTF-8 bytes, so data decrypts only with the
 * same key and the same ivString.
 */
package com.branelio.ccjrb.f;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AesCipher {

	static String ivString = "YOUR_AES_KEY_16B";

	static String prefixString = "YDYX";

	public static Key makeKey(final byte[] key) {
		// AES keys must be 16, 24 or 32 bytes; any other length makes cipher init throw
		// InvalidKeyException.
		return new SecretKeySpec(key, "AES");
	}

	public static byte[] encrypt(byte[] plainTextBytes, Key key)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return encryptWithTransform(plainTextBytes, key, "AES/CBC/PKCS5Padding");
	}

	public static byte[] encryptWithTransform(byte[] plainTextBytes, Key key,
                                              String transform)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {


		Cipher cipher = Cipher.getInstance(transform);
		// CBC needs a 16-byte IV, so ivString must encode to exactly 16 UTF-8 bytes, or init
		// throws InvalidAlgorithmParameterException.
		cipher.init(Cipher.ENCRYPT_MODE, key,
				new IvParameterSpec(ivString.getBytes("UTF-8")));

		// PKCS5 padding always adds 1 to 16 bytes: a 5-byte input gives 16 bytes, and a 16-byte
		// input gives 32.
		return cipher.doFinal(plainTextBytes);
	}

	public static byte[] decrypt(byte[] cipherTextBytes, Key key)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {


		return decryptWithTransform(cipherTextBytes, key, "AES/CBC/PKCS5Padding");
	}

	public static byte[] decryptWithTransform(byte[] cipherTextBytes, Key key,
                                              String transform) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance(transform);
		cipher.init(Cipher.DECRYPT_MODE, key,
				new IvParameterSpec(ivString.getBytes("UTF-8")));

		// A wrong key or IV, or altered data, usually surfaces here as BadPaddingException.
		return cipher.doFinal(cipherTextBytes);
	}
}
