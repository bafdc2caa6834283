package c.api;

import org.json.JSONArray;
import org.json.JSONObject;

import pelvarix.CallbackContext;
import pelvarix.PluginBase;
import pelvarix.PluginContext;
import pelvarix.PluginInterface;
import pelvarix.PluginResult;
import pelvarix.WebViewBridge;

/**
 * Base class for legacy plugins that return a result for each action.
 */
@Deprecated
public abstract class Plugin extends PluginBase {
	public PluginContext ctx;           // Context object
	

	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 *
	 * @param ctx The context of the main Activity.
	 */
	public void setContext(PluginInterface ctx) {
		this.cordova = ctx;
		this.ctx = new PluginContext(cordova);
	}
	
	/**
	 * Sets the view for the Command. This can then be used to do things like
	 * getresource Ids from the view's package
	 *
	 * @param webView The webview.
	 */
	public void setView(WebViewBridge webView) {
		this.webView = webView;
	}
	
	
	/**
	 * Executes the request and returns Result.
	 *
	 * @param action            The action to execute.
	 * @param args              JSONArry of arguments for the plugin.
	 * @param callbackId        The callback id used when calling back into JavaScript.
	 * @return                  Result object
	 */
	abstract public PluginResult execute(String action, JSONArray args, String callbackId);
	
	
	/**
	 * Returns true if the action is to be run on the calling thread.
	 * @param	action		The action to execute.
	 * @return				 T=calling thread, F=thread pool
	 */
	public boolean isSynch(String action) {
		return false;
	}


	@Override
	public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) {
		
		final String callbackId = callbackContext.getCallbackId();
		
		if (!isSynch(action)) {
			// Every action not marked synchronous runs on the shared thread pool, so a subclass's
			// execute may be called off the main thread and concurrently with other actions.
			cordova.getThreadPool().execute(
				new Runnable() {
					public void run() {
						PluginResult cr = null;
						// Any Throwable, not just Exception, becomes an ERROR result so the
						// JavaScript callback is always answered even when the action fails.
						try {
							cr = Plugin.this.execute(action, args, callbackId);
						} catch (Throwable e) {
							cr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
						}
						
						// A null result from the pool path is passed on as is; only the
						// synchronous branch replaces null with NO_RESULT.
						sendPluginResult(cr, callbackId);
					}
				}
			);
		}
		else {
			// On the calling thread nothing catches exceptions here, so a throw from a synchronous
			// action propagates to the caller instead of becoming an ERROR result.
			final PluginResult cr = Plugin.this.execute(action, args, callbackId);
			callbackContext.sendPluginResult(cr != null ? cr : new PluginResult(PluginResult.Status.NO_RESULT));
		}
		
		// Always true: the action is treated as handled whatever its name, so unknown actions must
		// be reported by the subclass through its result.
		return true;
	}
	
	@Override
	public void initialize(PluginInterface cordova, WebViewBridge webView) {
		super.initialize(cordova, webView);
		// The context and view are set after the base initialize so the legacy ctx wrapper is
		// built from the same interface the base class now holds.
		this.setContext(cordova);
		this.setView(webView);
	}

	
	public void error(JSONObject message, String callbackId) {
		webView.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
	}

	public void success(JSONObject message, String callbackId) {
		webView.sendPluginResult(new PluginResult(PluginResult.Status.OK, message), callbackId);
	}

	public void error(String message, String callbackId) {
		webView.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
	}

	public void success(String message, String callbackId) {
		webView.sendPluginResult(new PluginResult(PluginResult.Status.OK, message), callbackId);
	}

	public void error(PluginResult pluginResult, String callbackId) {
		webView.sendPluginResult(pluginResult, callbackId);
	}
	
	public void success(PluginResult pluginResult, String callbackId) {
		webView.sendPluginResult(pluginResult, callbackId);
	}
	
	
	public void sendJavascript(String statement) {
		webView.sendJavascript(statement);
	}
	
	public void sendPluginResult(PluginResult pluginResult, String callbackId) {
		webView.sendPluginResult(pluginResult, callbackId);
	}

}
