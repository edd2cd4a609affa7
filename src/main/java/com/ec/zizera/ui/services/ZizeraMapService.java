/*
 * Passes a destination latitude and longitude, given as strings, to the location manager's
 * direction call.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.location.ZizeraLocationManager;

public class ZizeraMapService {

	public void direction(String destinationLat, String destinationLong) {
		ZizeraLocationManager.getInstance().direction(destinationLat, destinationLong);

	}
}
