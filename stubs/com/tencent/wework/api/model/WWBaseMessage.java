// Stand-in for the WeCom OpenSDK message base: the sender fields the caller fills.
package com.tencent.wework.api.model;

public abstract class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
