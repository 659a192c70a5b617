/*
 * Clears a WebView's stored state: it deletes the app_webview and cache folders under the app's
 * data directory and removes all WebView cookies. The Activity overload skips an activity that is
 * finishing, while the Context overload only checks for null.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;

public class WebCacheUtils {

    public static void cleanCache(Activity act) {
        if (act!=null && !act.isFinishing()){
            String path_webkit = act.getFilesDir().getParent() + "/app_webview";
            String path_database = act.getFilesDir().getParent() + "/cache";
            trimCache(path_webkit);
            trimCache(path_database);
            removeCookie(act);
        }
    }public static void cleanCache(Context mContext) {
        if (mContext !=null){
            String path_webkit = mContext.getFilesDir().getParent() + "/app_webview";
            String path_database = mContext.getFilesDir().getParent() + "/cache";
            trimCache(path_webkit);
            trimCache(path_database);
            removeCookie(mContext);
        }
    }
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static void removeCookie(Context context) {
            // createInstance must run before CookieSyncManager.getInstance(), which otherwise
            // throws; sync() then writes the cookie removal out.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            // 清除本地保存的Cookie
    }
    private static void trimCache(String path) {
        try {
            File dir = new File(path);
            // A missing path or a plain file is skipped, and any exception is logged rather than
            // thrown.
            if (dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first because File.delete removes only empty folders; the first child that
     * fails stops the walk and returns false, leaving the rest in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }
}
