package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.widget.AutoGridView;

import org.junit.Test;

/** A bookmark made with the reader's page overlay is listed by the bookmarks list that a phone's More menu opens. */
public class ReaderBookmarkTest extends CatalogueProgram {

	@Test
	public void bookmarkMadeInTheReaderIsListed() {
		FreeScrollView reader = openCatalogue();
		assertTrue(clickAction(FreeScrollView.overlayMenu, R.drawable.actionbar_bookmark));
		assertTrue(clickAction(reader.findViewById(R.id.actionbar), R.drawable.actionbar_overflow_2));
		GridView more = (GridView) BaseActivity.mQuickActionBar.getContentView();
		int item = 0;
		while (((RPCActionSettings.RPCMoreActionItem) more.getAdapter().getItem(item)).icon != R.drawable.actionbar_bookmark) item++;
		more.performItemClick(null, item, item);
		await("the bookmarks", () -> screen instanceof ViewAllFavouriteActivity);
		AutoGridView pages = (AutoGridView) screen.findViewById(R.id.current_publication);
		await("the bookmarked page", () -> pages.getChildCount() > 0);
		assertEquals(1, pages.getChildCount());
		assertEquals("1", ((RPCThumbImageView) pages.getChildAt(0)).getPageNumber().getText().toString());
	}

	/** Clicks the action bar or overlay button under root that shows the given icon. */
	private static boolean clickAction(View root, int icon) {
		Object tag = root.getTag();
		if (tag instanceof ActionBar.Action && ((ActionBar.Action) tag).getDrawable() == icon
				|| tag instanceof OverlayActionBar.Action && ((OverlayActionBar.Action) tag).getDrawable() == icon)
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickAction(((ViewGroup) root).getChildAt(i), icon)) return true;
		return false;
	}
}
