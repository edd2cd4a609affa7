/*
 * Keeps an Android context for widget rendering; render looks up the given widget's manifest file
 * path through Settings.
 */
package com.ec.rpc.widget;

import android.content.Context;

import com.ec.rpc.core.configuration.Settings;

public class WidgetRenderer {

    private Context mContext;

    public WidgetRenderer(Context mContext) {
        this.mContext = mContext;
    }

    public void render(String widgetId){

        Settings.getWidgetManifestFilePath(widgetId);
    }

}
