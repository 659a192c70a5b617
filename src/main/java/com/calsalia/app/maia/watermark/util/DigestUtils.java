/*
 * Returns the MD5 of a string's bytes, in the platform default charset, as 32 lowercase hex
 * characters. It returns an empty string for null or empty input, or when MD5 is unavailable.
 */
package com.calsalia.app.maia.watermark.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

	public static String md5(String text) {
		if(TextUtils.isEmpty(text)){
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(text.getBytes());
			String hashString ="";
			for (byte b : result) {
				String s = Integer.toHexString(b & 0XFF);
				if(s.length() == 1) {
					s = "0" + s;
				}
				hashString = hashString+s;
			}
			return hashString;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

}
