/*
 * Notification kinds; publications map theirs to MessageType by constant name.
 */
package com.ec.zizera.notification;

public enum NotificationType
{
    TOAST, ALERT, STATUS_BAR, PUSH_NOTIFICATION, SCHEDULE_UPDATE, REMOVE_EXPIRED_CONTENT, TIME, EVENT, NotificationType , OK_CANCEL

}
