package com.calsalia.app.maia.core.common;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

/**
 * The FileProvider of the media module; its callers ask it whether a file is a video.
 */
public class MediaFileProvider extends FileProvider {

    /**
     * Whether the file's extension has a video/* mime type.
     */
    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension)) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType != null && mimeType.startsWith("video/");
    }
}
