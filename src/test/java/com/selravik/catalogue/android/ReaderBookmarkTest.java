package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.widget.AutoGridView;
import com.selravik.catalogue.android.RPCSupport.FavouritePageFragment;

import org.junit.Test;

/** A bookmark made with the reader's page overlay is listed by the bookmarks list that a phone's More menu opens. */
public class ReaderBookmarkTest extends CatalogueProgram {

	@Test
	public void bookmarkMadeInTheReaderIsListed() {
		FreeScrollView reader = openCatalogue();
		// With no bookmark yet, the list's mail button has nothing to send and leaves the list free for the next tap
		moreItem(reader, R.drawable.actionbar_bookmark);
		await("the empty bookmarks", () -> screen instanceof ViewAllFavouriteActivity && FavouritePageFragment.emailShareBtn != null);
		FavouritePageFragment.emailShareBtn.performClick();
		assertFalse(((ViewAllFavouriteActivity) screen).isProcessing());
		Activity emptyList = screen;
		emptyList.onBackPressed();
		await("the empty bookmarks closed", () -> emptyList.isDestroyed());
		screen = reader;
		assertTrue(clickAction(FreeScrollView.overlayMenu, R.drawable.actionbar_bookmark));
		// The page overlay, built anew for the page and for the bookmark, is shown once
		assertEquals(1, overlayBars(reader.catalogueFrame));
		moreItem(reader, R.drawable.actionbar_bookmark);
		await("the bookmarks", () -> screen instanceof ViewAllFavouriteActivity);
		AutoGridView pages = (AutoGridView) screen.findViewById(R.id.current_publication);
		await("the bookmarked page", () -> pages.getChildCount() > 0);
		assertEquals(1, pages.getChildCount());
		assertEquals("1", ((RPCThumbImageView) pages.getChildAt(0)).getPageNumber().getText().toString());

		// Turned, the list is made anew from its saved state: one list, the same bookmark
		AutoGridView turned = (AutoGridView) rotate().findViewById(R.id.current_publication);
		await("the bookmarks turned", () -> turned.getChildCount() > 0);
		assertEquals(1, ((ViewAllFavouriteActivity) screen).getSupportFragmentManager().getFragments().size());
		assertEquals("1", ((RPCThumbImageView) turned.getChildAt(0)).getPageNumber().getText().toString());
	}
}
