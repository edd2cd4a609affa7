/*
 * Lays out children in bands: left-positioned children stack from the left edge, right-positioned
 * ones stack from the right edge, middle children share the space between, and fixed children sit
 * at offsets from a bounds rectangle. onMeasure sums the side widths into mLeftWidth and
 * mRightWidth, which onLayout then reads, so layout relies on a prior measure pass. dispatchDraw
 * translates and scales all child drawing by the values given to setupCanvas. Children must carry
 * RPCLayout.LayoutParams, which the check and generate overrides keep true.
 */
package com.ec.rpc.ui;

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

import com.ec.rpc.R;
import com.ec.rpc.core.log.Logger;

@RemoteViews.RemoteView
public class RPCLayout extends ViewGroup {

    /**
     * Reused container rectangle handed to Gravity.apply for each child, so layout allocates no
     * rectangle per child.
     */
    private final Rect mTmpContainerRect = new Rect();

    /**
     * Receives each child's final frame from Gravity.apply.
     */
    private final Rect mTmpChildRect = new Rect();

    /**
     * When true and bounds is still unset, the first layout takes bounds from the layout's own l,
     * t, r, b instead of from the origin.
     */
    boolean useSnapBounds = false;

    /**
     * Reference rectangle for fixed-position children; filled once on first layout unless
     * setupBounds supplied it earlier.
     */
    private Rect bounds;

    private float x = 0f, y = 0f;

    private float adjustedScale = 1.0f;

    /**
     * Total width, margins included, of visible left-positioned children from the last measure
     * pass.
     */
    private int mLeftWidth;

    private int mRightWidth;

    /**
     * When true the layout claims every touch event before its children see it.
     */
    private boolean delegateChildInterceptTouch = false;

    public RPCLayout(Context context) {

        super(context);
        // Enables this group's own drawing and turns off clipping, so children moved by the canvas
        // transform or by fixed offsets still draw outside their slots.
        this.setWillNotDraw(false);
        this.setClipChildren(false);
    }

    public RPCLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
        this.setClipChildren(false);
    }

    public RPCLayout(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
        this.setWillNotDraw(false);
        this.setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int count = getChildCount();

        mLeftWidth = 0;
        mRightWidth = 0;

        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        // GONE children take no space. Left and right children add up side by side, while middle
        // and fixed children overlap, so only the widest of those counts.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.position == LayoutParams.POSITION_LEFT) {
                    mLeftWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                } else if (lp.position == LayoutParams.POSITION_RIGHT) {
                    mRightWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                } else {
                    maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                }
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Merges the too-small flags of children; measured state exists only from API 11.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    childState = combineMeasuredStates(childState, child.getMeasuredState());
                }

            }
        }

        // Example: left children 100 and 40 wide, one right child 60 and a widest middle child 200
        // give 400; height is the tallest child of any kind.
        maxWidth += mLeftWidth + mRightWidth;
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setMeasuredDimensionWithState(maxWidth, maxHeight, widthMeasureSpec, heightMeasureSpec, childState);
        } else {
            // Older APIs resolve the size without state flags.
            setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setMeasuredDimensionWithState(int measuredWidth, int measuredHeight, int widthMeasureSpec, int heightMeasureSpec, int childState) {

        // combineMeasuredStates keeps the height state in lower bits, so shifting it back by
        // MEASURED_HEIGHT_STATE_SHIFT lets resolveSizeAndState apply it to the height.
        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, childState), resolveSizeAndState(measuredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * The new values take effect on the next dispatchDraw; nothing here requests a redraw.
     */
    public void setupCanvas(float x, float y, float scale) {

        this.x = x;
        this.y = y;
        this.adjustedScale = scale;
    }

    public void setDelegateChildInterceptTouch(boolean delegateChildInterceptTouch) {

        this.delegateChildInterceptTouch = delegateChildInterceptTouch;
    }

    public void setSnapBounds(boolean snapBounds) {

        this.useSnapBounds = snapBounds;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Once this returns true, the child that held the gesture gets a cancel and later events
        // of that gesture go to this layout's onTouchEvent.
        return this.delegateChildInterceptTouch ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        canvas.save();
        try {
            // The translate comes before the scale, so a child point p is drawn at x + scale * p.
            // For example, x 10, scale 2 and point 5 give 20. Exceptions thrown while drawing are
            // logged here and not rethrown.
            canvas.translate(x, y);
            canvas.scale(adjustedScale, adjustedScale);
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Logger.log("RPCLayout dispatchDraw : " + e);
        } finally {
            canvas.restore();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {

        // Params of any other type are converted through
        // generateLayoutParams(ViewGroup.LayoutParams), so the casts in onMeasure and onLayout
        // hold.
        return p instanceof RPCLayout.LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();

        // bounds is filled only while null, so it stays fixed across later layouts; setupBounds
        // also turns useSnapBounds on.
        if (bounds == null && useSnapBounds) {
            setupBounds(new Rect(l, t, r, b));
        } else if (bounds == null) {
            // Without snapping, bounds starts at the origin and runs to the raw r and b, not to r
            // - l and b - t.
            setupBounds(new Rect(0, 0, r, b));
        }

        // Child frames are relative to this layout, hence r - l and b - t.
        int parentLeft = getPaddingLeft();
        int parentRight = r - l - getPaddingRight();
        final int parentLeftWithLeftBar = parentLeft + mLeftWidth;
        final int parentRightWithRightBar = parentRight - mRightWidth;
        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                mTmpContainerRect.top = parentTop + lp.topMargin;
                mTmpContainerRect.bottom = parentBottom - lp.bottomMargin;

                // Each left child gets a slot right of the previous one, and parentLeft moves to
                // the slot's right edge. Example: with no padding, a 100-wide child with margins 8
                // and 4 gets 8 to 104, and the next slot starts at 104.
                if (lp.position == LayoutParams.POSITION_LEFT) {
                    mTmpContainerRect.left = parentLeft + lp.leftMargin;
                    mTmpContainerRect.right = parentLeft + width + lp.rightMargin;
                    parentLeft = mTmpContainerRect.right;
                    // A nonzero lp.x replaces the slot with an absolute frame at lp.x, lp.y sized
                    // to the child, while parentLeft has already advanced; lp.x of 0 means no
                    // override.
                    if (lp.x != 0) {
                        mTmpContainerRect.left = lp.x;
                        mTmpContainerRect.top = lp.y;
                        mTmpContainerRect.right = mTmpContainerRect.left + width;
                        mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                    }
                } else if (lp.position == LayoutParams.POSITION_RIGHT) {
                    // Right children stack leftward from the right padding edge, and parentRight
                    // moves to each slot's left edge.
                    mTmpContainerRect.right = parentRight - lp.rightMargin;
                    mTmpContainerRect.left = parentRight - width - lp.leftMargin;
                    parentRight = mTmpContainerRect.left;
                    if (lp.x != 0) {
                        // For right children lp.x is the right edge, so the frame runs from lp.x -
                        // width to lp.x.
                        mTmpContainerRect.left = lp.x - width;
                        mTmpContainerRect.top = lp.y;
                        mTmpContainerRect.right = mTmpContainerRect.left + width;
                        mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                    }
                } else if (lp.position == LayoutParams.POSITION_FIX) {
                    // Fixed children ignore margins and side bands and sit at lp.x, lp.y from the
                    // bounds corner.
                    mTmpContainerRect.left = bounds.left + lp.x;
                    mTmpContainerRect.top = bounds.top + lp.y;
                    mTmpContainerRect.right = mTmpContainerRect.left + width;
                    mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                } else {
                    // Middle children span the space left by all measured left and right children,
                    // whatever the child order.
                    mTmpContainerRect.left = parentLeftWithLeftBar + lp.leftMargin;
                    mTmpContainerRect.right = parentRightWithRightBar - lp.rightMargin;
                }

                // Places the child inside its container by gravity; frames already sized to the
                // child are left where they are.
                Gravity.apply(lp.gravity, width, height, mTmpContainerRect, mTmpChildRect);

                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
            }
        }
    }

    /**
     * Also turns useSnapBounds on, and onLayout never replaces a non-null bounds.
     */
    public void setupBounds(Rect bounds) {

        this.useSnapBounds = true;
        this.bounds = bounds;
    }

    @Override
    public RPCLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {

        return new RPCLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {

        return new RPCLayout.LayoutParams(p);
    }

    @Override
    protected RPCLayout.LayoutParams generateDefaultLayoutParams() {

        // Children added without params fill the layout.
        return new RPCLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean shouldDelayChildPressedState() {

        // Not a scrolling container, so a child's pressed state shows at once.
        return false;
    }

    /**
     * Adds a band position, a gravity, and x, y coordinates used by fixed children and by the left
     * or right overrides.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public static int POSITION_MIDDLE = 0;

        public static int POSITION_LEFT = 1;

        public static int POSITION_RIGHT = 2;

        public static int POSITION_FIX = 3;

        public int position = POSITION_MIDDLE;

        public int gravity = Gravity.TOP | Gravity.START;

        public int x;

        public int y;

        public LayoutParams(int width, int height) {

            super(width, height);
        }

        public LayoutParams(int width, int height, int x, int y) {

            super(width, height);

            this.x = x;
            this.y = y;
            // Coordinates given without a position make the child fixed.
            this.position = POSITION_FIX;
        }

        public LayoutParams(int width, int height, int x, int y, int position) {

            super(width, height);

            this.x = x;
            this.y = y;
            this.position = position;
        }

        public LayoutParams(Context c, AttributeSet attrs) {

            super(c, attrs);

            // Only gravity and position are read from XML; x and y stay 0, so an XML-inflated
            // fixed child sits at the bounds corner.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.RPCLayoutLP);
            this.gravity = a.getInt(R.styleable.RPCLayoutLP_android_layout_gravity, this.gravity);
            this.position = a.getInt(R.styleable.RPCLayoutLP_layout_position, this.position);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams p) {

            // Converted params keep the middle position, the default gravity and zero x, y.
            super(p);
        }
    }
}
