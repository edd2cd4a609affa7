/*
 * Carries a destination latitude and longitude, kept as the strings given to the constructor and
 * returned unchanged.
 */
package com.ec.rpc.event;

public class MapEvent {
    String destinationLat;
    String destinationLong;

    public MapEvent(String lat, String lng)
    {
    	destinationLat = lat;
        destinationLong = lng;
    }

    public String getDestinationLat() {
        return destinationLat;
    }

    public String getDestinationLong() {
        return destinationLong;
    }
}
