package com.calsalia.app.maia.sharp.util;

import java.io.UnsupportedEncodingException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SharpEncryptUtils {

    private static final String CIPHER_MODE = "AES/CBC/PKCS7Padding";
    private static final int SECRET_KEY_SIZE = 16;
    private static final String DEFAULT_IV = "\u0000";
    private static final String ENCRYPT_ALG = "AES";
    private static final String HEX = "0123456789ABCDEF";
    private static final Integer IV_SIZE = 16;
    private static final String KEY_ENCODE = "UTF-8";
    private static final String ENCODE = "UTF-8";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    static {
        // PKCS7Padding comes from the "BC" provider, which Android has and a plain JVM lacks.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }


    private static SecretKeySpec createKey() {
        StringBuilder key = new StringBuilder(SECRET_KEY_SIZE);
        key.append(SECRET_KEY);
        if (key.length() > SECRET_KEY_SIZE) {
            key.setLength(SECRET_KEY_SIZE);
        }

        if (key.length() < SECRET_KEY_SIZE) {
            while (key.length() < SECRET_KEY_SIZE) {
                key.append(DEFAULT_IV);
            }
        }

        try {
            byte[] raw = key.toString().getBytes(KEY_ENCODE);
            return new SecretKeySpec(raw, ENCRYPT_ALG);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static IvParameterSpec createIV() {
        StringBuffer iv = new StringBuffer(IV_SIZE);
        iv.append(SECRET_KEY);
        if (iv.length() > IV_SIZE) {
            iv.setLength(IV_SIZE);
        }
        if (iv.length() < IV_SIZE) {
            while (iv.length() < IV_SIZE) {
                iv.append(DEFAULT_IV);
            }
        }
        byte[] ivb = null;
        try {
            ivb = iv.toString().getBytes(KEY_ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new IvParameterSpec(ivb);
    }

    public static String encrypt(String value) {
        try {
            byte[] raw = value.getBytes(ENCODE);
            SecretKeySpec skeySpec = createKey();
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            IvParameterSpec iv = createIV();
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(raw);
            return toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHex(byte[] source) {
        if (source == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * source.length);
        for (int i = 0; i < source.length; i++) {
            appendHex(result, source[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
