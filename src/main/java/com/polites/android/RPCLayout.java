/*
 * Arranges child views in a row: left-positioned children stack from the left padding edge, right
 * ones from the right, middle ones share the span between them, and fixed ones sit at an offset
 * from a bounds rectangle. onMeasure sums the left and right widths into fields that onLayout then
 * reads to find the middle span, and onLayout sets the bounds on its first pass if none were
 * given. When drawing, every child is shifted and scaled by the values stored through setupCanvas,
 * and touch interception can be handed wholly to this layout.
 */
package com.polites.android;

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
import android.view.ViewParent;
import android.widget.RemoteViews;

/**
 * RPCLayout lays out its children on the left or right hand side, in the
 * middle, or at a fixed position relative to its bounds. Children are drawn
 * translated and scaled by the values given to setupCanvas.
 */
@RemoteViews.RemoteView
public class RPCLayout extends ViewGroup {
	/**
	 * Total width, margins included, of the visible left children; summed in onMeasure and read by
	 * onLayout to start the middle span.
	 */
	private int mLeftWidth;
	private int mRightWidth;
	/**
	 * Scratch rectangles reused for every child in onLayout: the first is the slot offered to a
	 * child, the second where Gravity.apply places the child inside it.
	 */
	private final Rect mTmpContainerRect = new Rect();
	private final Rect mTmpChildRect = new Rect();
	/**
	 * Origin for fixed children; null until setupBounds runs, which onLayout does itself on its
	 * first pass.
	 */
	private Rect bounds;
	
	/**
	 * Translation and uniform scale applied to children in dispatchDraw; the defaults draw
	 * children unchanged.
	 */
	private float x = 0, y = 0, adjustedScale = 1;
	
	//Whether the bounds rect is snapped to the layout rect
	boolean useSnapBounds = false;
	/**
	 * When true, onInterceptTouchEvent claims every touch event, so children never receive the
	 * gesture.
	 */
	private boolean delegateChildInterceptTouch = false;
	
	/**
	 * Reports a fixed area from 0,0 to 2000,1000 for any child invalidation, whatever part
	 * changed, because children are drawn shifted and scaled and their own dirty rectangle need
	 * not match where they appear.
	 */
	@Override
	public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
		location[0] = 0;
		location[1] = 0;
		dirty.left = 0;
		dirty.top = 0;
		dirty.right = 2000;
		dirty.bottom = 1000;
		return super.invalidateChildInParent(location, dirty);
	}
	
	/**
	 * Constructor.
	 * @param context context to read from.
	 * @param attrs attributes to configure the layout from.
	 * @param defStyle default style to configure from
	 */
	public RPCLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Disabling clipping keeps children that are scaled or moved past their slots from being
		// cut off.
		setWillNotDraw(false);
		setClipChildren(false);
	}
	
	/**
	 * Constructor.
	 * @param context context to read from.
	 * @param attrs attributes to configure the layout from.
	 */
	public RPCLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setWillNotDraw(false);
		setClipChildren(false);
	}
	
	/**
	 * Constructor.
	 * @param context context to read from.
	 */
	public RPCLayout(Context context) {
		super(context);
		setWillNotDraw(false);
		setClipChildren(false);
	}
	
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();
		mLeftWidth = 0;
		mRightWidth = 0;
		int maxWidth = 0;
		int maxHeight = 0;
		int childState = 0;

		for(int i=0; i<count; i++) {
			final View child = getChildAt(i);

			if(child.getVisibility()==GONE) {
				continue;
			}

			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			// Left and right widths add up because those children sit side by side, while middle
			// and fixed children only compete for the widest slot. Left children of 100 and 50, a
			// middle one of 200 and a right one of 80, with no margins, give 200 + 150 + 80 = 430.
			if(lp.position == LayoutParams.POSITION_LEFT) {
				mLeftWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			} else if(lp.position == LayoutParams.POSITION_RIGHT) {
				mRightWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			} else {
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			}

			maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			// Measured state exists only from Honeycomb on; it carries the children's too-small
			// flags up to this layout.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				childState = combineMeasuredStates(childState, child.getMeasuredState());
			}
		}

		// Account for the left and right children too
		maxWidth += mLeftWidth + mRightWidth;

		// Check against our minimum height and width
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setMeasuredDimensionWithState(maxWidth, maxHeight, widthMeasureSpec, heightMeasureSpec, childState);
		} else {
			setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setMeasuredDimensionWithState(int measuredWidth, int measuredHeight, int widthMeasureSpec, int heightMeasureSpec, int childState) {
		// resolveSizeAndState expects the height part of the state shifted by
		// MEASURED_HEIGHT_STATE_SHIFT.
		setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, childState), resolveSizeAndState(measuredHeight, heightMeasureSpec, childState << android.view.View.MEASURED_HEIGHT_STATE_SHIFT));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		
		// Bounds are chosen once: with snapping, the layout's own rectangle in parent coordinates,
		// otherwise 0,0 to r,b. Later passes keep them because bounds is no longer null.
		if(bounds == null && useSnapBounds) {
			setupBounds(new Rect(l, t, r, b));
		} else if(bounds == null) {
			setupBounds(new Rect(0, 0, r, b));
		}

		int left = getPaddingLeft();
		int right = (r-l) - getPaddingRight();
		
		// Relies on mLeftWidth and mRightWidth from the preceding onMeasure.
		int innerLeft = left + mLeftWidth;
		int innerRight = right - mRightWidth;
		
		int innerTop = getPaddingTop();
		int innerBottom = (b-t) - getPaddingBottom();

		for(int i=0; i<count; i++) {
			final View child = getChildAt(i);

			if(child.getVisibility()==GONE) {
				continue;
			}

			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int width = child.getMeasuredWidth();
			final int height = child.getMeasuredHeight();
			
			mTmpContainerRect.top = innerTop + lp.topMargin;
			mTmpContainerRect.bottom = innerBottom - lp.bottomMargin;
			
			// Each left slot starts where the previous one ended: with left padding 10 and margins
			// of 5, a 100-wide child gets 15 to 115, and the next slot starts at 115.
			if(lp.position == LayoutParams.POSITION_LEFT) {
				mTmpContainerRect.left = left + lp.leftMargin;
				mTmpContainerRect.right = left + width + lp.rightMargin;
				left = mTmpContainerRect.right;
				
				// A non-zero x swaps the stacked slot for an absolute one at x,y, so an x of 0
				// always means stacked; the stacking cursor still advances.
				if(lp.x != 0) {
					mTmpContainerRect.left = lp.x;
					mTmpContainerRect.top = lp.y;
					mTmpContainerRect.right = mTmpContainerRect.left + width;
					mTmpContainerRect.bottom = mTmpContainerRect.top + height;
				}

			} else if(lp.position == LayoutParams.POSITION_RIGHT) {
				mTmpContainerRect.right = right - lp.rightMargin;
				mTmpContainerRect.left = right - width - lp.leftMargin;
				right = mTmpContainerRect.left;
				
				// Here x is the right edge, so the child spans from x minus its width to x.
				if(lp.x != 0) {
					mTmpContainerRect.left = lp.x-width;
					mTmpContainerRect.top = lp.y;
					mTmpContainerRect.right = mTmpContainerRect.left + width;
					mTmpContainerRect.bottom = mTmpContainerRect.top + height;
				}
			} else if(lp.position == LayoutParams.POSITION_FIX) {
				// Fixed children are offset from the bounds origin rather than the padding, and
				// ignore margins.
				mTmpContainerRect.left = bounds.left + lp.x;
				mTmpContainerRect.top = bounds.top + lp.y;
				mTmpContainerRect.right = mTmpContainerRect.left + width;
				mTmpContainerRect.bottom = mTmpContainerRect.top + height;
			} else {
				// Middle children get the whole span between the two stacks; all non-absolute
				// slots take the padded height minus margins.
				mTmpContainerRect.left = innerLeft + lp.leftMargin;
				mTmpContainerRect.right = innerRight - lp.rightMargin;
			}
			
			
			Logger.log("GEC : onLayout - " + lp.x +" , " +lp.y);
			Gravity.apply(lp.gravity, width, height, mTmpContainerRect, mTmpChildRect);

			child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
		}

	}
	
	/**
	 * Only stores the transform; it takes effect on the next draw pass.
	 */
	public void setupCanvas(float x, float y, float adjustedScale)
	{
		this.x = x;
		this.y = y;
		this.adjustedScale = adjustedScale;
	}

	public void setDelegateChildInterceptTouch(boolean enabled)	{
		delegateChildInterceptTouch = enabled;
	}
	/**
	 * Lets the bounding rect be snapped to the layout rect
	 * @param useSnapBounds
	 */
	public void setSnapBounds(boolean useSnapBounds) {
		this.useSnapBounds = useSnapBounds;
	}
	
	/**
	 * Sets the bounding rectangle for the canvas
	 * {@link #setSnapBounds(boolean)}
	 * @param drawBounds
	 */
	
	public void setupBounds(Rect drawBounds) {
		// Turning snapping on here means onLayout keeps these bounds instead of computing its own.
		useSnapBounds = true;
		this.bounds = drawBounds;
		Logger.log("RPCLayout setBounds :" +bounds);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are shifted first and then scaled, so a child point p lands at x + p times
		// scale: with x at 20 and scale at 2, a child pixel at 10 is drawn at 40. The finally
		// block keeps save and restore paired even when drawing throws.
		canvas.save();
		try {
			canvas.translate(x, y);
			canvas.scale(adjustedScale, adjustedScale);
			
			super.dispatchDraw(canvas);
			
		} catch(Exception exc) {
			Logger.log("RPCLayout dispatchDraw : " + exc);
		} finally {
			canvas.restore();
		}
	}

	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
		if(delegateChildInterceptTouch)
		{
			return true;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}	
    }  
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the layout and take the middle position.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// When this check fails, the framework converts the params through generateLayoutParams,
		// which keeps the casts in onMeasure and onLayout valid.
		return p instanceof LayoutParams;
	}

	/**
	 * LayoutParams class to read the child attributes.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		/**
		 * Any position other than 1, 2 or 3 is laid out and measured as middle, and 3 is measured
		 * as middle too.
		 */
		public static int POSITION_MIDDLE = 0;
		public static int POSITION_LEFT = 1;
		public static int POSITION_RIGHT = 2;
		public static int POSITION_FIX = 3;

		public int gravity = Gravity.TOP | Gravity.START;
		public int position = POSITION_MIDDLE;
		/**
		 * Offsets used by fixed children and by left or right children with a non-zero x; they
		 * stay 0 when inflated from XML.
		 */
		public int x;
		public int y;

		public LayoutParams(int width, int height) {
			super(width, height);
		}
		
		/**
		 * Coordinates given without a position make the child fixed.
		 */
		public LayoutParams(int width, int height, int x, int y) {
			super(width, height);
			this.x = x;
			this.y = y;
			position = POSITION_FIX;
		}

		public LayoutParams(int width, int height, int x, int y, int position) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.position = position;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			
			// Attribute indices: gravity first, then position
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.RPCLayoutLP);
			// Attributes missing from the XML keep the field defaults.
			gravity = a.getInt(R.styleable.RPCLayoutLP_android_layout_gravity, gravity);
			position = a.getInt(R.styleable.RPCLayoutLP_layout_position, position);
			a.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			// Position, gravity and offsets keep their defaults here.
			super(source);
		}
	}
}
