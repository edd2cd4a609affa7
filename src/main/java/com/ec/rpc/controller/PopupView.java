package com.ec.rpc.controller;

import android.graphics.drawable.Drawable;

/**
 * One market of the welcome screen's market list: its id, name, market code, country id and flag.
 */
public class PopupView {

	private final int marketId;
	private final String marketName;
	private final String code;
	private final int countryId;
	private final Drawable flag;

	public PopupView(int marketId, String marketName, String code, int countryId, Drawable flag) {
		this.marketId = marketId;
		this.marketName = marketName;
		this.code = code;
		this.countryId = countryId;
		this.flag = flag;
	}

	public int get_market_id() {
		return marketId;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return marketName;
	}
}
