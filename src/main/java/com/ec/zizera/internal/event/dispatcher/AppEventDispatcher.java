package com.ec.zizera.internal.event.dispatcher;

import android.support.annotation.NonNull;

import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.LaunchActivityEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.log.Logger;

import de.greenrobot.event.EventBus;

/**
 * It is a wrapper over EventBus to dispatch and handle events.
 * 
 */
public class AppEventDispatcher {

	private AppEventDispatcher() {

	}

	/**
	 * Call this method in your Activity / Fragment to re-active listening for the
	 * application request entered by user or by other events. It is important to
	 * call this to receive any request dispatched by notify method.
	 * 
	 * @param listener
	 *            Listener class registered Object.
	 */
	public static void listen(@NonNull Object listener) {
		if (!isListening(listener)) {
			EventBus.getDefault().register(listener);
		}
	}

	/**
	 * Call this method to ignore events at the Object/ Fragment/ Activity etc.
	 * 
	 * @param listener
	 *            Listener class registered Object.
	 */
	public static void ignore(@NonNull Object listener) {
		if (isListening(listener)) {
			EventBus.getDefault().unregister(listener);
		}
	}

	/**
	 * Notifies all the registered listeners with this context.
	 * 
	 * @param event
	 *            Custom Event object.
	 */
	public static void notify(@NonNull Object event) {

		if (event instanceof PageLoadEvent) {
			PageLoadEvent pageLoadEvent = (PageLoadEvent) event;
			Logger.log("Notifying pageloadEvent for " + pageLoadEvent.getPageID());
		}

		if (event instanceof AppLoadEvent) {
			AppLoadEvent appLoadEvent = (AppLoadEvent) event;
			Logger.log("Notifying apploadEvent for "
					+ appLoadEvent.getStatus());
		}

		if (event instanceof AppLocaleSetEvent) {
			AppLocaleSetEvent appLocaleSetEvent = (AppLocaleSetEvent) event;
			Logger.log("Notifying applocalesetevent for "
					+ appLocaleSetEvent.getEventStatus());
		}

		if (event instanceof LaunchActivityEvent) {
			LaunchActivityEvent pageLoadEvent = (LaunchActivityEvent) event;
			Logger.log("Notifying LaunchActivityEvent for "
					+ pageLoadEvent.getClazz());
		}

		EventBus.getDefault().post(event);
	};

	/**
	 * Returns status of listener object.
	 * 
	 * @param event
	 *            Object to check.
	 * @return true if the object is registered as a listener.
	 */
	public static boolean isListening(@NonNull Object event) {
		return EventBus.getDefault().isRegistered(event);
	}
}
