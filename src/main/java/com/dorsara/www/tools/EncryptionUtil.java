/*
 * Turns text into the lowercase hexadecimal MD5 digest of its UTF-8 bytes, through a static-only
 * class.
 */
package com.dorsara.www.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要。
 */
public class EncryptionUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private EncryptionUtil() {
	}

	/**
	 * @return UTF-8 字节的 MD5，32 位小写十六进制；null 按空串处理
	 */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null argument hashes the same as an empty string, so it never throws for null.
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff maps negative bytes to 0..255 before indexing. The high nibble
				// comes first, so byte 0xA7 becomes "a7". The 16 digest bytes always give 32
				// characters.
				int b = digest[i] & 0xff;
				out[i * 2] = HEX[b >>> 4];
				out[i * 2 + 1] = HEX[b & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these catches only turn
			// checked exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
