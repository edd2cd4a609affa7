package com.ec.rpc.event;

import com.ec.rpc.version.ChangeManager;
import com.ec.rpc.version.DataUpdateManager;

import java.util.HashMap;

/**
 * The type Data change response event.
 */
public class DataChangeResponseEvent {

    /**
     * No constructor sets mModel, and no getter exposes it.
     */
    ChangeManager.ModelType mModel;
    HashMap<DataUpdateManager.ModelUpdate, String> mChangeItem;
    /**
     * The FAILURE default is always overwritten by the constructor's status, even a null one.
     */
    EventStatus mStatus = EventStatus.FAILURE;

    /**
     * Instantiates a new Data change response event.
     * 
     * @param changedItems
     *            the changed items
     * @param status
     *            the status
     */
    public DataChangeResponseEvent(HashMap<DataUpdateManager.ModelUpdate, String> changedItems, EventStatus status) {
        this.mChangeItem = changedItems;
        this.mStatus = status;
    }

    /**
     * Gets changed items.
     * 
     * @return the changed items
     */
    public HashMap<DataUpdateManager.ModelUpdate, String> getChangedItems() {
        return this.mChangeItem;
    }

    /**
     * Gets status.
     * 
     * @return the status
     */
    public EventStatus getStatus() {
        return this.mStatus;
    }
}
