/*
 * Static helpers that debounce repeated clicks, convert amount strings in fen to yuan, and check
 * whether a string holds exactly one JSON value.
 */
package com.calreno.cashregistersdk.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.math.BigDecimal;

public class CommonUtil {
    private static String TAG = "CommonUtil";
    /**
     * Time of the last accepted click; it starts at 0, so the first call is always accepted.
     */
    private static long lastClickTime;

    /**
     * 防止短时间内按钮被重复连续点击
     *
     * @return true：表示被按钮点击过快，反之。 不一定用于按钮的点击事件，也可以用于按钮的长按事件等等。
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // 0 < timeD < 1200 表示点击过快
        if (0 < timeD && timeD < 1200) {
            Log.d(TAG, "快速点击事件，不响应！");
            return true;
        }
        // 记录最后一次点击时间
        lastClickTime = time;
        return false;
    }

    public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";

    /**
     * 将分为单位的转换为元 （除100）
     */
    public static String changeF2Y(String amount) throws Exception {
        if (!amount.matches(CURRENCY_FEN_REGEX)) {
            throw new Exception("金额格式有误");
        }
        // Example: "100" gives 1 and setScale turns it into "1.00", while "-1234" gives "-12.34".
        // A digit string too long for a long makes Long.valueOf throw.
        return BigDecimal.valueOf(Long.valueOf(amount)).divide(new BigDecimal(100)).setScale(2).toString();
    }

    /**
     * 判断金额字符串是否符合分为单位的格式
     * 传入参数带小数点返回false,如11.1
     * 传入参数不带小数点返回true,如111
     */
    public static boolean isAmountFen(String amount) {
        return amount.matches(CURRENCY_FEN_REGEX);
    }

    /**
     * 判断字符串是否为json格式
     */
    public static boolean isJson(String str) {
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(str));
            gson.getAdapter(JsonElement.class).read(reader);
            // Any content left after the first value makes this false, either here or through the
            // exception caught below. A null input also ends up in that catch.
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (Exception e) {
            return false;
        }
    }
}
