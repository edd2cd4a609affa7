/*
 * Plays 360-degree video: reads the video URLs from the "parameters" JSON extra of the launching
 * intent and hands them to a VrVideoWidget before calling its initView and showing it. The
 * activity then forwards pause, resume, destroy, state save and restore, and volume key presses to
 * that widget.
 */
package com.ec.rpc.widgets.demo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.widgets.VrVideoWidget;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video360Activity extends RPCActivity {
    /**
     * Created in onCreate; every lifecycle and key method below dereferences it.
     */
    public VrVideoWidget vrView;
    private VrVideoView videoWidgetView;
    /**
     * Starts empty, so collect360Urls returns an empty list when no URLs are parsed.
     */
    ArrayList<String> videoList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vrView = new VrVideoWidget(this);
        vrView.set360Urls(collect360Urls());
        vrView.initView();
        setContentView(vrView);
        // The fullscreen, info and VR-mode buttons are turned off after the widget is set as
        // content.
        vrView.setFullscreenButtonEnabled(false);
        vrView.setInfoButtonEnabled(false);
        vrView.setVrModeButtonEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // The widget writes its state into the bundle before the superclass saves the rest.
        vrView.savedState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        vrView.restoreSavedState(savedInstanceState);
    }


    /**
     * Returns an empty list when the "parameters" extra is missing, its JSON object is empty, or it
     * has no "url" key. Malformed JSON is only logged and leaves videoList unchanged, which is
     * empty unless set earlier.
     */
    public ArrayList collect360Urls() {
        try {
            Bundle arguments = getIntent().getExtras();
            // getExtras can return null, for example when the intent carries no extras, so the
            // lookup is guarded.
            String parameters = arguments != null ? arguments.getString("parameters") : null;
            if (parameters != null) {
                JSONObject params = new JSONObject(parameters);
                if (params != null && params.length() > 0) {
                    if (params.has("url")) {
                        JSONArray urlList;
                        if (params.get("url") instanceof JSONArray) {
                            urlList = params.getJSONArray("url");
                        } else {
                            // A single url is wrapped into a one-element list
                            urlList = new JSONArray().put(params.get("url"));
                        }
                        // A new list replaces the previous one, so URLs from an earlier call are
                        // not kept.
                        videoList = new ArrayList<String>();
                        for (int i = 0; i < urlList.length(); i++) {
                            // Each element is stored via toString, so {"url":["a","b"]} yields two
                            // entries, "a" and "b".
                            videoList.add(urlList.get(i).toString());
                        }

                    }
                }
            }

        } catch (JSONException e) {
            Logger.error("Invalid format of 360 video data provider");
        }
        return videoList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        vrView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vrView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The widget is released before the superclass tears the activity down.
        vrView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys are forwarded to the VR widget
            vrView.onVolumeKeyPressed();
            // Returning false leaves the event unconsumed, so the default volume handling still
            // runs.
            processed = false;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }
}
