/*
 * Immutable event describing one web page state change, such as the timer messages WebLoadInfo
 * posts to EventBus. It is built only through the static create methods. The two-argument create
 * sets the error type to none, and the three-argument create sets it explicitly.
 */
package com.calsalia.app.maia.base.entity;

import com.calsalia.app.maia.webkit.IPageListener;

/**
 * webView页面各种状态事件
 */
public class PageMessage {
    public enum Type {
        start,
        url,
        progress,//完成率
        timer,//定时
        finished,
        error,//失败
    }

    public enum ErrorType {
        /**
         * Each constant carries a numeric code read through getType, and none (-1) marks a message
         * that carries no error.
         */
        none(-1), unknown(0), timeout(1), lost(2), slow(3), service(4), noAccess(101);//101权限不足

        private int type;

        ErrorType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private IPageListener.PageInfo pageInfo;

    private Type type;

    private ErrorType errorType;

    /**
     * Defaults errorType to none, so a message from the two-argument create never returns null
     * from getErrorType.
     */
    private PageMessage(IPageListener.PageInfo info, Type type) {
        this.pageInfo = info;
        this.type = type;
        this.errorType = ErrorType.none;
    }

    private PageMessage(IPageListener.PageInfo info, Type type, ErrorType errorType) {
        this.pageInfo = info;
        this.type = type;
        this.errorType = errorType;
    }

    public IPageListener.PageInfo getPageInfo() {
        return pageInfo;
    }

    public Type getType() {
        return type;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public static PageMessage create(IPageListener.PageInfo info, Type type) {
        return new PageMessage(info, type);
    }

    public static PageMessage create(IPageListener.PageInfo info, Type type, ErrorType errorType) {
        return new PageMessage(info, type, errorType);
    }
}
