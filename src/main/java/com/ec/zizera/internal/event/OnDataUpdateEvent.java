/*
 * Reports that a named data model was updated, with an EventStatus outcome.
 */
package com.ec.zizera.internal.event;

public class OnDataUpdateEvent {
    String mDataModel;
    /**
     * The constructor always overwrites this FAILURE default, even with a null status.
     */
    EventStatus mStatus = EventStatus.FAILURE;

    public OnDataUpdateEvent(String datamodel, EventStatus status) {
        mStatus = status;
        mDataModel = datamodel;
    }

    public EventStatus getStatus(){
        return mStatus;
    }

    public String getDataModel() {
        return mDataModel;
    }
}
