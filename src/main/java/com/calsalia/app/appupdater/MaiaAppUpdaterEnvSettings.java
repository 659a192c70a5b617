package com.calsalia.app.appupdater;

/**
 * Double-checked locking. Because of volatile, other threads see only a fully constructed
 * instance.
 */
public class MaiaAppUpdaterEnvSettings {
	private volatile static MaiaAppUpdaterEnvSettings mInstance;

    private AppUpdateRequestType mModuleEnv;
    private String mBaseUri;

    private MaiaAppUpdaterEnvSettings() {
    }

    public static MaiaAppUpdaterEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (MaiaAppUpdaterEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new MaiaAppUpdaterEnvSettings();
                }
            }
        }
        return mInstance;
    }

    public AppUpdateRequestType getModuleEnv() {
        return mModuleEnv;
    }

    /**
     * A non-null value overrides GlobalConfig in AppUpdateRequestType.get(). Set null to fall
     * back.
     */
    public void setModuleEnv(AppUpdateRequestType moduleEnv) {
        this.mModuleEnv = moduleEnv;
    }

    public String getBaseUri() {
        return mBaseUri;
    }

    /**
     * A non-empty base URI (e.g. a local server's) replaces the environment's own for the version
     * check and the gray-release calls. Null restores it.
     */
    public void setBaseUri(String baseUri) {
        this.mBaseUri = baseUri;
    }
}
