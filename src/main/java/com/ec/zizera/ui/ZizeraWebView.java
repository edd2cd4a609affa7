package com.ec.zizera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface ZizeraWebView {
    /**
     * cachePolicy values for reload(int).
     */
    int RELOAD_NORMAL = 0;
    int RELOAD_IGNORE_CACHE = 1;

    /**
     * ZizeraPageView casts this to DefaultZizeraWebView, so implementations used there must return
     * one.
     */
    View getView();

    void show();

    void hide();

    void setWebChromeClient(ZizeraWebChromeClient CHROMEclient);

    void setWebChromeClient(ZizeraWebChromeClientImpl CHROMEclient);

    void setWebViewClient(ZizeraWebViewClient WViewClient);

    String getUrl();

    void evaluateJS(String scriptContent);

    /**
     * Clears the web view cache.
     */
    void clearCache(boolean includeLocal);
    // Activity Life cycle --------------------------------------------------------

    /**
     * Register the web view's receivers
     */
    void registerReceiver();

    /**
     * Destroy the web view
     */
    void destroy();

    void resumeTimers();

    /**
     * Unregister the web view's receivers
     */
    void unregisterReceiver();

    void pauseTimers();

    /**
     * Restore the navigation state from a bundle
     */
    boolean restore(Bundle inState);

    boolean save(Bundle outState);

    void loadURL(String strURL);

    void loadDataWithBaseURL(String url, String data, String mime, String encoding, String history);

    boolean containsHistory();

    void loadFragment(String filename);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    boolean onNewIntent(Intent intent);

    void reload(int cachePolicy);
}
