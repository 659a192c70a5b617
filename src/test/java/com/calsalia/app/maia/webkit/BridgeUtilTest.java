/*
 * Checks BridgeUtil without a page: which URLs supportProtocol treats as bridge calls, how photo
 * paths pass through the iceassets scheme, and how reply text is escaped for a single-quoted
 * JavaScript string.
 */
package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Which navigations are bridge calls, and how photo paths travel to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeUtilTest {

    @Test
    public void bridgeCallsAreTheLongforSchemeAndConfiguredProtocolsButNotPages() {
        WebKitConfig config = WebKitConfig.create();
        config.protocols = Collections.singletonList("myapp");

        assertTrue(isCall(config, "longfor://bundle/app?callback=cb"));
        assertTrue(isCall(config, "myapp://bundle/app"));
        assertFalse(isCall(config, "https://page.example/next.html"));
        // mini-app pages are served from their package, not dispatched to a handler
        assertFalse(isCall(config, "longfor://key.miniapp/dist/index.html"));
    }

    @Test
    public void photoPathsRoundTripThroughThePhotoScheme() {
        String encoded = BridgeUtil.encodePhotoPath("file:///data/photos/a.jpg");

        assertEquals("iceassets://data/photos/a.jpg", encoded);
        assertEquals("/data/photos/a.jpg", BridgeUtil.decodePhotoPath(encoded));
        assertEquals("/data/photos/a.jpg", BridgeUtil.getFilePathWithoutScheme("/data/photos/a.jpg"));
    }

    @Test
    public void repliedTextStaysInsideItsJavaScriptString() {
        // A quote, a backslash and a newline become \', \\ and \n, so the text cannot end the
        // quoted callback argument early.
        assertEquals("it\\'s a \\\\ \\n", BridgeUtil.getH5JSON("it's a \\ \n"));
    }

    private static boolean isCall(WebKitConfig config, String url) {
        // Activity and web view are null; only the URL and config decide the result here.
        return BridgeUtil.supportProtocol(null, null, config, WebViewUtils.creatMessage(url));
    }
}
