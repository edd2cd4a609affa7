package com.elvoro.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The thumb of a CuePointSeekBar: a filled circle around the centre of its bounds. The seek bar
 * may collapse the bounds to a point (left == right), so only the centre is used. With the
 * preview on, a wider translucent ring is drawn around it while the thumb is pressed.
 */
public class CustomThumbDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private boolean mPreviewVisible = false;
	private boolean mPressed = false;

	public CustomThumbDrawable(Context context, int color) {
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		setColor(color);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		mPreviewPaint.setColor(color);
		mPreviewPaint.setAlpha(0x50);
		invalidateSelf();
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(int radius) {
		mRadius = radius;
		invalidateSelf();
	}

	public void setPreviewVisibility(boolean visible) {
		mPreviewVisible = visible;
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) (mRadius * 2);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) (mRadius * 2);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		if (pressed != mPressed) {
			mPressed = pressed;
			invalidateSelf();
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float cx = b.exactCenterX();
		float cy = b.exactCenterY();
		if (mPreviewVisible && mPressed) {
			canvas.drawCircle(cx, cy, mRadius * 2, mPreviewPaint);
		}
		canvas.drawCircle(cx, cy, mRadius, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
