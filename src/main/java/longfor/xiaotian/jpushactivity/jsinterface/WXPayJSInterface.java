/*
 * Lets a web page ask the app to load a URL with a given Referer header by posting a LoadUrlWrap
 * on the default EventBus.
 */
package longfor.xiaotian.jpushactivity.jsinterface;

import android.webkit.JavascriptInterface;

import com.calsalia.app.maia.core.util.MainThreadPostUtils;

import java.util.HashMap;
import java.util.Map;

import longfor.xiaotian.jpushactivity.beans.LoadUrlWrap;

import org.greenrobot.eventbus.EventBus;

public class WXPayJSInterface {

    @JavascriptInterface
    public void qdingH5WXPay(final String url, final String referer) {
        // JavascriptInterface calls arrive on a WebView worker thread, so the event is posted from
        // the main thread.
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = new HashMap<>();
                header.put("Referer", referer);
                EventBus.getDefault().post(LoadUrlWrap.getInstance(url, header));
            }
        });
    }

}
