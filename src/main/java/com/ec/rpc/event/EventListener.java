package com.ec.rpc.event;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.ui.provider.EventCallback;

import java.lang.ref.WeakReference;

/**
 * Base class for all event listeners
 */
public abstract class EventListener {

  /**
   * Weak, so a listener does not keep a finished activity from being collected.
   */
  WeakReference<Activity> mActivityRef;

  /**
   * Each instance owns its two dispatcher listeners; start registers these objects and pause
   * unregisters the same ones.
   */
  EventExecutor eventExecutor = new EventExecutor();

  EventListeners eventListeners = new EventListeners();

  /**
   * Instantiates a new Event listener.
   *
   * @param activity the activity
   */
  public EventListener(Activity activity) {
    mActivityRef = new WeakReference<Activity>(activity);

  }

  /**
   * Adds event into event source
   *
   * @param eventName the event name
   * @param callBack  the call back
   */
  public abstract void addEvent(@NonNull String eventName, @NonNull EventCallback callBack);

  /**
   * Remove event from event source
   *
   * @param eventName the event name
   */
  public abstract void removeEvent(@NonNull String eventName);

  /**
   * Removes all callbacks
   */
  public abstract void clear();

  /**
   * Executes application events and invokes call backs
   *
   * @param event the event
   */
  protected abstract void execute(ApplicationEvent event);

    /**
     * Register for event receivers
     */
    public void start() {
        AppEventDispatcher.listen(eventExecutor);
        AppEventDispatcher.listen(eventListeners);
    }

    /**
     * Un-register events
     */
    public void pause() {
        AppEventDispatcher.ignore(eventExecutor);
        AppEventDispatcher.ignore(eventListeners);
    }

  public abstract boolean isListening(String event);

  private class EventListeners extends BackgroundEventListener<JSEvent> {

    public EventListeners() {
      super(JSEvent.class);
    }

    @Override
    public void process(JSEvent event) {

      // A JSEvent from the one-argument constructor has remove set and no callback; the
      // two-argument form adds a registration.
      if (event.isRemove()) {
        removeEvent(event.getEventName());
      } else {
        addEvent(event.getEventName(), event.getCallback());
      }

    }
  }

    private class EventExecutor extends BackgroundEventListener<ApplicationEvent> {

        public EventExecutor() {
            super(ApplicationEvent.class);
        }

    @Override
    public void process(ApplicationEvent event) {

      // Passes every application event to the subclass; matching by name happens in the subclass's
      // execute.
      execute(event);

    }

  }

}
