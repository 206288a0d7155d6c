package com.galdaro.mas.android.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values, and key names when asked, are stored encrypted with AES
 * (CBC, PKCS5 padding) under a key derived from the given secret (its SHA-256), as Base64 of the
 * IV followed by the cipher text. Values get a random IV; key names get a zero IV, so that the
 * same name always gives the same stored key. A value that the secret cannot decrypt reads as
 * absent.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secretKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(UTF8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(toStoredKey(key)).apply();
        } else {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            preferences.edit().putString(toStoredKey(key), encrypt(value, iv)).apply();
        }
    }

    /**
     * The value stored under key, or null when there is none or it was stored with another secret.
     */
    public String getString(String key) {
        String stored = preferences.getString(toStoredKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH))
                    .doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    private String toStoredKey(String key) {
        return encryptKeys ? encrypt(key, new byte[IV_LENGTH]) : key;
    }

    private String encrypt(String value, byte[] iv) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(UTF8));
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }
}
