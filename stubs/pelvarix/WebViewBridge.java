// Stand-in for a missing part of the ad library: the web view of the web-view host, which takes
// plugin results and JavaScript.
package pelvarix;

public interface WebViewBridge {
    void sendPluginResult(PluginResult result, String callbackId);

    void sendJavascript(String statement);
}
