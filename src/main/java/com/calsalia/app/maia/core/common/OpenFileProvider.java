package com.calsalia.app.maia.core.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.calsalia.app.maia.core.util.MainThreadPostUtils;

import java.io.File;

/**
 * The FileProvider that hands local files to viewer apps (manifest authority
 * {package}.maia.openfile.provider).
 */
public class OpenFileProvider extends FileProvider {

    private static final String AUTHORITY_SUFFIX = ".maia.openfile.provider";

    private static final OpenFileProvider INSTANCE = new OpenFileProvider();

    public static OpenFileProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Opens file in an app that views its type; a toast tells when there is none.
     */
    public void openFile(Context context, File file) {
        if (!file.isFile()) {
            MainThreadPostUtils.toast("文件不存在");
            return;
        }
        Uri uri = getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MainThreadPostUtils.toast("没有可以打开此文件的应用");
        }
    }
}
