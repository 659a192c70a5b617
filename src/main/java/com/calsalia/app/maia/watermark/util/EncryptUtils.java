/*
 * Encrypts text with AES in CBC mode with PKCS7 padding and returns the ciphertext as uppercase
 * hex. Each encrypt call builds its key and IV afresh from a fixed string, cut or padded with NUL
 * characters to 16 characters. With the key and IV fixed, equal input gives equal output.
 */
package com.calsalia.app.maia.watermark.util;

import java.io.UnsupportedEncodingException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptUtils {

    private static final String ENCODE = "UTF-8";
    private static final String KEY_ENCODE = "UTF-8";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY_";
    private static final int SECRET_KEY_SIZE = 16;
    private static final String DEFAULT_IV = "\0";
    private static final Integer IV_SIZE = Integer.valueOf(16);
    private static final String CIPHER_MODE = "AES/CBC/PKCS7Padding";
    private static final String ENCRYPT_ALG = "AES";

    static {
        // PKCS7Padding comes from the "BC" provider, which Android has and a plain JVM lacks.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
    /**
     * Truncates longer text to 16 characters and right-pads shorter text with NUL characters. The
     * UTF-8 bytes are 16 long only while every character is single-byte. Returns null if encoding
     * throws.
     */
    private static SecretKeySpec createKey()
    {
        StringBuilder sb = new StringBuilder(SECRET_KEY_SIZE);
        sb.append("YOUR_SECRET_KEY_");
        if (sb.length() > SECRET_KEY_SIZE) {
            sb.setLength(SECRET_KEY_SIZE);
        }
        if (sb.length() < SECRET_KEY_SIZE) {
            while (sb.length() < SECRET_KEY_SIZE) {
                sb.append("\0");
            }
        }
        SecretKeySpec key = null;
        try
        {
            byte[] data = sb.toString().getBytes("UTF-8");
            key = new SecretKeySpec(data, "AES");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return key;
    }

    /**
     * Applies the same length rule as createKey to the same string, giving the 16-byte IV that CBC
     * mode needs.
     */
    private static IvParameterSpec createIV()
    {
        byte[] data = null;
        StringBuffer sb = new StringBuffer(IV_SIZE.intValue());
        sb.append("YOUR_SECRET_KEY_");
        if (sb.length() > IV_SIZE.intValue()) {
            sb.setLength(IV_SIZE.intValue());
        }
        if (sb.length() < IV_SIZE.intValue()) {
            while (sb.length() < IV_SIZE.intValue()) {
                sb.append("\0");
            }
        }
        try
        {
            data = sb.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return new IvParameterSpec(data);
    }

    /**
     * Returns null instead of throwing when raw is null (getBytes fails inside the try) or when
     * the cipher cannot be created or run.
     */
    public static String encrypt(String raw)
    {
        String result = null;
        try
        {
            byte[] bytes = raw.getBytes("UTF-8");
            SecretKeySpec key = createKey();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key, createIV());

            // PKCS7 pads up to the next 16-byte block. A 5-byte input gives 16 ciphertext bytes,
            // or 32 hex characters; a 16-byte input gives 32 bytes, or 64 characters.
            result = toHex(cipher.doFinal(bytes));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Null gives an empty string. Each byte becomes two uppercase hex digits, high nibble first.
     */
    public static String toHex(byte[] raw)
    {
        if (raw == null) {
            return "";
        }
        StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            appendHex(hex, raw[i]);
        }
        return hex.toString();
    }

    private static void appendHex(StringBuffer sb, byte b)
    {
        // The & 0xF mask removes the sign bits the shift carries in. Byte -1 shifts to -1, masks
        // to 15, and the byte appends "FF".
        sb.append("0123456789ABCDEF".charAt(b >> 4 & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF));
    }
}
