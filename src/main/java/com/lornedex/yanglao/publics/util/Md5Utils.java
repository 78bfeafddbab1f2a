/*
 * Computes the MD5 digest of a string and returns it as a 32-character lowercase hex string, or
 * null if hashing fails.
 */
package com.lornedex.yanglao.publics.util;

import java.security.MessageDigest;

public final class Md5Utils {
    /**
     * 创建MD5
     *
     * @param passwordString 字符串
     * @return 返回32位长度的字符串
     */
    public static final String md5(String passwordString) {
        char[] md5String = null;
        char hexDigits[] = {// 用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset. A null argument throws here and ends in the null return.
            byte[] strTemp = passwordString.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strTemp);
            byte[] passwordTemp = md.digest();      //MD5 的计算结果是一个 128 位的长整数，用字节表示就是 16 个字节
            int j = passwordTemp.length;        // 每个字节用 16 进制表示的话，使用两个字符，所以表示成 16 进制需要 32 个字符
            md5String = new char[j * 2];
            int k = 0;                          // 表示转换结果中对应的字符位置
            /*数据摘要中的每一个字节，从有效位到最后一位转换为对应的16进制有效字符*/
            for (int i = 0; i < j; i++) {
                byte byte0 = passwordTemp[i];
                // The byte is widened to an int before the shift, and >>> binds tighter than &.
                // For byte 0xA3 (-93), 0xFFFFFFA3 >>> 4 & 0xf = 0xA gives 'a', and 0xA3 & 0xf = 3
                // gives '3', so the output is "a3".
                md5String[k++] = hexDigits[byte0 >>> 4 & 0xf];
                md5String[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(md5String);// 返回摘要的十六进制字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
