/*
 * Lists the message kinds the receiver switches on when an alarm fires.
 */
package com.ec.zizera.notification;

public enum MessageType
{
    TOAST, ALERT, STATUS_BAR, PUSH_NOTIFICATION, SCHEDULE_UPDATE, REMOVE_EXPIRED_CONTENT  , OK_CANCEL

}
