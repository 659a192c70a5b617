/*
 * Returns a file URI a receiving app can open: from Android N on, a content URI from FileProvider
 * under the authority packageName + ".maia.FileProvider", which must match a provider declared in
 * the manifest; below N, a plain file URI.
 */
package com.calsalia.app.maia.webkit.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppVersionCompatUtils {

    private Context context;

    private AppVersionCompatUtils() {
    }

    public static Uri getUri(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0以上的版本，使用FileProvider来提供文件的Uri
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".maia.FileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * On N and later, read and write grant flags are added so the receiving app may open the
     * content URI; the data and type are set on every version.
     */
    public static void setDataAndType(Intent intent, Uri fileUri, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授予临时读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(fileUri, type);
    }
}
