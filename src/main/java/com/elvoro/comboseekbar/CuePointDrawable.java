/*
 * Paints the whole seek bar track in one draw pass: the base line, the progress segment, then each
 * cue dot with its label, so the dots lie over the lines. Dot positions, selection and texts are
 * read from the seek bar's Dot list on every draw, so changes to that list show at the next
 * redraw. The copy constructor lets a new instance with new colours keep the sizes, drawables and
 * state of the one it replaces.
 */
package com.elvoro.comboseekbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * The track of a CuePointSeekBar: a line across the middle, the part up to the thumb (progressX)
 * in the progress colour, and a dot for each cue point with its text below. A dot is drawn with
 * the drawable given for it (one for all, or one per cue from a list): the active one while the
 * user drags onto it, the selected one when the cue is selected, else the plain one; without
 * drawables it is a circle in the dot colour, a selected one with a centre in the selected colour.
 */
public class CuePointDrawable extends Drawable {

	/** Whether the user is dragging the thumb: selected dots are then drawn as active. */
	public boolean fromUser = false;

	private final CuePointSeekBar mSlider;
	private final List<CuePointSeekBar.Dot> mDots;
	private final float mThumbRadius;
	private final boolean mIsMultiline;

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mLineSize = 4;
	private int mDotSize = 10;
	private int mProgressVisibility = View.VISIBLE;
	private int mProgressX = 0;

	private Drawable mCueDot, mSelectedCueDot, mActiveCueDot;
	private List<Drawable> mCueDotList, mSelectedCueDotList, mActiveCueDotList;

	public CuePointDrawable(Drawable base, CuePointSeekBar slider, float thumbRadius,
			List<CuePointSeekBar.Dot> dots, int color, int textSize, boolean isMultiline) {
		this(base, slider, thumbRadius, dots, color, color, textSize, isMultiline);
	}

	/**
	 * Takes over the sizes, colours and drawables of a previous track, with new colours.
	 */
	public CuePointDrawable(CuePointDrawable previous, CuePointSeekBar slider, float thumbRadius,
			List<CuePointSeekBar.Dot> dots, int color, int dotColor, int textSize, boolean isMultiline) {
		// The cast picks the private constructor through its Drawable parameter; without it the
		// call would resolve to this same constructor.
		this((Drawable) previous, slider, thumbRadius, dots, color, dotColor, textSize, isMultiline);
		if (previous != null) {
			mLineSize = previous.mLineSize;
			mDotSize = previous.mDotSize;
			mProgressVisibility = previous.mProgressVisibility;
			mProgressX = previous.mProgressX;
			// The previous progress and selected-dot colours override those just set from the
			// arguments, while the line, dot and text colours come from the new arguments.
			mProgressPaint.setColor(previous.mProgressPaint.getColor());
			mSelectedDotPaint.setColor(previous.mSelectedDotPaint.getColor());
			mCueDot = previous.mCueDot;
			mSelectedCueDot = previous.mSelectedCueDot;
			mActiveCueDot = previous.mActiveCueDot;
			// The lists are shared, not copied, so later changes to them affect both instances.
			mCueDotList = previous.mCueDotList;
			mSelectedCueDotList = previous.mSelectedCueDotList;
			mActiveCueDotList = previous.mActiveCueDotList;
			fromUser = previous.fromUser;
		}
	}

	private CuePointDrawable(Drawable base, CuePointSeekBar slider, float thumbRadius,
			List<CuePointSeekBar.Dot> dots, int color, int dotColor, int textSize, boolean isMultiline) {
		mSlider = slider;
		mThumbRadius = thumbRadius;
		mDots = dots;
		mIsMultiline = isMultiline;
		mLinePaint.setColor(color);
		mProgressPaint.setColor(color);
		mDotPaint.setColor(dotColor);
		mSelectedDotPaint.setColor(Color.WHITE);
		mTextPaint.setColor(color);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLineSize(int size) {
		mLineSize = size;
		invalidateSelf();
	}

	public void setDotSize(int size) {
		mDotSize = size;
		invalidateSelf();
	}

	public void setProgressVisibility(int visibility) {
		mProgressVisibility = visibility;
		invalidateSelf();
	}

	public void setSelectedCircleDotColor(int color) {
		mSelectedDotPaint.setColor(color);
		invalidateSelf();
	}

	public void setProgressColor(int color) {
		mProgressPaint.setColor(color);
		invalidateSelf();
	}

	public void setProgressX(int x) {
		// Unlike the other setters it does not call invalidateSelf, so the new position appears
		// only at the next draw the caller triggers.
		mProgressX = x;
	}

	public void setCueDotDrawable(Drawable d) {
		mCueDot = d;
		invalidateSelf();
	}

	public void setCueDotListDrawable(List<Drawable> list) {
		mCueDotList = list;
		invalidateSelf();
	}

	public void setSelectedCueDotDrawable(Drawable d) {
		mSelectedCueDot = d;
		invalidateSelf();
	}

	public void setSelectedCueDotListDrawable(List<Drawable> list) {
		mSelectedCueDotList = list;
		invalidateSelf();
	}

	public void setActiveCueDotDrawable(Drawable d) {
		mActiveCueDot = d;
		invalidateSelf();
	}

	public void setActiveCueDotListDrawable(List<Drawable> list) {
		mActiveCueDotList = list;
		invalidateSelf();
	}

	/**
	 * A non-null list entry at this index wins; a null list, an out-of-range index or a null entry
	 * falls back to single, e.g. index 3 of a two-item list gives single, which may itself be
	 * null.
	 */
	private static Drawable pick(List<Drawable> list, int index, Drawable single) {
		if (list != null && index >= 0 && index < list.size() && list.get(index) != null) {
			return list.get(index);
		}
		return single;
	}

	@Override
	public int getIntrinsicWidth() {
		return mSlider == null ? 0 : mSlider.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		// Only the single plain drawable is measured; per-cue list drawables do not change the
		// height.
		int dot = mCueDot != null ? mCueDot.getIntrinsicHeight() : mDotSize;
		int text = mIsMultiline ? (int) (mTextPaint.getTextSize() * 2) : (int) mTextPaint.getTextSize();
		// e.g. thumbRadius 12, dotSize 10, textSize 20, multiline: max(24, 10) + 40 = 64.
		return Math.max((int) (mThumbRadius * 2), dot) + text;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The line's centre sits low enough for whichever is bigger, the thumb or the dot, to fit
		// above it.
		float cy = b.top + Math.max(mThumbRadius, mDotSize / 2f);

		mLinePaint.setStrokeWidth(mLineSize);
		canvas.drawLine(b.left, cy, b.right, cy, mLinePaint);
		if (mProgressVisibility == View.VISIBLE) {
			mProgressPaint.setStrokeWidth(mLineSize);
			// Extends the segment by the thumb radius and clamps it to the bounds, e.g. left 0,
			// right 300, progressX 290, radius 12: 302 becomes 300.
			float end = Math.max(b.left, Math.min(b.right, b.left + mProgressX + mThumbRadius));
			canvas.drawLine(b.left, cy, end, cy, mProgressPaint);
		}

		for (int i = 0; i < mDots.size(); i++) {
			CuePointSeekBar.Dot dot = mDots.get(i);
			float x = b.left + dot.mX;
			Drawable d;
			// While the user drags, a selected dot prefers the active drawable and falls back to
			// the selected one when no active one is set.
			if (dot.isSelected && fromUser) {
				d = pick(mActiveCueDotList, i, mActiveCueDot);
				if (d == null) {
					d = pick(mSelectedCueDotList, i, mSelectedCueDot);
				}
			} else if (dot.isSelected) {
				d = pick(mSelectedCueDotList, i, mSelectedCueDot);
			} else {
				d = pick(mCueDotList, i, mCueDot);
			}
			if (d != null) {
				// Drawables with no intrinsic size, which report 0 or less, are sized to mDotSize.
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : mDotSize;
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : mDotSize;
				d.setBounds((int) (x - w / 2f), (int) (cy - h / 2f), (int) (x + w / 2f), (int) (cy + h / 2f));
				d.draw(canvas);
			} else {
				// Without a drawable the dot is a circle of diameter mDotSize; a selected dot gets
				// a centre of half that diameter.
				canvas.drawCircle(x, cy, mDotSize / 2f, mDotPaint);
				if (dot.isSelected) {
					canvas.drawCircle(x, cy, mDotSize / 4f, mSelectedDotPaint);
				}
			}
			if (dot.text != null) {
				// The baseline is one text size below the bottom of the dot or the thumb,
				// whichever reaches lower.
				float ty = cy + Math.max(mThumbRadius, mDotSize / 2f) + mTextPaint.getTextSize();
				canvas.drawText(dot.text, x, ty, mTextPaint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Applies to the base line only; the progress, dot and text paints keep their own alpha.
		mLinePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mLinePaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
