package com.ec.rpc.event;

/**
 * Posted to request closing the app.
 */
public class CloseAppEvent {

    /**
     * Carries no data; posting the instance is the whole request.
     */
    public CloseAppEvent(){

    }
}
