package com.calsalia.app.maia.sharp.env;

public class SharpEnvSettings {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SharpEnvSettings mInstance = null;
    private SharpEnvironmentType mModuleEnv;

    private SharpEnvSettings() {

    }

    public static SharpEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (SharpEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new SharpEnvSettings();
                }
            }
        }

        return mInstance;
    }

    /**
     * Null unless set; SharpEnvironmentType.get then falls back to MAIA_ENV.
     */
    public SharpEnvironmentType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(SharpEnvironmentType mModuleEnv) {
        this.mModuleEnv = mModuleEnv;
    }
}
