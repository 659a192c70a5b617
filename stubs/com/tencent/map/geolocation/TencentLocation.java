/*
 * Stand-in for the Tencent location SDK's fix (a device location service, not served): see
 * TencentLocationManager. Address fields stay empty: there is no geocoding here.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NETWORK = 1;
    int ERROR_BAD_JSON = 2;

    double getLatitude();

    double getLongitude();

    String getAddress();

    Integer getAreaStat();

    String getNation();

    String getProvince();

    String getCity();

    String getCityCode();

    String getDistrict();

    String getStreet();

    String getTown();

    String getVillage();
}
