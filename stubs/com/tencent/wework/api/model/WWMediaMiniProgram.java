// Stand-in for the WeCom OpenSDK mini-program message.
package com.tencent.wework.api.model;

public class WWMediaMiniProgram extends WWMediaMessage {
    public String schema;
    public String username;
    public String path;
    public String webpageUrl;
    public byte[] hdImageData;
}
