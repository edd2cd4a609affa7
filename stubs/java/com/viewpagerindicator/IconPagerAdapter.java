// Stand-in for ViewPagerIndicator's IconPagerAdapter (served only as an apklib): a pager adapter that names an icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	/** The drawable resource that stands for the page at index in an indicator. */
	int getIconResId(int index);

	/** The number of pages. */
	int getCount();
}
