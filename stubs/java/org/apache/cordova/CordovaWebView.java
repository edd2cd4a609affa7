// Stand-in for the Cordova 3.x CordovaWebView (in the served framework 10.1.1 it is an interface, while the screens
// inflate it and use it as a WebView): a WebView that runs the plugins res/xml/config.xml names (read by
// Config.init) when its page calls them through the "_cordovaNative" bridge, and sends their results back.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CordovaWebView extends WebView {

	private static final String TAG = "CordovaWebView";

	private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

	public CordovaWebView(Context context) {
		super(context);
		addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
	}

	private CordovaInterface getCordova() {
		return getContext() instanceof CordovaInterface ? (CordovaInterface) getContext() : null;
	}

	/** The plugin config.xml names for the service, made and initialised on first use; null if none. */
	synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null && Config.isInitialized()) {
			for (PluginEntry entry : Config.getPluginEntries()) {
				if (entry.service.equals(service)) {
					try {
						plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
					} catch (Exception e) {
						Log.e(TAG, "Plugin " + service + " (" + entry.pluginClass + ") can't be made", e);
						return null;
					}
					plugin.privateInitialize(service, getCordova(), this, Config.getPreferences());
					plugins.put(service, plugin);
					break;
				}
			}
		}
		return plugin;
	}

	/** Runs a plugin action for the page; the plugin answers through a CallbackContext. */
	public boolean exec(String service, String action, String callbackId, String arguments) {
		CordovaPlugin plugin = getPlugin(service);
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		if (plugin == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			return false;
		}
		try {
			if (!plugin.execute(action, arguments, callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
				return false;
			}
			return true;
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			return false;
		}
	}

	/** Hands a plugin's result to the page's callback. */
	public void sendPluginResult(PluginResult result, String callbackId) {
		final String js = result.toCallbackString(callbackId);
		if (js == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:" + js);
			}
		});
	}

	/** Tells every plugin made so far, then the screen, of a message; returns the first answer given. */
	public Object postMessage(String id, Object data) {
		Object answer = null;
		CordovaPlugin[] made;
		synchronized (this) {
			made = plugins.values().toArray(new CordovaPlugin[0]);
		}
		for (CordovaPlugin plugin : made) {
			Object reply = plugin.onMessage(id, data);
			if (answer == null) {
				answer = reply;
			}
		}
		CordovaInterface cordova = getCordova();
		if (cordova != null) {
			Object reply = cordova.onMessage(id, data);
			if (answer == null) {
				answer = reply;
			}
		}
		return answer;
	}

	private class ExposedJsApi {
		@JavascriptInterface
		public boolean exec(String service, String action, String callbackId, String arguments) {
			return CordovaWebView.this.exec(service, action, callbackId, arguments);
		}
	}
}
