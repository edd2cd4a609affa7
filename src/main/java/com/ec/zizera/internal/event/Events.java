/*
 * Defines application event name constants and a facade over AppEventDispatcher for outside
 * listeners. listenTo by name wraps the listener in a UIEventListener for AppUpdatesEvent,
 * ApplicationErrorEvent or ApplicationEvent, chosen from the name. The wrapper is stored in a
 * static map shared by all instances, so ignore can unregister it later. notify turns the three
 * update command names into ApplicationEvents and the page refresh name into a RefreshWebViewEvent
 * before dispatching.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.UIEventListener;

import java.util.HashMap;

public class Events {

    /**
     * ApplicationEvent APP_ERROR.
     */
    public static final String APP_ERROR = "app.error";
    /**
     * ApplicationEvent APP_UPDATES.
     */
    public static final String APP_UPDATES = "app.updates";

    /**
     * ApplicationEvent APP_UPDATE_CHECK.
     */
    public static final String APP_UPDATE_CHECK = "app.update.check";
    /**
     * ApplicationEvent UPDATE_PROGRESS.
     */
    public static final String APP_UPDATE_PROGRESS = "app.update.progress";

    /**
     * ApplicationEvent UPDATE_COMPLETED.
     */
    public static final String APP_UPDATE_COMPLETED = "app.update.completed";

    /**
     * ApplicationEvent UPDATE_FAILED.
     */
    public static final String APP_UPDATE_FAILED = "app.update.failed";

    /**
     * ApplicationEvent APP_UPDATE_APPLY.
     */
    public static final String APP_UPDATE_APPLY = "app.update.apply";
    /**
     * ApplicationEvent APP_UPDATE_CANCEL.
     */
    public static final String APP_UPDATE_CANCEL = "app.update.cancel";

    /**
     * Handled specially by notify, which dispatches a RefreshWebViewEvent instead of the name
     * itself.
     */
    public static final String APP_PAGE_REFRESH = "app.page.refresh";

    /**
     * ApplicationEvent APP_PREFERENCE_CHANGE.
     */
    public static final String APP_PREFERENCE_CHANGE = "app.preference.change";

    // Map of all listeners
    private static HashMap<String, Object> eventsListenerMap = new HashMap<>();

    /**
     * Registers the object directly, with no wrapper and no entry in the name map, so ignore by
     * name cannot remove it.
     */
    public void listenTo(Object listener) {
        AppEventDispatcher.listen(listener);
    }

    public void listenTo(final String eventName, final ZizeraEventListener listener) {
        boolean listen = false;
        // The map keeps at most one wrapper per name. A later listenTo for a name whose wrapper is
        // still registered is dropped, and that new listener is never called.
        if (eventsListenerMap.containsKey(eventName)) {
            if (AppEventDispatcher.isListening(eventsListenerMap.get(eventName))) {
                listen = true;
            }
        }

        if (!listen) {
            // Any name starting with app.update, for example app.update.failed, gets an
            // AppUpdatesEvent wrapper that forwards only events whose name matches
            // case-insensitively.
            if (eventName.startsWith("app.update")) {
                UIEventListener<AppUpdatesEvent> eventListener = new UIEventListener<AppUpdatesEvent>(AppUpdatesEvent.class) {

                    @Override
                    public void process(AppUpdatesEvent pEvent) {
                        if (eventName.equalsIgnoreCase(pEvent.getEventName())) {
                            listener.process(pEvent);
                        }
                    }
                };
                eventsListenerMap.put(eventName, eventListener);
                AppEventDispatcher.listen(eventListener);
            } else if (eventName.equalsIgnoreCase(Events.APP_ERROR)) {
                UIEventListener<ApplicationErrorEvent> eventListener = new UIEventListener<ApplicationErrorEvent>(ApplicationErrorEvent.class) {
                    @Override
                    public void process(ApplicationErrorEvent pEvent) {
                        listener.process(pEvent);
                    }
                };
                eventsListenerMap.put(eventName, eventListener);
                AppEventDispatcher.listen(eventListener);
            } else {
                // Other names forward every ApplicationEvent whatever its name, so the given
                // listener must filter by name itself.
                UIEventListener<ApplicationEvent> eventListener = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
                    @Override
                    public void process(ApplicationEvent pEvent) {
                        listener.process(pEvent);
                    }
                };
                eventsListenerMap.put(eventName, eventListener);
                AppEventDispatcher.listen(eventListener);
            }
        }

    }

    public void ignore(String eventName) {
        try {
            if (eventsListenerMap.containsKey(eventName)) {
                AppEventDispatcher.ignore(eventsListenerMap.get(eventName));
                eventsListenerMap.remove(eventName);
            } else {
                // A name with no stored wrapper is passed to the dispatcher's ignore as the string
                // itself.
                AppEventDispatcher.ignore(eventName);
            }
        }catch (Exception ex){}
    }

    public void ignoreAllEvents() {
        try {
            // Copies the keys first, because ignore removes entries from the map being looped
            // over.
            for (String eventName : eventsListenerMap.keySet().toArray(new String[0])) {
                ignore(eventName);
            }
            eventsListenerMap.clear();
        }catch (Exception ex){}
    }

    /**
     * event must be non-null, since toString is called on it.
     */
    public void notify(Object event) {
        // Example: notify("app.update.check") dispatches new ApplicationEvent("app.update.check",
        // ""), which reaches callbacks registered under that name in ApplicationEventListener. Any
        // object whose toString matches none of the names is dispatched unchanged.
        if (event.toString().equalsIgnoreCase(Events.APP_UPDATE_APPLY)
                || event.toString().equalsIgnoreCase(Events.APP_UPDATE_CHECK)
                || event.toString().equalsIgnoreCase(Events.APP_UPDATE_CANCEL)) {
            AppEventDispatcher.notify(new ApplicationEvent(event.toString(), ""));
        } else if(event.toString().equalsIgnoreCase(Events.APP_PAGE_REFRESH)){
            AppEventDispatcher.notify(new RefreshWebViewEvent());
        }else {
            AppEventDispatcher.notify(event);
        }
    }
}
