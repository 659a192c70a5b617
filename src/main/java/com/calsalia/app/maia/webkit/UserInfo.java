package com.calsalia.app.maia.webkit;

/**
 * The signed-in user that the host app hands to mini-apps (ILoginInfo.getUserInfo,
 * JsBridgeService.callbackUserInfo); the whole object goes to the page as its data.
 */
public class UserInfo {

    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
