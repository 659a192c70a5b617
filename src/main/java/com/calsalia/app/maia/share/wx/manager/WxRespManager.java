/*
 * Handles the responses the WeChat SDK delivers after a send; responses for any other command are
 * ignored. A user cancel notifies listeners under "wx_maia_share". Any other error code is logged
 * as a "share_internal_fail" event with its type, code and message, using the context stored by
 * WechatManager.init.
 */
package com.calsalia.app.maia.share.wx.manager;

import com.calsalia.app.maia.share.ShareListenerManager;
import com.calsalia.app.maia.sharp.util.SharpUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

public class WxRespManager {

    /**
     * 微信分享响应处理
     *
     * @param resp 微信SDK返回的响应对象
     */
    public static void handleShareResp(BaseResp resp) {
        if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:

                    // Nothing is notified on success because sendReq already called notifySuccess.
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:

                    ShareListenerManager.get().notifyCancel("wx_maia_share");
                    break;
                default:
                    //分享内部失败
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "1");
                    params.put("code", "" + resp.errCode);
                    params.put("errmsg", resp.errStr);
                    SharpUtils.writeEventVersion(WechatManager.get().getContext(), "share_internal_fail", params);
                    break;
            }
        }

    }

}
