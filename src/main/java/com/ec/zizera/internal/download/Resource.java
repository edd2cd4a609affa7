/*
 * Declares what a downloadable resource offers: fetch, download with options, read content, set
 * expiry and remove, each reporting through a service callback.
 */
package com.ec.zizera.internal.download;

import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONObject;

public interface Resource {

    void get(IServiceCallBack callback);

    void download(JSONObject options,IServiceCallBack callback);

    void getContent(IServiceCallBack callback);

    void setExpiry(JSONObject data, DefaultServiceCallback callback);

    void remove(IServiceCallBack callback);
}
