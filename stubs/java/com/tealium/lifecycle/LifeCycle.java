// Stand-in for the Tealium lifecycle module (com.tealium:library is not on Maven Central): remembers which instances asked for lifecycle tracking; it tracks nothing itself.
package com.tealium.lifecycle;

import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.Map;

public final class LifeCycle {

	private static final Map<String, LifeCycle> instances = new HashMap<String, LifeCycle>();

	private final boolean autoTracking;

	private LifeCycle(boolean autoTracking) {
		this.autoTracking = autoTracking;
	}

	/** Sets up lifecycle tracking for the named instance, replacing an earlier setup. */
	public static LifeCycle setupInstance(String instanceName, Tealium.Config config, boolean isAutoTracking) {
		LifeCycle lifeCycle = new LifeCycle(isAutoTracking);
		synchronized (instances) {
			instances.put(instanceName, lifeCycle);
		}
		return lifeCycle;
	}
}
