package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swiping pager of the gallery screens: a ViewPager whose fling turns the page by the
 * velocity of the drag, as ViewPager does.
 */
public class VelocityViewPager extends ViewPager {

	public VelocityViewPager(Context context) {
		super(context);
	}

	public VelocityViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
