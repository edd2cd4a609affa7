package com.ec.rpc.event;

import java.util.EventObject;

/**
 * An event of {@link RPCEventHandler}: its source's text tells whether it concerns the app
 * ("APP") or a page ("PAGE").
 */
@Deprecated
public class RPCEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public RPCEvent(Object source) {
		super(source);
	}
}
