package com.ec.demo.storelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ec.demo.R;
import com.ec.rpc.controller.SettingsInitializer;

import contentserver.ContentServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store maps show the stores the content server gives (all of them: no device region is known here)
 * and open the balloon of the store the page asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class StoreMapsTest {

    private static final String DATA = "{\"id\":2,\"data-provider\":{\"latitude-field\":\"lat\",\"longitude-field\":\"lng\","
            + "\"description-field\":\"desc\"},\"item\":{\"lat\":\"59.4196\",\"lng\":\"17.8585\",\"desc\":\"Store Barkarby\"}}";

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pageID", "c17-map").putExtra("data", DATA);
    }

    private ContentServer server;

    @Before
    public void startContentServer() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        new SettingsInitializer().init();
    }

    @After
    public void stopContentServer() {
        server.stop();
    }

    /** Lets the store request reach the content server and its answer come back to the main thread. */
    private static void waitForStores(java.util.Map<?, ?> markers) throws InterruptedException {
        for (int i = 0; i < 50 && markers.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void chinaMapShowsTheStoresAndOpensTheAskedOne() throws Exception {
        MapActivityChina map = Robolectric.buildActivity(MapActivityChina.class, intent(MapActivityChina.class)).setup().get();
        assertNotNull(map.findViewById(R.id.mapView));
        waitForStores(map.markerMap);
        assertEquals(3, map.markerMap.size());
        TextView title = map.findViewById(R.id.balloon_item_title);
        assertEquals("Store Barkarby", title.getText().toString());
    }

    @Test
    public void googleMapShowsTheStoresAndOpensTheAskedOne() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent(MapActivity.class)).setup().get();
        waitForStores(map.markerMap);
        assertEquals(3, map.markerMap.size());
        TextView snippet = map.findViewById(R.id.balloon_item_snippet);
        assertEquals("Barkarbystaden 10,Jarfalla, 17738", snippet.getText().toString());
    }
}
