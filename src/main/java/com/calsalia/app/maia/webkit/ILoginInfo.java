/*
 * Contract for a login provider supplying tokens and user info; getAuthCode returns false unless
 * an implementation overrides it.
 */
package com.calsalia.app.maia.webkit;

public interface ILoginInfo {
    /**
     * 获取凭证
     */
    void getTokenAsync();

    /**
     * 刷新凭证
     */
    void refreshToken();

    /**
     * 获取授权码，默认不处理
     */
    default boolean getAuthCode(String user, String pwd, String mac) {
        return false;
    }

    /**
     * 获取用户信息
     */
    UserInfo getUserInfo();
}
