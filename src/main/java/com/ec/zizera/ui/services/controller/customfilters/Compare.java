package com.ec.zizera.ui.services.controller.customfilters;

/**
 * Interface used for implementing comparison of two value.
 * This can be used if application want to implement some dynamic filter condition (like {@link LteFilter}) for a object.
 * 
 */
public interface Compare {

	/**
	 * value1 comes from the response object and value2 from the filter option. Returning false
	 * drops the object.
	 */
	boolean compare(Object value1,Object value2); 
}
