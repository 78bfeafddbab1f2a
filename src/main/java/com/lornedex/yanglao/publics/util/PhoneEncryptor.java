package com.lornedex.yanglao.publics.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a phone number for the verify-code requests: AES with the key the server shares,
 * sent as Base64.
 */
public final class PhoneEncryptor {
    /**
     * Sixteen characters make a 16-byte key, so AES-128.
     */
    private static final byte[] KEY = "yanglao#phone#16".getBytes();

    public static String encrypt(String phone) throws Exception {
        // With PKCS5 padding an 11-digit phone fills one 16-byte block, which Base64 turns into 24
        // characters.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // NO_WRAP keeps the text on one line for the request field.
        return Base64.encodeToString(cipher.doFinal(phone.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
