/*
 * Encrypts and decrypts text with DES/ECB/PKCS5Padding under one fixed key, carrying ciphertext as
 * Base64. enc and dec both run through crypt in opposite modes, so dec(enc(s)) gives back s.
 */
package com.mimerel.utils.encode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.nutz.lang.Lang;

/**
 * KOP应答的DES加解密：DES/ECB/PKCS5Padding，Base64文本
 */
public class DGJDes {

	private static final SecretKeySpec KEY = new SecretKeySpec("KOP#dgj8".getBytes(StandardCharsets.UTF_8), "DES");

	/***
	 * 加密
	 */
	public static String enc(String text) {
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	/***
	 * 解密
	 */
	public static String dec(String text) {
		// The basic Base64 decoder rejects whitespace, so the text is trimmed first, which drops a
		// trailing newline around a response body.
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			// A new Cipher is made on each call because a Cipher keeps state between init and
			// doFinal.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw Lang.wrapThrow(e);
		}
	}
}
