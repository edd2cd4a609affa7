package com.ec.zizera.internal.event;

/**
 *
 *
 * Enum Class for Device Events.
 *
 * Device Events are platform(OS) specific events.
 * The events exist across the entire platform
 */

public enum DeviceEvent {
    /**
     * These strings are what listeners match on; renaming one changes which registered callbacks
     * fire.
     */
    LOADED("app.loaded"),
    PAUSE("app.pause"),
    RESUME("app.resume"),
    BACKBUTTON("app.backbutton.pressed"),
    MENUBUTTON("app.menubutton.pressed"),
    SEARCHBUTTON("app.searchbutton.pressed"),
    ORIENTATIONCHANGE("app.orientation.change"),
    SETORIENTATION("app.setOrientation"),
    ONLINE("app.online"),
    OFFLINE("app.offline"),
    DEVICE_ACTIVE("app.active"),

    //ZIZERA Page Events which are device specific
    /**
     * Zizera Page Loaded Event
     */
    PAGE_LOADED("app.page.loaded"),
    PAGE_PAUSE("app.page.pause"),
    PAGE_RESUME("app.page.resume"),
    KEYBOARD_SHOWN("app.keyboard.shown"),
    KEYBOARD_CLOSED("app.keyboard.closed");

    private String eventName;

    /**
     * Instantiates a new device event.
     *
     * @param pEventName the event 
     */
    private DeviceEvent(String pEventName) {
        eventName = pEventName;
    }
    /**
     * Returns the dotted event name, not the constant name; code that matches events by string
     * relies on this.
     */
    public String toString(){
        return eventName;
    }
}
