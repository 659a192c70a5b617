package longfor.xiaotian.jpushactivity.tool;

import com.calsalia.app.maia.webkit.BridgeWebChromeClient;

/**
 * The app's chrome client of the system WebView pages: the SDK's client, whose file chooser
 * (openFileChooser / onShowFileChooser) serves the pages' file inputs.
 */
public class OpenFileWebChromeClient extends BridgeWebChromeClient {
}
