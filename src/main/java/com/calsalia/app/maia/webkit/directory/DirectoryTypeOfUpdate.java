/*
 * Resolves the OFFLINE, ZIP and JSSDK folders under a storage root picked by the RootFileType in
 * the web kit configuration, falling back to DEFAULT when none is set. getRootFileType feeds both
 * getRootPath and getRootAbsolutePath, so the relative part and the absolute base follow the same
 * root type. getAbsolutePath appends the subfolder and creates it on demand, and getFiles searches
 * the directory it returns.
 */
package com.calsalia.app.maia.webkit.directory;

import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.webkit.common.BridgeFileSearcher;
import com.calsalia.app.maia.webkit.common.BridgeManager;

import java.io.File;
import java.util.List;

/**
 * 用于更新包专用路径
 */
public enum DirectoryTypeOfUpdate implements DirectoryType{

    /**
     * 离线包
     */
    OFFLINE("main"),

    /**
     * 离线压缩包
     */
    ZIP("zips"),

    /**
     * jssdk路径
     */
    JSSDK("jssdk");

    /**
     * 文件夹名称
     */
    private String fileName;

    private static final String FILE_OPEN_PATH = "longfor";
    private static final String FILE_OPEN_PATH_MAIA = FILE_OPEN_PATH + File.separator + "maia";
    private static final String FILE_OPEN_PATH_BRIDGE = FILE_OPEN_PATH_MAIA + File.separator + "LightApp";

    DirectoryTypeOfUpdate(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public  String getAbsolutePath(String rootName) {
        // The mkdirs result is not checked, so a path is returned even when the directory could
        // not be created.
        File file = new File(getRootAbsolutePath(rootName) + File.separator + fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Relative path only, with no directory creation; its shape depends on the current root type.
     */
    public String getPath(String rootName) {
        return getRootPath(rootName) + File.separator + fileName;
    }

    @Override
    public List<File> getFiles(String rootName) {
        return BridgeFileSearcher.getFiles(getAbsolutePath(rootName));
    }

    public static String getRootPath(String rootName) {
        // Only the DEFAULT root puts the package name in front of the prefix. For rootName "app",
        // DEFAULT gives <package>/longfor/maia/LightApp/app, while any other root type gives
        // longfor/maia/LightApp/app.
        if (getRootFileType() == RootFileType.DEFAULT) {
            return AppUtils.getPackageName(GlobalConfig.getApplication()) + File.separator + FILE_OPEN_PATH_BRIDGE + File.separator + rootName;
        }
        return FILE_OPEN_PATH_BRIDGE + File.separator + rootName;
    }

    public static String getRootAbsolutePath(String rootName) {
        // The absolute base comes from the chosen RootFileType's own getAbsolutePath, not from
        // FileUtils as in the bridge directories, so each root type decides where its storage
        // lives.
        return getRootFileType().getAbsolutePath(GlobalConfig.getApplication()) + File.separator + DirectoryTypeOfUpdate.getRootPath(rootName);
    }

    public static RootFileType getRootFileType() {
        // The configured value is read on every call, so changing rootFileType in the config moves
        // all later paths.
        RootFileType rootFileType = BridgeManager.getInstance().getWebKitConfig().rootFileType;
        if (rootFileType == null) {
            return RootFileType.DEFAULT;
        }
        return rootFileType;
    }
}
