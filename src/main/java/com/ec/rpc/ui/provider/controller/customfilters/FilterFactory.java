/*
 * Supplies a new compare-based filter instance on each call.
 */
package com.ec.rpc.ui.provider.controller.customfilters;

import com.ec.rpc.ui.provider.controller.Filter;

public class FilterFactory {
    public static Filter getFilter() {
        return new CompareFilter();
    }
}
