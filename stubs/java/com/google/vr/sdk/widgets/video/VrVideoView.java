// Stand-in for the Google VR SDK video widget (VR engine, not rebuilt): a plain view that accepts a video; with no renderer it reports a load error and never plays.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

	public static class Options {
		public static final int FORMAT_DEFAULT = 1;
		public static final int FORMAT_HLS = 2;
		public static final int TYPE_MONO = 1;
		public static final int TYPE_STEREO_OVER_UNDER = 2;

		public int inputFormat = FORMAT_DEFAULT;
		public int inputType = TYPE_MONO;
	}

	private VrVideoEventListener listener;
	private long position;

	public VrVideoView(Context context) {
		super(context);
	}

	public void setEventListener(VrVideoEventListener listener) {
		this.listener = listener;
	}

	public void setFullscreenButtonEnabled(boolean enabled) {
	}

	public void setInfoButtonEnabled(boolean enabled) {
	}

	public void setVrModeButtonEnabled(boolean enabled) {
	}

	/** There is no VR renderer: the load is reported as failed (on the main thread). */
	public void loadVideo(Uri uri, Options options) throws IOException {
		if (uri == null)
			throw new IOException("No video");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLoadError("360 video playback is not available");
			}
		});
	}

	public void playVideo() {
	}

	public void pauseVideo() {
	}

	public void seekTo(long positionMs) {
		position = positionMs;
	}

	public long getDuration() {
		return 0;
	}

	public long getCurrentPosition() {
		return position;
	}

	public void pauseRendering() {
	}

	public void resumeRendering() {
	}

	public void shutdown() {
	}
}
