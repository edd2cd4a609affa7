/*
 * A custom ViewGroup that places children in three horizontal bands (left-stacked, right-stacked
 * and a middle band between them) plus fixed children offset from a stored bounds rectangle.
 * onMeasure sums the widths of the left and right children into mLeftWidth and mRightWidth, which
 * onLayout then uses to find the middle band, so layout depends on the preceding measure pass.
 * dispatchDraw applies the translation and scale set by setupCanvas to all child drawing. The
 * layout can also claim every touch event for itself instead of passing them to children.
 * LayoutParams carries each child's band, gravity and x/y offset.
 */
package com.ec.zizera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.ec.zizera.R;

@RemoteViews.RemoteView
public class ZizeraLayout extends ViewGroup {
	/**
	 * Reused for every child in onLayout so layout allocates no rectangles.
	 */
	private final Rect mTmpContainerRect = new Rect(); // pre-allocate a temporary rectangle
	private final Rect mTmpChildRect = new Rect();
	/**
	 * Total widths of the left and right children including horizontal margins; written in
	 * onMeasure and read in onLayout.
	 */
	private int mLeftWidth, mRightWidth;
	/**
	 * Origin for POSITION_FIX children; set on the first layout or by setupBounds and not
	 * recomputed afterwards.
	 */
	private Rect bounds;
	boolean useSnapBounds = false;
	/**
	 * Translation and uniform scale for dispatchDraw; the defaults (0, 0, 1) leave drawing
	 * unchanged.
	 */
	private float x = 0, y = 0, adjustedScale = 1;
	private boolean delegateChildInterceptTouch = false;
	
	public ZizeraLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(false);
	}
		
    public ZizeraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipChildren(false);
    }

    public ZizeraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setWillNotDraw(false);
        setClipChildren(false);
    }

    /**
     * The measured width is the left total plus the right total plus the widest middle child, and
     * the height is the tallest child. For example, left children 100 and 50, a right child 80 and
     * middle children 200 and 300, all without margins, give 150 + 80 + 300 = 530.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        mLeftWidth=0;
        mRightWidth=0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.position == LayoutParams.POSITION_LEFT) {
                	mLeftWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }else if (lp.position == LayoutParams.POSITION_RIGHT) {
                	mRightWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }else {
                	maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                }
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Measured states such as MEASURED_STATE_TOO_SMALL only exist from API 11, so
                // older devices skip them.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                	childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        // Check against our minimum height and width
        maxWidth += mLeftWidth + mRightWidth;
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	setMeasuredDimensionWithState(maxWidth, maxHeight, widthMeasureSpec, heightMeasureSpec, childState);
        else
        	setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }
    
    /**
     * The height state is shifted by MEASURED_HEIGHT_STATE_SHIFT so that resolveSizeAndState
     * reports child height problems in the height bits rather than the width bits.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void setMeasuredDimensionWithState(int width, int height, int widthMeasureSpec, int heightMeasureSpec, int childState) {
	    setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
            resolveSizeAndState(height, heightMeasureSpec, (childState << MEASURED_HEIGHT_STATE_SHIFT)));
    }
    
    /**
     * The values are only stored; they apply on the next dispatchDraw.
     */
    public void setupCanvas(float xx, float yy, float scale){
    	this.x = xx;
    	this.y = yy;
    	this.adjustedScale = scale;
    } 
    
    public void setDelegateChildInterceptTouch(boolean touch){
    	delegateChildInterceptTouch = touch;
    }

	public void setSnapBounds(boolean b) {
		useSnapBounds = b;	
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When delegation is on, every event is intercepted and handled by this layout's own
		// onTouchEvent instead of reaching the children.
		if(delegateChildInterceptTouch) return true;
		return super.onInterceptTouchEvent(ev);
	}
	
	
	/**
	 * The canvas is translated and then scaled, so a child point (10, 10) with x=5, y=0 and scale
	 * 2 is drawn at (25, 20).
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try{
			canvas.save();
			canvas.translate(x, y);
			canvas.scale(adjustedScale, adjustedScale);
			super.dispatchDraw(canvas);
			canvas.restore();
		}catch(Exception e){}
	}

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes the framework convert them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // With snap bounds, the rectangle keeps the parent-relative l and t; otherwise it starts
        // at 0,0 and uses r and b unchanged. Both branches run only while bounds is still null.
        if(bounds == null  && useSnapBounds) setupBounds(new Rect(l,t,r,b));
        else if(bounds == null) setupBounds(new Rect(0,0,r,b));
        
        // These are in this view's own coordinates, so the right edge is the width (r - l) minus
        // the right padding.
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();
        // leftPos moves rightwards past each left child, rightPos moves leftwards past each right
        // child, and the middle band spans from middleLeft to middleRight.
        int leftPos = parentLeft,rightPos = parentRight, middleLeft = parentLeft + mLeftWidth, middleRight = parentRight - mRightWidth;
        
        
        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

       
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                // By default a child's container spans the padded height minus its top and bottom
                // margins.
                mTmpContainerRect.top = parentTop + lp.topMargin;
                mTmpContainerRect.bottom = parentBottom;
                mTmpContainerRect.bottom -= lp.bottomMargin;
                // With parentLeft 0, a 100-wide child with 10-pixel margins gets the container
                // 10..110, and leftPos becomes 120. A non-zero lp.x replaces this with an absolute
                // rectangle at (x, y), but leftPos has already moved on.
                if(lp.position == LayoutParams.POSITION_LEFT){
                	mTmpContainerRect.left = leftPos + lp.leftMargin;
                	mTmpContainerRect.right = mTmpContainerRect.left + width;
                	leftPos = mTmpContainerRect.right + lp.rightMargin;
                	if(lp.x != 0){
                		mTmpContainerRect.left = lp.x;
                		mTmpContainerRect.top = lp.y;
                    	mTmpContainerRect.right = mTmpContainerRect.left + width;
                    	mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                    }
                }else if(lp.position == LayoutParams.POSITION_RIGHT){
                	mTmpContainerRect.right = rightPos - lp.rightMargin;
                	mTmpContainerRect.left = mTmpContainerRect.right - width;
                	rightPos = mTmpContainerRect.left - lp.leftMargin;
                	// For right children, a non-zero lp.x is the child's right edge, so the
                	// rectangle starts at x - width.
                	if(lp.x != 0){
                		mTmpContainerRect.left = lp.x - width;
                		mTmpContainerRect.top = lp.y;
                    	mTmpContainerRect.right = mTmpContainerRect.left + width;
                    	mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                    }
                }else if(lp.position == LayoutParams.POSITION_FIX){
                	mTmpContainerRect.left = bounds.left + lp.x;
                	mTmpContainerRect.top = bounds.top + lp.y;
                	mTmpContainerRect.right = mTmpContainerRect.left + width;
                	mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                }else{
                	mTmpContainerRect.left = middleLeft + lp.leftMargin;
                	mTmpContainerRect.right = middleRight - lp.rightMargin;
                }

                // Gravity places the child's measured size inside the container; when the
                // container is exactly that size, as for absolute and fixed children, gravity has
                // no effect.
                Gravity.apply(lp.gravity, width, height, mTmpContainerRect, mTmpChildRect);
                child.layout(mTmpChildRect.left, mTmpChildRect.top, 
                		     mTmpChildRect.right, mTmpChildRect.bottom);
            }
        }
    }

	/**
	 * This also turns on useSnapBounds, and calling it before the first layout stops onLayout from
	 * replacing the rectangle.
	 */
	public void setupBounds(Rect rect) {
		useSnapBounds = true;
		bounds = rect;
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);

	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);

	}

	/**
	 * Children added without parameters fill the layout in both directions and go in the middle
	 * band.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	}

	/**
	 * Returning false shows a child's pressed state at once, which suits a layout that does not
	 * scroll.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
	
	/**
	 * Per-child placement data: the position band, the gravity within the container, and an x/y
	 * offset whose meaning depends on the band.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		public static int POSITION_MIDDLE = 0,
                POSITION_LEFT = 1,
                POSITION_RIGHT = 2,
                POSITION_FIX = 3;

		/**
		 * Gravity for the view associated with these LayoutParams.
		 *
		 * @see android.view.Gravity
		 */
		public int gravity = Gravity.TOP | Gravity.START;

		/**
		 * Position type for the child, POSITION_MIDDLE by default.
		 */
		public int position = POSITION_MIDDLE;
		/**
		 * For POSITION_FIX, x and y are offsets from bounds; for left and right children, a
		 * non-zero x switches to absolute placement at (x, y).
		 */
		public int x, y;
		public LayoutParams(int width, int height) {
			super(width, height);

		}

		/**
		 * Creates a new LayoutParams for the given width, height and x, y position.
		 *
		 * @param width  Layout width param, see {@link ViewGroup.LayoutParams#width}
		 * @param height Layout height param, see {@link ViewGroup.LayoutParams#height}
		 */
		public LayoutParams(int width, int height, int x, int y) {
			// Giving x and y always makes the child POSITION_FIX.
			super(width, height);
			this.x = x;
			this.y = y;
			position = POSITION_FIX;
		}

		/**
		 * Creates a new LayoutParams for the given width, height, x, y and position type.
		 *
		 * @param width  Layout width param, see {@link ViewGroup.LayoutParams#width}
		 * @param height Layout height param, see {@link ViewGroup.LayoutParams#height}
		 * @param position Position type of the child
		 */
		public LayoutParams(int width, int height, int x, int y, int position) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.position = position;
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);

			// Reads gravity and position from XML and keeps the field defaults when an attribute
			// is absent; recycle releases the TypedArray.
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZizeraLayoutLP);
			this.gravity = a.getInt(R.styleable.ZizeraLayoutLP_android_layout_gravity, this.gravity);

			this.position = a.getInt(R.styleable.ZizeraLayoutLP_layout_position, position);

			a.recycle();
		}

		/**
		 * Only width and height are taken from the source, so position, gravity, x and y keep
		 * their defaults.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);

		}
	}


	

}
