/*
 * Tests a row value against an option value for one filter operator.
 */
package com.ec.rpc.ui.provider.controller.customfilters;

public interface Compare {
    public boolean compare(Object value1, Object value2);
}
