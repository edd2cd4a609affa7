package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The reader over the catalogue the program downloaded: its pages turn, each shown with its image. */
public class ReaderTest extends CatalogueProgram {

	@Test
	public void turnsPagesWithImages() {
		openCatalogue();
		// In portrait the cover is one page, then each spread two: page 3 is the right half of the first spread
		turnTo(2);
		assertEquals(102, FreeScrollView.pager.currentCell.id);
	}
}
