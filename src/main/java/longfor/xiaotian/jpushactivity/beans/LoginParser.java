/*
 * Keeps the logged-in user as a JSON string in preferences and exposes it through one shared
 * instance. getUserFromPre caches the raw string, and getUser parses it once and caches the User.
 * setUserToPre validates and saves new JSON, then drops the parsed User so the next getUser parses
 * again. onLogin runs its follow-up steps only when new, valid data was stored. onLogout clears
 * the web cache, push alias, stored login, notifications and ad files.
 */
package longfor.xiaotian.jpushactivity.beans;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;

import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.tool.AdvertisementUtils;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.PermissionUtils;
import longfor.xiaotian.jpushactivity.tool.PreferenceTool;
import longfor.xiaotian.jpushactivity.tool.WebCacheUtils;

public class LoginParser {
    private static final String LOGIN_INFO = "loginInfo";
    private User user = null;
    private String userStrPre = null;
    private static final String[] PERMISSIONS_SECOND = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    private LoginParser() {
    }

    /**
     * Holder's static field is created when Holder is first loaded, so the shared instance is
     * built on the first get call.
     */
    public static LoginParser get() {
        return Holder.mInstance;
    }

    /**
     * When nothing is stored, the parse yields null and user stays null, so each later call reads
     * preferences and tries again.
     */
    public User getUser() {
        if (user == null)
            user = getUserFromJson(getUserFromPre());
        return user;
    }

    public boolean isLogin() {
        return get().getUser() != null;
    }

    /**
     * 将 json格式 转为User
     */
    public User getUserFromJson(String loginInfo) {
        if (!TextUtils.isEmpty(loginInfo)) {
            Gson gson = new Gson();
            return NBSGsonInstrumentation.fromJson(gson, loginInfo, User.class);
        } else {
            return null;
        }
    }

    /**
     * 获取缓存字符串
     */
    public String getUserFromPre() {
        // An empty cached string counts as missing, so after a logout each call reads preferences
        // again.
        if (TextUtils.isEmpty(userStrPre)) {
            userStrPre = PreferenceTool.get(LOGIN_INFO, "");
        }
        return userStrPre;
    }

    /**
     * 缓存保存
     * 如果是新的才保存
     */
    public boolean setUserToPre(String loginInfo) {
        // Identical data returns false without writing, so repeating a login with the same JSON
        // does not rerun onLogin's follow-up steps.
        if (!TextUtils.isEmpty(loginInfo) && !loginInfo.equals(userStrPre)) {
            try {
                // Input that parses to null or throws JsonSyntaxException is rejected before
                // anything is saved, so the stored login stays as it was.
                if (get().getUserFromJson(loginInfo) == null) return false;
            } catch (JsonSyntaxException e) {
                return false;
            }
            PreferenceTool.put(LOGIN_INFO, loginInfo);
            PreferenceTool.commit();
            userStrPre = loginInfo;
            // Clearing the parsed User makes the next getUser parse the newly saved string instead
            // of returning the old user.
            user = null;
            return true;
        } else
            return false;

    }

    /**
     * 清空在pre中的登录信息
     */
    public void cleanUserToPre() {
        PreferenceTool.remove("loginInfo");
        PreferenceTool.put(LOGIN_INFO, "");
        PreferenceTool.apply();
        // Both caches are cleared, so getUser returns null and isLogin returns false until new
        // data is saved.
        userStrPre = null;
        user = null;
    }

    private static class Holder {
        private static final LoginParser mInstance = new LoginParser();
    }

    //获取Jpush 的Tag
    public HashSet<String> getJPushTags() {
        // Fills the user field, which the following lines read directly without a null check, so
        // callers need a logged-in user.
        getUser();
        HashSet<String> tagSet = new HashSet<>();
        String projectCode = user.getProjectCode();//项目码
        String userRole = user.getUserRole();// 用户角色
        String shopCode = user.getShopCode();
        ArrayList<String> shopCodeList = user.getShopCodeList();
        if (!TextUtils.isEmpty(shopCode))
            tagSet.add("shop_" + shopCode);
        if (shopCodeList != null)
            for (String code : shopCodeList) {
                // Blank codes are skipped, and the code already added as shopCode is skipped:
                // shopCode "A1" with list ["A1","","B2"] gives shop_A1 and shop_B2.
                if (TextUtils.isEmpty(code) || code.equals(shopCode))
                    continue;
                tagSet.add("shop_" + code);
            }
        if (!TextUtils.isEmpty(userRole))
            tagSet.add("role_" + userRole);
        // Hyphens are stripped from the project code, so "P-01-02" becomes the tag
        // "project_P0102".
        if (!TextUtils.isEmpty(projectCode))
            tagSet.add("project_" + projectCode.replaceAll("-", ""));

        return tagSet;
    }

    /**
     * 登录
     */
    public void onLogin(String res) {
        LogUtils.d("onLogin and userData = " + res);
        if (get().setUserToPre(res) && get().isLogin()) {
            App.getInstance().setAlias();
            shouldShowPop();
            MaiaHelper.setAPMUserAccount(get().getUser());

            //先清空，在重新获取
            AdvertisementUtils.get().clearFiles();
            AdvertisementUtils.get().updataAdvertisement(
                    TopActivityProvider.getInstance().getTopActivity(),
                    get().getUser().getUserCode(),
                    get().getUser().getProjectCode()
            );
            PermissionUtils.locationRequestPermission();
        }
    }

    public void onLogout() {
        LogUtils.d("loginOut ");
        // 清除webcache
        WebCacheUtils.cleanCache(App.getInstance());
        App.getInstance().deleteAlias();
        cleanUserToPre();
        removeUnReadCount();
        // 清空广告
        AdvertisementUtils.get().clearFiles();
    }

    /**
     * 开启GuidePage
     */
    private void shouldShowPop() {
        // The flag is stored as true after the first call, so the guide page is asked for only
        // once per stored preferences.
        if (!(boolean) PreferenceTool.get("xt_show_pop", false)) {
            MaiaHelper.getJsBridgeService().callJs("getGuidePage()");

            PreferenceTool.put("xt_show_pop", true);
            PreferenceTool.commit();
        }
    }

    /**
     * 清楚Notification
     */
    private void removeUnReadCount() {
        if (App.getInstance() == null) return;
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both branches end with cancelAll, so every notification from the app is removed on
        // either SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nm.cancel(110110);
            nm.cancelAll();
        } else {
            nm.cancelAll();
        }
    }

}
