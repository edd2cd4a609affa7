/*
 * A PagerAdapter that reports zero pages and matches no view, and holds one DataSetObserver set
 * through a package-private setter.
 */
package android.support.v4.view;

import android.view.View;

public class DirectionalPagerAdapter extends PagerAdapter {
	private DataSetObserver mObserver;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return false;
	}
	
	void setDataSetObserver(DataSetObserver observer) {
		mObserver = observer;
	}
	
	interface DataSetObserver {
		void onDataSetChanged();
	}

}
