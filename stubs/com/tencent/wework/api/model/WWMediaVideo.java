// Stand-in for the WeCom OpenSDK video message.
package com.tencent.wework.api.model;

public class WWMediaVideo extends WWMediaFile {
}
