/*
 * Turns the open catalogue's orientation string into a cached integer: 0 when it contains "land",
 * 1 when it contains "port". Any other outcome keeps the last value, which starts at -1.
 */
package com.ec.rpc.core.view;

import android.content.Context;

import com.ec.rpc.widget.Logger;
import com.selravik.catalogue.android.FreeScrollView;

public class OrientationManager {
	Context mContext;
	int orientation = -1;

	public OrientationManager(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Returns the previous value unchanged when there is no pager, when the string is null or
	 * matches neither word, or when the lookup throws. A thrown error is only logged.
	 */
	public int setOrientation() {
		try {
			if (FreeScrollView.pager == null) {
				return orientation;
			}
			String or = FreeScrollView.getPager().getCatalogueOrientation(
					FreeScrollView.id);

			if (or != null) {
				if (or.contains("land")) {
					orientation = 0;
				} else if (or.contains("port")) {
					orientation = 1;
				}
			}
		} catch (Exception e) {
			Logger.error("Error while set orientation");
		}
		return orientation;
	}

	public int getOrientation() {
		// Always returns -1, whatever setOrientation has stored.
		return -1;
	}
}
