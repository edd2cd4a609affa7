package com.ec.rpc.event;

/**
 * A named application event with its data (a JSONObject, a text, ...), dispatched through
 * {@link com.ec.rpc.event.dispatcher.AppEventDispatcher} to the callbacks the pages registered
 * for the name (see {@link ApplicationEventListener}).
 */
public class ApplicationEvent {

	private final String eventName;
	private final Object data;

	public ApplicationEvent(String eventName, Object data) {
		this.eventName = eventName;
		this.data = data;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return eventName + " " + data;
	}
}
