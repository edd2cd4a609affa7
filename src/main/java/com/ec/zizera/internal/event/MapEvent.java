/*
 * Holds a destination latitude and longitude as the strings given to the constructor; nothing
 * parses or range-checks them, and there are no setters.
 */
package com.ec.zizera.internal.event;

/**
 * Carries the destination coordinates for a map.
 */

public class MapEvent {
    String destinationLat;
    String destinationLong;

    public MapEvent(String destinationLat,String destinationLong) {
        this.destinationLat = destinationLat;
        this.destinationLong = destinationLong;
    }

    public String getDestinationLat() {
        return destinationLat;
    }

    public String getDestinationLong() {
        return destinationLong;
    }
}
