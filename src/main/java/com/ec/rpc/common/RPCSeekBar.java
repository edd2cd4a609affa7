package com.ec.rpc.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the page slider. The slider places its page preview over the thumb, so the thumb
 * drawable (with its current bounds) is exposed.
 */
public class RPCSeekBar extends SeekBar {

	public RPCSeekBar(Context context) {
		super(context);
	}

	public RPCSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RPCSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The thumb drawable, whose bounds follow the progress.
	 */
	public Drawable getRPCSeekBarThumb() {
		return getThumb();
	}
}
