/*
 * Answers the "mauser" bridge paths by calling the ILoginInfo from BridgeManager's webkit config,
 * to get or refresh the token, read user info, or ask for an auth code. Token and auth-code
 * requests only start work; replies posted on EventBus as TokenInfo, UserInfo or AuthCodeInfo are
 * received on the main thread and sent to the page. A single pending callback name in mJsCallback
 * links a request to its reply. A new message overwrites it, and requestJsMethod clears it once a
 * reply is sent. The handler registers with EventBus in the constructor and unregisters on
 * ON_DESTROY.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.webkit.AuthCodeInfo;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ILoginInfo;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.TokenInfo;
import com.calsalia.app.maia.webkit.UserInfo;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MiniAppLoginInfoHandler implements IBridgehandler, LifecycleObserver {

    public static final String HANDLER_NAME = "mauser";

    private static final String PATH_GET_TOKEN = "/getToken";

    private static final String PATH_GET_AUTH_CODE = "/getAuthCode";

    private static final String PATH_GET_USER_INFO = "/getUserInfo";

    private static final String PARAM_CALLBACK = "callback";

    private static final String PARAM_TOKEN = "token";

    private static final String PRAM_REFRESH = "refresh";

    private static final String PRAM_DATA = "data";

    /**
     * Only one request waits at a time: a second request made before the reply arrives replaces
     * the first, and the value is cleared after any reply is sent.
     */
    private String mJsCallback;

    private Message mMessage;

    private final WeakReference<IMaiaWebView> mWebViewReference;

    /**
     * Both registrations happen here; onDestroy undoes the EventBus one, so the owner must reach
     * ON_DESTROY.
     */
    public MiniAppLoginInfoHandler(IMaiaWebView webView, LifecycleOwner owner) {
        mWebViewReference = new WeakReference<>(webView);
        owner.getLifecycle().addObserver(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;
        String path = message.getPath();
        ILoginInfo instance = BridgeManager.getInstance().getWebKitConfig().getLoginInfo();
        // With an empty query map the previous callback name is kept.
        if (!CollectionUtils.isEmpty(message.getQueryMap())) {
            mJsCallback = message.getQueryMap().get(PARAM_CALLBACK);
        }
        // A missing ILoginInfo is answered with CODE_NO_IMPL and still counts as handled; false is
        // returned only for a null message or an unknown path.
        if (instance == null) {
            requestJsMethod(mJsCallback, null, MiniAppLoginInfoStatus.CODE_NO_IMPL);
            return true;
        }
        switch (path) {
            case PATH_GET_TOKEN:
                Map<String, String> param = message.getQueryMap();
                // The value "1" calls refreshToken; missing or empty defaults to "0", and any
                // other value, such as "true", calls getTokenAsync.
                String isRefresh = TextUtils.isEmpty(param.get(PRAM_REFRESH)) ? "0" : param.get(PRAM_REFRESH);
                if (TextUtils.equals(isRefresh, "1")) {
                    instance.refreshToken();
                } else {
                    instance.getTokenAsync();
                }
                break;
            case PATH_GET_USER_INFO:
                // Get user info.
                callbackUserInfoToH5(instance.getUserInfo());
                break;
            case PATH_GET_AUTH_CODE:
                Map queryMap = message.getQueryMap();

                String channel = (String) queryMap.get("channel");
                String bucode = (String) queryMap.get("bucode");
                String ext = (String) queryMap.get("ext");
                LogUtils.d("channel = " + channel + " ,bucode = " + bucode);
                // A false return is answered at once with CODE_NO_IMPL; otherwise the reply waits
                // for an AuthCodeInfo event.
                boolean isImpl = instance.getAuthCode(channel, bucode, ext);
                if (!isImpl) {
                    requestJsMethod(mJsCallback, null, MiniAppLoginInfoStatus.CODE_NO_IMPL);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each event goes to whatever callback is pending at that moment, and it is dropped when none
     * is pending, because requestJsMethod returns on an empty callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginInfo(TokenInfo tokenInfo) {
        callbackTokenInfoToH5(tokenInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfo(UserInfo userInfo) {
        callbackUserInfoToH5(userInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveAuthCodeInfo(AuthCodeInfo authCodeInfo) {
        callbackAuthCodeInfoToH5(authCodeInfo);
    }


    private void callbackUserInfoToH5(UserInfo userInfo) {
        if (userInfo != null) {
            HashMap<String, Object> jsParam = new HashMap<>();
            jsParam.put(PRAM_DATA, userInfo);
            requestJsMethod(mJsCallback, jsParam, MiniAppLoginInfoStatus.SUCCESS);
        } else {
            // setMessage returns a new status with code 1000 and this text, and leaves the shared
            // constant's message unchanged.
            requestJsMethod(mJsCallback, null, MiniAppLoginInfoStatus.CODE_GET_TOKEN_FAIL.setMessage("获取用户信息失败"));
        }
    }

    private void callbackTokenInfoToH5(TokenInfo tokenInfo) {
        // A null TokenInfo is ignored and leaves the callback pending.
        if (tokenInfo != null) {
            HashMap hashMap = new HashMap();
            hashMap.put(PRAM_DATA, tokenInfo.getToken());
            MiniAppLoginInfoStatus status = getTypeStatusByCode(tokenInfo.getStatus());
            // The message is joined without a space, e.g. message "ok" with code 5 gives
            // "okcode=5"; a status code with no matching constant, such as 42, maps to
            // CODE_ELSE_ERROR (1006).
            requestJsMethod(mJsCallback, hashMap,
                    status.setMessage(tokenInfo.getMessage() + "code=" + tokenInfo.getCode()));
        }
    }

    private void callbackAuthCodeInfoToH5(AuthCodeInfo authCodeInfo) {
        if (authCodeInfo != null) {
            HashMap<String, Object> jsParam = new HashMap<>();
            jsParam.put(PRAM_DATA, authCodeInfo);
            MiniAppLoginInfoStatus status = getTypeStatusByCode(authCodeInfo.getStatus());
            requestJsMethod(mJsCallback, jsParam, status.setMessage(authCodeInfo.getMessage()));
        }
    }

    /**
     * Maps a status code to its status, or CODE_ELSE_ERROR if none matches.
     */
    private MiniAppLoginInfoStatus getTypeStatusByCode(int status) {
        for (MiniAppLoginInfoStatus type : MiniAppLoginInfoStatus.values()) {
            if (type.status() == status) {
                return type;
            }
        }
        return MiniAppLoginInfoStatus.CODE_ELSE_ERROR;
    }

    /**
     * Returns without sending when the web view has been collected or the callback is empty; after
     * a send it clears mJsCallback and logs the status message at error level.
     */
    private void requestJsMethod(String jsCallback, Map<String, Object> param, TypeStatus type) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        BridgeUtil.requestJsMethod(webView, jsCallback, param, type.status(), type.message(), mMessage.isInvokeFromQuickJs());
        // Answered: a later TokenInfo/UserInfo/AuthCodeInfo post is for whichever page asks next.
        mJsCallback = null;
        LogUtils.e(type.message());
    }
}
