/*
 * Reports the download state of a kind of component, given by Type, with an optional id. The id
 * stays null when the two-argument constructor is used.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.download.DownloadState;

public class ComponentDownloadEvent {

    public enum Type {
        PAGE,
        ALL_PAGES,
        ALL_CHILD_PAGES,
        WIDGET,
        ALL_WIDGETS,
        RESOURCE,
        TRANSLATIONS
    }

    private Type mComponentType;
    private DownloadState mStatus;
    /**
     * Unlike AssetDownloadEvent, this class has no setters and is not Parcelable, so its values
     * are fixed at construction.
     */
    private String id;

    public ComponentDownloadEvent(Type type, DownloadState state) {
        mComponentType = type;
        mStatus = state;
    }

    public ComponentDownloadEvent(Type type, DownloadState state, String id) {
        mComponentType = type;
        mStatus = state;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return mComponentType;
    }

    public DownloadState getStatus() {
        return mStatus;
    }
}
