/*
 * Walks a directory tree on disk, either collecting every regular file below a root or finding one
 * file whose path ends with a given relative name. Both static entry points delegate to one shared
 * instance. Its mTempFiles and mTempFilePath carry results out of the recursive walks, so each
 * public call first resets that state and then reads it back.
 */
package com.calsalia.app.maia.webkit.common;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BridgeFileSearcher {

    /**
     * Accumulates results across recursive scanFile calls; only the top-level call clears it.
     */
    private List<File> mTempFiles = new ArrayList<>();
    private String mTempFilePath;

    private BridgeFileSearcher() {

    }

    private static BridgeFileSearcher getInstance() {
        return Holder.sSearcher;
    }

    public static String getTargetFilePath(String filepath, String targetName) {
        return getInstance().getTempFilePath(filepath, targetName);
    }

    /**
     * Returns a new list, so a later call does not change it.
     */
    public static List<File> getFiles(String filePath) {
        return getInstance().getTempFiles(filePath);
    }

    /**
     * Depth-first walk that appends regular files; subdirectories recurse with isClear false so
     * their files join the same list.
     */
    private void scanFile(String filepath, boolean isClear) {
        if (isClear) {
            mTempFiles.clear();
        }
        if (TextUtils.isEmpty(filepath)) {
            return;
        }

        File parent = new File(filepath);

        if (!parent.exists()) {
            return;
        }

        File[] files = parent.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        scanFile(file.getAbsolutePath(), false);
                    } else if (file.isFile()) {
                        mTempFiles.add(file);
                    }
                } else {
                    return;
                }
            }
        }
    }

    private void searchTargetFile(String filepath, String fileName, boolean isClear) {
        if (isClear) {
            mTempFilePath = null;
        }
        if (TextUtils.isEmpty(filepath)) {
            return;
        }

        File parent = new File(filepath);

        if (!parent.exists()) {
            return;
        }

        File[] files = parent.listFiles();
        if (files != null && files.length > 0) {
            // A trailing slash is dropped so the name can be compared with file paths, e.g.
            // "js/app.js/" becomes "js/app.js".
            if(fileName.endsWith("/")){
                fileName = fileName.substring(0,fileName.length()-1);
            }
            for (File file : files) {
                if (file != null && file.exists()) {
                    // A match inside a subdirectory only stops that level's loop; the parent keeps
                    // scanning, so a later match elsewhere overwrites mTempFilePath.
                    if (file.isDirectory()) {
                        searchTargetFile(file.getAbsolutePath(), fileName, false);
                    } else if (file.getAbsolutePath().endsWith(fileName) && (file.getAbsolutePath().length() == fileName.length()
                            || fileName.startsWith(File.separator)
                            || file.getAbsolutePath().charAt(file.getAbsolutePath().length() - fileName.length() - 1) == File.separatorChar)) {
                        // Match rule: the path ends with the name, and the name is the whole path,
                        // or starts with a separator, or is preceded by a separator. For root
                        // /data/h5 and name js/app.js, /data/h5/dist/js/app.js matches, while
                        // /data/h5/xjs/app.js does not because 'x' precedes the name.
                        mTempFilePath = file.getAbsolutePath();
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    private String getTempFilePath(String filepath, String fileName) {
        searchTargetFile(filepath, fileName, true);
        return mTempFilePath;
    }

    /**
     * An empty path yields a fresh empty list without touching mTempFiles; otherwise the result is
     * a copy of the accumulated list.
     */
    private List<File> getTempFiles(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return new ArrayList<>();
        }
        scanFile(filePath, true);
        return new ArrayList<>(mTempFiles);
    }

    private static class Holder {

        private static BridgeFileSearcher sSearcher = new BridgeFileSearcher();
    }

}
