/*
 * Builds breadcrumb texts from FreeScrollView's pager: a left page label and a right chapter
 * title. In portrait the left label is the 1-based position, counted from the end for
 * right-to-left catalogues; in landscape it is the current cell's page number. Both labels are
 * framed with the total page count.
 */
package com.selravik.catalogue.android;

import android.content.res.Configuration;

import com.ec.rpc.core.log.Logger;

public class BredCrumBar {

	/**
	 * Forms the breadcrumb page and chapter texts for the given cell.
	 */
	public void updateBreadcrum(int pageNumber, int rightPageNumber) {

		try {
			final int orientation = FreeScrollView.getOrientation();

			String rightPageTitle = "";
			String leftPageTitle = "";

			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				// With 20 pages and currentPosition 0, this gives "1" left-to-right and "20"
				// right-to-left.
				leftPageTitle = ""
						+ ((!FreeScrollView.pager.isRtl) ? (FreeScrollView.pager.currentPosition + 1) : (FreeScrollView.pager.getTotalPages() - FreeScrollView.pager.currentPosition));
			} else {
				leftPageTitle = FreeScrollView.pager.currentCell.pageNo;
			}

			// Equal chapters give just the main chapter. Otherwise " / " is added only when both
			// parts are non-empty, so "Kitchen" and "Chairs" give "Kitchen / Chairs", while "" and
			// "Chairs" give "Chairs".
			if (FreeScrollView.pager.getCellData(rightPageNumber).mainChapter
					.equals(FreeScrollView.pager.getCellData(rightPageNumber).subChapter))
				rightPageTitle = FreeScrollView.pager.getCellData(rightPageNumber).mainChapter;
			else
				rightPageTitle = String.format(
						"%s%s%s",
						FreeScrollView.pager.getCellData(rightPageNumber).mainChapter,
						(FreeScrollView.pager.getCellData(rightPageNumber).subChapter.length() == 0
								|| FreeScrollView.pager.getCellData(rightPageNumber).mainChapter.length() == 0 ? "" : " / "),
						FreeScrollView.pager.getCellData(rightPageNumber).subChapter);

			// Right-to-left puts the total first, as in "  20 / 1  ". Left-to-right gives " 1 / 20
			// ".
			if (FreeScrollView.pager.isRtl) {
				leftPageTitle = String.format("  %d / %s  ", FreeScrollView.pager.getTotalPages(), leftPageTitle);
			} else {
				leftPageTitle = String.format(" %s / %d ", leftPageTitle, FreeScrollView.pager.getTotalPages());
			}

		} catch (Exception E) {
			Logger.error("Error on forming breadcrum :", E);
		}
	}
}
