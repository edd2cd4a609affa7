/*
 * Contract for data models that expose a version, an id and a type.
 */
package com.ec.zizera.internal.data;

public interface BaseModel {
	String getVersion();
	
	String getId();
	
	String getType();
}
