package com.ec.zizera.internal.event;

/**
 * This event is fired when Zizera Application is launched
 */
public class OnLaunchAppEvent {
}
