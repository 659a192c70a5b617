/*
 * Public mutable settings for APM and Maia reporting, created through create(). The string fields
 * default to empty and the flags default to false.
 */
package com.calsalia.app.maia.base.config;

public class APMConfig {
    public int nbsOption = 511;

    /*APM的key*/
    public String appAPMKey = "";
    /*APM的env*/
    public String appAPMEnv = "";
    /*maiakey*/
    public String appMaiaKey = "";
    public String APM_URL = "";
    public String APM_URL_TEST = "";
    public String channelID = "";
    public String userAccount = "";
    public String appVersionName = "";
    public boolean isCustomAppStart = false;
    public boolean encryptionRequired = false;
    public boolean enableLogging = false;
    public boolean LogEnable = false;


    private APMConfig() {
    }

    /**
     * Static, so unlike the instance fields this value is shared by every APMConfig and does not
     * depend on which config was created.
     */
    public static String oaAccount = "";

    public static APMConfig create() {
        return new APMConfig();
    }

}
