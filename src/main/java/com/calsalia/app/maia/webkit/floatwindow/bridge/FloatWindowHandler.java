/*
 * Dispatches web bridge messages by path to an IFloatWindowCallBack: the config path, the
 * show-action path and the add-float-window path. Each takes a callback name from the query map
 * and passes it on, and config also parses a JSON button list from the custom parameter. It
 * returns true for these three paths even when the callback is null or nothing is forwarded, and
 * false for any other path.
 */
package com.calsalia.app.maia.webkit.floatwindow.bridge;

import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;

import java.util.List;
import java.util.Map;

public class FloatWindowHandler implements IBridgehandler {
    private IFloatWindowCallBack floatWindowCallBack;
    public static final String HANDLER_NAME = "floatWindow";

    public static final String CONFIG = "/config";//config?custom=...&callback=...
    public static final String SHOW_ACTION = "/showAction";//showAction?callback=...
    public static final String ADD_FLOAT_WINDOW = "/addFloatWindow";//addFloatWindow?callback=...

    public FloatWindowHandler(IFloatWindowCallBack callBack){
        this.floatWindowCallBack = callBack;
    }

    @Override
    public boolean handler(Message message) {
        switch (message.getPath()){
            case CONFIG:
                Map<String, String> params = message.getQueryMap();
                // A CONFIG message with no query map returns true without calling configCustom at
                // all, unlike the other two paths.
                if(params != null) {
                    String json = params.get("custom");
                    String callback = params.get("callback");
                    if(floatWindowCallBack != null) {
                        try {
                            // When parsing fails, configCustom is still called with a null list
                            // and the same callback, so the receiver gets a call on both outcomes.
                            List<WebBottomButtonBean> bottomButtonBeans = JsonUtils.fromJsonArray(json, new TypeToken<List<WebBottomButtonBean>>() {}.getType());
                            floatWindowCallBack.configCustom(bottomButtonBeans, callback);
                        }catch (Exception e){
                            floatWindowCallBack.configCustom(null, callback);
                        }
                    }
                }
                return true;
            case SHOW_ACTION:
                if(floatWindowCallBack != null){
                    // A present query map without a callback key forwards null, while a missing
                    // map forwards an empty string.
                    String callback = null;
                    Map<String, String> actionParam = message.getQueryMap();
                    if(actionParam != null) {
                        callback = actionParam.get("callback");
                        floatWindowCallBack.showAction(callback);
                    }else {
                        floatWindowCallBack.showAction("");
                    }

                }
                return true;
            case ADD_FLOAT_WINDOW:
                if(floatWindowCallBack != null){
                    String callback = null;
                    Map<String, String> actionParam = message.getQueryMap();
                    if(actionParam != null) {
                        callback = actionParam.get("callback");
                        floatWindowCallBack.addFloatWindow(callback);
                    }else {
                        floatWindowCallBack.addFloatWindow("");
                    }
                }
                return true;
            default:
                // Unrecognised paths return false, leaving the message unhandled by this handler.
                return false;
        }
    }
}
