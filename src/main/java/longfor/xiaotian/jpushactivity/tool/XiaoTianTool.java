/*
 * Helpers for JSON sniffing, a timestamp, the version and rule request, and picture saving.
 * checkAppVersion sends the platform and version through the SDK's HttpService, stores the answer
 * in Finals.RULE_BEAN, calls back, and logs the timing of success and failure through
 * UpLoadLogUtils. The two savePic methods get a Bitmap, one from a download and one from base64.
 * Both share saveToGallery, which writes a JPEG into the shared pictures collection and toasts the
 * outcome on the UI thread. imageToBase64 reads a file back into single-line base64.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import longfor.xiaotian.jpushactivity.beans.AppVersionBean;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;

public class XiaoTianTool {

    public interface CheckAppVersionCallback {
        void onCheckAppVersionCallback(AppVersionBean ruleBean);
    }

    /**
     * True when the text parses as a JSON object or, failing that, a JSON array. "{}" and "[1]"
     * pass, while "abc" and an empty or null text do not.
     */
    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception e1) {
                return false;
            }
        }
    }

    public static String getCurrentTime() {
        // 24-hour clock to the second, in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Reads the version and rule config (Finals.RULE_BEAN) and hands it to the callback. */
    public static void checkAppVersion(Activity activity, final CheckAppVersionCallback callback) {
        HttpService http = MaiaHelper.getHttpService();
        // When the registry has no HttpService, nothing is requested and the callback is never
        // called.
        if (http == null) {
            return;
        }
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-Gaia-Api-Key", APIConstantUtil.getGateWayKey());
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("appVersion", CommonUtil.getLoaclAppVersion(activity));
        // Captured up front so the response callbacks hold the application rather than the
        // activity.
        final Context context = activity.getApplicationContext();
        // Serialized once so both outcomes log the same request text.
        final String reqParam = new Gson().toJson(params);
        final long start = System.currentTimeMillis();
        http.get(APIConstantUtil.getConfigInfoUrl(), headers, params, new HttpResponse<AppVersionBean>() {
            @Override
            public void onSucceed(AppVersionBean bean) {
                long end = System.currentTimeMillis();
                // Logs start, end and duration with the response as JSON and the error flag false;
                // a start of 1000 and an end of 1350 give 350 ms.
                UpLoadLogUtils.get().writeRequest(start, end, end - start, new Gson().toJson(bean), false, context, reqParam);
                // Stored before the callback runs, so the callback and any later reader see the
                // new config.
                Finals.RULE_BEAN = bean;
                if (callback != null) {
                    callback.onCheckAppVersionCallback(bean);
                }
            }

            @Override
            public void onFailed(Exception e) {
                long end = System.currentTimeMillis();
                // Logs the exception message, or "null" when it has none, with the error flag
                // true. RULE_BEAN keeps its previous value and the callback is not called.
                UpLoadLogUtils.get().writeRequest(start, end, end - start, String.valueOf(e.getMessage()), true, context, reqParam);
            }
        });
    }

    /** Downloads a picture URL into the gallery. */
    public static void savePic(final Activity activity, String url) {
        HttpService http = MaiaHelper.getHttpService();
        if (http == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A millisecond-stamped name in the external cache keeps separate downloads from sharing
        // one file.
        File file = new File(activity.getExternalCacheDir(), "xt_" + System.currentTimeMillis() + ".jpg");
        http.download(url, file, new HttpResponse<File>() {
            @Override
            public void onSucceed(File downloaded) {
                saveToGallery(activity, BitmapFactory.decodeFile(downloaded.getPath()));
                // The temporary download is deleted after decoding, whether or not saving
                // succeeded.
                downloaded.delete();
            }
        });
    }

    /** Saves a base64 picture (with or without a data: prefix) into the gallery. */
    public static void savePic2(Activity activity, String base64) {
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        // Everything after the first comma is the payload, so "data:image/png;base64,AAAA" becomes
        // "AAAA"; a string with no comma is decoded whole.
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        saveToGallery(activity, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            // The buffer is sized by available(). The loop fills it across short reads and stops
            // early at end of stream, and only the bytes actually read are encoded.
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // NO_WRAP gives one line with no line breaks. A read error logs and returns null, as
            // an empty path does.
            return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    private static void saveToGallery(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            // Toasts go through runOnUiThread, so this method works from the download callback as
            // well as from the caller's thread.
            activity.runOnUiThread(() -> ToastUtil.showLongToast(activity, "图片保存失败"));
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "xt_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH places the file under Pictures in shared storage; MediaStore has this
        // column from Android 10 on.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        try {
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                // Re-encodes every source as JPEG at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            activity.runOnUiThread(() -> ToastUtil.showLongToast(activity, "图片已保存到相册"));
        } catch (Exception e) {
            LogUtils.e(e);
            activity.runOnUiThread(() -> ToastUtil.showLongToast(activity, "图片保存失败"));
        }
    }
}
