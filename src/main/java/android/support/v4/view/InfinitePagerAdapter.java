/*
 * Makes a small set of fragment pages look endless by repeating them LOOPS times. getCount
 * multiplies the real count set through setRealCount, getVirtualPosition maps a pager position
 * back to a real page with a modulo, and getStartScreen starts in the middle so the user can swipe
 * either way. With the infinite flag off, counts and positions pass through unchanged. In infinite
 * mode setRealCount must run first, because PAGES starts at 0 and the modulo would divide by zero.
 */
package android.support.v4.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ec.rpc.widget.Logger;

public abstract class InfinitePagerAdapter extends FragmentStatePagerAdapter {

	public static final int LOOPS = 1000;

	public abstract void onLoadDelegate(); 
	public abstract void onPageIndicatorClickDelegate();
	public abstract void onPrevNavClickDelegate();
	public abstract void onNextNavClickDelegate();
	public abstract void onSwipeDelegate(int currentScreen);
	public abstract void resetPositions();
	public abstract void clearCache();
	public abstract void setImageSrc(Object object,int index);

	private boolean isInfinitePager = true ;
	public static final int FIRST_PAGE = 0;
	public int PAGES = 0;

	public InfinitePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setAsInfinitePager(boolean canSetInfinitePager) {
		isInfinitePager = canSetInfinitePager;
	}

	public boolean isInfinitePager() {
		return isInfinitePager;
	}

	public int getVirtualPosition(int position)
	{
		Logger.log("infinitPagerAdapter virtual Position : "+PAGES+"  "+position);
		// Example: with 5 real pages, pager position 2503 maps to 2503 % 5 = 3.
		return isInfinitePager?position % PAGES : position;
	}

	@Override
	public int getCount() {
		return isInfinitePager ? getRealCount() * LOOPS : getRealCount();
	}

	public void setRealCount(int realCount) {
		PAGES = realCount;
	}

	public int getRealCount() {
		return PAGES;
	}
	
	public int getStartScreen(){
		// With 5 pages this gives 5 * 1000 / 2 = 2500, a multiple of 5, so the first page shown
		// maps to real index 0.
		return isInfinitePager ? getRealCount() * LOOPS/2 : FIRST_PAGE;
	}

}
