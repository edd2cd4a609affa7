/*
 * Notification kinds; NotifyObject parcels them by ordinal, so their order matters.
 */
package com.ec.rpc.notification;

public enum NotificationType {
    TOAST, ALERT, STATUS_BAR, PUSH_NOTIFICATION, SCHEDULE_UPDATE, REMOVE_EXPIRED_CONTENT, TIME, EVENT, OK_CANCEL
}
