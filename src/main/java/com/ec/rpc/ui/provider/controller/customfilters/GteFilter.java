/*
 * Keeps a row unless three things hold: both values are strings, the operand is the app-time
 * token, and TimeUtils.dateDifference from the row date to the server date is negative.
 */
package com.ec.rpc.ui.provider.controller.customfilters;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.util.TimeUtils;

public class GteFilter implements Compare {

    @Override
    public boolean compare(Object value1, Object value2) {
        boolean toAdd = true;
        if (value1 instanceof String && value2 instanceof String) {
            String dateString = (String) value1;
            String endDate = (String) value2;
            if (endDate.equals("$rpc.app.time$")) {
                if (TimeUtils.dateDifference(dateString, Settings.getServerDate()) < 0) {
                    toAdd = false;
                }
            }
        }
        return toAdd;
    }
}
