/*
 * Holds the parts of one bridge call, all set from outside through setters. The query map can
 * never be null, because it starts empty and setQueryMap always assigns a new map.
 */
package com.calsalia.app.maia.webkit;

import java.util.HashMap;
import java.util.Map;

/**
 * One bridge call of a page, parsed from its URL {@code <protocol>://<host><path>?<query>#<fragment>}
 * (util.WebViewUtils.creatMessage, or the mini-app QuickJS layer).
 */
public class Message {

    private String url;
    private String messageID;
    private String protocol;
    private String host;
    private String path;
    private String fragment;
    /**
     * Never null: initialised empty here, and replaced only by setQueryMap with a newly built map.
     */
    private HashMap<String, String> queryMap = new HashMap<>();
    private boolean invokeFromQuickJs;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the live map, so a caller's changes alter this message.
     */
    public HashMap<String, String> getQueryMap() {
        return queryMap;
    }

    /**
     * Copies the entries, so later changes to the argument do not reach this message. Each value
     * becomes String.valueOf(value) and null stays null. For example {count=3, ok=true, x=null}
     * becomes {count="3", ok="true", x=null}. A null argument yields an empty map.
     */
    public void setQueryMap(Map<String, ?> map) {
        HashMap<String, String> values = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                values.put(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        this.queryMap = values;
    }

    public boolean isInvokeFromQuickJs() {
        return invokeFromQuickJs;
    }

    public void setInvokeFromQuickJs(boolean invokeFromQuickJs) {
        this.invokeFromQuickJs = invokeFromQuickJs;
    }

    @Override
    public String toString() {
        // Prints every field, including the query entries through the map's own toString.
        return "Message{url='" + url + "', messageID='" + messageID + "', protocol='" + protocol
                + "', host='" + host + "', path='" + path + "', fragment='" + fragment
                + "', queryMap=" + queryMap + ", invokeFromQuickJs=" + invokeFromQuickJs + "}";
    }
}
