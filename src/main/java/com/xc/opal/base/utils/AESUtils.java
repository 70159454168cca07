/*
 * Turns hex ciphertext back into text. The only method holds no state and builds a new key and
 * cipher on every call.
 */
package com.xc.opal.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption: the key is the SHA-256 of the key seed's UTF-8 bytes, AES/ECB/PKCS5Padding,
 * and the ciphertext is written as hex.
 * */
public class AESUtils {

	public static String decryptToString(String content, String keySeed) throws Exception
	{
		byte[] key = MessageDigest.getInstance("SHA-256").digest(keySeed.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// trim drops surrounding whitespace such as a trailing newline. Odd-length or non-hex text
		// makes parseHex throw IllegalArgumentException, and a wrong key may fail the padding
		// check; both reach the caller as Exception.
		return new String(cipher.doFinal(HexFormat.of().parseHex(content.trim())), StandardCharsets.UTF_8);
	}
}
