/*
 * Animates a view's translationX, translationY or alpha with the Cubic curve, choosing the
 * direction from the view's current value so that repeated calls move it out and back. Each method
 * computes a start and a target, then starts an EasingManager whose callback writes every eased
 * value to the view through ViewHelper. The vertical and fade animations can set the view GONE
 * when they finish.
 */
package com.ec.rpc.animation.easing;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class EasingHelper {

	public enum EaseType {
		EaseIn, EaseOut, EaseInOut, EaseNone,
	}

	public static void makeEasingHorizontal(final View view, final double finalX) {

		float tempX = com.nineoldandroids.view.ViewHelper.getTranslationX(view);
		double temp_finalX;
		double temp_endX;

		// A view shifted right eases back from its offset to 0, and otherwise it eases from 0 to
		// finalX. For example, finalX 300 gives 0 to 300, then 300 to 0 on the next call.
		if (tempX > 0) {
			temp_finalX = 0;
			temp_endX = tempX;
		} else {
			temp_finalX = finalX;
			temp_endX = 0;
		}

		final double startValue = temp_endX;
		final double endValue = temp_finalX;
		final double mStartX = temp_endX;
		final double mFinalX = temp_finalX;

		EasingManager manager = new EasingManager(new EasingManager.EasingCallback() {

			@Override
			public void onEasingValueChanged(double value, double progress) {
				com.nineoldandroids.view.ViewHelper.setTranslationX(view, (float) value);
			}

			// The start and finish hooks apply the precomputed endpoints and ignore the values
			// they are passed.
			@Override
			public void onEasingStarted(double firstValue) {
				com.nineoldandroids.view.ViewHelper.setTranslationX(view, (float) startValue);
			}

			@Override
			public void onEasingFinished(double lastValue) {
				com.nineoldandroids.view.ViewHelper.setTranslationX(view, (float) endValue);

			}

		});

		manager.start(Cubic.class, EaseType.EaseIn, mStartX, mFinalX, 500);
	}

	/**
	 * Method to create vertical ease animation.
	 *
	 * @param view   View to animate
	 * @param finalY Final y position value
	 */
	public static void makeEasingVertical(final View view, final double finalY) {

		makeEasingVertical(view, 0, finalY);
	}

	public static void makeEasingVertical(final View view, final double startFrom, final double finalY) {
		makeEasingVertical(view, startFrom, finalY, 500);
	}

	public static void makeEasingVertical(final View view, final double startFrom, final double finalY, final int duration) {

		// This is the sign of finalY, with 0 counted as positive. The branches below work on
		// magnitudes, and the callbacks multiply every value by this sign.
		final double negFinalY = finalY < 0 ? -1 : 1;

		float tempY = com.nineoldandroids.view.ViewHelper.getTranslationY(view);
		double temp_finalY;
		double temp_endY;

		if (negFinalY > 0) {
			if (tempY > startFrom) {
				temp_finalY = startFrom;
				temp_endY = Math.abs(tempY);
			} else {
				temp_finalY = Math.abs(finalY);
				temp_endY = startFrom;
			}
		} else {
			// Example with startFrom 0 and finalY -200: from translationY 0 the magnitude eases 0
			// to 200, applied as 0 to -200, and a second call from -200 eases back to 0.
			if (tempY > finalY) {
				temp_finalY = Math.abs(finalY);
				temp_endY = startFrom;
			} else {
				temp_finalY = startFrom;
				temp_endY = Math.abs(tempY);
			}
		}

		final double startValue = temp_endY;
		final double endValue = temp_finalY;
		final double mStartY = temp_endY;
		final double mFinalY = temp_finalY;

		EasingManager manager = new EasingManager(new EasingManager.EasingCallback() {

			@Override
			public void onEasingValueChanged(double value, double progress) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(view, (float) (value * negFinalY));
			}

			@Override
			public void onEasingStarted(double firstValue) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(view, (float) (startValue * negFinalY));
			}

			@Override
			public void onEasingFinished(double lastValue) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(view, (float) (endValue * negFinalY));
				// The view is set GONE when the applied end position equals finalY as a float, so
				// a move back to startFrom keeps its visibility unless the two coincide.
				if( ((float)(endValue * negFinalY)) == ((float)finalY)) {
					view.setVisibility(View.GONE);
				}
			}

		});

		manager.start(Cubic.class, EaseType.EaseInOut, mStartY, mFinalY, duration);
	}
	
	public static void makeFadeIn(final View view, final double endValue) {
		final float viewAlpha = view.getAlpha();
		double mStartX, mFinalX;
		// A view with alpha above 0 fades to 0, and a fully transparent one fades from 0 to
		// endValue.
		if(viewAlpha>  0) {
			mFinalX = 0;
			mStartX = viewAlpha;
		} else {
			mFinalX = endValue;
			mStartX = 0;
		}
		
		final double startValue = mStartX;
		final double retValue = mFinalX;
		EasingManager manager = new EasingManager(new EasingManager.EasingCallback() {

			@Override
			public void onEasingValueChanged(double value, double progress) {
				com.nineoldandroids.view.ViewHelper.setAlpha(view, (float) value);
			}

			@Override
			public void onEasingStarted(double firstValue) {
				com.nineoldandroids.view.ViewHelper.setAlpha(view,  (float) startValue);
			}

			@Override
			public void onEasingFinished(double lastValue) {
				com.nineoldandroids.view.ViewHelper.setAlpha(view, (float) retValue);
				// GONE is set whenever the target equals endValue, which includes a fade to 0 when
				// endValue is 0.
				if(retValue == endValue) {
					view.setVisibility(View.GONE);
				}
			}

		});

		manager.start(Cubic.class, EaseType.EaseIn, mStartX, mFinalX, 750);
	}
}
