/*
 * Registers itself on the root view's ViewTreeObserver at construction. On each layout pass it
 * compares the root height with the visible window frame. Only a change of state notifies the
 * listeners, so repeated layouts while the keyboard stays up fire nothing.
 */
package com.ec.zizera.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells when the soft keyboard opens and closes, from the visible height of the root view: more
 * than 100 dp hidden counts as the keyboard being open.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	/**
	 * A listener added twice is called twice; remove drops one occurrence.
	 */
	private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
	private final View activityRootView;
	private int lastSoftKeyboardHeightInPx;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateWatcher(View activityRootView) {
		this(activityRootView, false);
	}

	/**
	 * Sets the starting state, so a watcher created while the keyboard shows, with true, does not
	 * report an opening it did not see.
	 */
	public SoftKeyboardStateWatcher(View activityRootView, boolean isSoftKeyboardOpened) {
		this.activityRootView = activityRootView;
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// 100 dp in pixels, e.g. 200 px at density 2; a difference exactly at the threshold
		// changes neither state.
		final int threshold = (int) (100 * activityRootView.getResources().getDisplayMetrics().density);
		if (!isSoftKeyboardOpened && heightDiff > threshold) {
			isSoftKeyboardOpened = true;
			lastSoftKeyboardHeightInPx = heightDiff;
			// Listeners must not be added or removed from these callbacks, because the for-each
			// over the list would throw ConcurrentModificationException.
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < threshold) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public boolean isSoftKeyboardOpened() {
		return isSoftKeyboardOpened;
	}

	public int getLastSoftKeyboardHeightInPx() {
		return lastSoftKeyboardHeightInPx;
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.remove(listener);
	}
}
