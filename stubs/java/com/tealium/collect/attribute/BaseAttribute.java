// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): an attribute known by its id.
package com.tealium.collect.attribute;

public abstract class BaseAttribute {

	private final String id;

	protected BaseAttribute(String id) {
		this.id = id;
	}

	public final String getId() {
		return id;
	}
}
