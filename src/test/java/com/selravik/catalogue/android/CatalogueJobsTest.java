package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.widget.AutoGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs the older catalogue screens offer over an open catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CatalogueJobsTest {

	@Before
	public void catalogueOpen() {
		ScreensOpenTest.openCatalogue();
	}

	@Test
	public void bookmarkedPageIsListed() throws Exception {
		// Page 2 bookmarked, as GlobalFavourite.addFavourite stores a page of the open catalogue.
		JSONObject page = new JSONObject().put("title", "Catalogue").put("comments", "").put("image_url", "")
				.put("cell_id", 2).put("page_no", "2");
		JSONObject favourite = new JSONObject().put("data", page.toString()).put("market_id", 1).put("language_id", 1)
				.put("catalogue_id", 1).put("item_id", "2").put("type", GlobalFavourite.PAGE).put("active_mode", 0);
		JsonToDB favourites = new JsonToDB("GloblaFavourites", "item_id");
		favourites.createTable(favourite);
		favourites.save(favourite, true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAllFavouriteActivity.class)
				.putExtra("parentView", RPCActionSettings.ActionGroup.CATALOGUE.ordinal())
				.putExtra("contentView", RPCActionSettings.ActionName.BOOKMARK.ordinal());
		ViewAllFavouriteActivity screen = Robolectric.buildActivity(ViewAllFavouriteActivity.class, intent).setup().get();

		ListAdapter pages = ((AutoGridView) screen.findViewById(R.id.current_publication)).getAdapter();
		assertEquals(1, pages.getCount());
	}
}
