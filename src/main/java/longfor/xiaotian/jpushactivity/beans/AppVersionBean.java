/*
 * Plain data holder for a result made of a code and message, version strings, links, flags and a
 * numeric interval. Each of its fields has a getter and setter pair, and toString renders the
 * fields on one line.
 */
package longfor.xiaotian.jpushactivity.beans;

public class AppVersionBean {

    /**
     * The code is kept as text and is not parsed or checked here, so a caller compares it as a
     * string.
     */
    private String resultCode;
    /**
     * Typed Object, so whatever value the caller sets is kept unchanged; toString prints it
     * through its own toString, or "null" when unset.
     */
    private Object resultMessage;
    private String appVersion;
    /**
     * Flags such as this one, isLogUpload and h5ClearCache are strings rather than booleans, so
     * the code that reads them decides what each value means.
     */
    private String isForcedUpgrade;
    private String appUrl;
    private String h5Version;
    private String h5IndexUrl;
    private String h5ClearCache;
    private String androidVersion;
    private String iosVersion;
    private String isLogUpload;
    /**
     * The only numeric field; as a primitive int it reads 0, not null, when never set.
     */
    private int uploadTimeIntrval;
    private String upTips;
    private String interceptFiles;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public Object getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(Object resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getIsForcedUpgrade() {
        return isForcedUpgrade;
    }

    public void setIsForcedUpgrade(String isForcedUpgrade) {
        this.isForcedUpgrade = isForcedUpgrade;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getH5Version() {
        return h5Version;
    }

    public void setH5Version(String h5Version) {
        this.h5Version = h5Version;
    }

    public String getH5IndexUrl() {
        return h5IndexUrl;
    }

    public void setH5IndexUrl(String h5IndexUrl) {
        this.h5IndexUrl = h5IndexUrl;
    }

    public String getH5ClearCache() {
        return h5ClearCache;
    }

    public void setH5ClearCache(String h5ClearCache) {
        this.h5ClearCache = h5ClearCache;
    }

    public String getIsLogUpload() {
        return isLogUpload;
    }

    public void setIsLogUpload(String isLogUpload) {
        this.isLogUpload = isLogUpload;
    }

    public int getUploadTimeIntrval() {
        return uploadTimeIntrval;
    }

    public void setUploadTimeIntrval(int uploadTimeIntrval) {
        this.uploadTimeIntrval = uploadTimeIntrval;
    }

    public String getUpTips() {
        return upTips;
    }

    public void setUpTips(String upTips) {
        this.upTips = upTips;
    }

    public String getInterceptFiles() {
        return interceptFiles;
    }

    public void setInterceptFiles(String interceptFiles) {
        this.interceptFiles = interceptFiles;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes while resultMessage and uploadTimeIntrval are
        // not. For example, resultCode "0" with the rest unset gives
        // AppVersionBean{resultCode='0', resultMessage=null, appVersion='null', ...
        // uploadTimeIntrval=0, ...}.
        return "AppVersionBean{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMessage=" + resultMessage +
                ", appVersion='" + appVersion + '\'' +
                ", isForcedUpgrade='" + isForcedUpgrade + '\'' +
                ", h5Version='" + h5Version + '\'' +
                ", h5IndexUrl='" + h5IndexUrl + '\'' +
                ", h5ClearCache='" + h5ClearCache + '\'' +
                ", isLogUpload='" + isLogUpload + '\'' +
                ", uploadTimeIntrval=" + uploadTimeIntrval +
                ", upTips='" + upTips + '\'' +
                ", interceptFiles='" + interceptFiles + '\'' +
                '}';
    }
}
