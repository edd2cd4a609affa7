/*
 * A SeekBar that places evenly spaced cue points along its track, each carrying an item count, and
 * draws them through a CuePointDrawable wrapped around the platform progress drawable. setAdapter
 * builds the Dot list, gives each dot a progress value and an x position, and fills a map from
 * item index to progress value. The same Dot list is passed to the drawable's constructor, and
 * setSelection and getAbsProgress set its selection flags. onDraw passes the thumb's x to the
 * drawable. With snapping on, it moves the thumb onto a cue point and reports the last cue to the
 * item-click listener. The fromUser flag, cleared by setProgress and copied into the drawable,
 * decides whether onDraw uses the saved prevBounds snapshot or the live thumb bounds.
 */
package com.elvoro.comboseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Custom SeekBar that shows cue points bellow thumb of SeekBar
 *
 */
public class CuePointSeekBar extends SeekBar {

	/**
	 * Called by handleClick with the cue id as both position and id, and with a null parent view.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;

	private List<Dot> mDots = new ArrayList<Dot>(); // Cue point bellow the
												// thumb of SeekBar

	private int mDotColor;
	private int mColor;
	private int mTextSize;
	private int mProgressVisible;
	private boolean mIsMultiline;
	private CustomThumbDrawable mThumb;

	private Dot prevSelected = null;
	private boolean isSelected = false;
	
	public CuePointSeekBar(Context context) {
		this(context, null);
	}

	public boolean isSnapProgressToCuepoint = false;
	public boolean fromUser = false;
	private int absSelectedX = 0;
	private Drawable mCircleDrawable;
	private Drawable mSelectedCircleDrawable;
	
	
	public HashMap<Integer, Integer> mProgressByImg = new HashMap<Integer, Integer>();
	
	public CuePointSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text size defaults to 25 pixels and color to white; recycle must come after all reads
		// from the TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboSeekBar);
		mColor = a.getColor(R.styleable.ComboSeekBar_comboColor, Color.WHITE);
		mTextSize = a.getDimensionPixelSize(R.styleable.ComboSeekBar_comboTextSize, 25);
		mIsMultiline = a.getBoolean(R.styleable.ComboSeekBar_comboMultiline, false);
		a.recycle();

		mThumb = new CustomThumbDrawable(context, 0);
		
		
		setThumb(mThumb);
		// The snapshot that the constructor's setProgress, run before the thumb was made, could not take
		prevBounds = mThumb.copyBounds();

		// Setters reach this wrapper through getCuePointDrawable, which returns null if a
		// different progress drawable replaces it.
		setProgressDrawable(new CuePointDrawable(getProgressDrawable(), this,
				mThumb.getRadius(), mDots, mColor, mTextSize, mIsMultiline));
		// initDotsCoordinates spreads the dots over the full getWidth with no padding offset.
		setPadding(0, 0, 0, 0);
	}

	/**
	 * One cue point: mX is its x pixel position, progress its SeekBar value, itemCount the item
	 * count from the adapter list, id its zero-based index and text its one-based label. equals
	 * compares only id.
	 */
	public static class Dot {
		public int mX;
		public int progress;
		public int itemCount;
		public int id;
		public String text;
		public boolean isSelected = false;
		public boolean equals(Object d){
			return ((Dot)d).id == this.id;			
		}
	}

	/**
	 * A touch clears isSelected, so onDraw stops pinning the thumb to the cue chosen by
	 * setSelection.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		isSelected = false;
		return super.onTouchEvent(event);
	}

	@Override
	public Drawable getThumb() {
		return mThumb;
	}

	/**
	 * Color of cue points
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		// The stored color and the thumb color become 0; the argument and the current mDotColor go
		// to a new CuePointDrawable built from the existing one.
		this.mColor = 0;
		mThumb.setColor(this.mColor);
		setProgressDrawable(new CuePointDrawable(
				(CuePointDrawable) getProgressDrawable(), this,
				mThumb.getRadius(), mDots, color, mDotColor, mTextSize,
				mIsMultiline));
	}

	/**
	 * Color of cue points
	 * 
	 * @param color
	 */
	public void setDotColor(int color) {
		// Only setColor reads this value, so it takes effect on the next setColor call.
		this.mDotColor = color;
	}

	/**
	 * Color of the thumb; the given value is ignored and the thumb color is set to 0
	 * 
	 * @param color
	 */
	public void setProgressThumbColor(int color) {
		CustomThumbDrawable d = (CustomThumbDrawable) getThumb();

		d.setColor(0);

	}

	/**
	 * Size of progress line
	 * 
	 * @param size
	 */
	public void setLineSize(int size) {
		mLineSize = size;
		getCuePointDrawable().setLineSize(size);
	}
	
	/**
	 * Size of Progress Dots
	 * 
	 * @param size
	 */
	public void setDotSize(int size) {
		mDotSize = size;
		getCuePointDrawable().setDotSize(size);
	}
	
	public void setProgressVisibility(int visibility) {
		mProgressVisible = visibility;
		
		getCuePointDrawable().setProgressVisibility(visibility);
	}

	public void setProgressThumbVisibility(int visibility) {
	}
	
	
	/**
	 * Color cue center dot 
	 * 
	 * @param color
	 */
	public void setSelectedCueDotColor(int color) {
		getCuePointDrawable().setSelectedCircleDotColor(color);
		
	}


	/**
	 * Visibility of circular preview image when user sets the cue position.
	 * View.VISIBLE or View.GONE
	 * 
	 * @param visibility
	 */
	public void setProgressThumbPreviewVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			mThumb.setPreviewVisibility(true);
		} else {
			mThumb.setPreviewVisibility(false);
		}
	}
	
	
	public void setSnapProgressToCuepoint(boolean isSnapProgressToCuepoint) {
		this.isSnapProgressToCuepoint = isSnapProgressToCuepoint;
	}

	/**
	 * Activate cue point
	 * 
	 * @param position
	 */
	public synchronized void setSelection(int position) {
		Log.d("RPC",  "CS : SB setSelection -" +  position);
		if (position < 0 || position >= mDots.size()) {
			throw new IllegalArgumentException("Position is out of bounds:"
					+ position);
		}
		// Selects every dot whose id is up to position; position 2 over five dots selects ids 0, 1
		// and 2.
		for (Dot d : mDots) {
			if (d.id <= position) {
				d.isSelected = true;
			} else {
				d.isSelected = false;
			}
		}
		isSelected =  true;
		invalidate();
	}

	/**
	 * Bind values to cue point
	 * 
	 * @param items
	 */
	public void setAdapter(List<Integer> items) {
		// Each list value becomes one dot's itemCount. Progress is (max/(n-1))*id with integer
		// division: max 100 and 4 items give 0, 33, 66, 99. With a single item, the id-0 branch
		// avoids a division by zero. Before layout getWidth is 0, so x positions stay 0 until
		// onSizeChanged recomputes them.
		mDots.clear();
		int index = 0;
		for (int i : items) {
			Dot d = new Dot();
			d.id = index;
			d.text = String.valueOf(index + 1);
			d.itemCount = i ;
			d.progress = (d.id == 0 ? 0 : getMax()/(items.size()-1)) * d.id;
			if (index ==0) d.isSelected = true;
			index++;
			mDots.add(d);
		}
		initDotsCoordinates();
		initProgressByImg();
	}

	/**
	 * Count of cue points
	 */
	public int getCueCount() {
		return mDots == null ? 0 : mDots.size();
	}

	
	int mCurrentCue = 0;
	Rect prevBounds = null;
	int mUserProgress = 0;

	@Override
	public synchronized void setProgress(int progress) {
		if (mThumb != null) {
			// The snapshot is taken before super.setProgress moves the thumb, so prevBounds holds
			// the pre-move bounds.
			prevBounds = mThumb.copyBounds();
		}
		// A programmatic change counts as not from the user.
		setProgressChangedByUser(false);
		super.setProgress(progress);
		Log.d("RPC", "CS : SB setProgress - " + progress);
	}

	/**
	 * Only when fromUser, this snaps progress to a cue within half an interval, selects that dot
	 * alone and records its x. Progress past the last cue clamps to it. Dots at 0, 33, 66, 99 give
	 * a half interval of 16, so 40 becomes 33 and 50 becomes 66. It needs at least two dots.
	 */
	public int getAbsProgress(int progress) {
		if (fromUser) {
			for (Dot d : mDots) {
				d.isSelected = false;
			}
			int interval = (mDots.get(1).progress - mDots.get(0).progress);
			if (mDots.get(mDots.size()-1).progress- (progress)<0) {
				progress = mDots.get(mDots.size()-1).progress;
				absSelectedX = mDots.get(mDots.size()-1).mX;
				mDots.get(mDots.size()-1).isSelected = true;
				return progress;
			}
			for (int i = mDots.size()-1; i >= 0; i--) {
				int refVal = Math.abs(mDots.get(i).progress-progress);
				if ((refVal) <= interval/2) {
					progress = mDots.get(i).progress;
					absSelectedX = mDots.get(i).mX;
					mDots.get(i).isSelected = true;
				} else if (( (i-1) >=0 )){
					refVal = Math.abs(mDots.get(i-1).progress-progress);
					if ((refVal) <= interval/2) {
						progress = mDots.get(i-1).progress;
						absSelectedX = mDots.get(i-1).mX;
						mDots.get(i-1).isSelected = true;
					}
				}

			}
		}
		return progress;
	}

	public int getCueId(int progress) {
		return getCueId(progress, 0);
	}

	public int getCueId(int progress, int defIfNotFound) {
		// Returns defIfNotFound when no dot has exactly this progress.
		int cueId = defIfNotFound;
		for (Dot d : mDots) {
			if (d.progress == progress) {
				cueId = d.id;
				break;
			}
		}
		return cueId;
	}

	public float getProgressIncreamentValue() {
		return getProgressIncreamentValue(getProgress());
	}

	/**
	 * Finds the dot i whose segment (progress of i-1, progress of i] holds progress and returns
	 * interval/itemCount for it. An interval of 33 with itemCount 11 gives 3.0 and sets
	 * mCurrentCue to 2 for progress 50. Progress at or below the first cue returns 1 and leaves
	 * mCurrentCue unchanged.
	 */
	public float getProgressIncreamentValue(int progress) {
		int interval = (mDots.get(1).progress - mDots.get(0).progress);
		float progressIncrementor = 1;
		for (int i = 0; i <= mDots.size()-1; i++) {
			if ((i-1)>=0 && progress > mDots.get(i-1).progress && progress <= mDots.get(i).progress) {
				progressIncrementor = (float) interval / mDots.get(i).itemCount;
				mCurrentCue = i;
			}
		}

		return progressIncrementor;
	}

	public int getItemsCountInCurrentCue() {
		return getItemsCountInCurrentCue(mCurrentCue);
	}

	public int getItemsCountInCurrentCue(int id) {		
		return mDots.get(id).itemCount;
	}
	
	/**
	 * Gives each item one sequential index. Items of dot 0 map to 0, and each item of dot i adds
	 * interval/itemCount. With interval 33 and counts [2,3], indexes 0 and 1 map to 0, then 2→11,
	 * 3→22, 4→33.
	 */
	public void initProgressByImg(){
		mProgressByImg.clear();
		int interval = mDots.size() < 2 ? 0 : (mDots.get(1).progress - mDots.get(0).progress);
		float prevProgressVal = 0;
		int index = 0;
		for (int i = 0; i <= mDots.size()-1; i++) {
			for(int j = 0 ; j < getItemsCountInCurrentCue(i); j++){
				prevProgressVal += i ==0  ? 0 : (float)interval / mDots.get(i).itemCount; ;
				mProgressByImg.put(index, Math.round(prevProgressVal));
				
				Log.v("RPC",  "CS : SB mProgressByImg - " + index + " , " + prevProgressVal);
				
			
				index++;
			}
						
		}
	}
	
	private int mDotSize;
	private int mLineSize;
	/**
	 * Most setters dereference this result without a null check.
	 */
	public CuePointDrawable getCuePointDrawable() {
		try {
			return ((CuePointDrawable) getProgressDrawable()); 
		} catch (ClassCastException e) {
			return null;
		}
	}
	
	public HashMap<Integer, Integer> getProgressByImgMap() {
		return mProgressByImg;
	}

	public void setProgressChangedByUser(boolean i) {
		this.fromUser = i;
		// Keeps the drawable's copy of the flag in step with this view's.
		if(getCuePointDrawable()!=null)
			getCuePointDrawable().fromUser = i;
	}

	public int getUserProgress() {
		return mUserProgress ;
	}

	@Override
	public void setThumb(Drawable thumb) {
		// Other drawable types reach SeekBar, but mThumb keeps the previous CustomThumbDrawable.
		if (thumb instanceof CustomThumbDrawable) {
			mThumb = (CustomThumbDrawable) thumb;
		}
		super.setThumb(thumb);
	}

	public void setCueDotDrawable(Drawable drawable )  {		
		mCircleDrawable = drawable;
		// The thumb radius becomes half the drawable's minimum width.
		mThumb.setRadius(mCircleDrawable.getMinimumWidth()/2);
		getCuePointDrawable().setCueDotDrawable(drawable);
		initDotsCoordinates();
	}

	public void setCueDotListDrawable(List<Drawable> drawableCircleList) {		
		// Only the first drawable sizes the thumb; a null or empty list leaves the radius
		// unchanged.
		if (drawableCircleList!=null && drawableCircleList.size() >= 1) {
			mThumb.setRadius(drawableCircleList.get(0).getMinimumWidth()/2);
		}		
		getCuePointDrawable().setCueDotListDrawable(drawableCircleList);
		initDotsCoordinates();
	}
	
	public void setSelectedCueDotDrawable( Drawable drawable ) {
		getCuePointDrawable().setSelectedCueDotDrawable(drawable);
	}

	public void setSelectedCueDotListDrawable(
			List<Drawable> selectedDrawableCircleList) {
		getCuePointDrawable().setSelectedCueDotListDrawable(selectedDrawableCircleList);		
	}
	
	public void setActiveCueDotDrawable( Drawable drawable ) {
		getCuePointDrawable().setActiveCueDotDrawable(drawable);
	}

	public void setActiveCueDotDrawable(
			List<Drawable> selectedDrawableCircleList) {
		getCuePointDrawable().setActiveCueDotListDrawable(selectedDrawableCircleList);		
	}
	
	public void setProgressColor( int color ) {
		getCuePointDrawable().setProgressColor(color);
	}
	
	@Override
protected synchronized void onDraw(Canvas canvas) {	
		
		// curX is the thumb's left edge minus its radius. When fromUser, it comes from prevBounds
		// instead.
		int curX = (int) (mThumb.getBounds().left - mThumb.getRadius());
		if (fromUser) {
			curX = (int) (prevBounds.left - mThumb.getRadius());
		}
		Log.d("CuePointSeekBar : curX ", curX + "   " + prevBounds.left + "    " + mThumb.getRadius() + "  " +  mThumb.getBounds().left + "  " + mThumb.getRadius() );
		getCuePointDrawable().setProgressX(curX);

		// During user changes prevBounds stays frozen at its last non-user value.
		if (!fromUser && mThumb != null) {
			prevBounds = mThumb.copyBounds();
		} 
		if (!isSnapProgressToCuepoint) {
			if (fromUser && prevBounds != null) {
				// r is the same object as prevBounds, so collapsing it to zero width at its centre
				// also changes prevBounds for later draws.
				Rect r = prevBounds;
				r.right = prevBounds.centerX();
				r.left = prevBounds.centerX();
				mThumb.setBounds(r);
				getCuePointDrawable().setProgressX((int)(prevBounds.left - mThumb.getRadius()));
			}			
		} else {
			if (mThumb != null && mDots.size() > 1) {				
				// isSelected is set by setSelection and cleared by onTouchEvent.
				if (isSelected) {
					// Move the thumb onto the last selected cue point
					for (int i = mDots.size() - 1; i >= 0; i--) {
						Dot d = mDots.get(i);
						if (d.isSelected) {
							Rect r = mThumb.copyBounds();
							r.right = d.mX;
							r.left = d.mX;
							mThumb.setBounds(r);
							break;
						}
					}
		
				} else {					
					int gap = (mDots.get(1).mX - mDots.get(0).mX);
					Rect r = mThumb.copyBounds();
					// A thumb centre past the last cue clamps to that cue and reports it.
					if (mDots.get(mDots.size()-1).mX - (r.centerX())<0) {
						
						r.right = mDots.get(mDots.size()-1).mX;
						r.left = mDots.get(mDots.size()-1).mX;
						mThumb.setBounds(r);
						handleClick(mDots.get(mDots.size()-1));
					} else {
						// Each pass sets the right edge to the left edge, so later passes leave
						// the zero-width rect unchanged.
						for (int i = 0; i <= mDots.size()-1; i++) {
							r =  mThumb.copyBounds();
							r.right = r.left;
							r.left = r.left ;
							mThumb.setBounds(r);
						}
					}
				}
			}
		}

		super.onDraw(canvas);
	}


	private void handleClick(Dot dot) {
		Log.d("RPC", "CS : SB handleClick -" + dot.id);
		// Repeated draws past the end report a cue only once, until a dot with a different id is
		// reported.
		if (prevSelected == null || !prevSelected.equals(dot)) {
			if (mItemClickListener != null) {

				mItemClickListener.onItemClick(null, this, dot.id, dot.id);
			}
		
			prevSelected = dot;

		}

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Width is the drawable's intrinsic width plus padding. Height is the larger of the thumb
		// and drawable heights plus padding and 20 pixels. resolveSize then applies the parent's
		// constraint.
		Drawable d = getProgressDrawable();

		CuePointDrawable cpd = (CuePointDrawable) d;
		int dw = 0;
		int dh = 0;
		int thumbHeight = mThumb == null?0:mThumb.getIntrinsicHeight();
		if (d != null) {
			dw = cpd.getIntrinsicWidth();
			dh = Math.max(thumbHeight, d.getIntrinsicHeight());
		}
		dw += getPaddingLeft() + getPaddingRight();
		dh += getPaddingTop() + getPaddingBottom() + 20;

		Log.d("RPC", "CS : SB onMeasure -" +  dw + " X " + dh  );
		setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
				resolveSize(dh, heightMeasureSpec));
	}

	private void initDotsCoordinates() {
		for (Dot d : mDots) {
			// Integer division: width 1000 and 4 dots give x values 0, 333, 666, 999. The id-0
			// branch avoids dividing by zero for a single dot.
			d.mX = (d.id == 0 ? 0 : getWidth()/(mDots.size()-1) ) * d.id;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes x positions once the real width is known.
		initDotsCoordinates();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mItemClickListener = l;
	}

}
