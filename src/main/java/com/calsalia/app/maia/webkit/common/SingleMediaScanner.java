/*
 * Keeps the system media index in step with files on disk. An instance connects to the media
 * scanner when constructed, scans its one file as image/jpeg once connected, and disconnects when
 * that scan completes, so one instance serves one file. The static refreshGallery overloads funnel
 * File arrays and lists into the string-path method, and the delete methods remove image rows from
 * the media store.
 */
package com.calsalia.app.maia.webkit.common;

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

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    private File mFile;

    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        mMs.connect();
    }

    /**
     * 刷新图库
     */
    public static void refreshGallery(final List<File> files) {
        // A null or empty list stops here; null elements are skipped, so the path array can be
        // shorter than the input.
        if (files == null || files.isEmpty()) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            list.add(file.getAbsolutePath());
        }
        String[] filePaths = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            filePaths[i] = list.get(i);
        }
        refreshGallery(filePaths);
    }

    /**
     * 刷新图库
     */
    public static void refreshGallery(final File... files) {
        List<File> list = new ArrayList<File>();
        for (File file : files) {
            if (file != null) {
                list.add(file);
            }
        }
        refreshGallery(list);
    }

    /**
     * 刷新图库
     */
    public static void refreshGallery(final String... filePaths) {
        // On KitKat and later all paths go to one scanFile call with null MIME types and a
        // completion listener that does nothing; older releases get one ACTION_MEDIA_MOUNTED
        // broadcast per path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection
                    .scanFile(GlobalConfig.getApplication(), filePaths, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
        } else {
            for (String path : filePaths) {
                GlobalConfig.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
            }
        }
    }

    public static void deleteImageDirectoryFromGallery(File dir) {
        try {
            if (FileUtils.isFolderExist(dir.getAbsolutePath())) {
                FileUtils.deleteDir(dir);
            }
            // LIKE with a backslash escape: backslashes are doubled first so the escapes added for
            // % and _ are not doubled in turn. For /sdcard/my_pics the argument becomes
            // /sdcard/my\_pics/%, which matches rows inside that folder but not /sdcard/myXpics.
            String where = MediaStore.Images.Media.DATA + " like ? escape '\\'";
            String escaped = dir.getAbsolutePath().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            GlobalConfig.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{escaped + File.separator + "%"});

        } catch (Exception e) {
            // If deletion throws, any files still in the folder are rescanned so the media index
            // reflects what remains.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                SingleMediaScanner.refreshGallery(files);
            }
        }
    }

    public static void deleteImageFromGallery(File file) {
        if (file == null) {
            return;
        }
        // Matches the DATA column exactly against file.getPath(), so the File must carry the same
        // path string the media store recorded.
        String where = MediaStore.Images.Media.DATA + " = ?";
        GlobalConfig.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{file.getPath()});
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
