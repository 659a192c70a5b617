package com.calsalia.app.maia.webkit.mini.update;

public class MiniAppEnvSettings {

    private MiniAppRequestType mModuleEnv;

    private volatile static MiniAppEnvSettings mInstance = null;

    private MiniAppEnvSettings() {
    }

    public static MiniAppEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (MiniAppEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new MiniAppEnvSettings();
                }
            }
        }
        return mInstance;
    }

    public MiniAppRequestType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(MiniAppRequestType moduleEnv) {
        this.mModuleEnv = moduleEnv;
    }

    public void setModuleEnv(int value) {
        MiniAppRequestType moduleEnvs = null;
        for (MiniAppRequestType type : MiniAppRequestType.values()) {
            if (type.getValue() == value) {
                moduleEnvs = type;
                break;
            }
        }
        this.mModuleEnv = moduleEnvs;
    }

}
