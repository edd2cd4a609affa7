package com.ec.rpc.event;

/*
 * Triggered after app launch, optionally carrying a state.
 */
public class OnPostLaunchAppEvent {

	private String state;
	/**
	 * With no state given, getState returns null.
	 */
	public OnPostLaunchAppEvent() {}

	public OnPostLaunchAppEvent(String state) {
		this.state = state;
	}
	
	public String getState() {
		return state;
	}
}
