package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.ButtonBean;

import java.util.List;

/**
 * Told of the scrolling of a page opened with scroll monitoring.
 */
public interface PageScrollListener {
    void onPageBottom(String url, int t, int oldt, List<ButtonBean> buttonBeans);

    void onPageTop(String url, int t, int oldt, List<ButtonBean> buttonBeans);

    void onScrollChanged(String url, int t, int oldt, List<ButtonBean> buttonBeans);
}
