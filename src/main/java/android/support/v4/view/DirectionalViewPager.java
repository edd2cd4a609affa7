package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages either sideways (HORIZONTAL, the default) or up and down (VERTICAL).
 * In vertical mode each page is shifted back over the horizontal offset and moved down by it
 * instead, and touch events are given to the pager with x and y swapped, so a vertical drag turns
 * the pages. Paging by touch can be switched off with setPagingEnabled(false); setCurrentItem
 * still works then.
 */
public class DirectionalViewPager extends ViewPager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = HORIZONTAL;
	private boolean mPagingEnabled = true;

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("Only HORIZONTAL and VERTICAL are valid orientations.");
		}
		if (orientation == mOrientation) {
			return;
		}
		mOrientation = orientation;
		if (mOrientation == VERTICAL) {
			setOverScrollMode(OVER_SCROLL_NEVER);
			setPageTransformer(false, new VerticalTransformer());
		} else {
			setPageTransformer(false, null);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.setTranslationX(0);
				child.setTranslationY(0);
			}
		}
		requestLayout();
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	public boolean isPagingEnabled() {
		return mPagingEnabled;
	}

	/**
	 * Lays the pages out again and redraws them, e.g. after widgets were added to a page.
	 */
	public void reValidate() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
		forceLayout();
		requestLayout();
		postInvalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPagingEnabled) {
			return false;
		}
		if (mOrientation == HORIZONTAL) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPagingEnabled) {
			return false;
		}
		if (mOrientation == HORIZONTAL) {
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * Maps a vertical drag onto the horizontal axis the pager measures, keeping the proportion of
	 * the travelled distance.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width == 0 || height == 0) {
			return ev;
		}
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	private static class VerticalTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			// position is the page's offset in pages from the current one: cancel the horizontal
			// shift and move the page by the same amount of heights instead.
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	}
}
