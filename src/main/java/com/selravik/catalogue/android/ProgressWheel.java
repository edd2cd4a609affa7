/*
 * Each draw recomputes the wheel's square from the view's current size, so resizing needs no extra
 * hook. The rim is a full circle under an arc that starts at the top and sweeps mProgress degrees
 * clockwise. The text is centred in that square. The setters only store a value and invalidate, so
 * any order of calls works.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a rim, an arc over it covering progress degrees of 360, and a text
 * (the percentage) in the middle. Colours and widths come from the ProgressWheel attributes.
 */
public class ProgressWheel extends View {

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	/**
	 * Stroke widths in pixels; they reach the paints only in the constructor.
	 */
	private int mBarWidth = 20;
	private int mRimWidth = 20;
	private int mPaddingTop = 0;
	private int mProgress = 0;
	private String mText = "";

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These defaults stay when there are no attributes or an attribute is absent; textSize is
		// in pixels.
		int barColor = 0xFF1F4E9E, rimColor = 0xFFCCCCCC, textColor = Color.BLACK, textSize = 20;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
			barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
			rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
			textColor = a.getColor(R.styleable.ProgressWheel_textColor, textColor);
			textSize = a.getDimensionPixelSize(R.styleable.ProgressWheel_textSize, textSize);
			mBarWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, mBarWidth);
			mRimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, mRimWidth);
			String text = a.getString(R.styleable.ProgressWheel_text);
			if (text != null) {
				mText = text;
			}
			// The TypedArray is released as soon as every value has been read.
			a.recycle();
		}
		mBarPaint.setColor(barColor);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);
		mRimPaint.setColor(rimColor);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);
		mTextPaint.setColor(textColor);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Back to no progress and no text. */
	public void resetCount() {
		mProgress = 0;
		mText = "";
		invalidate();
	}

	/** Progress in degrees, 0 to 360. */
	public void setProgress(int progress) {
		// Clamped to a full turn: 400 becomes 360, and -5 becomes 0.
		mProgress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	public void setTextSize(int size) {
		mTextPaint.setTextSize(size);
		invalidate();
	}

	/** Moves the wheel down inside the view. */
	public void setPaddingTop(int paddingTop) {
		mPaddingTop = paddingTop;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The square is inset by half the wider stroke so no stroke is clipped at the view's edge.
		// Example: a 200 by 240 view with mPaddingTop 20 and both widths 20 gives inset 10 and
		// size min(200, 220) - 20 = 180. That puts the square at 10, 30 to 190, 210.
		float inset = Math.max(mBarWidth, mRimWidth) / 2f;
		float size = Math.min(getWidth(), getHeight() - mPaddingTop) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = mPaddingTop + inset;
		mBounds.set(left, top, left + size, top + size);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// An angle of -90 is the top of the circle, and a positive sweep runs clockwise.
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
		// The ascent is negative, so this moves the baseline down until the text's middle sits on
		// the centre line.
		float y = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mText, mBounds.centerX(), y, mTextPaint);
	}
}
