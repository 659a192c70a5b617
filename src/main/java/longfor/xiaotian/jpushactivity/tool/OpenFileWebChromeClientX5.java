package longfor.xiaotian.jpushactivity.tool;

import com.calsalia.app.maia.webkit.BridgeX5WebChromeClient;

/**
 * The app's chrome client of the X5 pages: the SDK's X5 client with its file chooser.
 */
public class OpenFileWebChromeClientX5 extends BridgeX5WebChromeClient {
}
