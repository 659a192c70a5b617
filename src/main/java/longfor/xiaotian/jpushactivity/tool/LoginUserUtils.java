/*
 * Reads fields of the current user held by the LoginParser singleton, returning an empty string
 * when no user is set instead of failing. When a user exists, each field is returned as the user
 * object gives it.
 */
package longfor.xiaotian.jpushactivity.tool;

import longfor.xiaotian.jpushactivity.beans.LoginParser;

public class LoginUserUtils {
    public static String getUserName() {
        return LoginParser.get().getUser() != null ? LoginParser.get().getUser().getUserName() : "";
    }

    public static String getUserCode() {
        return LoginParser.get().getUser() != null ? LoginParser.get().getUser().getUserCode() : "";
    }

    public static String getRoleCode() {
        return LoginParser.get().getUser() != null ? LoginParser.get().getUser().getUserRole() : "";
    }

    public static String getProjectCode() {
        return LoginParser.get().getUser() != null ? LoginParser.get().getUser().getProjectCode() : "";
    }

    public static String getPhone() {
        return LoginParser.get().getUser() != null ? LoginParser.get().getUser().getPhone() : "";
    }

    public static String getIndexUrl() {
        return LoginParser.get().getUser() != null ? LoginParser.get().getUser().getIndexUrl() : "";
    }

}
