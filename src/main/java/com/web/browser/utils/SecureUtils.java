/*
 * Turns text into a self-checking encrypted token and back. encrypt takes the IV from an HMAC of
 * the plain text, encrypts with AES, and Base64-encodes the IV followed by the cipher text.
 * decrypt reverses these steps and accepts the result only if the HMAC it recomputes matches the
 * IV. Both directions call keyMaterial, which hashes the passphrase on every call and splits the
 * 32-byte digest into the AES key (bytes 0 to 15) and the HMAC key (bytes 16 to 31). encryptParams
 * and the byte-array decoders are thin wrappers that feed these two methods.
 */
package com.web.browser.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The codec of the data the app exchanges with its config server (config responses, the top-sites
 * file, the params query value) and of the config kept at rest; the config_url string and the
 * assets default_config.enc and top_sites.enc are written with it too.
 *
 * Text form: URL-safe Base64 (no line breaks) of IV + AES-128/CBC/PKCS5 cipher text. The IV is the
 * first 16 bytes of HMAC-SHA256(text), so the same text always encodes the same way and decoding
 * checks it. The output alphabet is [A-Za-z0-9_=-], so it never holds '{' (StringUtils.isLiteral).
 * Both keys come from SHA-256 of the passphrase below. Anything that does not decode gives "".
 */
public class SecureUtils {
    private static final String PASSPHRASE = "com.web.browser/config-codec/v1";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;
    /**
     * The IV length equals the AES block size and is also how many HMAC bytes are kept.
     */
    private static final int IV_SIZE = 16;

    public static String encrypt(String text) {
        try {
            // Null is encoded as the empty string. Example: a 5-byte text pads to one 16-byte
            // block, so 16 IV bytes plus 16 cipher bytes give 32 bytes, which is 44 Base64
            // characters. An empty text still yields a full padding block and the same length.
            byte[] plain = (text == null ? "" : text).getBytes("UTF-8");
            byte[] iv = Arrays.copyOf(mac(plain), IV_SIZE);
            byte[] cipher = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
            byte[] out = new byte[iv.length + cipher.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(cipher, 0, out, iv.length, cipher.length);
            return Base64.encodeToString(out, FLAGS);
        } catch (Exception e) {
            // Unlike decrypt, a failure here is thrown rather than turned into an empty string.
            throw new IllegalStateException("Encoding failed", e);
        }
    }

    /**
     * The map as "key=value&key=value" (URL-encoded, null as empty), encrypted.
     */
    public static String encryptParams(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, so the same entries in another order encrypt
            // to a different string. URLEncoder writes spaces as '+', so {"a b": "c&d"} becomes
            // "a+b=c%26d". An empty map encrypts "".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Encoding failed", e);
        }
        return encrypt(query.toString());
    }

    public static String decrypt(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(text.trim(), FLAGS);
            // For input shorter than 16 bytes, the length passed to doFinal is negative, so it
            // throws and the catch returns "".
            byte[] iv = Arrays.copyOf(data, IV_SIZE);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_SIZE, data.length - IV_SIZE);
            // The recomputed HMAC prefix must equal the IV. An altered token either fails the
            // padding check or decrypts to bytes with a different HMAC, and in both cases "" comes
            // back.
            if (!MessageDigest.isEqual(iv, Arrays.copyOf(mac(plain), IV_SIZE))) {
                return "";
            }
            // A valid token for "" also returns "", so callers cannot tell it apart from a
            // failure.
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A response body: the same text form, as bytes.
     */
    public static String decrypt(byte[] bytes) {
        try {
            // The bytes are read as UTF-8 text first, because the body holds the Base64 form and
            // not raw cipher bytes.
            return bytes == null ? "" : decrypt(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A downloaded file (the top-sites file): the same text form as the asset, as bytes.
     */
    public static String decryptBytes(byte[] bytes) {
        // Identical to decrypt(byte[]), only named for downloaded files.
        return decrypt(bytes);
    }

    private static byte[] keyMaterial() throws Exception {
        // Recomputed on every call. The digest is always 32 bytes, which the two callers split in
        // half.
        return MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes("UTF-8"));
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first half of the digest is the AES-128 key.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(keyMaterial(), 0, 16), "AES"),
                new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] mac(byte[] plain) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The second half keys the HMAC, so the cipher and the MAC never share key bytes.
        mac.init(new SecretKeySpec(Arrays.copyOfRange(keyMaterial(), 16, 32), "HmacSHA256"));
        return mac.doFinal(plain);
    }
}
