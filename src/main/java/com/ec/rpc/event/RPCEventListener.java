/*
 * Callback interface for the deprecated handler, with one method per event kind.
 */
package com.ec.rpc.event;

@Deprecated
public interface RPCEventListener extends java.util.EventListener {
	public void onAppEvent(RPCEvent e,String message);
	public void onPageEvent(RPCEvent e,String message);
	public void onWidgetEvent(RPCEvent e,String message);
}
