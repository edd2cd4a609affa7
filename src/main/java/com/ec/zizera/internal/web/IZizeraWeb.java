/*
 * Contract for a web host that receives script strings and exposes its activity.
 */
package com.ec.zizera.internal.web;

import android.app.Activity;

public interface IZizeraWeb {
	abstract void zizeraNativeHandler(String jsString);
	abstract Activity getActivity();
}
