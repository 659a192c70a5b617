// Stand-in for the SDK's sign-in module (a sign-in service), absent from this program: nobody is
// signed in, token requests and checks fail, there is no login page and settings are not kept.
package com.calsalia.app.maia.standin;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.common.auth.LoginType;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

import java.util.Map;

@Route(path = BaseConstant.ServicePath.SERVICE_AUTH)
public class AuthServiceImpl implements AuthService {
    private static final String NOT_LOGGED_IN = "401";
    private static final String MESSAGE = "not signed in";

    @Override
    public void init(Context context) {
    }

    @Override
    public void initAuth(Application app) {
    }

    @Override
    public void initAuth(Application app, Map userInfo) {
    }

    @Override
    public Postcard loginPostcard() {
        return null;
    }

    @Override
    public void openLoginPage() {
    }

    @Override
    public void openLoginPage(LoginType type) {
    }

    @Override
    public void getAccessToken(LoginTokenCallback callback) {
        callback.onFail(NOT_LOGGED_IN, MESSAGE);
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public String getLoginName() {
        return null;
    }

    @Override
    public void logout(LogoutCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void clearToken() {
    }

    @Override
    public void checkAccessToken(AuthCallback callback) {
        callback.onFail(NOT_LOGGED_IN, MESSAGE);
    }

    @Override
    public void frontBackSwitchCheckToken(AuthCallback callback) {
        callback.onFail(NOT_LOGGED_IN, MESSAGE);
    }

    @Override
    public void addRequestHeaders(Map<String, Object> newHeaderMap) {
    }

    @Override
    public void gesturesSwitch(boolean open) {
    }

    @Override
    public boolean getGesturesSwitch() {
        return false;
    }

    @Override
    public void openGesturesLogin(GesturesCallback callback) {
        callback.onFail(NOT_LOGGED_IN, MESSAGE);
    }

    @Override
    public void openSetGesturesPass(GesturesCallback callback) {
        callback.onFail(NOT_LOGGED_IN, MESSAGE);
    }

    @Override
    public void passwordLoginEnable(boolean enable) {
    }

    @Override
    public void findPasswordEnable(boolean enable) {
    }

    @Override
    public void registerAccountSwitch(boolean enable) {
    }

    @Override
    public void setGesturesCycle(long minute) {
    }

    @Override
    public String getLoginInfo() {
        return null;
    }

    @Override
    public String getLoginInfoResponse() {
        return null;
    }

    @Override
    public void setPrivacyAgreementStateCallback(PrivacyAgreementStateCallback callback) {
    }
}
