package com.ec.rpc.component.easing;

import android.view.View;

import com.ec.rpc.animation.easing.Cubic;
import com.ec.rpc.animation.easing.EasingManager;

/**
 * The easing animations of the components; the same as
 * {@link com.ec.rpc.animation.easing.EasingHelper}, plus a fade in or out in place.
 */
public class EasingHelper extends com.ec.rpc.animation.easing.EasingHelper {

	/**
	 * Fades the view in (alpha 0 to 1, shown) or out (1 to 0, then gone) over 500 ms, keeping it
	 * at x.
	 */
	public static void makeFadeInOut(final View view, final float x, final boolean fadeIn) {
		final double start = fadeIn ? 0 : 1;
		final double end = fadeIn ? 1 : 0;
		EasingManager manager = new EasingManager(new EasingManager.EasingCallback() {

			@Override
			public void onEasingValueChanged(double value, double progress) {
				view.setAlpha((float) value);
			}

			@Override
			public void onEasingStarted(double firstValue) {
				view.setX(x);
				view.setAlpha((float) start);
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onEasingFinished(double lastValue) {
				view.setAlpha((float) end);
				if (!fadeIn) {
					view.setVisibility(View.GONE);
				}
			}
		});
		manager.start(Cubic.class, EaseType.EaseInOut, start, end, 500);
	}
}
