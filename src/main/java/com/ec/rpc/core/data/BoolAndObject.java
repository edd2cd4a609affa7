package com.ec.rpc.core.data;

/**
 * A yes/no answer with the object found (e.g. whether a row exists, and its cursor).
 */
public class BoolAndObject {

	public boolean status;
	public Object result;

	public BoolAndObject(boolean status, Object result) {
		this.status = status;
		this.result = result;
	}
}
