/*
 * Base for activity-bound listeners. It subscribes two inner background listeners to
 * AppEventDispatcher: one turns each JSEvent into an addEvent or removeEvent call, and the other
 * hands each ApplicationEvent to execute. start registers both and pause unregisters both, so
 * subclasses see events only between those calls. The activity is held through a WeakReference, so
 * this listener does not keep it alive.
 */
package com.ec.zizera.internal.event;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;

import java.lang.ref.WeakReference;

/**
 * Abstract Event listener class
 *
 */
public abstract class EventListener {
    /**
     * Created once per instance so that pause unregisters the same objects start registered.
     */
    EventExecutor eventExecutor = new EventExecutor();
    EventListeners eventListeners = new EventListeners();

    /**
     * Subclasses must check get() for null, because the activity can be collected while this
     * listener is still registered.
     */
    WeakReference<Activity> mActivityRef;
    public EventListener(Activity pActivity) {
        mActivityRef = new WeakReference<>(pActivity);
    }

    /**
     * Start.
     */
    public void start() {
        AppEventDispatcher.listen(eventExecutor);
        AppEventDispatcher.listen(eventListeners);

    }

    /**
     * Pause.
     */
    public void pause() {
        AppEventDispatcher.ignore(eventExecutor);
        AppEventDispatcher.ignore(eventListeners);
    }

    public abstract void addEvent(@NonNull String eventName, @NonNull EventCallback callback);
    public abstract void removeEvent(@NonNull String eventName);
    public abstract void clear();
    public abstract boolean isListening(String eventName);
    /**
     * Process.
     *
     * @param pEvent the event
     */
    protected abstract void execute(ApplicationEvent pEvent);
    
    private class EventListeners extends BackgroundEventListener<JSEvent> {
    	public EventListeners() {
            super(JSEvent.class);
        }

        @Override
        public void process(JSEvent pEvent) {
            // A JSEvent built without a callback has remove set, so it drops every callback for
            // that name instead of adding one.
            if (pEvent.isRemove()) {
                removeEvent(pEvent.getEventName());
            } else {
                addEvent(pEvent.getEventName(), pEvent.getCallback());
            }
        }
    }

    private class EventExecutor extends BackgroundEventListener<ApplicationEvent> {
        public EventExecutor() {
            super(ApplicationEvent.class);
        }

        @Override
        public void process(ApplicationEvent pEvent) {
        	// dispatch.
        	execute(pEvent);
        }
    }

}
