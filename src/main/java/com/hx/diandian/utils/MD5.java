/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters.
 */
package com.hx.diandian.utils;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * 取字符串的MD5值（32位小写十六进制），用作缓存文件名
	 * @param origin
	 * @return
	 */
	public static String MD5Encode(String origin) {
		StringBuffer result = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(origin.getBytes("UTF-8"));
			for (int i = 0; i < bytes.length; i++) {
				// OR-ing with 0x100 forces three hex digits so the substring keeps a leading zero,
				// e.g. 0x0a gives "10a" then "0a".
				result.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including null input, returns an empty string.
		return result.toString();
	}
}
