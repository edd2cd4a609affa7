package com.ec.rpc.event;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Listeners with their types, kept as one array of pairs: type at an even index, the listener
 * after it.
 */
@Deprecated
public class EventListenerList {

	private final List<Object> listeners = new ArrayList<Object>();

	public synchronized <T extends EventListener> void add(Class<T> type, T listener) {
		if (listener == null)
			return;
		listeners.add(type);
		listeners.add(listener);
	}

	/** Removes the last registration of the listener with this type. */
	public synchronized <T extends EventListener> void remove(Class<T> type, T listener) {
		for (int i = listeners.size() - 2; i >= 0; i -= 2) {
			if (listeners.get(i) == type && listeners.get(i + 1).equals(listener)) {
				listeners.remove(i + 1);
				listeners.remove(i);
				return;
			}
		}
	}

	public synchronized Object[] getListenerList() {
		return listeners.toArray();
	}
}
