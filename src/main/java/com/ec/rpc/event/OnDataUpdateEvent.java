package com.ec.rpc.event;

/*
 * Raised when cms or any model is updated.
 */

public class OnDataUpdateEvent {
	String mDataModel;
	
	EventStatus mStatus;
	
	public OnDataUpdateEvent(String datamodel, EventStatus status) {
		// This default is overwritten at once, so a null status stays null.
		mStatus = EventStatus.FAILURE;
		mStatus = status;
		mDataModel = datamodel;
	}
	
	public EventStatus getStatus() {
		return mStatus;
	}
	
	public String getDataModel() {
		return mDataModel;
	}
}
