/*
 * Builds an empty 200 response to a preflight OPTIONS request, so the WebView can answer it
 * locally. The CORS headers allow credentials, a fixed list of headers and methods, and the origin
 * taken from the given URL.
 */
package com.calsalia.app.maia.webkit.util;

import android.webkit.WebResourceResponse;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.util.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Options 请求响应构建工具
 */
public class OptionsAllowResponseUtils {

    final static SimpleDateFormat formatter;

    static {
        // HTTP date layout in GMT with the US locale, so day and month names stay English. The
        // zone suffix is added later.
        formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static WebResourceResponse build(String url) {
        Date date = new Date();
        final String dateS;
        // SimpleDateFormat is not thread-safe, so the shared formatter is locked while formatting.
        synchronized (OptionsAllowResponseUtils.formatter) {
            dateS = OptionsAllowResponseUtils.formatter.format(date);
        }
        ArrayMap<String, String> headers = new ArrayMap<>();
        try {
            URI uri = new URI(url);
            final String originment = uri.getScheme() + "://" + uri.getAuthority();
            headers = new ArrayMap<String, String>() {{
                put("Connection", "keep-alive");
                put("Content-Type", "text/plain");
                put("Content-Length", "0");
                put("Date", dateS + " GMT");
                put("Access-Control-Allow-Credentials", "true");
                put("Access-Control-Allow-Headers", "x-gaia-api-key, content-type, " +
                        "access-control-request-headers, access-control-request-method, SESSIONID");
                put("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS");
                put("Access-Control-Allow-Origin", originment);
            }};
        } catch (URISyntaxException e) {
            // An unparsable URL leaves the headers map empty, so the response goes out with no
            // headers.
            LogUtils.e(e);
        }

        LogUtils.d(headers.toString());

        // Status 200 with a null body, matching Content-Length 0.
        WebResourceResponse response = new WebResourceResponse(
                "text/plain",
                "UTF-8",
                200, "OK",
                headers,
                null
        );
        return response;
    }

}
