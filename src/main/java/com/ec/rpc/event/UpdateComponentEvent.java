/*
 * Update event in two forms. The first lists changes: a component ID, an update type and a map
 * from item names to update types, with the user option set to false. The second records the
 * user's choice for a model; its ID and type stay null and its items stay an empty map.
 */
package com.ec.rpc.event;

import com.ec.rpc.version.ChangeManager;

import java.util.HashMap;

public class UpdateComponentEvent {

	private String id;
	private ChangeManager.UpdateType mUtype;
	private HashMap<String, ChangeManager.UpdateType> mUpdateItems = new HashMap<String, ChangeManager.UpdateType>();
	private boolean mWantToUpdate;
	private ChangeManager.ModelType modelName;
	public UpdateComponentEvent(ChangeManager.ModelType componentName,String id,ChangeManager.UpdateType type,HashMap<String, ChangeManager.UpdateType> items)
	{
		this.id = id;
		modelName = componentName;
		mUtype = type;
		// Replaces the empty default, so a null argument makes getUpdateItems return null.
		mUpdateItems = items;
		mWantToUpdate = false;
	}
	
	public UpdateComponentEvent(ChangeManager.ModelType model,boolean wantToUpdate)
	{
		modelName = model;
		mWantToUpdate = wantToUpdate;
	}
	
	
	public String getId()
	{
		return id;
	}

	public ChangeManager.ModelType getModelName() {
		return modelName;
	}
	
	public ChangeManager.UpdateType getUpdateType()
	{
		return mUtype;
	}
	
	/**
	 * Returns the stored map itself, so changes made by callers are seen by every holder of this
	 * event.
	 */
	public HashMap<String,ChangeManager.UpdateType> getUpdateItems()
	{
		return mUpdateItems;
	}
	
	public boolean getUserOption()
	{
		return mWantToUpdate;
	}
}
