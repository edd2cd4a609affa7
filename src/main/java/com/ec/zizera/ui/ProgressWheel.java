/*
 * Draws, in order, a filled circle, the rim, an optional contour and the bar on one square
 * circleBounds set in onSizeChanged, then the text centred inside. The progress field serves two
 * modes. When static it is the sweep of a bar starting at the top; while spinning it is the bar's
 * current angle, advanced by the spinner runnable, which reposts itself on the view's queue.
 * setProgress, spin and stopSpinning switch between the modes. Attributes are read once in the
 * constructor and copied into the paints by setupPaints.
 */
package com.ec.zizera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ec.zizera.R;

/**
 * A circular progress view: a rim with a bar over it showing the progress (0 to 360 degrees), or
 * a bar of barLength degrees turning round while it spins, and a text in the middle. Colours and
 * sizes come from the ProgressWheel attributes.
 */
public class ProgressWheel extends View {

	private int barColor = 0xAA000000;
	private int rimColor = 0xAADDDDDD;
	private int circleColor = Color.TRANSPARENT;
	private int contourColor = 0xAA000000;
	private int textColor = Color.BLACK;
	private float rimWidth = 20;
	private float barWidth = 20;
	private float contourSize = 0;
	private float textSize = 20;
	private int barLength = 60;
	private int spinSpeed = 2;
	private int delayMillis = 0;
	private String text = "";

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();

	private int progress = 0;
	private boolean isSpinning = false;

	private final Runnable spinner = new Runnable() {
		@Override
		public void run() {
			if (!isSpinning)
				return;
			// Wraps to stay within 0 to 359, e.g. 358 + 2 gives 0.
			progress = (progress + spinSpeed) % 360;
			invalidate();
			// Reposts itself; the chain ends when isSpinning is false at the next run or when
			// removeCallbacks drops the pending post.
			postDelayed(this, delayMillis);
		}
	};

	public ProgressWheel(Context context) {
		super(context);
		setupPaints();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		try {
			barWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
			rimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
			spinSpeed = a.getInt(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
			delayMillis = a.getInt(R.styleable.ProgressWheel_delayMillis, delayMillis);
			barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
			barLength = (int) a.getDimension(R.styleable.ProgressWheel_barLength, barLength);
			textSize = a.getDimension(R.styleable.ProgressWheel_textSize, textSize);
			textColor = a.getColor(R.styleable.ProgressWheel_textColor, textColor);
			if (a.hasValue(R.styleable.ProgressWheel_text))
				setText(a.getString(R.styleable.ProgressWheel_text));
			rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
			circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
			contourColor = a.getColor(R.styleable.ProgressWheel_contourColor, contourColor);
			contourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, contourSize);
		} finally {
			a.recycle();
		}
		// The paints take their values only here, after the attributes are read; without this call
		// they would keep their default colour and stroke width.
		setupPaints();
	}

	private void setupPaints() {
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.FILL);
		contourPaint.setColor(contourColor);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(contourSize);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		// Insetting by half the thicker stroke plus the contour keeps the strokes, which are drawn
		// centred on the arc, inside the square.
		float inset = Math.max(barWidth, rimWidth) / 2 + contourSize;
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
		// e.g. a 200 by 100 view with no padding, both widths 20 and no contour: size 100, left
		// 50, top 0, inset 10, so the bounds run from 60,10 to 140,90.
		circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleBounds, 360, 360, false, circlePaint);
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		if (contourSize > 0)
			canvas.drawArc(circleBounds, 360, 360, false, contourPaint);
		if (isSpinning) {
			// Subtracting 90 makes angle 0 the top; the arc of barLength degrees starts at the
			// current angle and runs clockwise.
			canvas.drawArc(circleBounds, progress - 90, barLength, false, barPaint);
		} else {
			canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		}
		if (text != null && text.length() > 0) {
			// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down until the glyphs are centred vertically on the circle's centre.
			float y = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, circleBounds.centerX(), y, textPaint);
		}
	}

	/** Shows the progress, from 0 to 360 degrees; stops spinning. */
	public void setProgress(int progress) {
		isSpinning = false;
		// Drops the pending tick, so a spin called soon after does not leave two ticks running.
		removeCallbacks(spinner);
		// Clamped, e.g. 400 becomes 360, a full circle, and -5 becomes 0.
		this.progress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/** Turns the bar round until setProgress or stopSpinning. */
	public void spin() {
		// Posting the spinner a second time would leave two self-reposting ticks and double the
		// speed.
		if (isSpinning)
			return;
		isSpinning = true;
		post(spinner);
	}

	public void stopSpinning() {
		isSpinning = false;
		removeCallbacks(spinner);
		// With progress 0 the static bar sweeps nothing until setProgress is called.
		progress = 0;
		invalidate();
	}

	public boolean isSpinning() {
		return isSpinning;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return text;
	}
}
