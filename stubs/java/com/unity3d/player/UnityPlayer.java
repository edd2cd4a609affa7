// Stand-in for the Unity player (engine not rebuilt): the view a Unity activity shows; it runs no scene.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty, focusable view in place of the engine's surface. resume and pause only mark whether the
 * player runs; quit stops it for good and closes the activity that hosts it, as leaving the engine
 * does.
 */
public class UnityPlayer extends FrameLayout {

	private boolean running;
	private boolean quit;

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setContentDescription("Unity player");
	}

	public void resume() {
		if (!quit) {
			running = true;
		}
	}

	public void pause() {
		running = false;
	}

	public void quit() {
		if (quit) {
			return;
		}
		quit = true;
		running = false;
		if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
			((Activity) getContext()).finish();
		}
	}

	public boolean isRunning() {
		return running;
	}
}
