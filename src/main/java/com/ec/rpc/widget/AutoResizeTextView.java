package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A title text view that shrinks its text size until the text fits on its width (down to a
 * minimum), used in the action bars.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 10;
	private float mMaxTextSize;
	private String mAutoText;

	public AutoResizeTextView(Context context) {
		super(context);
		mMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
	}

	/** Sets the text, resized to fit the width the view has (or gets at its next layout). */
	public void setTextAuto(String text) {
		mAutoText = text;
		setText(text);
		fit(getWidth());
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		mMaxTextSize = getTextSize();
	}

	public void setTextSize(int size) {
		setTextSize((float) size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) fit(w);
	}

	/** The largest size up to the set size at which the text fits in the width (in px). */
	float fittingSize(String text, int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		float size = mMaxTextSize;
		if (text == null || available <= 0) return size;
		Paint paint = new Paint(getPaint());
		paint.setTextSize(size);
		while (size > min && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		return Math.max(size, min);
	}

	private void fit(int width) {
		if (mAutoText == null || width <= 0) return;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittingSize(mAutoText, width));
	}
}
