/*
 * Turns text into one line of Base64 over its AES cipher bytes, and back, under either a caller's
 * key or the fixed common key. The common-key pair only passes COMMON_KEY to the device-key pair,
 * and every call builds a fresh cipher through the one helper.
 */
package gree.phone.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request cipher: AES over the text's UTF-8 bytes, sent as one line of Base64. The device key
 * is the key string's UTF-8 bytes (16, 24 or 32 of them); the common key is fixed here.
 */
public class EncryptionUtil {

    private static final String COMMON_KEY = "CloudApiCommonK1";

    public static String EncodeByDeviceKey(String key, String data) throws Exception {
        return Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String DecodeByDeviceKey(String key, String data) throws Exception {
        // A wrong key or altered text usually fails the PKCS5 padding check here and throws, as
        // does text that is not valid Base64.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)),
                StandardCharsets.UTF_8);
    }

    public static String EncodeByCommonKey(String data) throws Exception {
        return EncodeByDeviceKey(COMMON_KEY, data);
    }

    public static String DecodeByCommonKey(String data) throws Exception {
        return DecodeByDeviceKey(COMMON_KEY, data);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must come to 16, 24 or 32 UTF-8 bytes or init throws; the common key's 16 ASCII
        // characters give AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
