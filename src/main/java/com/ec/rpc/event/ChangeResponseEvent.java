package com.ec.rpc.event;

import com.ec.rpc.data.Version;
import com.ec.rpc.version.ChangeManager;

import java.util.HashMap;

/**
 * The type Change response event.
 */
public class ChangeResponseEvent {

    ChangeManager.ModelType mModel;
    HashMap<String, Version> mChangeList;
    /**
     * Status starts as FAILURE, so an event built from the model alone reports failure with a null
     * change list.
     */
    EventStatus mStatus = EventStatus.FAILURE;

    /**
     * Instantiates a new Change response event.
     * 
     * @param model
     *            the model
     */
    public ChangeResponseEvent(ChangeManager.ModelType model) {
        this.mModel = model;
    }

    /**
     * Instantiates a new Change response event.
     *
     * @param model
     *            the model
     * @param changes
     *            the changes
     * @param status
     *            the status
     */
    public ChangeResponseEvent(ChangeManager.ModelType model, HashMap changes, EventStatus status) {
        // The raw HashMap is stored unchecked; entries that are not String to Version fail with
        // ClassCastException only when a caller reads them through getChangeList.
        this.mModel = model;
        this.mChangeList = changes;
        this.mStatus = status;
    }

    /**
     * Gets change list.
     * 
     * @return the change list
     */
    public HashMap<String, Version> getChangeList() {
        return this.mChangeList;
    }

    /**
     * Gets status.
     * 
     * @return the status
     */
    public EventStatus getStatus() {
        return this.mStatus;
    }

    /**
     * Gets model.
     * 
     * @return the model
     */
    public ChangeManager.ModelType getModel() {
        return this.mModel;
    }
}
