/*
 * Encrypts a string into single-line Base64 text with DES, building the key and the cipher again
 * on every call.
 */
package com.cyberia.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密：密钥取 AppConstants.DES_SECRET_KEY 的前 8 字节，DES/ECB/PKCS5Padding，结果为 Base64（NO_WRAP）
 */
public class DESUtils {

	public String encrypt(String text) throws Exception {
		// DESKeySpec throws InvalidKeyException if it is given fewer than 8 bytes.
		DESKeySpec keySpec = new DESKeySpec(AppConstants.DES_SECRET_KEY.getBytes("UTF-8"));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP keeps the output free of the line breaks that Base64 otherwise inserts every 76
		// characters.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
