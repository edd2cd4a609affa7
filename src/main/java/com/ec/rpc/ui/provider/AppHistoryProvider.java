/*
 * Declares navigation over the app's history: stepping back, forward or by an int delta, and
 * pushing or replacing entries given as a string or JSON reference, with an optional title and
 * URL.
 */
package com.ec.rpc.ui.provider;

import org.json.JSONObject;

/**
 * Api for the app history tracker.
 */
public interface AppHistoryProvider {

    public void back();

    public void forward();

    public void go(int delta);

    public void pushState(String customReference);

    public void pushState(String customReference, String customTitle);

    public void pushState(JSONObject customReference, String customTitle);

    public void pushState(JSONObject customReference, String customTitle, String customUrl);

    public void replaceState(String customReference, String customTitle, String customUrl);
}
