package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import com.ec.zizera.history.StateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app browser ("in-app-browser"): the given URL opens in a custom tab (any browser when Chrome's service can't be bound) and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ChromeWebviewTest {

    @Test
    public void inAppBrowserOpensUrlInCustomTab() {
        Application app = RuntimeEnvironment.getApplication();
        // No Chrome here: its custom tabs service can't be bound, and the tab goes to any browser.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        assertEquals(ChromeWebview.class, StateHandler.getInstance().getActivity(ClientApplication.IN_APP_BROWSER));

        Intent open = new Intent(app, ChromeWebview.class)
                .putExtra("data", "{}")
                .putExtra("parameters", "{\"url\":\"http://127.0.0.1:8765/terms.html\"}");
        ChromeWebview browser = Robolectric.buildActivity(ChromeWebview.class, open).setup().get();

        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://127.0.0.1:8765/terms.html", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));
        assertTrue(browser.isFinishing());

        // A page that opens the browser with its parameters alone (no data object) gets its tab too.
        Intent paramsOnly = new Intent(app, ChromeWebview.class)
                .putExtra("parameters", "{\"url\":\"http://127.0.0.1:8765/help.html\"}");
        ChromeWebview second = Robolectric.buildActivity(ChromeWebview.class, paramsOnly).setup().get();

        assertTrue(second.isFinishing());
        tab = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8765/help.html", tab.getDataString());
    }
}
