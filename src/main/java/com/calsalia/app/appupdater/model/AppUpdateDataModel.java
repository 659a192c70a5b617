package com.calsalia.app.appupdater.model;

import java.io.Serializable;

/** The version check's data: whether there is a new version, and its package. Gson-bound. */
public class AppUpdateDataModel implements Serializable {
    /** 1: a newer version exists, 0: up to date. */
    private int haveNewVersion;
    private boolean forceUpdate;
    private int versionCode;
    private String content;
    private String downloadUrl;
    /** MD5 of the package. */
    private String checksum;

    public int getHaveNewVersion() {
        return haveNewVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChecksum() {
        return checksum;
    }
}
