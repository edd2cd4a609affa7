package com.ec.rpc.component;

/**
 * A component stored in the framework's database (page, widget): its id, type and version.
 */
public interface BaseModel {

	String getId();

	String getType();

	String getVersion();
}
