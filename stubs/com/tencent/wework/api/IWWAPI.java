// Stand-in for the WeCom (WeChat Work) OpenSDK handle: the WeCom app is not on this host, so it is never
// installed and every send is refused.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    int getWWAppSupportAPI();

    boolean sendMessage(WWBaseMessage message);
}
