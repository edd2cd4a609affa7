package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The catalogue's image view; recycle() lets go of its image when the screen closes. */
public class RPCImageView extends ImageView {

	public RPCImageView(Context context) {
		super(context);
	}

	public RPCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RPCImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Drops the drawable (and its callback), so the bitmap can be collected. */
	public void recycle() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		setImageDrawable(null);
	}
}
