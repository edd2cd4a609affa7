/*
 * Contract for adding, removing and editing notifications, with an optional explicit id.
 */
package com.ec.rpc.notification;

public interface Notification {

    public void addNotification(String data);

    public void addNotification(String id, String data);

    public void removeNotification(Object data);

    public void editNotification(String data);

}
