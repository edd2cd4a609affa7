package com.ec.rpc.event;

import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.version.ChangeManager;

/**
 * Asks for a dialog of a given DialogsType. Depending on the constructor, it carries either a
 * title and description or a ChangeManager model type; the fields not given stay null.
 */
public class ShowDialogEvent {
	
	String title;
	String description;
	private ChangeManager.ModelType model;
	
	private DialogsType mDtype;

	public ShowDialogEvent(DialogsType type,String title,String description) {
		this.title = title;
		this.description = description;
		mDtype = type;
	}
	
	public String getTitle() {
		return title;
	}
	
	
	public String getDescription() {
		return description;
	}
	
	public ShowDialogEvent(ChangeManager.ModelType model,DialogsType dType){
		mDtype = dType;
		this.model = model;
	}
	
	/**
	 * Title, description and model all stay null with this form.
	 */
	public ShowDialogEvent(DialogsType dType){
		mDtype = dType;
		model = null;
	}
	
	public DialogsType getDtype() {
		return mDtype;
	}
	
	public ChangeManager.ModelType getModel() {
		return model;
	}
	
}
