package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.InfinitePagerAdapter;

import com.selravik.catalogue.android.RPCSupport.GalleryLayout;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;

import org.junit.Test;

/** A gallery hotspot in the reader opens its gallery, whose images come from the content server. */
public class GalleryHotspotTest extends CatalogueProgram {

	@Test
	public void galleryHotspotOpensItsGallery() {
		openCatalogue();
		// Page 5, the right half of the second spread, holds gallery hotspot 4
		turnTo(4);
		tapHotspot(0);
		// The gallery wrapper downloads the gallery's images, then opens the gallery
		await("the gallery's first image", () -> screen instanceof GalleryNormalActivity
				&& ((GalleryLayout) screen.findViewById(R.id.gallery_layout_id)).getImageView().getDrawable() != null);
		assertEquals(3, ((InfinitePagerAdapter) ((GalleryNormalActivity) screen).getWidgetPager().getAdapter()).getRealCount());
	}
}
