/*
 * Turns an intercepted URL into an app key, a file path and a URL type, then maps them to a file
 * inside the locally installed offline package. parse accepts three kinds of input: a mares scheme
 * (last path segment, plus version and download URL from the query), an appId.miniapp host, and
 * local-offline hosts in path or dot form. Anything else yields null. getFile builds
 * offlineRoot/version/filePath, taking the version from MiniAppCache for mini apps and from
 * BridgeOffLineCache otherwise. It returns the file only if it exists and its canonical path stays
 * within the version directory.
 */
package com.calsalia.app.maia.webkit.offline;

import android.net.Uri;
import android.text.TextUtils;

import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * 本地离线的数据Model，适用解析所有的离线拦截请求使用
 */
public class BridgeLocalOfflineModel implements Serializable {

    private String mAppKey;
    private String mVersionCode;
    private String mFilePath; // 文件路径
    private UrlType mUrlType; // 链接类型
    private String mDownloadUrl;

    public BridgeLocalOfflineModel(String appKey, String filePath, UrlType urlType) {
        mAppKey = appKey;
        mFilePath = filePath;
        mUrlType = urlType;
    }

    /**
     * Used for the mares form; it sets no app key, so isValidData and getFile treat such a model
     * as incomplete.
     */
    public BridgeLocalOfflineModel(String filePath, String versionCode, String downloadUrl, UrlType urlType) {
        mFilePath = filePath;
        mVersionCode = versionCode;
        mDownloadUrl = downloadUrl;
        mUrlType = urlType;
    }

    /**
     * 通过URI 解析数据
     * 支持解析以下方式：
     * 1、mares 资源方式
     * 2、MiniApp 方式
     * mini-app://appId.miniapp/
     * 3、快应用方式
     * scheme://local-offline/appKey/index.html
     * scheme://local-offline.appKey/index.html
     */
    public static BridgeLocalOfflineModel parse(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        // Checked before the host because this form is read from the path and query only; any
        // scheme that starts with mares, such as maresx, also matches.
        if (scheme.startsWith("mares")) {
            return new BridgeLocalOfflineModel(uri.getLastPathSegment(),
                    uri.getQueryParameter("version"),
                    uri.getQueryParameter("downloadUrl"),
                    UrlType.MINI_APP_JS);
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // 处理MiniApp 方式
        if (host.endsWith(".miniapp")) {
            // Example: host wx1.miniapp gives app key wx1 and keeps the URI path as the file path,
            // while a host like a.b.miniapp splits into three parts and is rejected.
            String[] split = host.split("\\.");
            if (split.length != 2) {
                return null;
            }
            return new BridgeLocalOfflineModel(split[0], uri.getPath(), UrlType.MINI_APP);
        }
        // 处理快应用 方式
        if (!host.startsWith("local-offline")) {
            return null;
        }
        if (TextUtils.equals(host, "local-offline")) {
            // local-offline/appKey/path 方式
            String path = uri.getPath();
            String urlString = host + (TextUtils.isEmpty(path) ? "" : path);
            String targetSuffix = urlString.replace("local-offline/", "");
            if (TextUtils.isEmpty(targetSuffix)) {
                return null;
            }
            String[] paths = targetSuffix.split("/");
            if (paths.length <= 0) {
                return null;
            }
            String appKey = paths[0];
            String filePath = targetSuffix.substring(appKey.length());
            return new BridgeLocalOfflineModel(appKey, filePath, UrlType.FAST_APP);
        } else {
            // local-offline.appKey 方式
            String[] split = host.split("\\.");
            // Only a host of exactly two labels whose first is local-offline passes, so
            // local-offline.demo gives app key demo, while local-offline.a.b or
            // local-offlinex.demo return null.
            if (split.length == 2) {
                if (TextUtils.equals(split[0], "local-offline")) {
                    return new BridgeLocalOfflineModel(split[1], uri.getPath(), UrlType.FAST_APP);
                }
            }
            return null;
        }
    }

    /**
     * 通过字符串URL 解析数据
     */
    public static BridgeLocalOfflineModel parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = null;
        // A parse exception leaves uri null, which the Uri overload turns into a null result.
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        return parse(uri);
    }

    /**
     * 直接通过URL 获取匹配的离线资源文件
     */
    public static File getFile(String url) {
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model == null) {
            return null;
        }
        return model.getFile();
    }

    public static String getFileUri(String url) {
        File file = getFile(url);
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file).toString();
    }

    public String getFileUri() {
        File file = getFile();
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file).toString();
    }

    public File getFile() {
        // URLs of type OTHER and incomplete models never resolve to a file.
        if (!isValidData() || getUrlType() == UrlType.OTHER) {
            return null;
        }
        // The app key becomes a directory name, so keys containing separators and the dot names
        // are refused before any path is built.
        if (!isPlainName(getAppKey())) {
            return null;
        }
        // 文件路径
        String offlineAbsolutePath = BridgeUtil.getOpenResourcesAbsolutePath(getAppKey(), DirectoryTypeOfUpdate.OFFLINE);
        // 获取版本号
        String htmlVersion;
        if (getUrlType() == UrlType.MINI_APP) {
            // Both version lookups are given "0" as the default version.
            htmlVersion = MiniAppCache.getVersionCode(getAppKey(), String.valueOf(0));
        } else {
            htmlVersion = BridgeOffLineCache.getHtmlVersion(getAppKey(), String.valueOf(0));
        }
        File versionDir = new File(offlineAbsolutePath + File.separator + htmlVersion);
        File targetFile;
        // A mini-app URL with no path resolves to the version directory itself, which isInsideDir
        // accepts because equal paths pass.
        if (getUrlType() == UrlType.MINI_APP && TextUtils.isEmpty(getFilePath())) {
            // MiniApp 方式的URL 无路径时，格式为：mini-app://appId.miniapp
            targetFile = versionDir;
        } else {
            targetFile = new File(offlineAbsolutePath + File.separator + htmlVersion + File.separator + getFilePath());
        }
        // Guards the file path, which comes from the URL: a path such as /../../x canonicalises to
        // a place outside the version directory and yields null.
        if (!isInsideDir(versionDir, targetFile)) {
            return null;
        }
        if (!targetFile.exists()) {
            return null;
        }
        return targetFile;
    }

    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name)
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private static boolean isInsideDir(File dir, File target) {
        try {
            String dirPath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator is appended so that a target under a sibling such as .../50 is not
            // accepted for the directory .../5.
            return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public UrlType getUrlType() {
        return mUrlType;
    }

    public boolean isValidData() {
        if (mUrlType == UrlType.MINI_APP) {
            return !TextUtils.isEmpty(mAppKey);
        } else {
            // Types other than mini app also need a file path, since an empty one would point at
            // the version directory itself.
            return !TextUtils.isEmpty(mAppKey) && !TextUtils.isEmpty(mFilePath);
        }
    }
}
