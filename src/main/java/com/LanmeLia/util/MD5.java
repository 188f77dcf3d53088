/*
 * Returns the 32 lower-case hex characters of the MD5 digest of the text's UTF-8 bytes. Null is
 * hashed as the empty text, and a missing algorithm or encoding becomes a RuntimeException.
 */
package com.LanmeLia.util;

import java.security.MessageDigest;

/** Lower-case hex MD5 of a text's UTF-8 bytes. */
public class MD5 {
	public String getMD5ofStr(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff makes each byte unsigned, so a byte of -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
