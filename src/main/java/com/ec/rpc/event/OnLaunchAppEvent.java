package com.ec.rpc.event;

/*
 * Triggered at the time of app launch.
 */

public class OnLaunchAppEvent {

}
