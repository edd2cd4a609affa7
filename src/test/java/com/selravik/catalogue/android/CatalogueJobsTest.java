package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.rpc.controller.mapoverlay.MyItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The store locator that the dashboard's tile opens: the stores of the phone's country, listed and on the map. */
public class CatalogueJobsTest extends CatalogueProgram {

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
	public void storeMapShowsTheStores() {
		// The phone stands in Stockholm
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(59.33);
		here.setLongitude(18.06);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		start();
		chooseMarket("Sverige");
		comeOn();
		dashboardPage("Store_locator", "");
		await("the store list", () -> screen instanceof StoreList && ((StoreList) screen).getListAdapter() != null);
		ListView stores = ((StoreList) screen).getListView();
		// Nearest first: Kungens Kurva (about 10 km) before Barkarby (about 15 km)
		assertEquals(2, stores.getAdapter().getCount());
		assertEquals("Store Kungens Kurva", ((TextView) stores.getAdapter().getView(0, null, stores).findViewById(R.id.textLine)).getText().toString());
		stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
		// The stores are read from the saved list in the background, then drawn over the phone's place
		await("the store map", () -> screen instanceof StoreLocator && ((MapView) screen.findViewById(R.id.mapView)).getOverlays().size() > 1);
		List<Overlay> overlays = ((MapView) screen.findViewById(R.id.mapView)).getOverlays();
		assertEquals(2, ((MyItemizedOverlay) overlays.get(1)).size());
	}
}
