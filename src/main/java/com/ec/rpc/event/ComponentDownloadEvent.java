package com.ec.rpc.event;

import com.ec.rpc.download.DownloadState;

/**
 * Reports the download status of a component such as a page, widget or resource.
 */
public class ComponentDownloadEvent {

    /**
     * Component types
     */
    public enum Type {

        PAGE, ALL_PAGES, ALL_CHILD_PAGES, WIDGET, ALL_WIDGETS, RESOURCE, TRANSLATIONS
    }

    /**
     * Component id, set only by the three-argument constructor.
     */
    private String id;

    private Type mComponentType;

    private DownloadState mStatus;

    /**
     * Leaves the id null, so getId returns null for events built this way.
     */
    public ComponentDownloadEvent(Type componentType, DownloadState status) {
        mComponentType = componentType;
        mStatus = status;
    }

    /**
     * Instantiates a new Component download event.
     * 
     * @param componentType
     *            the component type
     * @param status
     *            the status
     * @param componentId
     *            the component id
     */
    public ComponentDownloadEvent(Type componentType, DownloadState status, String componentId) {
        mComponentType = componentType;
        mStatus = status;
        this.id = componentId;
    }

    /**
     * Gets id.
     * 
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Gets the type of component
     * 
     * @return the component type
     */
    public Type getType() {
        return mComponentType;
    }

    /**
     * @return the status of component status
     */
    public DownloadState getStatus() {
        // May be null; no constructor checks the status.
        return mStatus;
    }
}
