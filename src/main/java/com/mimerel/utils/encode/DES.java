/*
 * Encrypts text for iOS clients: UTF-8 bytes go through DES/CBC/PKCS5Padding and come back as hex.
 * The same 8-byte constant is both key and IV, so equal input always gives equal output.
 */
package com.mimerel.utils.encode;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.nutz.lang.Lang;

/**
 * IOS客户端应答的DES加密：DES/CBC/PKCS5Padding，十六进制文本
 */
public class DES {

	private static final byte[] KEY = "KOP@ios6".getBytes(StandardCharsets.UTF_8);

	/***
	 * 加密
	 */
	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
			return Lang.fixedHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw Lang.wrapThrow(e);
		}
	}
}
