package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap can be let go of at once (recycle) when its screen closes.
 */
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

	/** Detaches the image and recycles its bitmap; the view shows nothing afterwards. */
	public void recycle() {
		Drawable drawable = getDrawable();
		setImageDrawable(null);
		if (drawable != null) {
			drawable.setCallback(null);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/** A recycled bitmap is never drawn: it is dropped instead. */
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
			setImageDrawable(null);
			return;
		}
		super.onDraw(canvas);
	}
}
