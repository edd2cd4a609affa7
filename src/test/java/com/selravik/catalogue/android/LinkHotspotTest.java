package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A link hotspot in the reader turns to the page it links to. */
public class LinkHotspotTest extends CatalogueProgram {

	@Test
	public void linkHotspotTurnsToItsPage() {
		openCatalogue();
		// Page 4, the left half of the second spread, holds the link to the third spread
		turnTo(3);
		tapHotspot(1);
		await("the linked page", () -> FreeScrollView.pager.currentCell.id == 104);
		assertEquals(5, FreeScrollView.mViewPager.getCurrentItem());
	}
}
