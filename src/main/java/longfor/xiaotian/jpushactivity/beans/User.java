/*
 * Holds one logged-in user's fields behind read-only getters. The class has no setters or
 * constructor arguments, so each field stays null until something outside it fills it in.
 * App.setAlias and MaiaHelper.setAPMUserAccount read getUserCode.
 */
package longfor.xiaotian.jpushactivity.beans;

import java.util.ArrayList;

/** The login data the H5 page hands over (HomeJSInterface.loginData), parsed by LoginParser. */
public class User {
    private String userName;
    private String userCode;
    private String userRole;
    private String projectCode;
    private String phone;
    private String indexUrl;
    private String shopCode;
    /**
     * Null unless filled in. getShopCodeList hands out this same list rather than a copy, so a
     * caller's changes show up here.
     */
    private ArrayList<String> shopCodeList;

    public String getUserName() {
        return userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public String getShopCode() {
        return shopCode;
    }

    public ArrayList<String> getShopCodeList() {
        return shopCodeList;
    }
}
