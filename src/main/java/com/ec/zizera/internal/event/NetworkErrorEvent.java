/*
 * Describes a network failure: a message and numeric code, optionally the name of the model it
 * concerns, and a service callback attached after construction.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.ui.services.IServiceCallBack;

public class NetworkErrorEvent {

    int errorCode;
    String errorMessage;
    String model;
    /**
     * Stays null unless setCallBack is called, because neither constructor sets it.
     */
    IServiceCallBack callBack;

    /**
     * The two-argument form leaves model null.
     */
    public NetworkErrorEvent(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public NetworkErrorEvent(String model, String errorMessage, int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.model = model;
    }

    public IServiceCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IServiceCallBack callBack) {
        this.callBack = callBack;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getModel() {
        return model;
    }
}
