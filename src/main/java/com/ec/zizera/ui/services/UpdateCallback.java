/*
 * Reports the outcome of a data update as app-wide events: success broadcasts a SUCCESS
 * OnDataUpdateEvent and then an app.data.update event carrying the data, while an error broadcasts
 * only a FAILURE event, without the status code or message.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.OnDataUpdateEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

public class UpdateCallback implements IServiceCallBack {
    @Override
    public void setData(Object data) {

        Logger.log("DUM_ ===========setData ========== ");
        AppEventDispatcher.notify(new OnDataUpdateEvent("", EventStatus.SUCCESS));
        AppEventDispatcher.notify(new ApplicationEvent("app.data.update", data));

    }

    @Override
    public void onError(int statusCode, String errorMessage) {
        Logger.log("DUM_ ===========onError ========== ");
        AppEventDispatcher.notify(new OnDataUpdateEvent("", EventStatus.FAILURE));
    }
}
