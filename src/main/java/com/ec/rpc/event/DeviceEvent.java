package com.ec.rpc.event;

/**
 * All the device events 
 */
public enum DeviceEvent {

  /**
   * toString returns the dotted event string, for example PAUSE gives "app.pause"; use name() for
   * the constant name.
   */
  LOADED("app.loaded"), PAUSE("app.pause"), RESUME("app.resume"), BACKBUTTON("app.backbutton.pressed"),MENUBUTTON("app.menubutton.pressed"), SEARCHBUTTON("app.searchbutton.pressed"),ORIENTATIONCHANGE("app.orientation.change"), SETORIENTATION("app.setOrientation") , ONLINE("app.online"), OFFLINE("app.offline"), DEVICE_ACTIVE("app.active"),PAGE_LOADED("app.page.loaded"),PAGE_PAUSE("app.page.pause"),PAGE_RESUME("app.page.resume") 
  ,KEYBOARD_SHOWN("app.keyboard.shown"), KEYBOARD_CLOSED("app.keyboard.closed");
    
    private String eventName;

    /**
     * Instantiates a new device event.
     *
     * @param event the event
     */
    DeviceEvent(String event) {
        this.eventName = event;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return this.eventName;
    }

}
