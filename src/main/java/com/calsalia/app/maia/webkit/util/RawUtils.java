/*
 * Reads a raw resource of the application as text and can parse it as JSON into a given class
 * through JsonUtils.
 */
package com.calsalia.app.maia.webkit.util;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class RawUtils {

    /**
     * 读取原始数据
     *
     * @param rawRes 资源文件
     */
    public static String readDataToJson(int rawRes) {
        String Result = "";
        try (InputStream in = GlobalConfig.getApplication().getResources().openRawResource(rawRes);
             InputStreamReader inputReader = new InputStreamReader(in);
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
                // Every line, the last one included, gets a trailing newline, so CRLF files come
                // back with plain newlines.
                builder.append("\n");
            }
            Result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Result is set only after the whole resource has been read, so any failure returns an
        // empty string.
        return Result;
    }

    public static <T> T readDataToBean(int rawRes, Class<T> clz) {
        String jsonData = readDataToJson(rawRes);
        // That empty string becomes null here instead of reaching the parser.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        return JsonUtils.fromJson(jsonData, clz);
    }
}
