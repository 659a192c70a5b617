/*
 * Holds a parsed boot-advertisement response: a result code, a result message and a list of ad
 * entries, each with image address, file format, duration, link and status flags. Both classes are
 * plain holders with getters and setters, and nothing here checks or converts the values.
 */
package longfor.xiaotian.jpushactivity.beans;

import java.util.ArrayList;

/**
 * 类说明：启动广告实体类
 */

public class AdvertisementBean {

    /**
     * 接口状态码
     */
    private String resultCode;
    /**
     * 接口结果信息
     */
    private String resultMessage;

    /**
     * 广告集合
     */
    private ArrayList<Advertisement> bootAdvertisement;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits by a caller change this bean; it
     * is null until a list is set.
     */
    public ArrayList<Advertisement> getBootAdvertisement() {
        return bootAdvertisement;
    }

    public void setBootAdvertisement(ArrayList<Advertisement> bootAdvertisement) {
        this.bootAdvertisement = bootAdvertisement;
    }

    /**
     * A non-static inner class, so each Advertisement instance is tied to an enclosing
     * AdvertisementBean instance and cannot be created without one.
     */
    public class Advertisement {
        /**
         * 广告GID
         */
        private String adGid;
        /**
         * 图片地址
         */
        private String pageUrl;
        /**
         * 文件格式
         */
        private String imageType;
        /**
         * 该广告在存在时长
         */
        private int duration;
        /**
         * 链接地址
         */
        private String linkUrl;
        /**
         * 是否有链接 Y 有链接 N 无链接
         */
        private String isLinked;
        /**
         * 状态:Y 启用、N 禁用
         */
        private String status;

        public String getAdGid() {
            return adGid;
        }

        public void setAdGid(String adGid) {
            this.adGid = adGid;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        /**
         * The flag stays a raw string rather than a boolean, so callers compare it to "Y" or "N"
         * themselves, and any other value passes through unchanged.
         */
        public String getIsLinked() {
            return isLinked;
        }

        public void setIsLinked(String isLinked) {
            this.isLinked = isLinked;
        }

        /**
         * Like isLinked, the enable state is a "Y"/"N" string with no validation, so callers
         * decide how to treat missing or unexpected values.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
