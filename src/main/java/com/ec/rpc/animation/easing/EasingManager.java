package com.ec.rpc.animation.easing;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs an easing from a start value to an end value over a duration, on the main thread, and
 * reports each frame's value to the callback. The easing functions get (time, start value,
 * change = end - start, duration).
 */
public class EasingManager {

	public interface EasingCallback {
		void onEasingValueChanged(double value, double progress);

		void onEasingStarted(double firstValue);

		void onEasingFinished(double lastValue);
	}

	private static final long FRAME_MS = 16;

	private final EasingCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;
	private int generation;

	public EasingManager(EasingCallback callback) {
		this.callback = callback;
	}

	public void start(Class<? extends Easing> easingClass, EasingHelper.EaseType type, final double startValue,
			final double endValue, final int duration) {
		final Easing easing;
		try {
			easing = easingClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Easing " + easingClass + " cannot be created", e);
		}
		final EasingHelper.EaseType easeType = type;
		final double change = endValue - startValue;
		final long startTime = SystemClock.uptimeMillis();
		final int gen = ++generation;
		running = true;
		callback.onEasingStarted(startValue);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!running || gen != generation)
					return;
				long elapsed = SystemClock.uptimeMillis() - startTime;
				if (duration <= 0 || elapsed >= duration) {
					running = false;
					callback.onEasingValueChanged(endValue, 1);
					callback.onEasingFinished(endValue);
					return;
				}
				double value;
				switch (easeType) {
				case EaseIn:
					value = easing.easeIn(elapsed, startValue, change, duration);
					break;
				case EaseOut:
					value = easing.easeOut(elapsed, startValue, change, duration);
					break;
				case EaseInOut:
					value = easing.easeInOut(elapsed, startValue, change, duration);
					break;
				default:
					value = startValue + change * elapsed / duration;
				}
				callback.onEasingValueChanged(value, (double) elapsed / duration);
				handler.postDelayed(this, FRAME_MS);
			}
		});
	}

	/** Stops the easing where it is; the finished callback is not called. */
	public void stop() {
		running = false;
	}
}
