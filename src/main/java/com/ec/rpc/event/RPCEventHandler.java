/*
 * Dispatcher for the deprecated RPC listeners, routing by the event source's text: a source
 * containing "APP" calls onAppEvent, one containing "PAGE" calls onPageEvent, and both run if both
 * match. Example: "PAGE_EVENT" reaches only onPageEvent.
 */
package com.ec.rpc.event;

/* Event handler for RPC events */
@Deprecated
public class RPCEventHandler {
	
	protected EventListenerList eventListenerList = new EventListenerList();
	
	public void addEventListener(RPCEventListener l) {
		eventListenerList.add(RPCEventListener.class, l);
	}
	
	public void removeEventListener(RPCEventListener l) {
		eventListenerList.remove(RPCEventListener.class, l);
	}
	
	public void dispatchEvent(RPCEvent event, String message) {
		Object[] listeners = eventListenerList.getListenerList();
		String eventName = event.getSource().toString();
		// The list is flattened into (class, listener) pairs, so index i holds the type and i+1
		// the listener.
		for(int i=0; i < listeners.length; i+=2) {
			if(listeners[i] == RPCEventListener.class) {					
				if(eventName.contains("APP"))
					((RPCEventListener)listeners[i+1]).onAppEvent(event, message);
				if(eventName.contains("PAGE")){
					((RPCEventListener)listeners[i+1]).onPageEvent(event, message);
				}				
			}
		}	
	}
}
