/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it as lowercase hex, with
 * sha1Safe logging any failure and returning an empty string.
 */
package com.lornedex.yanglao.publics.common;

import com.lornedex.yanglao.publics.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
	private static final String TAG=Logger.tag(Sha1Util.class);

	public static String sha1(String text)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 gives one byte per character, so the byte count equals text.length() as used
		// in update.
		byte[] sha1hash = text.getBytes("iso-8859-1");
		md.update(sha1hash, 0, text.length());

		return toHex(md.digest());
	}

	private static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder();

		int b, i;
		for (int t = 0, n = buf.length; t < n; t++) {
			// The do-while runs twice per byte, first for the high nibble and then for the low
			// one; for example, byte 0xAF yields "af", and 20 digest bytes give 40 characters.
			b = (buf[t] >>> 4) & 0xf;
			i = 0;
			do {
				sb.append((char) ((b >= 0) && (b <= 9) ? '0' + b : 'a' + b
						- 10));
				b = buf[t] & 0xf;
			} while (i++ < 1);
		}

		return sb.toString();
	}

	public static String sha1Safe(String text) {
		try {
			return sha1(text);
		} catch (Exception e) {
			// Any exception is logged and the method returns an empty string, which callers
			// receive as a normal result.
			Logger.error(TAG, "", e);
		}
		return "";
	}
}
