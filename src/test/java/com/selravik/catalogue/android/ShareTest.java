/*
 * Drives sharing end to end. A package manager entry makes one app answer plain-text sends, and a
 * recording tracker takes the place of analytics. Once the app's activity is set up against a
 * local content server, the share provider is registered and asked to share a product. The test
 * reads the chooser intent the provider started and its targets. It then delivers the chosen
 * component to the broadcast receiver, whose tracking event must carry the product details from
 * the shared JSON.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.ec.zizera.ZizeraServices;
import com.ec.zizera.analytics.AnalyticsBaseTracker;
import com.ec.zizera.analytics.TrackingParams;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** Sharing (SHARE): the chooser the code builds, and the tracking of the target the user chose. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareOpensChooserAndChosenTargetIsTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.ComposerActivity";
        // The resolver answers ACTION_SEND with type text/plain, so a provider that queries for
        // plain-text send targets finds this app; the chooser's initial intents are checked
        // against it below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        final List<TrackingParams> tracked = new ArrayList<>();
        // The anonymous tracker records each event instead of sending it, so the last recorded
        // entry is the one the receiver produced.
        ZizeraServices.registerServiceType(ZizeraServices.ServiceType.ANALYTICS, new AnalyticsBaseTracker() {
            { name = "recorder"; }
            @Override public void initialize() { }
            @Override public void trackEvent(TrackingParams params) { tracked.add(params); }
        });

        // Port 0 lets the server take a free port; BASE_URL is then built from the port it
        // actually bound, which is why the server starts first.
        ContentServer server = ContentServer.start(0);
        try {
            // SettingsInitializer also sets BASE_URL, as StartTest shows, so the override on the
            // next line must come after it.
            new SettingsInitializer().init();
            AppConfig.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
            Robolectric.buildActivity(DemoActivity.class).setup();
            ZizeraServices.registerServiceType(ZizeraServices.ServiceType.SHARE, new IKEAShareProvider());

            JSONObject shared = new JSONObject()
                    .put("title", "Sofa")
                    .put("displayThumbURL", AppConfig.BASE_URL + "images/logo.svg")
                    .put("context", "product").put("product_ids", "S123")
                    .put("from_page", "catalogue>living>sofas>12>1").put("pagination_type", "swipe");
            ZizeraServices.getShareService().shareTo("http://127.0.0.1/p/sofa", shared, "ikeashare", new DefaultServiceCallback() {
                @Override public void setData(Object data) { }
            });
            // Await.until polls until an activity start is recorded; peek leaves the intent
            // queued, so getNextStartedActivity can take it after the server stops.
            assertTrue(Await.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        } finally {
            server.stop();
        }

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", target.getPackage());
        assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM));
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent toTwitter = (Intent) extra[0];
        assertEquals("com.twitter.android", toTwitter.getComponent().getPackageName());
        assertEquals("http://127.0.0.1/p/sofa", toTwitter.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sofa", toTwitter.getStringExtra(Intent.EXTRA_SUBJECT));

        // The user picks Twitter: the chooser reports it to ShareBroadcastReceiver.
        new ShareBroadcastReceiver().onReceive(app, new Intent(app, ShareBroadcastReceiver.class).putExtra(
                Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity")));
        // from_page was "catalogue>living>sofas>12>1", and the publication_chapter asserted below,
        // "sofas", is its third segment.
        TrackingParams share = tracked.get(tracked.size() - 1);
        assertEquals("link", share.getCategory());
        assertEquals("twitter", share.getOptions().getString("content_event_platform"));
        assertEquals("S123", share.getOptions().getString("product_ids"));
        assertEquals("sofas", share.getOptions().getString("publication_chapter"));
    }
}
