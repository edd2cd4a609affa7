package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.ec.rpc.components.RPCThumbImageView;
import com.rpc.ec.toc.GridFragment;
import com.rpc.ec.toc.ListFragment;

import org.junit.Test;

/** The table of contents on a phone: a sub chapter chosen in the chapter list shows its pages. */
public class ReaderTocTest extends CatalogueProgram {

	@Test
	public void tocOnAPhoneShowsTheChosenSubChapter() {
		// In phone portrait the action bar's title is the TOC button
		openCatalogue().findViewById(R.id.actionbar_title).performClick();
		await("the TOC", () -> screen instanceof TOCActivity && ListFragment.tocExpandableList != null);
		TOCActivity toc = (TOCActivity) screen;
		ExpandableListView chapters = ListFragment.tocExpandableList;
		chapters.expandGroup(0);
		// Vardagsrum's second sub chapter, Hyllor
		chapters.performItemClick(chapters.getExpandableListAdapter().getChildView(0, 1, true, null, chapters), 2, 0);
		ViewFlipper flipper = (ViewFlipper) toc.findViewById(R.id.flipper);
		assertEquals(R.id.toc_detail_fragment, flipper.getCurrentView().getId());
		// The flip to the grid animates; as it starts, the grid takes the chapter's pages. (Robolectric's ViewFlipper
		// only switches the child's visibility; the platform's starts the in-animation on it, as here.)
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		run(1000);
		GridView grid = ((GridFragment) toc.getSupportFragmentManager().findFragmentByTag("right")).getGridview();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("4-5", ((RPCThumbImageView) grid.getAdapter().getView(0, null, grid)).getPageNumber().getText().toString());

		// Turned, the TOC is made anew from its saved state and shows its chapters again
		rotate();
		await("the TOC again", () -> screen != toc && ListFragment.tocExpandableList != null
				&& ListFragment.tocExpandableList.getExpandableListAdapter() != null);
	}
}
