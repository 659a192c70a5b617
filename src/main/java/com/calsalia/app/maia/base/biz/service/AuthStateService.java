/*
 * Declares methods that report login and logout outcomes, and the add and remove pairs for the
 * three listener types that receive them.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface AuthStateService extends IProvider {

    /**
     * Takes no account, while a listener's onLoginSuccess receives one.
     */
    void onLoginSuccess();

    void onLogoutSuccess();

    void onLoginFailed();

    void onLogoutFailed();

    @Deprecated
    void addLoginListener(LoginListener listener);

    @Deprecated
    void removeLoginListener(LoginListener listener);

    /**
     * Use this instead of the deprecated addLoginListener; LoginStateListener is generic in the
     * account type, while LoginListener fixes it to String.
     */
    void addLoginStateListener(LoginStateListener listener);

    void removeLoginStateListener(LoginStateListener listener);

    void addLogoutListener(LogoutListener listener);

    void removeLogoutListener(LogoutListener listener);


    interface LogoutListener {
        void onLogoutSuccess();
        void onLogoutFailed();
    }

    @Deprecated
    interface LoginListener {
        void onLoginSuccess(String account);
        void onLoginFailed();
    }

    interface LoginStateListener<T> {
        void onLoginSuccess(T account);
        void onLoginFailed();
    }
}
