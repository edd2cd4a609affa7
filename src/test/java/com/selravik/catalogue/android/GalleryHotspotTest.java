package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.InfinitePagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ec.rpc.widget.DGallery;
import com.selravik.catalogue.android.RPCSupport.GalleryLayout;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.selravik.catalogue.android.extend.SplitGalleryActivity;

import org.junit.Test;

/** A gallery hotspot in the reader opens its gallery, whose images come from the content server. */
public class GalleryHotspotTest extends CatalogueProgram {

	@Test
	public void galleryHotspotOpensItsGallery() {
		FreeScrollView reader = openCatalogue();
		// Page 5, the right half of the second spread, holds gallery hotspot 4
		turnTo(4);
		tapHotspot(0);
		// The gallery wrapper downloads the gallery's images, then opens the gallery
		await("the gallery's first image", () -> screen instanceof GalleryNormalActivity
				&& ((GalleryLayout) screen.findViewById(R.id.gallery_layout_id)).getImageView().getDrawable() != null);
		assertEquals(3, ((InfinitePagerAdapter) ((GalleryNormalActivity) screen).getWidgetPager().getAdapter()).getRealCount());

		// Page 6 holds split gallery hotspot 7: its front (the first child) is the bottom 40%, its back the top 60%
		screen.onBackPressed();
		screen = reader;
		turnTo(5);
		tapHotspot(0);
		await("the split gallery", () -> screen instanceof SplitGalleryActivity);
		DGallery gallery = (DGallery) screen.findViewById(R.id.dynamic_gallery);
		gallery.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 400, 500);
		// The front pager takes the bottom 200 of 500, so the back pager shows above it
		assertEquals(300, gallery.fPager.getTop());
		assertEquals(500, gallery.fPager.getBottom());
		// The back pager's page dots lie over the front pane; a tap on the second dot shows the back's second image
		ViewGroup dots = (ViewGroup) gallery.getChildAt(3);
		View dot = dots.getChildAt(1);
		float x = dots.getLeft() + (dot.getLeft() + dot.getRight()) / 2f, y = dots.getTop() + (dot.getTop() + dot.getBottom()) / 2f;
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		run(500);
		assertEquals(1, ((InfinitePagerAdapter) gallery.mPager.getAdapter()).getVirtualPosition(gallery.mPager.getCurrentItem()));
	}
}
