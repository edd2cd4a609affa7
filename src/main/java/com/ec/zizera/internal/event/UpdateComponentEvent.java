/*
 * Describes a component update for a ChangeManager model type. One constructor carries the update
 * details: an id, an update type, and a map from item name to update type. The other carries only
 * the model and whether the user chose to update, leaving id and update type null.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.version.ChangeManager;

import java.util.HashMap;

/**
 * Base Event for launching update screen as per the modeltype along with componentName, id
 * , Updatetype and Updateitems
 */
public class UpdateComponentEvent {

    private ChangeManager.ModelType modelName;
    private ChangeManager.UpdateType mUtype;
    /**
     * Starts as an empty map. The details constructor replaces it with the caller's map, which may
     * be null; the user-option form keeps the empty one.
     */
    private HashMap<String, ChangeManager.UpdateType> mUpdateItems = new HashMap<String, ChangeManager.UpdateType>();
    private String id;
    private boolean mWantToUpdate;

    public UpdateComponentEvent(ChangeManager.ModelType componentName, String id, ChangeManager.UpdateType type, HashMap<String, 
    			ChangeManager.UpdateType> items) {
        this.id = id;
        this.modelName = componentName;
        this.mUtype = type;
        this.mUpdateItems = items;
        this.mWantToUpdate = false;

    }

    public UpdateComponentEvent(ChangeManager.ModelType model, boolean wantToUpdate) {
        this.modelName = model;
        this.mWantToUpdate = wantToUpdate;
    }

    public String getId() {
        return id;
    }

    public ChangeManager.ModelType getModelName() {
        return modelName;
    }

    public ChangeManager.UpdateType getUpdateType() {
        return mUtype;
    }

    /**
     * Returns the stored map itself, so later changes by the caller show in this event.
     */
    public HashMap<String, ChangeManager.UpdateType> getUpdateItems() {
        return this.mUpdateItems;
    }

    public boolean getUserOption() {
        return mWantToUpdate;
    }
}
