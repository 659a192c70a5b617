/*
 * Holds one process-wide HttpConfig in a lazily created singleton, with a retry count that falls
 * back to 2 when no config has been set.
 */
package com.calsalia.app.maia.network.common.config;

import com.calsalia.app.maia.base.common.http.HttpConfig;

public class HttpManagerConfig {

    private HttpManagerConfig() {
    }

    public static HttpManagerConfig getInstance() {
        return HttpManagerHolder.INSTANCE;
    }

    private HttpConfig mHttpConfig;
    public HttpConfig getHttpConfig() {
        return mHttpConfig;
    }
    public void setHttpConfig(HttpConfig httpConfig) {
        this.mHttpConfig = httpConfig;
    }
    public int getMaxConnectRetryNum(){
        // Before setHttpConfig is called, or after it is given null, the retry limit is 2, which
        // matches NetworkConfig.MAX_RECONN_NUM.
        if (mHttpConfig==null) {
            return 2;
        }
        return mHttpConfig.maxConnectRetryNum;
    }
    /**
     * The holder class loads on the first getInstance call, so class initialization creates the
     * instance lazily and only once.
     */
    private static class HttpManagerHolder {
        private static final HttpManagerConfig INSTANCE = new HttpManagerConfig();
    }

}
