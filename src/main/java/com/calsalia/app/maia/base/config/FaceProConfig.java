/*
 * Settings for face verification, built only through create() so that an HTTP options object is
 * always attached.
 */
package com.calsalia.app.maia.base.config;

import com.calsalia.app.maia.base.common.http.HttpOpt;

public class FaceProConfig {

    public int actionCount = 3;
    public HttpOpt httpOpt;
    public boolean isDebug = false;
    /**
     * 人脸SDK key
     */
    public String gaiaApiKey;
    public long sceneId;
    public String faceToken;

    private FaceProConfig() {
    }

    /**
     * Fills httpOpt, so configs made here never start with a null httpOpt. actionCount starts at 3
     * and isDebug at false.
     */
    public static FaceProConfig create() {
        FaceProConfig config = new FaceProConfig();
        config.httpOpt = HttpOpt.create();
        return config;
    }
}
