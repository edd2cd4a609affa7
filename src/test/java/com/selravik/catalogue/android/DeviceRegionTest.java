/*
 * Simulates a GPS fix in Stockholm, starts the program, then gives the geocoder inside the
 * ZizeraLocationManager singleton a Swedish address to return. It then calls the app service's
 * getDeviceRegion through the JavaScript bridge. The script sent back for callback cb1 must carry
 * the region id SE.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.ec.zizera.location.ZizeraLocationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page asks the app service for the device's region (a class of its own: the location manager outlives a test's application). */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegionTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageGetsTheRegionWhereTheDeviceIs() throws Exception {
        // The device knows where it is (Stockholm), and its geocoder which country that is
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.33);
        here.setLongitude(18.06);
        // The fix is set on the application's LocationManager before the program starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        Program.start();
        Address address = new Address(Locale.US);
        address.setCountryCode("SE");
        address.setCountryName("Sweden");
        // geoCoder is a private field, so it is read by reflection from the singleton instance.
        // The geocoder's shadow then answers location lookups with this single address.
        Field geocoder = ZizeraLocationManager.class.getDeclaredField("geoCoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(ZizeraLocationManager.getInstance())).setFromLocation(Collections.singletonList(address));

        Program.jsInterface().nativeInvoke("app", "getDeviceRegion", "[]", "cb1");
        // The callback is a script calling invokeAndRemove with cb1, and the region is checked
        // only by the id in its JSON.
        String region = Program.callback("cb1");
        assertTrue(region, region.startsWith("zizera.services.callback.invokeAndRemove('cb1'") && region.contains("\"id\":\"SE\""));
    }
}
