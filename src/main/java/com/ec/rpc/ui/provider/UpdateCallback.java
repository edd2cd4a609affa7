/*
 * Turns provider results into application-wide events. On success it posts a SUCCESS update event,
 * followed by an app.data.update event that carries the data. On error it posts only a FAILURE
 * update event.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.OnDataUpdateEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;

public class UpdateCallback implements ProviderCallBack{
  @Override
    public void setData(Object message, String contentType) {
    Logger.log("DUM_ ===========setData ========== ");
    // The status event is posted before the payload event.
    AppEventDispatcher.notify(new OnDataUpdateEvent("",EventStatus.SUCCESS));
    AppEventDispatcher.notify(new ApplicationEvent("app.data.update",message));
    }

    @Override
    public void onError(int code, String errorMessage) {
    Logger.log("DUM_ ===========onError ========== ");
    AppEventDispatcher.notify(new OnDataUpdateEvent("",EventStatus.FAILURE));
    }
}
