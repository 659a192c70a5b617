/*
 * Asks the Android media scanner to index new files and removes image rows from the MediaStore. An
 * instance scans one file: the constructor connects, onMediaScannerConnected scans it as
 * image/jpeg, and onScanCompleted disconnects. The static refreshGallery overloads pass File
 * arrays and lists down to one scan of String paths, dropping null entries on the way.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
* FileDesc:刷新单个照片
*/
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mMs;
    private File mFile;

    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        mMs.connect();
    }

    /**
     * A null or empty list returns without scanning, but a list holding only nulls still reaches
     * the String overload with an empty array.
     */
    public static void refreshGallery(List<File> filePaths) {
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }

        List<String> paths = new ArrayList<>();
        for (File file : filePaths) {
            if (file == null) {
                continue;
            }
            paths.add(file.getAbsolutePath());
        }
        String[] mFilePaths = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            mFilePaths[i] = paths.get(i);
        }

        refreshGallery(mFilePaths);
    }

    public static void refreshGallery(File... files) {
        List<File> paths = new ArrayList<>();

        for (File file : files) {
            if (file != null) {
                paths.add(file);
            }
        }

        refreshGallery(paths);
    }

    public static void refreshGallery(String... paths) {
        // From KitKat on, the scanner is called directly with null MIME types and a completion
        // listener that does nothing; older versions get one ACTION_MEDIA_MOUNTED broadcast per
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(GlobalConfig.getApplication(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

        } else {
            for (String path : paths) {
                GlobalConfig.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
            }
        }
    }

    public static void deleteImageDirectoryFromGallery(File directoryPath) {

        // The folder on disk is deleted first; the MediaStore rows are deleted afterwards whether
        // or not the folder existed.
        if (FileUtils.isFolderExist(directoryPath.getAbsolutePath())) {
            FileUtils.deleteDir(directoryPath);
        }
        String where = MediaStore.Images.Media.DATA + " like ? escape '\\'";
        // Backslash is escaped before % and _ so the escapes added for them are not doubled; for
        // example /sdcard/my_pics gives the pattern /sdcard/my\_pics/%, which matches only rows
        // under that folder.
        String escaped = directoryPath.getAbsolutePath().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        String[] whereArgs = new String[]{escaped + File.separator + "%"};
        GlobalConfig.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
    }

    public static void deleteImageFromGallery(File filePath) {
        if (filePath == null) {
            return;
        }
        // Matches the DATA column exactly against getPath, so the string must equal what the row
        // stores; a null file is ignored.
        String where = MediaStore.Images.Media.DATA + " = ?";
        String[] whereArgs = new String[]{filePath.getPath()};
        GlobalConfig.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
    }

    @Override
    public void onMediaScannerConnected() {
        if (mFile != null) {
            mMs.scanFile(mFile.getAbsolutePath(), "image/jpeg");
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mMs.disconnect();
    }

}
