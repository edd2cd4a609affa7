/*
 * Compares two attribute groups by id once, in the constructor, and sorts the entries into
 * removed, added and changed lists for Messenger subclasses to report to listeners. Each list is
 * created only when its first entry arrives, so a null list means nothing of that kind. hasChanges
 * is true exactly when at least one list exists.
 */
package com.tealium.internal.attributes;

import com.tealium.collect.attribute.AttributeGroup;
import com.tealium.collect.attribute.BaseAttribute;
import com.tealium.internal.messengers.Messenger;
import com.tealium.internal.listeners.MainListener;

import java.util.LinkedList;
import java.util.List;

abstract class AttributeGroupDiff<L extends MainListener, A extends BaseAttribute> extends Messenger<L> {

	private final AttributeGroup<A> attributes;

	private List<A> removed;
	private List<A> added;
	private List<A> changed;

	AttributeGroupDiff(Class<L> listenerType, AttributeGroup<A> oldSet, AttributeGroup<A> newSet) {
		super(listenerType);
		// Only the old group is kept for getAttributes; the new group is used just for the
		// comparison.
		this.attributes = oldSet;
		diffGroups(oldSet, newSet);
	}

	private void diffGroups(AttributeGroup<A> oldSet, AttributeGroup<A> newSet) {
		// With both groups null, no list is created and hasChanges stays false.
		if (oldSet == null && newSet == null) { //invalid case
			return;
		}

		if (oldSet == null) {
			// all ids added.
			for (A b : newSet) {
				getOrCreateAdded().add(b);
			}
		} else if (newSet == null) {
			//all ids removed
			for (A a : oldSet) {
				getOrCreateRemoved().add(a);
			}
		} else {
			// old set as base
			for (A a : oldSet) {
				// For example, old {1:x} and new {1:y, 2:z} gives changed [y], added [z] and
				// removed none.
				A b = newSet.get(a.getId());
				if (b == null) {
					//removed
					getOrCreateRemoved().add(a);
				} else if (!a.equals(b)) {
					// For a changed entry, the new group's version is recorded, judged by
					// A.equals.
					getOrCreateChanged().add(b);
				}
			}

			// new set for added
			for (A b : newSet) {
				// This second pass is needed because the first loop only visits ids from the old
				// group.
				if (!oldSet.containsId(b)) {
					getOrCreateAdded().add(b);
				}
			}
		}
	}

	private List<A> getOrCreateRemoved() {
		if (removed == null) {
			removed = new LinkedList<A>();
		}

		return removed;
	}

	private List<A> getOrCreateAdded() {
		if (added == null) {
			added = new LinkedList<A>();
		}

		return added;
	}

	private List<A> getOrCreateChanged() {
		if (changed == null) {
			changed = new LinkedList<A>();
		}

		return changed;
	}

	public final boolean hasChanges() {
		return removed != null || changed != null || added != null;
	}

	protected final AttributeGroup<A> getAttributes() {
		return attributes;
	}

	/**
	 * These getters return null, not an empty list, when there are no entries of that kind.
	 */
	protected final List<A> getRemoved() {
		return removed;
	}

	protected final List<A> getAdded() {
		return added;
	}

	protected final List<A> getChanged() {
		return changed;
	}

}
