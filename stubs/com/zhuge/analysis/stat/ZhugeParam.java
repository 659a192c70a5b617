// Stand-in for the Zhuge analytics SDK's init parameters (not served): holds the values the builder is given.
package com.zhuge.analysis.stat;

public final class ZhugeParam {
    public final String appKey;
    public final String appChannel;
    public final String did;

    private ZhugeParam(Builder builder) {
        appKey = builder.appKey;
        appChannel = builder.appChannel;
        did = builder.did;
    }

    public static final class Builder {
        private String appKey;
        private String appChannel;
        private String did;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder did(String did) {
            this.did = did;
            return this;
        }

        public ZhugeParam build() {
            return new ZhugeParam(this);
        }
    }
}
