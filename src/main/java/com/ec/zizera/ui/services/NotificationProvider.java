package com.ec.zizera.ui.services;

/**
 * Registers for specific push notification providers.
 */
public abstract class NotificationProvider {

	/**
	 * Initializes notification provider.
	 */
	public abstract void initialize();

}
