/*
 * Opens the catalogue reader, taps its search icon and drives the search screen as a keyboard
 * would: the query text is set, the IME search action fires, and the result list is read once it
 * has a row past its headers.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Search from the reader, in the catalogue's downloaded search database. */
public class ReaderSearchTest extends CatalogueProgram {

	@Test
	public void searchFromTheReaderShowsTheMatchingLine() {
		openCatalogue().findViewById(R.id.search_image).performClick();
		await("the search", () -> screen instanceof SearchActivity);
		EditText query = (EditText) screen.findViewById(R.id.suggestedit);
		query.setText("bokhylla");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) screen.findViewById(R.id.list);
		// Header rows count as children, so the wait ends only once at least one result row exists
		// after them.
		await("the results", () -> results.getChildCount() > results.getHeaderViewsCount());
		assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount());
		TextView found = (TextView) results.getChildAt(results.getHeaderViewsCount()).findViewById(R.id.t_name);
		assertTrue(found.getText().toString(), found.getText().toString().contains("BILLY bokhylla"));
	}
}
