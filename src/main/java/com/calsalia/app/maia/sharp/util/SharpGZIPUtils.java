/*
 * Converts between strings and gzip data: compressRequestBody gzips UTF-8 text,
 * uncompressResponseBody reads a stream that may or may not be gzipped, and uncompressToString
 * gunzips a byte array. None of them throws on I/O failure; they print or log the error and return
 * null or partial data.
 */
package com.calsalia.app.maia.sharp.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SharpGZIPUtils {
    /**
     * Null or empty input returns null.
     */
    public static byte[] compressRequestBody(String requestBody) {
        if (requestBody != null && requestBody.length() > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                gzip.write(requestBody.getBytes(StandardCharsets.UTF_8));
                // close finishes compression and writes the gzip trailer, so it must run before
                // toByteArray. If an exception occurs, the bytes written so far are still
                // returned.
                gzip.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bos.toByteArray();
        } else {
            return null;
        }
    }

    public static String uncompressResponseBody(InputStream inputStream) {
        String result = null;

        BufferedInputStream bis = null;
        InputStreamReader reader = null;

        try {
            bis = new BufferedInputStream(inputStream);
            // mark(2) and reset let the first two bytes be inspected and still reach the reader.
            bis.mark(2);
            byte[] header = new byte[2];
            int flag = bis.read(header);
            bis.reset();

            // 0x1f8b is the GZIP magic number
            int headerValue = (header[0] << 8 | header[1] & 255);
            // For gzip, 0x1f << 8 | (0x8b & 255) = 7936 | 139 = 8075; the mask undoes the sign
            // extension of 0x8b, which is negative as a byte. An empty stream (flag -1) or any
            // other header is read as plain UTF-8.
            if (flag == -1 || headerValue != 8075) {
                reader = new InputStreamReader(bis, StandardCharsets.UTF_8);
            } else {
                reader = new InputStreamReader(new GZIPInputStream(bis), StandardCharsets.UTF_8);
            }

            StringBuilder sb = new StringBuilder();
            char[] buf = new char[100];

            int len;
            // Reads in chunks of 100 chars until read returns -1 at end of stream.
            while ((len = reader.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }

            // After any exception, result stays null even if part of the body was already read.
            result = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

        }

        return result;
    }


    /**
     * Returns null for null or empty input, and also when the data is not valid gzip or cannot be
     * read; the output is decoded as UTF-8.
     */
    public static String uncompressToString(byte[] b) {
        if (b != null && b.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(b);
            try {
                GZIPInputStream gunzip = new GZIPInputStream(in);
                byte[] buffer = new byte[256];
                int n;
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } catch (IOException e) {
                Log.e("SharpGZIPUtils", e.getLocalizedMessage());
            }

            return null;
        } else {
            return null;
        }
    }

}
