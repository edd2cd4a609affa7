/*
 * Reports the result of a change check for one ChangeManager model type: a map of Version values
 * keyed by string and a status.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.data.Version;
import com.ec.zizera.internal.version.ChangeManager;

import java.util.HashMap;

public class ChangeResponseEvent {

    ChangeManager.ModelType      mModel;
    HashMap<String, Version> mChangeList;
    /**
     * Defaults to FAILURE, and the change list stays null, when only the model is given.
     */
    EventStatus mStatus = EventStatus.FAILURE;


    public ChangeResponseEvent(ChangeManager.ModelType pModel){
        mModel = pModel;
    }

    /**
     * Takes a raw HashMap, so the compiler does not check entries against String to Version on the
     * way in.
     */
    public ChangeResponseEvent(ChangeManager.ModelType pModel, HashMap pChangeList, EventStatus status){
        mModel = pModel;
        mChangeList  = pChangeList;
        mStatus = status;
    }

    public HashMap<String, Version> getChangeList(){
        return mChangeList;
    }
    public EventStatus getStatus() {
        return mStatus;
    }
    public ChangeManager.ModelType getModel(){
        return mModel;
    }
}
