// Stand-in for the NetworkBench APM agent (not served for this host): settings chain and are dropped, start does nothing.
package com.networkbench.agent.impl;

import android.content.Context;

import java.util.Map;

public final class NBSAppAgent {
    private static final NBSAppAgent INSTANCE = new NBSAppAgent();

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return INSTANCE;
    }

    public NBSAppAgent setDefaultCert(boolean defaultCert) {
        return this;
    }

    public NBSAppAgent setRedirectHost(String host) {
        return this;
    }

    public NBSAppAgent setChannelID(String channelId) {
        return this;
    }

    public NBSAppAgent setVersionName(String versionName) {
        return this;
    }

    public NBSAppAgent setStartOption(int option) {
        return this;
    }

    public NBSAppAgent isCustomAppStart(boolean customAppStart) {
        return this;
    }

    public NBSAppAgent encryptionRequired(boolean required) {
        return this;
    }

    public NBSAppAgent enableLogging(boolean enable) {
        return this;
    }

    public void startInApplication(Context context) {
    }

    public static void setLogEnable(boolean enable) {
    }

    public static void setUserIdentifier(String userId) {
    }

    public static void setCustomOnResumeEndIns(String customOnResumeEndIns) {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
    }

    /**
     * Errors are dropped in this stub, while the real agent sends them to its monitoring service.
     */
    public static void reportError(String message, Exception exception, Map<String, Object> params) {
    }

    public static void reportError(String message, Map<String, Object> params) {
    }
}
