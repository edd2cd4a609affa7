package com.ec.rpc.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, from the height of the window area the root view
 * still has: a loss of more than a quarter of the root view's height means the keyboard is open.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateWatcher(View activityRootView) {
		this.activityRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(visible);
		int rootHeight = activityRootView.getRootView().getHeight();
		int heightDiff = rootHeight - (visible.bottom - visible.top);
		boolean opened = rootHeight > 0 && heightDiff > rootHeight / 4;
		if (opened && !isSoftKeyboardOpened) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners)
				listener.onSoftKeyboardOpened(heightDiff);
		} else if (!opened && isSoftKeyboardOpened) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners)
				listener.onSoftKeyboardClosed();
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.remove(listener);
	}
}
