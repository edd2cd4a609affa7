package com.ec.zizera.internal.event;

import com.ec.zizera.ui.services.IServiceCallBack;

/**
 * An app update event (app.updates, app.update.progress, app.update.completed,
 * app.update.failed). Sent beside the ApplicationEvent of the same name, for the native listeners
 * of app.update* names.
 */
public class AppUpdatesEvent {

    public enum UpdateType {
        MAJOR,
        MINOR,
        PATCH
    }

    private final String mEventName;
    private String mVersion;
    private String mNewVersion;
    private UpdateType mUpdateType;
    private int mErrorCode;
    private IServiceCallBack mCallBack;

    public AppUpdatesEvent(String eventName) {
        mEventName = eventName;
    }

    /**
     * @param version the version concerned: the one being downloaded (progress) or installed (completed)
     */
    public AppUpdatesEvent(String eventName, String version) {
        this(eventName);
        mVersion = version;
    }

    public AppUpdatesEvent(String eventName, String version, String newVersion, UpdateType updateType) {
        this(eventName, version);
        mNewVersion = newVersion;
        mUpdateType = updateType;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public UpdateType getUpdateType() {
        return mUpdateType;
    }

    /**
     * What is being downloaded: the version of the package in progress.
     */
    public String getProgress() {
        return mVersion;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public IServiceCallBack getCallBack() {
        return mCallBack;
    }

    /**
     * Answered by whoever handles the update: setData to apply it, onError to cancel it.
     */
    public void setCallBack(IServiceCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public String toString() {
        return mEventName;
    }
}
