/*
 * Keeps per-type hit counts in the static HitsCounter. Updates add the frequency to the count for
 * the type, and the forms that take a callback report the current count through setData with null
 * as the second argument.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.HitsCounter;

public class RPCAppCounterProvider implements AppCounterProvider {

	@Override
	public void update(String type, Integer frequency,final DefaultProviderCallback callBack) {

		HitsCounter.add(type, frequency);

		
		// The count is read after add, so the callback receives a total that includes this update.
		@SuppressWarnings("deprecation")
		int countVal = HitsCounter.getCount(type);
		callBack.setData(countVal, null);
	}

	@Override
	public void update(String type, Integer frequency) {
		HitsCounter.add(type, frequency);
	}

	@Override
	public void get(String type,final DefaultProviderCallback callBack) {
		@SuppressWarnings("deprecation")
		int countVal = HitsCounter.getCount(type);
		callBack.setData(countVal, null);
	}

	@Override
	public void reset(String type) {
		HitsCounter.reset(type);
	}

}
