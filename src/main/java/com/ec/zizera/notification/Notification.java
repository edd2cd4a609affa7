package com.ec.zizera.notification;

/**
 * Contract for scheduling keyed by pubId. Removal takes an untyped object, so implementations
 * decide which inputs they accept.
 */
public interface Notification
{

    //add the notification using pubId
    public void addNotification( String pubId );

    //removeNotification the notification using Object
    public void removeNotification( Object obj );

    //edit the notification using pubId
    public void editNotification( String pubId );

    //add the notification using pubId as well additional Schedule data for repeating
    public void addNotification( String pubId, String scheduleData );


}
