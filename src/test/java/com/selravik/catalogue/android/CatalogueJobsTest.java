package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.widget.AutoGridView;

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

	/** The reader, opened as the dashboard opens a downloaded catalogue (SuperBaseHelper: its id and start cell). */
	private static FreeScrollView openReader() {
		FreeScrollView.pager = null;
		return Robolectric.buildActivity(FreeScrollView.class, new Intent(RuntimeEnvironment.getApplication(),
				FreeScrollView.class).putExtra("id", 1).putExtra("startCellId", 0)).setup().get();
	}

	/** Opens the screen that the given one started last, with the intent it built. */
	private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the action bar or overlay button under root that shows the given icon. */
	private static boolean clickAction(View root, int icon) {
		Object tag = root.getTag();
		if ((tag instanceof com.ec.rpc.actionbar.ActionBar.Action && ((com.ec.rpc.actionbar.ActionBar.Action) tag).getDrawable() == icon)
				|| (tag instanceof com.ec.rpc.actionbar.OverlayActionBar.Action
						&& ((com.ec.rpc.actionbar.OverlayActionBar.Action) tag).getDrawable() == icon))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (clickAction(((ViewGroup) root).getChildAt(i), icon)) return true;
		return false;
	}

	@Test
	public void bookmarkMadeInTheReaderIsListed() throws Exception {
		FreeScrollView reader = openReader();
		// The page overlay's bookmark button, then the bookmarks list, which a phone's action bar has in its More menu.
		assertTrue(clickAction(FreeScrollView.overlayMenu, R.drawable.actionbar_bookmark));
		assertTrue(clickAction(reader.findViewById(R.id.actionbar), R.drawable.actionbar_overflow_2));
		android.widget.GridView more = (android.widget.GridView) com.ec.rpc.common.BaseActivity.mQuickActionBar.getContentView();
		int item = 0;
		while (((RPCActionSettings.RPCMoreActionItem) more.getAdapter().getItem(item)).icon != R.drawable.actionbar_bookmark) item++;
		more.performItemClick(null, item, item);
		ViewAllFavouriteActivity bookmarks = next(reader, ViewAllFavouriteActivity.class);

		AutoGridView pages = (AutoGridView) bookmarks.findViewById(R.id.current_publication);
		shadowOf(Looper.getMainLooper()).idle();
		// The page open in the reader.
		assertEquals(1, pages.getChildCount());
		assertEquals("1", ((com.ec.rpc.components.RPCThumbImageView) pages.getChildAt(0)).getPageNumber().getText().toString());
	}

	@Test
	public void searchFromTheReaderShowsTheMatchingPage() throws Exception {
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

		FreeScrollView reader = openReader();
		reader.findViewById(R.id.search_image).performClick();
		SearchActivity screen = next(reader, SearchActivity.class);
		EditText query = (EditText) screen.findViewById(R.id.suggestedit);
		query.setText("sofa");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) screen.findViewById(R.id.list);
		// The search runs in an AsyncTask and shows its results when it posts back.
		for (int i = 0; i < 250 && results.getChildCount() <= results.getHeaderViewsCount(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount());
		TextView found = (TextView) results.getChildAt(results.getHeaderViewsCount()).findViewById(R.id.t_name);
		assertTrue(found.getText().toString(), found.getText().toString().contains("A blue sofa for two"));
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

	/** The store list, where the geocoder places the phone; its stores come from the content server stand-in. */
	private static StoreList openStoreList(ContentServer server) throws Exception {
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
		return screen;
	}

	@Test
	@Config(shadows = SwedishGeocoder.class)
	public void storeListShowsTheStoresOfTheCountry() throws Exception {
		ContentServer server = ContentServer.start(0);
		try {
			StoreList screen = openStoreList(server);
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
	@Config(shadows = SwedishGeocoder.class)
	public void storeMapShowsTheStores() throws Exception {
		ContentServer server = ContentServer.start(0);
		try {
			StoreList list = openStoreList(server);
			list.getListView().performItemClick(list.getListAdapter().getView(0, null, list.getListView()), 0, 0);
			Intent intent = null;
			for (int i = 0; i < 250 && (intent = shadowOf(list).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			StoreLocator map = Robolectric.buildActivity(StoreLocator.class, intent).setup().get();
			// The stores are read from the saved list in the background, then drawn over the phone's place.
			List<com.google.android.maps.Overlay> overlays = ((com.google.android.maps.MapView) map.findViewById(R.id.mapView)).getOverlays();
			for (int i = 0; i < 250 && overlays.size() < 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(2, ((com.ec.rpc.controller.mapoverlay.MyItemizedOverlay) overlays.get(1)).size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void tocThumbnailOpensItsPage() throws Exception {
		// The TOC has no chapters.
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
	public void tocOnAPhoneShowsTheChosenSubChapter() throws Exception {
		// Chapter 1 holds both pages, its sub chapter 11 page 2 alone.
		com.ec.rpc.util.FileUtils.writeFile("{mainindex:[{id:'1',title:'Living',cellsources:'1,2',subindex:[{id:'11',parentid:'1',"
				+ "title:'Sofas',cellsources:'2'}]}]}", FileManager.getTOCDirPath(1), "toc.js");
		FreeScrollView reader = openReader();
		// In phone portrait the action bar's title is the TOC button.
		reader.findViewById(R.id.actionbar_title).performClick();
		TOCActivity toc = next(reader, TOCActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		ExpandableListView chapters = com.rpc.ec.toc.ListFragment.tocExpandableList;
		chapters.expandGroup(0);
		chapters.performItemClick(chapters.getExpandableListAdapter().getChildView(0, 0, true, null, chapters), 1, 0);
		android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) toc.findViewById(R.id.flipper);
		assertEquals(R.id.toc_detail_fragment, flipper.getCurrentView().getId());
		// The flip to the grid animates; as it starts, the grid takes the chapter's pages. (Robolectric's ViewFlipper
		// only switches the child's visibility; the platform's starts the in-animation on it, as here.)
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		android.widget.GridView grid = ((com.rpc.ec.toc.GridFragment) toc.getSupportFragmentManager().findFragmentByTag("right")).getGridview();
		assertEquals(1, grid.getAdapter().getCount());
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
