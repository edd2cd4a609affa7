package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.ui.services.controller.Filter;

/**
 * Filter factory to return instance of filter to be used.
 *
 */
public class FilterFactory {

    /**
     * Returns a new CompareFilter on every call, so no instance is shared.
     */
    public static Filter getFilter() {
        // return new instance of simple filter
        return new CompareFilter();
    }
}
