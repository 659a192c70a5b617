/*
 * Maps each constant to a subfolder name and builds its paths from four parts: the app package
 * name, a fixed three-level prefix, the caller's root name, and then the subfolder. getRootPath
 * returns that relative path, and getRootAbsolutePath puts the storage root from FileUtils in
 * front of it. getAbsolutePath appends the subfolder and creates the directories when they are
 * absent. getFiles searches the directory that getAbsolutePath returns.
 */
package com.calsalia.app.maia.webkit.directory;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.common.BridgeFileSearcher;

import java.io.File;
import java.util.List;

public enum DirectoryTypeOfBridge implements DirectoryType{

    /**
     * 主要用于从相册选择的图片
     */
    PHOTO("photos"),

    /**
     * 界面地址等下载的文件
     */
    DOWNLOAD("downloads"),

    /**
     * 无需扫描的文件
     */
    NOCSAN("noscan"),

    /**
     * 用与存放视频的路径
     */
    VIDEO("videos"),
    /**
     * 用于存放音频的路径
     */
    AUDIO("audios"),

    /**
     * 保存临时对象
     */
    DATA("data"),

    /**
     * 保存临时对象列表
     */
    DATAS("datas")
    ;

    /**
     * 文件夹名称
     */
    private String fileName;

    private static final String FILE_OPEN_PATH = "longfor";
    private static final String FILE_OPEN_PATH_MAIA = FILE_OPEN_PATH + File.separator + "maia";
    /**
     * Relative prefix built from the two constants above; with a '/' separator it is
     * longfor/maia/LightApp.
     */
    private static final String FILE_OPEN_PATH_BRIDGE = FILE_OPEN_PATH_MAIA + File.separator + "LightApp";

    DirectoryTypeOfBridge(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getAbsolutePath(String rootName) {
        // The directory is created on demand, so getFiles searches a path that normally exists;
        // the result of mkdirs is not checked, and the path is returned even if creation failed.
        File file = new File(getRootAbsolutePath(rootName) + File.separator + fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Unlike getAbsolutePath, this builds only the relative path and never touches the file
     * system.
     */
    public String getPath(String rootName){
        return getRootPath(rootName) + File.separator + fileName;
    }

    @Override
    public List<File> getFiles(String rootName) {
        return BridgeFileSearcher.getFiles(getAbsolutePath(rootName));
    }

    public static String getRootPath(String rootName) {
        // For rootName "app" this gives <package>/longfor/maia/LightApp/app, where <package> is
        // the application's package name.
        return AppUtils.getPackageName(GlobalConfig.getApplication()) + File.separator + FILE_OPEN_PATH_BRIDGE + File.separator + rootName;
    }

    public static String getRootAbsolutePath(String rootName) {
        return FileUtils.getRootPath(GlobalConfig.getApplication()) + File.separator + DirectoryTypeOfBridge.getRootPath(rootName);
    }
}
