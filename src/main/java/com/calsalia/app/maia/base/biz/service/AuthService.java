/*
 * Declares the login provider. It covers setup with the Application and optional user info,
 * opening the login page or getting its ARouter Postcard, token access and checks, logout, gesture
 * passwords, and switches for password login, password recovery and registration. Results come
 * back through the nested callbacks, and AuthCallback separates network failures from other
 * failures. Privacy agreement state is read and written through a callback that the host supplies.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.auth.LoginType;

import java.util.Map;

public interface AuthService extends IProvider {

    void initAuth(Application app);

    /**
     * Takes a raw Map, so its key and value types are not checked.
     */
    void initAuth(Application app, Map userInfo);

    /**
     * Returns the login route instead of navigating, so the caller decides when to navigate.
     */
    Postcard loginPostcard();

    void openLoginPage();
    void openLoginPage(LoginType type);

    void getAccessToken(LoginTokenCallback callback);

    boolean isLogin();
    String getLoginName();


    void logout(LogoutCallback callback);

    void clearToken();

    void checkAccessToken(AuthCallback callback);

    /**
     * A separate token check for switching between foreground and background, reporting through
     * the same AuthCallback as checkAccessToken.
     */
    void frontBackSwitchCheckToken(AuthCallback callback);

    void addRequestHeaders(Map<String, Object> newHeaderMap);

    void gesturesSwitch(boolean open);
    boolean getGesturesSwitch();
    void openGesturesLogin(GesturesCallback callback);

    void openSetGesturesPass(GesturesCallback callback);


    /**
     * @param enable 密码登录是否可用
     */
    void passwordLoginEnable(boolean enable);
    void findPasswordEnable(boolean enable);
    void registerAccountSwitch(boolean enable);
    /**
     * The parameter is named in minutes.
     */
    void setGesturesCycle(long minute);
    String getLoginInfo();
    String getLoginInfoResponse();

    void setPrivacyAgreementStateCallback(PrivacyAgreementStateCallback callback);

    public interface GesturesCallback {
        void onFail(String errorCode, String errorMessage);
        void onSuccess();
    }

    public interface LoginTokenCallback {
        void onSuccess(String token);
        void onFail(String errorCode, String errorMessage);
    }

    public interface AuthCallback {
        void onSuccess();
        void onNetworkFailed(String errorCode, String errorMessage);
        void onFail(String errorCode, String errorMessage);
    }

    public interface LogoutCallback {
        void onSuccess();
        void onFail(String errorCode, String errorMessage);
    }

    /**
     * The host implements this so the provider can read and store whether the user agreed to the
     * privacy agreement.
     */
    public interface PrivacyAgreementStateCallback {

        public boolean getPrivacyAgreementState();
        public void setPrivacyAgreementState(boolean isAgree);
    }

}
