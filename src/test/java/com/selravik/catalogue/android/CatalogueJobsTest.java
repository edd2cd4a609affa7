package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListAdapter;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.core.IO.FileManager;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import contentserver.ContentServer;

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

	@Test
	public void searchShowsTheMatchingPage() throws Exception {
		// The catalogue's search database: a suggestion and a line of page 2 with the word.
		File file = new File(FileManager.getSearchDBFilePath(1));
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table suggestions(searchWords text, words text, weightage integer)");
		db.execSQL("insert into suggestions values('sofa', 'sofa', 1)");
		db.execSQL("create table lines(line text, cellId integer, sectionName text, searchWords text)");
		db.execSQL("insert into lines values('A blue sofa for two', 2, '', 'a blue sofa for two')");
		db.execSQL("insert into lines values('Oak table', 1, '', 'oak table')");
		db.close();

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("catalogueId", 1)).setup().get();
		EditText query = (EditText) screen.findViewById(R.id.suggestedit);
		query.setText("sofa");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) screen.findViewById(R.id.list);
		// The search runs in an AsyncTask and shows its results when it posts back.
		for (int i = 0; i < 250 && !(results.getAdapter() != null && results.getAdapter().getCount() > results.getHeaderViewsCount()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount());
	}

	/** A geocoder that places the phone in Sweden, answering with an ArrayList as the platform's does. */
	@Implements(Geocoder.class)
	public static class SwedishGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setCountryCode("SE");
			address.setCountryName("Sverige");
			return new ArrayList<Address>(Arrays.asList(address));
		}
	}

	@Test
	@Config(shadows = SwedishGeocoder.class)
	public void storeListShowsTheStoresOfTheCountry() throws Exception {
		ContentServer server = ContentServer.start(0);
		try {
			com.ec.rpc.core.configuration.Settings.apiBasePath = "http://127.0.0.1:" + server.port() + "/";
			// The phone stands in Stockholm; the geocoder names the country.
			LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(59.33);
			here.setLongitude(18.06);
			shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

			StoreList screen = Robolectric.buildActivity(StoreList.class,
					new Intent(RuntimeEnvironment.getApplication(), StoreList.class)).setup().get();
			// The list comes from the server and is saved before it is shown.
			for (int i = 0; i < 250 && screen.getListAdapter() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			ListAdapter stores = screen.getListAdapter();
			assertEquals(2, stores.getCount());
			// Nearest first: Kungens Kurva (about 10 km) before Barkarby (about 15 km).
			assertEquals("Store Kungens Kurva", ((android.widget.TextView) stores.getView(0, null, screen.getListView())
					.findViewById(R.id.textLine)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void tocThumbnailOpensItsPage() throws Exception {
		// One full-page source (thumbnail) on each of the catalogue's two pages, under the page's id (the TOC
		// grid names its pages by these ids and the pager finds them as cells); the TOC has no chapters.
		JsonToDB sources = new JsonToDB("CellSource", "id");
		JSONObject first = new JSONObject("{id:1,cell_id:1,frame:'0,0,100,100',h_align:'center',url:'p1.jpg'}");
		sources.createTable(first);
		sources.save(first);
		sources.save(new JSONObject("{id:2,cell_id:2,frame:'0,0,100,100',h_align:'center',url:'p2.jpg'}"));
		FreeScrollView.pager = new com.ec.rpc.controller.Pager(1);
		com.ec.rpc.util.FileUtils.writeFile("{mainindex:[]}", FileManager.getTOCDirPath(1), "toc.js");
		Robolectric.buildActivity(FreeScrollView.class, new Intent(RuntimeEnvironment.getApplication(), FreeScrollView.class)
				.putExtra("id", 1).putExtra("startCellId", 0)).setup();

		TOCActivity toc = Robolectric.buildActivity(TOCActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TOCActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView grid = ((com.rpc.ec.toc.GridFragment) toc.getSupportFragmentManager().findFragmentByTag("right")).getGridview();
		assertEquals(2, grid.getAdapter().getCount());
		com.ec.rpc.components.RPCThumbImageView second = (com.ec.rpc.components.RPCThumbImageView) grid.getAdapter().getView(1, null, grid);
		second.getThumbImage().performClick();

		assertEquals(1, FreeScrollView.mViewPager.getCurrentItem());
		assertEquals(true, toc.isFinishing());
	}

	@Test
	public void galleryPagesForward() throws Exception {
		// The open page holds gallery hotspot 1 with its content collection, as the hotspot data gives it: a
		// normal gallery of three images, from which the gallery screen builds the gallery.
		int cell = FreeScrollView.pager.currentCell.id;
		com.ec.rpc.util.FileUtils.writeFile("{all_data:[{id:1,cell_id:" + cell + ",type:'external',content_source:'default',"
				+ "display_type:'embedded',shape:'rect'}],related:{'eccatalogues.ExtendedContentCollection':{all_data:[{id:'7',"
				+ "addonhotspot_id:'1',children:[]}]},'eccatalogues.CollectionAttributes':{all_data:[{extendedcontentcollection_id:'7',"
				+ "preset:'gallery_normal',caption:'Sofas',thumbnail:'',icon:''}]},'eccatalogues.ItemAttributes':{all_data:[{"
				+ "extendedcontentcollection_id:'7',contenttype:'image',nbr_images:'3',filename:'g/sofa_@res@_@seq@.jpg'}]}}}",
				FileManager.getHotspotDirPath(1), cell + ".js");
		Bundle extras = new Bundle();
		extras.putInt("catalogueId", 1);
		extras.putInt("hotspotId", 1);
		extras.putString("spreadId", "3");
		extras.putString("contentType", "gallery");
		com.selravik.catalogue.android.extend.GalleryNormalActivity screen = Robolectric.buildActivity(
				com.selravik.catalogue.android.extend.GalleryNormalActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.selravik.catalogue.android.extend.GalleryNormalActivity.class)
						.putExtras(extras)).setup().get();
		android.support.v4.view.DirectionalViewPager pager = screen.getWidgetPager();
		android.support.v4.view.InfinitePagerAdapter images = (android.support.v4.view.InfinitePagerAdapter) pager.getAdapter();
		// The gallery is a carousel by default: its three images repeat, and it opens on the first.
		assertEquals(3, images.getRealCount());
		assertEquals(0, images.getVirtualPosition(pager.getCurrentItem()));

		pager.setCurrentItem(pager.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, images.getVirtualPosition(pager.getCurrentItem()));
	}
}
