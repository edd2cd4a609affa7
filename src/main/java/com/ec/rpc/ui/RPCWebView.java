/*
 * Defines the web view that RPCPageView hosts: URL and data loading, reloading with one of two
 * mode constants, JavaScript evaluation, visibility, timers, state save and restore, and client
 * hookup. RPCPageView adds getView() as its child, installs its clients through the two setters,
 * and calls loadURL only when restore returns false.
 */
package com.ec.rpc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface RPCWebView {
    public final static int RELOAD_NORMAL = 0;
    public final static int RELOAD_IGNORE_CACHE = 1;

    void loadDataWithBaseURL(final String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadURL(String url);

    void reload(int mode);

    void loadFragment(String fragment);

    String getUrl();

    void evaluateJS(String js);

    void registerReceiver();

    void unregisterReceiver();

    void pauseTimers();

    void resumeTimers();

    void show();

    void hide();

    void clearCache(boolean deleteFiles);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    View getView();

    boolean save(Bundle bundle);

    boolean restore(Bundle bundle);

    void setWebViewClient(RPCWebViewClient rpcWebViewClient);

    void setWebChromeClient(RPCWebChromeClient rpcWebChromeClient);

    void destroy();

    boolean containsHistory();

    boolean onNewIntent(Intent intent);
}
