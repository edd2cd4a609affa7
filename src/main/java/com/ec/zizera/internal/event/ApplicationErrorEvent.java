package com.ec.zizera.internal.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An application error ("app.error") with its error code and message. Its data, for the page's
 * listeners, is {"code": code, "message": message}.
 */
public class ApplicationErrorEvent extends ApplicationEvent {

    private final int mErrorCode;
    private final String mErrorMessage;

    public ApplicationErrorEvent(String eventName, int errorCode, String errorMessage) {
        super(eventName, toData(errorCode, errorMessage));
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    private static JSONObject toData(int errorCode, String errorMessage) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", errorCode);
            data.put("message", errorMessage);
        } catch (JSONException e) {
            // only plain values are put
        }
        return data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
