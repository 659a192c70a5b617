/*
 * A serializable bundle of watermark data: key, encrypted value, device and app details, network,
 * user, location and mark fields. It exposes setters only, so its values leave the object only
 * through its serialized form or reflective access.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;

public class WMItemModel implements Serializable {

    private String wmKey;
    private String encryptValue;
    private String deviceKey;
    private String osVersion;
    private String brand;
    private String model;
    private String appVersion;
    private String appBuildVersion;
    private String networkType;
    private String userAccount;

    /**
     * Coordinates and street text are kept as strings, with no parsing or range checks here.
     */
    private String gpsLongitude;
    private String gpsLatitude;
    private String streetInfo;

    /**
     * Holds any type; under Java serialization the value must itself be serializable, or writing
     * the object fails.
     */
    private Object extendValue;
    /**
     * Type and time are strings here, unlike WMCacheItemModel, which keeps its type as an int.
     */
    private String markType;
    private String markTime;

    public void setWmKey(String wmKey) {
        this.wmKey = wmKey;
    }

    public void setEncryptValue(String encryptValue) {
        this.encryptValue = encryptValue;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppBuildVersion(String appBuildVersion) {
        this.appBuildVersion = appBuildVersion;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setStreetInfo(String streetInfo) {
        this.streetInfo = streetInfo;
    }

    public void setMarkType(String markType) {
        this.markType = markType;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    public void setExtendValue(Object extendValue) {
        this.extendValue = extendValue;
    }
}
