package com.ec.zizera.internal.event;

/**
 * This event will be fired after On-Launch Event is complete.
 */
public class OnPostLaunchAppEvent {
    private String state;

    /**
     * With this constructor getState returns null.
     */
    public OnPostLaunchAppEvent(){
    }

    public OnPostLaunchAppEvent(String state){
        this.state = state;
    }

    public String getState() {
        return state;
    }


}
