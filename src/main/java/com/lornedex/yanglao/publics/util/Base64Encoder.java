/*
 * Base64-encodes a byte array, three bytes to four characters with "=" padding, adding a space
 * after every 15 full groups (60 characters); empty input gives an empty string.
 */
package com.lornedex.yanglao.publics.util;

public class Base64Encoder {
  private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  public static String encode(byte[] bytes) {
    int len = bytes.length;
    StringBuffer buf = new StringBuffer((len * 3) / 2);
    int end = len - 3;
    int i = 0;
    for (int n = 0; i <= end;) {
      int d = ((bytes[i++] & 0xff) << 16) | ((bytes[i++] & 0xff) << 8) | (bytes[i++] & 0xff);

      buf.append(alphabet[(d >> 18) & 0x3f]);
      buf.append(alphabet[(d >> 12) & 0x3f]);
      buf.append(alphabet[(d >> 6) & 0x3f]);
      buf.append(alphabet[d & 0x3f]);
      if (n++ >= 14) {
        n = 0;
        buf.append(" ");
      }
    }

    // Two leftover bytes give three characters and "="; one gives two characters and "=="; e.g. a
    // 4-byte input yields one full group then two characters and "==".
    if (i == len - 2) {
      int d = ((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8);
      buf.append(alphabet[(d >> 18) & 0x3f]);
      buf.append(alphabet[(d >> 12) & 0x3f]);
      buf.append(alphabet[(d >> 6) & 0x3f]);
      buf.append("=");
    } else if (i == len - 1) {
      int d = (bytes[i] & 0xff) << 16;
      buf.append(alphabet[(d >> 18) & 0x3f]);
      buf.append(alphabet[(d >> 12) & 0x3f]);
      buf.append("==");
    }

    return buf.toString();
  }
}
