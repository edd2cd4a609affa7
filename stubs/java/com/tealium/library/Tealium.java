// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): named instances that record each dispatch they are handed instead of sending it.
package com.tealium.library;

import android.app.Application;

import com.tealium.internal.data.Dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One tracking instance per name. trackView and trackEvent build a dispatch from the config, the
 * data sources and the given data; a dispatch that no validator drops is recorded in order.
 */
public final class Tealium {

	private static final Map<String, Tealium> instances = new HashMap<String, Tealium>();

	private final Config config;
	private final DataSources dataSources;
	private final List<Dispatch> sentDispatches = Collections.synchronizedList(new ArrayList<Dispatch>());

	private Tealium(String name, Config config) {
		this.config = config;
		this.dataSources = new DataSources(config.application, name);
	}

	/** Creates the instance under this name, replacing any earlier one. */
	public static Tealium createInstance(String name, Config config) {
		Tealium instance = new Tealium(name, config);
		synchronized (instances) {
			instances.put(name, instance);
		}
		return instance;
	}

	/** Null when no instance of this name was created. */
	public static Tealium getInstance(String name) {
		synchronized (instances) {
			return instances.get(name);
		}
	}

	public DataSources getDataSources() {
		return dataSources;
	}

	public void trackView(String viewName, Map<String, ?> data) {
		track("view", viewName, data);
	}

	public void trackEvent(String eventName, Map<String, ?> data) {
		track("event", eventName, data);
	}

	/** Every dispatch this instance sent, oldest first. */
	public List<Dispatch> getSentDispatches() {
		synchronized (sentDispatches) {
			return new ArrayList<Dispatch>(sentDispatches);
		}
	}

	private void track(String type, String name, Map<String, ?> data) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.putAll(dataSources.getPersistentDataSources().getAll());
		values.putAll(dataSources.getVolatileDataSources());
		values.put("tealium_account", config.account);
		values.put("tealium_profile", config.profile);
		values.put("tealium_environment", config.environment);
		values.put("tealium_event_type", type);
		values.put("tealium_event", name);
		if (data != null) {
			values.putAll(data);
		}
		Dispatch dispatch = new Dispatch(values);
		for (DispatchValidator validator : config.getDispatchValidators()) {
			if (validator.shouldDrop(dispatch)) {
				return;
			}
		}
		sentDispatches.add(dispatch);
	}

	public static final class Config {
		final Application application;
		final String account;
		final String profile;
		final String environment;
		private final List<DispatchValidator> dispatchValidators = new LinkedList<DispatchValidator>();

		private Config(Application application, String account, String profile, String environment) {
			this.application = application;
			this.account = account;
			this.profile = profile;
			this.environment = environment;
		}

		public static Config create(Application application, String accountName, String profileName, String environmentName) {
			return new Config(application, accountName, profileName, environmentName);
		}

		/** Asked in order before each dispatch is recorded; add to it to see or drop dispatches. */
		public List<DispatchValidator> getDispatchValidators() {
			return dispatchValidators;
		}
	}
}
