package com.ec.rpc.event;

/**
 * Destination coordinates, kept as the strings given.
 */
public class MapEvent {
    String destinationLat;
    String destinationLong;

    public MapEvent(String lat, String lotting)
    {
    	destinationLat = lat;
        destinationLong = lotting;
    }

    public String getDestinationLat() {
        return destinationLat;
    }

    public String getDestinationLong() {
        return destinationLong;
    }
}
