/*
 * Holds a network error's message, numeric code and related model name, all set once in the
 * constructor.
 */
package com.ec.rpc.event;

public class NetworkErrorEvent {
	
	String errorMessage;
	int errorCode;
	String model;
	
	public NetworkErrorEvent(String model,String message,int code) {
		errorCode = code;
		errorMessage = message;
		this.model = model;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getModel() {
		return model;
	}
}
