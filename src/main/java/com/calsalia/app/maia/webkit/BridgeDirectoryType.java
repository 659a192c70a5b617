/*
 * Names the folders kept for each app key and builds their paths. A relative path joins the
 * package name, a fixed bridge folder, the app key and the folder name. An absolute path puts
 * FileUtils' root in front and creates the folder on demand.
 */
package com.calsalia.app.maia.webkit;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 目录类型枚举
 */
public enum BridgeDirectoryType {
    PHOTO("photos"),
    DOWNLOAD("downloads"),
    OFFLINE("main"),
    ZIP("zips"),
    VIDEO("videos"),
    AUDIO("audios"),
    DATA("data");

    private static final String FILE_OPEN_PATH = "longfor";
    private static final String FILE_OPEN_PATH_MAIA = FILE_OPEN_PATH + File.separator + "maia";
    private static final String FILE_OPEN_PATH_BRIDGE = FILE_OPEN_PATH_MAIA + File.separator + "LightApp";
    private String fileName;

    BridgeDirectoryType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAbsolutePath(String appKey) {
        // Folders are created on first use. The mkdirs result is not checked, so the returned path
        // is the same either way.
        File dir = new File(getRootAbsolutePath(appKey) +  File.separator + fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getPath(String appKey) {
        // Like getAbsolutePath but relative, without the storage root, and it creates nothing.
        return getRootPath(appKey) + File.separator + fileName;
    }

    public List<File> getFiles(String appKey) {
        // Lists every file under the folder recursively through the shared BridgeFileSearcher; the
        // folder is created first if missing.
        return BridgeFileSearcher.getFiles(new File(getAbsolutePath(appKey)));
    }

    public static String getRootPath(String appKey) {
        String pkgName = AppUtils.getPackageName(GlobalConfig.getApplication());
        // With no package name, the package segment is left out. Package p and key k give p, then
        // the fixed bridge folder, then k, joined by separators.
        if (TextUtils.isEmpty(pkgName))
            return FILE_OPEN_PATH_BRIDGE + File.separator + appKey;
        else
            return pkgName + File.separator + FILE_OPEN_PATH_BRIDGE + File.separator + appKey;
    }

    public static String getRootAbsolutePath(String appKey) {
        return FileUtils.getRootPath(GlobalConfig.getApplication()) + File.separator + getRootPath(appKey);
    }
}
