// Stand-in for a missing part of the ad library: base of the plugins a web-view host runs.
package pelvarix;

import org.json.JSONArray;

public abstract class PluginBase {
    public PluginInterface cordova;
    public WebViewBridge webView;

    public void initialize(PluginInterface cordova, WebViewBridge webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Runs action; true when the plugin handles it. */
    public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext);
}
