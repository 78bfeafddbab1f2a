// The endpoints of the stand-in API server, each computed from the server's data.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    private static final byte[] PHONE_KEY = "yanglao#phone#16".getBytes(StandardCharsets.UTF_8);
    /** Verify codes by purpose and phone, as sent by SMS (printed on the console here). */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> resetTokens = new HashMap<>();
    private static final Random random = new Random();

    static void register(final StubServer s) throws Exception {
        Account.register(s);
        Home.register(s);
        Addresses.register(s);
        Services.register(s);
        Orders.register(s);
        Discover.register(s);
        Activities.register(s);
        Users.register(s);
        Volunteers.register(s);
        Elders.register(s);
        Health.register(s);
        Supermarket.register(s);
    }

    static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The phone as the app's PhoneEncryptor sent it. */
    static String decryptPhone(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PHONE_KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    static String issueCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        System.out.println("verify code (" + purpose + ") for " + phone + ": " + code);
        return code;
    }

    static String codeFor(String purpose, String phone) {
        return codes.get(purpose + ":" + phone);
    }

    /** Checks and uses up the code sent to the phone for the purpose. */
    static boolean checkCode(String purpose, String phone, String code) {
        boolean ok = !code.isEmpty() && code.equals(codes.get(purpose + ":" + phone));
        if (ok) {
            codes.remove(purpose + ":" + phone);
        }
        return ok;
    }

    static String newResetToken(String phone) {
        String token = UUID.randomUUID().toString();
        resetTokens.put(phone, token);
        return token;
    }

    static boolean useResetToken(String phone, String token) {
        return token.equals(resetTokens.remove(phone));
    }

    /** The user as the app reads it, without the password. */
    static JSONObject publicUser(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.put("hasPass", user.optString("password").isEmpty() ? 2 : 1);
        return copy;
    }

    static JSONArray filter(JSONArray rows, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (value.isEmpty() || value.equals(rows.getJSONObject(i).optString(key))) {
                out.put(rows.getJSONObject(i));
            }
        }
        return out;
    }
}
