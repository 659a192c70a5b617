/*
 * Holds one location result: coordinates as strings, optional address parts, a locationType
 * telling which manager built it, a message, and a code where 0 means success. Fields are set only
 * through the constructors and exposed through getters.
 */
package com.calsalia.app.maia.base.common.location;

public class MaiaLocation {
    private String latitude;//纬度
    private String longitude;//经度
    /**
     * In the shown managers this is 0 for Android LocationManager results and 1 for Tencent
     * results.
     */
    private int locationType;
    private String address;
    /**
     * Boxed, so it stays null when the object is built through the shorter constructors.
     */
    private Integer areaStat;
    private String nation;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String town;
    private String village;
    private String message;//定位信息
    private int code;//定位code 0:定位成功，其余为定位失败

    /**
     * Turns numeric coordinates into text with String.valueOf, for example 31.2 becomes "31.2";
     * all address fields stay null.
     */
    public MaiaLocation(double latitude,double longitude,int locationType,String message,int code) {
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
        this.locationType = locationType;
        this.message = message;
        this.code = code;
    }

    /**
     * Failure results pass null coordinates, and null cannot match a double parameter, so those
     * calls resolve to this constructor.
     */
    public MaiaLocation(String latitude,String longitude,int locationType,String message,int code) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
        this.message = message;
        this.code = code;
    }

    /**
     * The full form, filled field by field from a successful Tencent fix.
     */
    public MaiaLocation(String latitude, String longitude, int locationType, String address, Integer areaStat, String nation, String province, String city, String cityCode, String district, String street, String town, String village, String message, int code) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
        this.address = address;
        this.areaStat = areaStat;
        this.nation = nation;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.town = town;
        this.village = village;
        this.message = message;
        this.code = code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public Integer getAreaStat() {
        return areaStat;
    }

    public String getNation() {
        return nation;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getTown() {
        return town;
    }

    public String getVillage() {
        return village;
    }
}
