// Stand-in for a missing part of the ad library: the JavaScript callback of one plugin call,
// which hands results to the web view under its id.
package pelvarix;

public class CallbackContext {
    private final String callbackId;
    private final WebViewBridge webView;

    public CallbackContext(String callbackId, WebViewBridge webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult result) {
        webView.sendPluginResult(result, callbackId);
    }
}
