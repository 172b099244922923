/*
 * Stand-in for security.mobo.security.SecurityMgr (the request-signing library).
 * Signing rule, checked the same way by the backend stand-in (stubs/backend): take every
 * parameter except "sign", sort by key, join as "k1=v1&k2=v2&..." (raw, unencoded values, a null
 * value as ""), and the sign is the lower-case hex MD5 of that string's UTF-8 bytes.
 */
package security.mobo.security;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SecurityMgr {

    /** The signing needs no per-app state. */
    public static void init(Context context) {
    }

    public static String mdEncryption(Context context, Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
