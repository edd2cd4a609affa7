/*
 * Applies one video item's JSON settings to a VGallery: the tap gesture, autoplay, looping,
 * auto-hide and which playback controls are shown. The settings come from the object passed to the
 * two-argument constructor. With the one-argument constructor vObject stays null, so
 * initVideoSettings only logs the caught exception and changes nothing.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.content.Context;
import android.view.View;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.VGallery;
import com.jayway.jsonpath.JsonPath;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdapter {

	JSONObject vObject;
	private String tapString="";
	private JSONArray videoButtons;
	private JSONObject videoControls;

	Context mContext;
	public VideoAdapter(Context mContext){
		this.mContext= mContext;
	}

	public VideoAdapter(JSONObject videoData, Context mContext){
		this.vObject = videoData;
		this.mContext= mContext;
	}

	/**
	 * Each setting is applied as soon as it is read, so an exception part way through, for example
	 * a missing "buttons" array, keeps the settings already applied and skips the rest.
	 */
	public void initVideoSettings(VGallery vGallery){
		String bgSettingStr;
		try {
			if((vObject.toString()!=null) & (vObject.toString().length()>0)){
				bgSettingStr = JsonPath.read(vObject.toString(),
						"$.controls.gestures" + "[*]").toString();
				JSONArray touchArr = new JSONArray(bgSettingStr);
				// optString returns "" rather than null for a missing entry. Only the first
				// gesture counts: ["Tap","swipe"] enables tap and ["swipe","tap"] disables it.
				tapString = touchArr.optString(0);
				
				if(tapString!=null && tapString.length()>0 && tapString.equalsIgnoreCase("tap")){
					vGallery.setVideoTapStatus(true);
				}else{
					vGallery.setVideoTapStatus(false);
				}
				
				videoControls = new JSONObject(JsonPath.read(vObject.toString(), "$.controls.video_control[*]").toString());
				if(videoControls.has("autoplay")){
					vGallery.setVideoAutoPlayStatus(videoControls.getBoolean("autoplay"));
				}
				if(videoControls.has("loop")){
					vGallery.setVideoLoopingStatus(videoControls.getBoolean("loop"));
				}
				if(videoControls.has("autohide")){
					vGallery.setAutoHideStatus(videoControls.getBoolean("autohide"));
				}
				videoButtons = videoControls.getJSONArray("buttons");
				// An empty list hides the whole control bar.
				if (videoButtons.length() == 0) {
					vGallery.setControlsVisibility(false);
				}else{
					vGallery.setControlsVisibility(true);
					// Names are matched ignoring case, and each one only ever makes a control
					// visible. Controls that are not listed are not hidden here and keep whatever
					// visibility the gallery already gave them.
					for (int v=0;v<videoButtons.length();v++){
						if(videoButtons.get(v).toString().equalsIgnoreCase("play")){
							vGallery.getPlayButton().setVisibility(View.VISIBLE);
						}
						if(videoButtons.get(v).toString().equalsIgnoreCase("seekbar")){
							vGallery.getVideoSeekBar().setVisibility(View.VISIBLE);
						}
						if(videoButtons.get(v).toString().equalsIgnoreCase("fullscreen")){
							vGallery.getVideoFullScreenBtn().setVisibility(View.VISIBLE);
						}
						if(videoButtons.get(v).toString().equalsIgnoreCase("time")){
							vGallery.getVideoDurationLayout().setVisibility(View.VISIBLE);
						}
						Logger.log("video buttons:" + videoButtons.get(v).toString());
					}
				}
			}
		} catch (Exception e) {
			Logger.error("video settings error :", e);
		}

	}
}
