package com.selravik.catalogue.android;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

/**
 * This file will handle the custom in app chrome tab
 * Applications InApp chrome tab customisations has to be done here..
 *
 */

public class ChromeWebview extends ZizeraActivity {
    CustomTabsClient mCustomTabsClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent mCustomTabsIntent;
    JSONObject mParams = null;
    String loadUrl = "";

    // Packagename of Chromecustom tabs..
    final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
                // The JSON is read from the "parameters" extra. A non-JSON value there throws into
                // the empty catch, and the activity is not finished.
                if ((getIntent().getStringExtra("parameters") != null )) {
                mParams = new JSONObject(getIntent().getStringExtra("parameters"));  // Getting the parameters from the intent.
                    Logger.log("mParams:" + mParams);

                // Without a "url" key nothing is launched and finish() is not called.
                if (mParams.has("url")) {                     // Getting the response URL from url key..
                    loadUrl = mParams.getString("url") != null ? mParams.getString("url") : loadUrl;
                    loadCustomChromeWebview(loadUrl);
                    // Finishes right after launching so this activity does not remain behind the
                    // tab.
                    finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /*
    * Loading the chrome custom tab with url
    * */
    private void loadCustomChromeWebview(String loadUrl) {

        // adding service connection..
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {

            // The client and session are stored only once Chrome's custom tabs service connects.
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mCustomTabsClient = customTabsClient;
                // Warmup is called with flags 0.
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession = mCustomTabsClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared on disconnect; the session field keeps its last
                // value.
                mCustomTabsClient = null;
            }
        };
        // Initiating the connection..
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // Building the custom tabs..
        mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .build();

        // Loading the Chrome custom tabs..
        mCustomTabsIntent.launchUrl(this, Uri.parse(loadUrl));
    }
}
