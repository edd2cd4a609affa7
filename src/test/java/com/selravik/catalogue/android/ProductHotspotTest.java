package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** A product hotspot in the reader opens the product tray on its product. */
public class ProductHotspotTest extends CatalogueProgram {

	@Test
	public void productHotspotOpensTheTray() {
		openCatalogue();
		// Page 2, the left half of the first spread, holds product hotspot 1
		turnTo(1);
		tapHotspot(0);
		await("the product tray", () -> screen instanceof ProductTrayActivity
				&& shadowOf(((ProductTrayActivity) screen).productTrayView).getLastLoadedUrl() != null);
		String url = shadowOf(((ProductTrayActivity) screen).productTrayView).getLastLoadedUrl();
		assertTrue(url, url.contains("productlist_c15/1?") && url.contains("#10001"));
		// The tray's overlay, built when the tray opens and again for its product, is shown once
		assertEquals(1, overlayBars(((ProductTrayActivity) screen).trayView));
	}
}
