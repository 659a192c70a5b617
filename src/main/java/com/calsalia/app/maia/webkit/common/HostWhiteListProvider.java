/*
 * Keeps a process-wide set of host entries and answers whether a URL's host matches any of them.
 * has() parses the URL into a Message, then compares its host against each entry by exact or
 * subdomain match, ignoring case. The enabled flag is stored beside the set, but has() does not
 * read it.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 填写 host 加入白名单，url 的 host 与白名单项相同或为其子域名即匹配
 */
public class HostWhiteListProvider {

    private boolean isEnable;
    private Set<String> whiteList;

    private HostWhiteListProvider() {
        whiteList = new HashSet<>();
    }

    public static HostWhiteListProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 添加白名单
     *
     * @param host
     */
    public void add(String host) {
        if (StringUtils.isNotEmpty(host)) {
            whiteList.add(host);
        }
    }

    /**
     * 批量添加白名单
     *
     * @param hosts
     */
    public void add(Collection<String> hosts) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        }
        // Unlike add(String), this does not check entries for emptiness; empty entries never
        // match, because matchesHost rejects them.
        whiteList.addAll(hosts);
    }

    /**
     * 删除白名单
     *
     * @param host
     */
    public void remove(String host) {
        whiteList.remove(host);
    }

    /**
     * 清空白名单
     */
    public void clear() {
        whiteList.clear();
    }

    /**
     * Returns false for an empty URL, one that yields no Message, or one without a host, and logs
     * a warning in those cases.
     */
    public boolean has(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Message message = WebViewUtils.creatMessage(url);
            if (message != null && StringUtils.isNotEmpty(message.getHost())) {
                LogUtils.d(message.getHost() + "|" + whiteList);
                for (String host : whiteList) {
                    if (matchesHost(message.getHost(), host)) {
                        return true;
                    }
                }
            } else {
                LogUtils.w("message或host为空|" + url + "|" + message);
            }
        } else {
            LogUtils.w("url为空|" + url);
        }
        return false;
    }

    /**
     * 是否启用白名单
     */
    public boolean isEnable() {
        return isEnable;
    }

    /**
     * 启用白名单
     */
    public void enable() {
        this.isEnable = true;
    }

    /**
     * 禁用白名单
     */
    public void disable() {
        this.isEnable = false;
    }
    
    private boolean hasHost(String host) {
        return whiteList.contains(host);
    }

    private static boolean matchesHost(String host, String entry) {
        if (StringUtils.isEmpty(entry)) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device locale, so hosts compare
        // case-insensitively the same way everywhere.
        String h = host.toLowerCase(Locale.ROOT);
        String e = entry.toLowerCase(Locale.ROOT);
        // A leading dot means subdomains only: entry .example.com matches a.example.com but not
        // example.com itself.
        if (e.startsWith(".")) {
            return h.endsWith(e);
        }
        // Entry example.com matches example.com and a.example.com; the added dot stops
        // badexample.com from matching.
        return h.equals(e) || h.endsWith("." + e);
    }

    private static final class InstanceHolder {

        private static final HostWhiteListProvider INSTANCE = new HostWhiteListProvider();
    }
}
