package com.ec.rpc.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The catalogue slider's seek bar; it keeps its thumb drawable so the slider can place the page
 * preview above the thumb.
 */
public class RPCSeekBar extends SeekBar {

	private Drawable mThumb;

	public RPCSeekBar(Context context) {
		super(context);
	}

	public RPCSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RPCSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		mThumb = thumb;
	}

	/** The thumb drawable; its bounds give where the thumb is on the bar. */
	public Drawable getRPCSeekBarThumb() {
		return mThumb != null ? mThumb : getThumb();
	}
}
