package com.ec.zizera.ui.services;

/**
 * <p>
 * The appCounter service allows to count some impressions of the user. This
 * feature is commonly used for the App store or advertisement sites like views,
 * clicks, ...
 * </p>
 *
 */
public interface IAppCounterService {

	/**
	 * Get the Counter of specified type
	 *
	 * @param type
	 *            String - from ViewCounterIncrement.js
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void get(String type, DefaultServiceCallback callback);

	/**
	 * Update the Counter
	 *
	 * @param type
	 *            String - from ViewCounterIncrement.js
	 * @param value
	 *            Integer value
	 */
	void update(String type, Integer value);

	/**
	 * Update Counter
	 *
	 * @param type
	 *            String - from ViewCounterIncrement.js
	 * @param value
	 *            Integer value
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void update(String type, Integer value, DefaultServiceCallback callback);

	/**
	 * Reset the Counter
	 *
	 * @param type
	 *            String - from ViewCounterIncrement.js
	 */
	void reset(String type);
}
