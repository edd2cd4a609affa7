// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): a message for the listeners of one type.
package com.tealium.internal.messengers;

public abstract class Messenger<L> {

	private final Class<L> listenerClass;

	protected Messenger(Class<L> listenerClass) {
		this.listenerClass = listenerClass;
	}

	public final Class<L> getListenerClass() {
		return listenerClass;
	}
}
