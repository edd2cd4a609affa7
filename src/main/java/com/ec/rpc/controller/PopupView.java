/*
 * An immutable holder of one market's id, name, code, country id and icon, with every field set
 * once in the constructor.
 */
package com.ec.rpc.controller;

import android.graphics.drawable.Drawable;

/** One market in the welcome screen's market list. */
public class PopupView {

	private final int marketId;
	private final String marketName;
	private final String code;
	private final int countryId;
	private final Drawable icon;

	public PopupView(int marketId, String marketName, String code, int countryId, Drawable icon) {
		this.marketId = marketId;
		this.marketName = marketName;
		this.code = code;
		this.countryId = countryId;
		this.icon = icon;
	}

	public int get_market_id() {
		return marketId;
	}

	public String getName() {
		return marketName;
	}

	public String getCode() {
		return code;
	}

	public int getCountryId() {
		return countryId;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Gives the market name alone, so any text built from this object, such as a default list row,
	 * shows only the name.
	 */
	@Override
	public String toString() {
		return marketName;
	}
}
