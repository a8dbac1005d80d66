/*
 * Stores string values in a private SharedPreferences file, each encrypted with AES under a key
 * taken from the SHA-256 hash of secureKey. Each value is written as a random IV and its CBC
 * ciphertext, both Base64, joined by a colon; names are stored as given or, with encryptKeys, as
 * Base64 of their ECB ciphertext. Writing is the only operation offered.
 */
package com.jalrolix.mca.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A preferences file whose values (and keys, when encryptKeys is set) are stored AES-encrypted
 * with a key made from secureKey. A key is encrypted the same way each time, so a put replaces
 * the earlier value.
 */
public class SecurePreferences {
    private final SharedPreferences preferences;
    private final SecretKeySpec keySpec;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 gives 32 bytes, so the cipher runs as AES-256 whatever the length of
            // secureKey.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            this.keySpec = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            // Turns checked crypto exceptions into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    public void put(String key, String value) {
        // ECB takes no IV, so crypt is passed null and uses the init without one.
        String storedKey = encryptKeys ? Base64.encodeToString(crypt("AES/ECB/PKCS5Padding", null, key), Base64.NO_WRAP) : key;
        byte[] iv = new byte[16];
        // A new 16-byte IV (one AES block) for each put, so equal values are stored as different
        // text.
        new SecureRandom().nextBytes(iv);
        // Stored as "iv:ciphertext"; NO_WRAP keeps it on one line, and the colon never occurs in
        // Base64, so the two parts split cleanly.
        String storedValue = Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                + Base64.encodeToString(crypt("AES/CBC/PKCS5Padding", iv, value), Base64.NO_WRAP);
        // commit writes synchronously before put returns.
        preferences.edit().putString(storedKey, storedValue).commit();
    }

    private byte[] crypt(String transformation, byte[] iv, String text) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A null iv selects the ECB path; CBC needs the IV.
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, such as an unsupported transformation, surfaces as a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
