package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * <p>
 *     The history service allows an app to push and pop app states at runtime.
 * </p>
 */
@SuppressWarnings("unused")
public interface IAppHistoryService {

	/**
	 * Pushes a state and the application viewer will open it..
	 * @param path String url path
	 */
	void pushState(String path);

	/**
	 * Pushes a state and the application viewer will open it..
	 * @param path String url path
	 * @param title String url title
	 */
	void pushState(String path, String title);

	/**
	 * Pushes a state and the application viewer will open it..
	 * @param data Any data needed inside
	 * @param title Title of the URL
	 */
	void pushState(JSONObject data, String title);

	/**
	 * Pushes a state and the application viewer will open it..
	 * @param data Any data needed inside
	 * @param title Title of the URL
	 * @param path String url path
	 */
	void pushState(JSONObject data, String title, String path);

	/**
	 * Replaces a state.
	 * @param data Any data needed inside
	 * @param title Title of the URL
	 * @param path String url path
	 */
	void replaceState(String data, String title, String path);

	/**
	 *	Navigates back in the history.
	 */
	void back();

	/**
	 *	Navigates forward in the history.
	 */
	void forward();

	/**
	 * Navigates on the history list.
	 * @param deltaCount Integer Number of steps to go, e.g +1, -1 or 0
	 */
	void go(int deltaCount);

}
