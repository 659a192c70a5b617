/*
 * Both methods return "" for null or empty input. urlEncode uses form encoding, so a space becomes
 * "+". urlDecode also returns the input unchanged when a malformed sequence such as "%zz" makes
 * URLDecoder throw IllegalArgumentException.
 */
package com.calsalia.app.maia.webkit.download;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding in UTF-8; a string that cannot be decoded comes back as it is.
 */
public class EncodeUtils {

    public static String urlEncode(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    public static String urlDecode(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return input;
        }
    }
}
