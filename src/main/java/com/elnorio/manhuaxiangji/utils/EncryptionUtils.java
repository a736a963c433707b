/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding. The key is taken from the UTF-8 bytes
 * of key, and the ciphertext is returned as text through JukeBase64.encode.
 */
package com.elnorio.manhuaxiangji.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
    /**
     * AES加密
     */
    public static String encrypt(String content, String key) {
        try {
            // The key's UTF-8 length must be a valid AES key size of 16, 24 or 32 bytes; otherwise
            // cipher.init fails and the error surfaces as the RuntimeException below.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV length follows the cipher's block size, which is 16 bytes for AES.
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
            // PKCS5 padding always adds at least one byte, so 16 bytes of content encrypt to 32
            // bytes and empty content encrypts to 16.
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return JukeBase64.encode(encrypted);
        } catch (Exception e) {
            // Every checked or cryptographic failure, including a null content or key, is rethrown
            // unchecked with the cause kept.
            throw new RuntimeException("AES加密异常", e);
        }
    }
}
