/*
 * Host navigation actions a bridge can trigger: returning a JavaScript result, going back,
 * reloading, opening another web page with options, showing or hiding an indicator, and answering
 * a message with a status.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.webkit.common.TypeStatus;

public interface INavigationListener {
    void setJsResult(String result);

    void goBack();

    void reLoad();

    void jumpToWeb(String url, String title, int firstOption, int secondOption, int thirdOption, int fourthOption, int fifthOption, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag);

    void showIndicator();

    void hideIndicator();

    void jsCallBack(Message message, TypeStatus status);
}
