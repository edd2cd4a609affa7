/*
 * Cordova plugin that dispatches JavaScript calls by action name: videoParams sends the video
 * view's current video object as a string, and trackStats passes the first argument to the video
 * view as stats. Each execute call overwrites the stored args and callback, so videoParams replies
 * to the latest caller.
 */
package com.ec.rpc.cordova.customplugin;

import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.extend.HTML5CordovaVideoView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Video player Plugin
 */

public class RPCVideoPlugin extends CordovaPlugin {

	public enum VideoActions {
		videoParams, hide, trackStats
	}

	JSONArray dashboardJSON = null;
	
	CallbackContext callBack;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean status = true;
		dashboardJSON = args;
		callBack = callbackContext;
		// valueOf throws IllegalArgumentException for unknown action names; hide reaches default,
		// returning true without answering the callback.
		switch (VideoActions.valueOf(action)) {
		case videoParams:
			status = videoParams();
			break;
			
		case trackStats:
			status = trackStats(dashboardJSON.getString(0).toString());
			break;
		default:
		}
		return status;
	}

	/**
	 * get current video instances
	 */
	private boolean videoParams() {
		Logger.log("video sources: called",
				"native interfacevideoString : "
						+ HTML5CordovaVideoView.mVideoObj.toString());
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,
				HTML5CordovaVideoView.mVideoObj.toString());
		// Kept open so the JavaScript callback can receive later results.
		pluginResult.setKeepCallback(true);
		callBack.sendPluginResult(pluginResult);
		return true;
	}
	
	/**
	 * forward video tracking stats to the video view
	 */
	public boolean trackStats(String stats) {
		Logger.log("Video Track Stats " + stats);
		HTML5CordovaVideoView.trackStats(stats);
		return true;
	}
}
