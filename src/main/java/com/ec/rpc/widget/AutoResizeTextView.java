package com.ec.rpc.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view whose setTextAuto shrinks the text size until the text fits the view's width on
 * one line (down to a minimum size).
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8f;
	private float mMaxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mMaxTextSize = getTextSize();
	}

	/** Sets the text, then fits its size to the width the view has (or will have once laid out). */
	public void setTextAuto(String text) {
		setText(text);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width > 0) {
			fitText(text, width);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw && getText() != null) {
			fitText(getText().toString(), w - getPaddingLeft() - getPaddingRight());
		}
	}

	private void fitText(String text, int width) {
		if (text == null || width <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
			size -= 1f;
			paint.setTextSize(size);
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
