/*
 * Builds a fixed 200 reply to a CORS preflight request so the WebView can answer OPTIONS itself.
 * The body is empty and plain text. The headers carry a GMT Date and allow credentials, a fixed
 * header and method list, and an origin taken from the request URL's scheme and authority. A
 * shared date formatter is used, so formatting runs under its lock.
 */
package com.calsalia.app.maia.webkit.common;

import android.webkit.WebResourceResponse;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.util.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OptionsAllowResponse {
    /**
     * SimpleDateFormat is not thread-safe, which is why build formats under a lock on it. The
     * pattern has no zone, so " GMT" is appended when the Date header is written.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat(
            "E, dd MMM yyyy HH:mm:ss", Locale.US);

    static {
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static WebResourceResponse build(String url) {
        Date date = new Date();
        final String dateString;
        synchronized (formatter) {
            dateString = formatter.format(date);
        }
        ArrayMap<String, String> headers = new ArrayMap<>();
        URI uri = null;

        try {
            uri = new URI(url);
            String origin = uri.getScheme() + "://" + uri.getAuthority();
            ArrayMap<String, String> corsHeaders = new ArrayMap<String, String>() {
                {
                    this.put("Connection", "keep-alive");
                    this.put("Content-Type", "text/plain");
                    this.put("Content-Length", "0");
                    this.put("Date", dateString + " GMT");
                    this.put("Access-Control-Allow-Credentials", "true");
                    this.put("Access-Control-Allow-Headers", "x-gaia-api-key, content-type, access-control-request-headers, access-control-request-method, SESSIONID");
                    this.put("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS");
                    this.put("Access-Control-Allow-Origin", origin);
                }
            };
            headers = corsHeaders;
        } catch (URISyntaxException e) {
            // When the URL does not parse, headers stays the empty map, so the reply is still 200
            // OK but carries no CORS headers.
            LogUtils.e(e);
        }
        LogUtils.d(headers.toString());
        return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headers, null);
    }
}
