package com.galtenor.kxqp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one AES helper of the app: request bodies are encrypted and reply bodies decrypted with it
 * (AES/ECB/PKCS5Padding, the cipher text in Base64 without line breaks).
 */
public class AesUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Encrypts with {@link CommonData#AESKey}; null when it can't. */
    public static String encrypt(String plain) {
        return encrypt(plain, CommonData.AESKey);
    }

    /** Encrypts with the given key; null when it can't. */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.debug("AesUtil", "encrypt: " + e);
            return null;
        }
    }

    /** Decrypts with the given key; null when it can't. */
    public static String decrypt(String cipherText, String key) {
        try {
            return decrypt(cipherText, key, "utf-8");
        } catch (Exception e) {
            LogUtil.debug("AesUtil", "decrypt: " + e);
            return null;
        }
    }

    /** Decrypts with the given key into text of the given charset. */
    public static String decrypt(String cipherText, String key, String charset) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] out = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP));
        return new String(out, charset);
    }
}
