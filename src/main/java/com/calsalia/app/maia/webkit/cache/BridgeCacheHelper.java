package com.calsalia.app.maia.webkit.cache;

import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;

import java.io.File;
import java.io.IOException;

/**
 * Clears a light app's cached files: all of them, one kind, or one file inside the app's folders.
 */
public class BridgeCacheHelper {

    private static final String FAIL = "删除失败";

    public static void clear(String appKey, CacheClearCallback callback) {
        done(deleteFolder(new File(DirectoryTypeOfBridge.getRootAbsolutePath(appKey))), callback, FAIL);
    }

    public static void clear(String appKey, BridgeCacheType type, CacheClearCallback callback) {
        done(deleteFolder(new File(type.getDirectoryType().getAbsolutePath(appKey))), callback, FAIL);
    }

    /**
     * Only a file inside the app's own folder may be deleted.
     */
    public static void clearFile(String appKey, String filePath, CacheClearCallback callback) {
        File file = new File(filePath);
        try {
            String root = new File(DirectoryTypeOfBridge.getRootAbsolutePath(appKey)).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(root)) {
                callback.onFail("文件不属于当前应用");
                return;
            }
        } catch (IOException e) {
            callback.onFail(e.getMessage());
            return;
        }
        if (!file.exists()) {
            callback.onFail("文件不存在");
            return;
        }
        done(file.isDirectory() ? FileUtils.deleteDir(file) : file.delete(), callback, FAIL);
    }

    /**
     * A folder that is not there is already clear.
     */
    private static boolean deleteFolder(File folder) {
        return !folder.exists() || FileUtils.deleteDir(folder);
    }

    private static void done(boolean ok, CacheClearCallback callback, String message) {
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onFail(message);
        }
    }
}
