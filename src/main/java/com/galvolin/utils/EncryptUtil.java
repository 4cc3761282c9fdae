package com.galvolin.utils;

import com.galvolin.engine.controller.GalvolinController;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	/** MD5 of the string, as lower-case hex. */
	public static String encryptString(String value) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(value)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** AES of the string, with the MD5 of the app key as the key. */
	public static byte[] nativeAES(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
					md5(GalvolinController.getInstance().getAppKey()), "AES"));
			return cipher.doFinal(value.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] md5(String value) {
		try {
			return MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
