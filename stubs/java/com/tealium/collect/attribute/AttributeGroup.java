// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): a set of attributes, one per id.
package com.tealium.collect.attribute;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeGroup<A extends BaseAttribute> implements Iterable<A> {

	private final Map<String, A> byId = new LinkedHashMap<String, A>();

	/** Later attributes with the same id replace earlier ones. */
	public AttributeGroup(Collection<A> attributes) {
		for (A attribute : attributes) {
			byId.put(attribute.getId(), attribute);
		}
	}

	/** The attribute with this id, or null. */
	public A get(String id) {
		return byId.get(id);
	}

	/** True when the group holds an attribute with the same id as the given one. */
	public boolean containsId(A attribute) {
		return attribute != null && byId.containsKey(attribute.getId());
	}

	@Override
	public Iterator<A> iterator() {
		return java.util.Collections.unmodifiableCollection(byId.values()).iterator();
	}
}
