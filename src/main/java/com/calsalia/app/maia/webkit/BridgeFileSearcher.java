/*
 * Finds files recursively through one lazily created shared instance. getFiles collects every
 * regular file below a directory. getTargetFilePath finds a file whose path ends with a given name
 * at a path boundary. Results are kept in instance fields that each public call resets first, and
 * getFiles returns a copy of the collected list.
 */
package com.calsalia.app.maia.webkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BridgeFileSearcher {

    /**
     * Result of the last target search; null when nothing matched.
     */
    private String mTempFilePath;
    /**
     * Filled across the recursive scanFile calls and cleared only by the top-level call.
     */
    private List<File> mTempFiles =new ArrayList<>();

    private BridgeFileSearcher() {
    }

    private static class Holder {
        private static BridgeFileSearcher sSearcher = new BridgeFileSearcher();
    }

    private static BridgeFileSearcher getInstance() {
        return Holder.sSearcher;
    }

    /**
     * 递归获取目录下某个文件的绝对路径
     */
    public static String getTargetFilePath(File dir, String targetFileName) {
        return getInstance().getTempFilePath(dir, targetFileName);
    }

    public static List<File> getFiles(File dir) {
        return getInstance().getTempFiles(dir);
    }

    /**
     * 递归获取某个目录下的所有文件
     */
    private void scanFile(File dir, boolean init) {
        // init is true only at the top level, so nested calls keep adding to the same list.
        if (init) mTempFiles.clear();
        if (dir == null || !dir.exists())
            return;
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) return;
        for (File file : files) {
            if (file == null || !file.exists())
                return;
            if (file.isDirectory()) {
                scanFile(file, false);
            } else if (file.isFile()) {
                mTempFiles.add(file);
            }
        }
    }

    /**
     * 递归获取目录下某个文件的绝对路径
     */
    private void searchTargetFile(File dir, String targetFileName, boolean init) {
        // Reset so an earlier search's match does not leak into this one.
        if (init) mTempFilePath = null;
        if (dir == null || !dir.exists()) return;
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) return;
        //去掉targetFileName末尾的“/”
        if (targetFileName.endsWith("/"))
            targetFileName = targetFileName.substring(0, targetFileName.length() - 1);
        for (File file : files) {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                searchTargetFile(file, targetFileName, false);
            } else {
                String path = file.getAbsolutePath();
                // The name must end the path at a boundary: it is the whole path, it starts with a
                // separator, or a separator comes just before it. For example, "b.txt" matches
                // "/x/b.txt" but not "/x/ab.txt".
                if (path.endsWith(targetFileName) && (path.length() == targetFileName.length()
                        || targetFileName.startsWith(File.separator)
                        || path.charAt(path.length() - targetFileName.length() - 1) == File.separatorChar)) {
                    mTempFilePath = file.getAbsolutePath();
                    // A match ends the scan of the directory it was found in.
                    return;
                }
            }
        }
    }

    private String getTempFilePath(File dir, String targetFileName) {
        searchTargetFile(dir, targetFileName, true);
        return mTempFilePath;
    }

    private List<File> getTempFiles(File dir) {
        scanFile(dir, true);
        // Returns a copy so a later scan does not change a list the caller already holds.
        return new ArrayList<>(mTempFiles);
    }
}
