package com.ec.rpc.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.InfinitePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DGalleryTest {

	static class Pages extends InfinitePagerAdapter {
		int prevClicks;

		Pages(FragmentActivity activity, int count) {
			super(activity.getSupportFragmentManager());
			setRealCount(count);
		}

		@Override
		public Fragment getItem(int position) {
			return new Fragment();
		}

		@Override public void onLoadDelegate() {}
		@Override public void onPageIndicatorClickDelegate() {}
		@Override public void onPrevNavClickDelegate() { prevClicks++; }
		@Override public void onNextNavClickDelegate() {}
		@Override public void onSwipeDelegate(int currentScreen) {}
		@Override public void resetPositions() {}
		@Override public void clearCache() {}
		@Override public void setImageSrc(Object object, int index) {}
	}

	private DGallery gallery(FragmentActivity activity, Pages pages, boolean carousel) {
		DGallery gallery = new DGallery(activity);
		activity.setContentView(gallery);
		gallery.setAsCarouselGallery(carousel);
		gallery.setAdapter(pages);
		gallery.disableSmoothScroll();
		ShadowLooper.idleMainLooper();
		return gallery;
	}

	@Test
	public void plainGalleryStopsAtItsEnds() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DGallery gallery = gallery(activity, new Pages(activity, 3), false);
		assertEquals(0, gallery.getCurrentImage());
		gallery.setPrevItem();
		assertEquals(0, gallery.getCurrentImage());
		gallery.setNextItem();
		gallery.setNextItem();
		gallery.setNextItem();
		assertEquals(2, gallery.getCurrentImage());
	}

	@Test
	public void carouselWrapsFromFirstToLastAndTheButtonTellsTheAdapter() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Pages pages = new Pages(activity, 3);
		DGallery gallery = gallery(activity, pages, true);
		gallery.setNavButtonVisibility(android.view.View.VISIBLE);
		assertEquals(0, gallery.getCurrentImage());
		gallery.getChildAt(4).performClick(); // the "<" button
		assertEquals(2, gallery.getCurrentImage());
		assertEquals(1, pages.prevClicks);
		gallery.setNextItem();
		assertEquals(0, gallery.getCurrentImage());
	}
}
