package com.ec.demo.storelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ec.demo.ActivityConfiguration;
import com.ec.demo.DemoApp;
import com.ec.demo.R;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.ui.RPCJSInterface;
import com.selravik.catalogue.android.Program;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A page opens the store map: it shows the stores the content server gives (all of them: no device region is known
 * here) and opens the balloon of the store the page asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class StoreMapsTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageOpensTheStoreMapOfTheAskedStore() {
        DemoApp.start();
        // A China store build (china_store_build in its RPCConfig.json) registers the AMap screen for the map page
        Settings.isChinaStoreBuild = true;
        ActivityConfiguration.init();
        RPCJSInterface page = (RPCJSInterface) shadowOf(DemoApp.webView()).getJavascriptInterface("RPCJSInterface");
        page.nativeInvoke("app", "raiseNativeEvent", "[\"app.page.launch\",{\"page\":\"c17-map\",\"id\":2,\"data-provider\":"
                + "{\"latitude-field\":\"lat\",\"longitude-field\":\"lng\",\"description-field\":\"desc\"},"
                + "\"item\":{\"lat\":\"59.4196\",\"lng\":\"17.8585\",\"desc\":\"Store Barkarby\"}}]", "map");
        assertTrue(Program.runUntil(() -> Program.screen instanceof MapActivityChina && title(Program.screen) != null));
        MapActivityChina china = (MapActivityChina) Program.screen;
        assertEquals(3, china.markerMap.size());
        assertEquals("Store Barkarby", title(china));

        // The Google map screen (no build registers it) with the extras that page built
        Intent intent = new Intent(china.getIntent()).setClass(china, MapActivity.class);
        MapActivity google = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertTrue(Program.runUntil(() -> google.markerMap.size() == 3 && google.findViewById(R.id.balloon_item_snippet) != null));
        assertEquals("Barkarbystaden 10,Jarfalla, 17738",
                ((TextView) google.findViewById(R.id.balloon_item_snippet)).getText().toString());
    }

    private static String title(android.app.Activity map) {
        TextView title = map.findViewById(R.id.balloon_item_title);
        return title == null ? null : title.getText().toString();
    }
}
